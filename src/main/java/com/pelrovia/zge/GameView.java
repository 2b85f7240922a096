/*
 * Hosts the native game in a GLSurfaceView. Key, touch, text-edit, purchase and sound-state events
 * arrive on other threads and are queued. Each frame, renderGame drains these queues into native
 * calls on the render thread and then calls nativeUpdate. mRendererLock keeps native init, resize,
 * frame, pause and resume from overlapping. Touch handling blocks the UI thread for up to one
 * second until a frame completes, which paces input to rendering. Requests from native code for
 * URLs, the edit box, the splash screen, ratings and purchases are passed on to the activity.
 */
package com.pelrovia.zge;

import android.content.res.AssetFileDescriptor;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alawar.WayOutWest.GameActivity;
import com.android.vending.billing.Store;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;

public class GameView extends GLSurfaceView implements Store.Listener {
	
	private static final String TAG = "GameView";
	
    private GameActivity mActivity = null;
    /**
     * Stays false until initOpenGL finishes native init, so frames before that do nothing;
     * termination sets it false again.
     */
    private AtomicBoolean mIsActive = new AtomicBoolean(false);
    private LinkedBlockingQueue<KeyEventData> mKeyEvents = new LinkedBlockingQueue<KeyEventData>();
    private LinkedBlockingQueue<TouchEventData> mMotionEvents = new LinkedBlockingQueue<TouchEventData>();
    private ReentrantLock mRendererLock = new ReentrantLock();
    
    private String mEditString = null;
    private ReentrantLock mEditLock = new ReentrantLock();
	private Object mTouchSynchronizer = new Object();
    private AtomicBoolean mRequiresTermination = new AtomicBoolean(false);
	private Handler mUpdateHandler = new Handler();
	
	/**
	 * Maps achievement names to id strings; several names share the same string.
	 */
	private Map<String, String> AchievementID = new HashMap<String, String>(); 

        public GameView(GameActivity context) {
		super(context);
		mActivity = context;

		AchievementID.clear();
		AchievementID.put("BronzeBuilder", "1391122");
		AchievementID.put("SilverBuilder", "1391122");
		AchievementID.put("GoldBuilder", "1391122");
		AchievementID.put("BronzeBanker", "1391152");
		AchievementID.put("SilverBanker", "1391162");
		AchievementID.put("GoldBanker", "1391172");
		AchievementID.put("ManagementRing", "1391182");
		AchievementID.put("TopManager", "1391192");

		// The false argument asks for a config without a depth buffer.
		setEGLConfigChooser(false);
		GameRenderer renderer = new GameRenderer(this);
		setRenderer(renderer);
		// Continuous mode calls renderGame repeatedly, so the queues below are drained once per
		// frame.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	public void setActive(boolean isActive) {
		mIsActive.set(isActive);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The lock keeps the native pause from running in the middle of a frame on the render
		// thread.
		mRendererLock.lock();
		nativePaused();
		mRendererLock.unlock();
	}

	@Override
	public void onResume() {
		super.onResume();

		mRendererLock.lock();
		nativeResumed();
		mRendererLock.unlock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Once termination is requested, every key is swallowed and reported as handled.
		if (!mRequiresTermination.get()) {
			switch (keyCode) {
			// Home ends the game, Back is queued with its action, key code and unicode char, and
			// other keys get default handling.
			case KeyEvent.KEYCODE_HOME:
				terminateGame();
				break;
			case KeyEvent.KEYCODE_BACK:
				try {
					mKeyEvents.put(new KeyEventData(event.getAction(),
							event.getKeyCode(), event.getUnicodeChar()));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (!mRequiresTermination.get()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					mKeyEvents.put(new KeyEventData(event.getAction(),
							event.getKeyCode(), event.getUnicodeChar()));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {

				result = super.onKeyUp(keyCode, event);
			}
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mRequiresTermination.get()) {
			
			try {
				mMotionEvents.put(new TouchEventData(event.getAction(), event.getX(), event.getY()));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// wait until the render thread has consumed the event
			synchronized (mTouchSynchronizer) {
				try {
					// renderGame notifies after each active frame; if the view is inactive or
					// paused, the wait ends after one second so the UI thread is not held.
					mTouchSynchronizer.wait(1000);
				} catch (InterruptedException e) {
				}
			}
		}
		return true;
	}
	
	public void initOpenGL(EGLConfig config) {
		mRendererLock.lock();
		Log.i(TAG, "GameView::initOpenGL()");
		// User data lives in a "user" folder under the app's files dir; mkdirs is harmless when
		// the folders already exist.
		String dataDir = mActivity.getFilesDir().getPath();
		String userDataDir = dataDir + "/user";
		File file = new File(userDataDir, "");
		file.mkdirs();
		
		file = new File(dataDir, "");
		file.mkdirs();
		
		AssetsFileDescriptorData afdd = new AssetsFileDescriptorData();
		AssetsFileDescriptorData localAfdd = new AssetsFileDescriptorData();
		
		AssetFileDescriptor afd;
		
		// If the main asset pack cannot be opened, the error is logged and afdd is passed to
		// native code as freshly constructed.
		try {
			afd = mActivity.expansionFile.getAssetFileDescriptor("assets.mp3");
			afdd.FD = afd.getFileDescriptor();
			afdd.Length = afd.getLength();
			afdd.Offset = afd.getStartOffset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		Locale systemLocale = Locale.getDefault();
		// For an English locale the language is "en", so the lookup is "assets_en.mp3"; if that
		// file is absent, localAfdd stays unfilled.
		String systemLanguage = systemLocale.getLanguage().toLowerCase();
		try {
			afd = mActivity.expansionFile.getAssetFileDescriptor("assets_" + systemLanguage + ".mp3");
			localAfdd.FD = afd.getFileDescriptor();
			localAfdd.Length = afd.getLength();
			localAfdd.Offset = afd.getStartOffset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		nativeInit(systemLanguage, dataDir, userDataDir, afdd, localAfdd);
		mIsActive.set(true);
		mRendererLock.unlock();
	}
	
	public void renderGame() {
		if (mIsActive.get()) {
			mRendererLock.lock();
			
			// Only the latest edit since the last frame reaches native code, because
			// OnEditTextChanged overwrites mEditString.
			mEditLock.lock();
			if (mEditString != null) {
				nativeOnTextEdited(mEditString);
				mEditString = null;
			}
			mEditLock.unlock();
			// Each frame drains the key, touch, purchase and sound queues in that fixed order, all
			// under the renderer lock and before nativeUpdate.
			while (!mKeyEvents.isEmpty()) {
				try {
					KeyEventData key = mKeyEvents.take();
					nativeOnKeyEvent(key.ActionCode, key.KeyCode, key.UniChar);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			while (!mMotionEvents.isEmpty()) {
				try {
					TouchEventData touch = mMotionEvents.take();
					nativeOnTouchEvent(touch.ActionCode, touch.X, touch.Y);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			while (!mPurchaseResponses.isEmpty()) {
				try {
					PurchaseResponseData purchase = mPurchaseResponses.take();
					nativeOnPurchaseResponse(purchase.PurchaseID, purchase.Result);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			while (!mSoundState.isEmpty()) {
				try {
					SoundState soundState = mSoundState.take();
					nativeSoundState(soundState.id, soundState.state);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			nativeUpdate();
			mRendererLock.unlock();
			
			// release the UI thread waiting in onTouchEvent
			synchronized (mTouchSynchronizer) {
				// notify wakes a single UI thread waiting in onTouchEvent.
				mTouchSynchronizer.notify();
			}
			
			Thread.yield();
			if (mRequiresTermination.get()) {
				terminateGame();
			}
		}
	}
	
	public void resizeGame(int w, int h) {
		mRendererLock.lock();
		Log.i("HotelMogul", "GameView::resizeGame()");
		nativeResize(w, h);
		mRendererLock.unlock();
	}
	
	private void markForTermination() {
		mIsActive.set(false);
		mActivity.terminateGame();
	}
	
	private void terminateGame() {
		mIsActive.set(false);
		mActivity.terminateGame();
	}

	private native void nativeInit(String language, String dataDir, String userDataDir, AssetsFileDescriptorData afdd, AssetsFileDescriptorData localAfdd);
        private native void nativeShutdown();
        private native void nativePaused();
        private native void nativeResumed();
        private native void nativeUpdate();
        private native void nativeResize(int w, int h);
        private native void nativeOnKeyEvent(int actionCode, int keyCode, int uniChar);
        private native void nativeOnTouchEvent(int actionCode, float x, float y);
        private native void nativeOnTextEdited(String text);
        private native void nativeOnRestoreTransactionCompleted(int count);
        private native void nativeOnPurchaseResponse(String PID, int result);
        private native void nativeSoundState(int id, int state);
	
//implement Android subsystems
	//URLs
	public void showURL(String url) {
		mActivity.showURL(url);
	}
	
	//EditBox
	public void showEditText(String text, int x, int y) {
		mActivity.showEditText(text, x, y);
	}
	
	public void hideEditText() {
		mActivity.hideEditText();
	}
	
	/**
	 * Called from outside the render thread; the text waits under mEditLock until the next frame
	 * picks it up.
	 */
	public void OnEditTextChanged(String text) {
		mEditLock.lock();
		mEditString = text;
		mEditLock.unlock();
	}
	
	//Splash
	public void showSplash() {
		mActivity.showSplash();
	}
	
	public void postEventFlurry(String name, String string)
	{
		Log.i(TAG, "public void postEventFlurry(String name, String string)");
		mActivity.postEventToFlurry(name, string);
	}

	public void openOpenfeint()
	{
	}

	public void submitLeaderboardScore(String uLeaderboard, final int i)
	{
	}

	public void submitAchievementProgress(String s)
	{
	}

	public void showRateMyApp()
	{
		mActivity.showRateMyApp();
	}
	public void hideSplash() {
		mActivity.hideSplash();
	}
	
	public void showNewsSubscriber() {
		mActivity.showNewsSubscriber();
	}
	
	public void purchaseItem(int item)
	{
		mActivity.purchaseItem(item);
	}

	public void freeItem(int item)
	{
		mActivity.freeItem(item);
	}

	public void restoreTransactions()
	{
		mActivity.restoreTransactions();	
	}

	private LinkedBlockingQueue<PurchaseResponseData> mPurchaseResponses = new LinkedBlockingQueue<PurchaseResponseData>();

	private class PurchaseResponseData {
		public String PurchaseID;
		public int Result;
		
		public PurchaseResponseData(String id, int r) {
			PurchaseID = id;
			Result = r;
		}
	}
    
    /**
     * Queued so that the native call happens on the render thread during the next frame.
     */
    public void onPurchaseResponse(String purchaseID, int result) {
    	Log.i(TAG, "purchaseID: " + purchaseID);
    	try {
			mPurchaseResponses.put(new PurchaseResponseData(purchaseID, result));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    public void onRestoreTransactionCompleted(int result) {
		// Unlike purchase responses, this calls native code directly on the caller's thread.
		nativeOnRestoreTransactionCompleted(result);
    }
    
    private class SoundState {
    	public int id;
    	public int state;
    	
    	public SoundState(int _id, int _state)
    	{
    		id = _id;
    		state = _state;
    	}
    }
    
    private LinkedBlockingQueue<SoundState> mSoundState = new LinkedBlockingQueue<SoundState>();
    
    /**
     * AudioSystem calls this with state 0 when a sound ends; renderGame passes it on to native
     * code on the next frame.
     */
    public void setSoundState(int id, int state) {
    	try {
			mSoundState.put(new SoundState(id, state));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			requestRender();
			mUpdateHandler.postDelayed(this, 2);
		}
	};
}
