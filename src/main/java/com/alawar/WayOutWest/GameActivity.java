/*
 * Starts the game: onCreate loads the native library, opens the main expansion file, stacks the
 * GameView, a hidden EditText and a hidden splash image in one FrameLayout, and creates the Store
 * and the AudioSystem. Every other method dereferences these fields, so onCreate must run first.
 * The lifecycle callbacks pass pause and resume to both the GameView and the audio thread. The
 * public methods serve the engine's calls; the ones that change views post their work with
 * runOnUiThread, while the URL, analytics and store methods run on the caller's thread.
 */
package com.alawar.WayOutWest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.vending.billing.Store;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.flurry.android.FlurryAgent;
import com.pelrovia.zge.AudioSystem;
import com.pelrovia.zge.GameResourcesHasher;
import com.pelrovia.zge.GameView;

import java.io.File;
import java.util.HashMap;

/**
 * The program's start. Owns the GameView, the AudioSystem and the main expansion file, and serves
 * the engine's calls that need an Activity. The engine calls from the GL thread, so whatever
 * touches views runs on the UI thread.
 */
public class GameActivity extends Activity {

	private static final String TAG = "GameActivity";

	/**
	 * Stays null when the file can't be opened; GameActivityTest shows the engine then receives
	 * zero offsets and lengths.
	 */
	public ZipResourceFile expansionFile = null;
	GameView mGameView = null;
	EditText mEditText = null;
	ImageView mSplash = null;
	Store mStore = null;
	AudioSystem mAudioSystem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before the GameView and AudioSystem are built, so their native methods are bound
		// when first called.
		System.loadLibrary("zge");

		// main.<versionCode>.<package>.obb in Android/obb/<package>/ under external storage
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// With versionCode 1 the name is main.1.com.alawar.WayOutWest.obb, the file GameStart
			// writes; any exception here, a missing file included, lands in the catch below.
			expansionFile = new ZipResourceFile(new File(Environment.getExternalStorageDirectory(),
					"Android/obb/" + getPackageName() + "/main." + versionCode + "." + getPackageName()
					+ ".obb").getPath());
		} catch (Exception e) {
			// The game still starts, without assets or sounds.
			Log.w(TAG, "no main expansion file: " + e);
		}

		mGameView = new GameView(this);
		// Keys reach the game only while it has the focus.
		mGameView.setFocusableInTouchMode(true);
		mEditText = new EditText(this);
		mEditText.setVisibility(View.GONE);
		// Every change to the field's text, typed or set by code, is passed whole to the GameView,
		// which hands it to the engine on the next frame, as ServicesTest shows.
		mEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				mGameView.OnEditTextChanged(s.toString());
			}
		});
		mSplash = new ImageView(this);
		mSplash.setImageResource(R.drawable.splash);
		mSplash.setVisibility(View.GONE);

		// Children added later draw on top, so the splash covers both the game and the EditText;
		// views added without params get FrameLayout's default of filling the layout.
		FrameLayout layout = new FrameLayout(this);
		layout.addView(mGameView);
		layout.addView(mEditText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(mSplash);
		setContentView(layout);
		mGameView.requestFocus();

		// The GameView is the listener that receives the store's purchase and restore results.
		mStore = new Store(mGameView);
		mAudioSystem = new AudioSystem(this);
		mAudioSystem.init(GameResourcesHasher.GetResourcesWithoutPrefix("sounds"), this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Besides pausing rendering, posts command 5 to the audio thread; SoundTest shows a sound
		// playing at this point pauses, and onResume's command 6 restarts it but not one the game
		// had paused.
		mGameView.onPause();
		AudioSystem.postCommandEvent(5, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGameView.onResume();
		AudioSystem.postCommandEvent(6, 0);
	}

	@Override
	protected void onDestroy() {
		// Ends the audio thread as the activity is torn down; terminateGame also shuts it down
		// before finishing.
		mAudioSystem.shutdown();
		super.onDestroy();
	}

	public void setSoundState(int id, int state) {
		mGameView.setSoundState(id, state);
	}

	public void terminateGame() {
		mAudioSystem.shutdown();
		finish();
	}

	public void showURL(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void showRateMyApp() {
		showURL("market://details?id=" + getPackageName());
	}

	public void showNewsSubscriber() {
		showURL(getString(R.string.news_url));
	}

	public void showEditText(final String text, final int x, final int y) {
		// The engine calls from the GL thread; on the UI thread itself runOnUiThread runs the
		// action at once, which is why ServicesTest can check the views right after the call.
		runOnUiThread(new Runnable() {
			public void run() {
				mEditText.setText(text);
				// setX and setY place the field's top-left corner at these pixel coordinates
				// within the FrameLayout.
				mEditText.setX(x);
				mEditText.setY(y);
				mEditText.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(mEditText, 0);
			}
		});
	}

	public void hideEditText() {
		runOnUiThread(new Runnable() {
			public void run() {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mEditText.setVisibility(View.GONE);
			}
		});
	}

	public void showSplash() {
		runOnUiThread(new Runnable() {
			public void run() {
				mSplash.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideSplash() {
		runOnUiThread(new Runnable() {
			public void run() {
				mSplash.setVisibility(View.GONE);
			}
		});
	}

	public void postEventToFlurry(String name, String string) {
		// The text goes under the single key "value": ("level_done", "3") logs the parameters
		// {value=3}.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("value", string);
		FlurryAgent.logEvent(name, parameters);
	}

	public void purchaseItem(int item) {
		// Product ids are the package name, a dot and the item number, so item 2 becomes
		// "com.alawar.WayOutWest.2"; freeItem builds the same id.
		mStore.purchase(getPackageName() + "." + item);
	}

	public void freeItem(int item) {
		mStore.consume(getPackageName() + "." + item);
	}

	public void restoreTransactions() {
		mStore.restore();
	}
}
