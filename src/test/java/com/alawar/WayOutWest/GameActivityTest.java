/*
 * Checks the start and the input path: the order and arguments of the engine's first calls, the
 * start with no expansion file, and that keys and touches queued on the UI thread reach the engine
 * on the next frame before its update. Each test calls startGame, which builds the activity and
 * runs the surface callbacks, and GameTest.endGame terminates the game afterwards.
 */
package com.alawar.WayOutWest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelrovia.zge.GameResourcesHasher;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class GameActivityTest extends GameTest {

	@Test
	public void startHandsTheEngineItsDirsAndAssets() throws Exception {
		File obb = GameStart.writeObb("assets.mp3", "game assets", "assets_en.mp3", "english assets");
		startGame();
		String dataDir = activity.getFilesDir().getPath();
		assertTrue(new File(dataDir, "user").isDirectory());
		// The AudioSystem starts in onCreate, nativeResumed comes from onResume, and nativeInit
		// and nativeResize from the surface callbacks in startGame; 11 and 14 are the byte lengths
		// of "game assets" and "english assets".
		assertEquals(List.of("AudioSystem.nativeInit[]", "nativeResumed[]",
				"nativeInit[en, " + dataDir + ", " + dataDir + "/user, " + offsetOf(obb, "game assets")
						+ ", 11, " + offsetOf(obb, "english assets") + ", 14]",
				"nativeResize[800, 480]"), engineCalls());
		assertEquals(List.of("nativeUpdate[]"), frame());
	}

	@Test
	public void startsWithoutExpansionFile() {
		startGame();
		assertNull(activity.expansionFile);
		// Index 2 is the nativeInit call; without a file both descriptors arrive as offset 0 and
		// length 0.
		assertTrue(engineCalls().get(2).endsWith("/user, 0, 0, 0, 0]"));
		assertEquals(List.of("nativeUpdate[]"), frame());
	}

	@Test
	public void backReachesEngineOnNextFrameAndHomeEndsGame() throws Exception {
		startGame();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		// 0 and 1 are KeyEvent.ACTION_DOWN and ACTION_UP and 4 is KEYCODE_BACK; Back alone leaves
		// the activity running.
		assertEquals(List.of("nativeOnKeyEvent[0, 4, 0]", "nativeOnKeyEvent[1, 4, 0]", "nativeUpdate[]"),
				frame());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		assertTrue(activity.isFinishing());
		// AudioSystem is a thread; waiting up to 1 s lets it end before isAlive is checked.
		activity.mAudioSystem.join(1000);
		assertFalse(activity.mAudioSystem.isAlive());
		// Once terminated, a frame makes no engine call at all, not even nativeUpdate.
		assertEquals(List.of(), frame());
	}

	@Test
	public void touchesReachEngineOnNextFrameInOrder() {
		startGame();
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
		assertEquals(List.of("nativeOnTouchEvent[0, 10.0, 20.0]", "nativeOnTouchEvent[1, 30.0, 40.0]",
				"nativeUpdate[]"), frame());
	}

	@Test
	public void pauseAndResumeReachEngine() {
		startGame();
		controller.pause();
		assertEquals("nativePaused[]", engineCalls().get(engineCalls().size() - 1));
		controller.resume();
		assertEquals("nativeResumed[]", engineCalls().get(engineCalls().size() - 1));
	}

	@Test
	public void resourceLookupsAreEmpty() {
		assertTrue(GameResourcesHasher.GetResourcesWithPrefix("snd_").isEmpty());
		assertTrue(GameResourcesHasher.GetResourcesWithoutPrefix("sounds").isEmpty());
	}
}
