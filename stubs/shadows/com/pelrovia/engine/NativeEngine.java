/*
 * Robolectric shadows replace the native methods of GameView and AudioSystem. Each method only
 * logs its name and arguments under the tag Engine, which GameTest reads back, and does no
 * rendering, audio or game work of its own.
 */
package com.pelrovia.engine;

import android.util.Log;

import com.pelrovia.zge.AssetsFileDescriptorData;
import com.pelrovia.zge.AudioSystem;
import com.pelrovia.zge.GameView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.Arrays;

/**
 * Stand-in for the game's native engine, which is not rebuilt here: Robolectric shadows of
 * GameView's and AudioSystem's native methods. Each call is logged with its arguments under the
 * tag "Engine", as "nativeResize[800, 480]".
 */
public class NativeEngine {
	public static final String TAG = "Engine";

	static void log(String call, Object... args) {
		Log.i(TAG, call + Arrays.asList(args));
	}

	@Implements(GameView.class)
	public static class GameViewShadow extends ShadowGLSurfaceView {
		/** Logs each descriptor as its offset and length. */
		@Implementation
		protected void nativeInit(String language, String dataDir, String userDataDir,
				AssetsFileDescriptorData afdd, AssetsFileDescriptorData localAfdd) {
			log("nativeInit", language, dataDir, userDataDir, afdd.Offset, afdd.Length,
					localAfdd.Offset, localAfdd.Length);
		}

		@Implementation
		protected void nativeShutdown() {
			log("nativeShutdown");
		}

		@Implementation
		protected void nativePaused() {
			log("nativePaused");
		}

		@Implementation
		protected void nativeResumed() {
			log("nativeResumed");
		}

		@Implementation
		protected void nativeUpdate() {
			log("nativeUpdate");
		}

		@Implementation
		protected void nativeResize(int w, int h) {
			log("nativeResize", w, h);
		}

		@Implementation
		protected void nativeOnKeyEvent(int actionCode, int keyCode, int uniChar) {
			log("nativeOnKeyEvent", actionCode, keyCode, uniChar);
		}

		@Implementation
		protected void nativeOnTouchEvent(int actionCode, float x, float y) {
			log("nativeOnTouchEvent", actionCode, x, y);
		}

		@Implementation
		protected void nativeOnTextEdited(String text) {
			log("nativeOnTextEdited", text);
		}

		@Implementation
		protected void nativeOnRestoreTransactionCompleted(int count) {
			log("nativeOnRestoreTransactionCompleted", count);
		}

		@Implementation
		protected void nativeOnPurchaseResponse(String PID, int result) {
			log("nativeOnPurchaseResponse", PID, result);
		}

		@Implementation
		protected void nativeSoundState(int id, int state) {
			log("nativeSoundState", id, state);
		}
	}

	@Implements(AudioSystem.class)
	public static class AudioSystemShadow {
		@Implementation
		protected void nativeInit() {
			log("AudioSystem.nativeInit");
		}
	}
}
