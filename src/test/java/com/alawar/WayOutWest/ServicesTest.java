/*
 * Drives GameView's service methods on a started game and checks their effect on the activity's
 * views, on started intents, on the analytics log and on the store's answers. Store answers reach
 * the engine queued for the next frame, except the restore count, which arrives at once. The Store
 * used here answers every purchase unpaid, so ownership is set through reflection in own.
 */
package com.alawar.WayOutWest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.billing.Store;
import com.pelrovia.zge.GameView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

/**
 * GameView's calls into GameActivity, made as the engine makes them on the running game.
 */
public class ServicesTest extends GameTest {
	GameView game;

	@Before
	public void start() {
		startGame();
		game = activity.mGameView;
	}

	@Test
	public void editTextShowsTypedTextReachesEngineAndHides() {
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		// The test runs on the main thread, so runOnUiThread acts at once and the view state can
		// be asserted straight after the call.
		game.showEditText("", 120, 40);
		assertEquals(View.VISIBLE, activity.mEditText.getVisibility());
		assertEquals(120f, activity.mEditText.getX(), 0);
		assertEquals(40f, activity.mEditText.getY(), 0);
		assertTrue(activity.mEditText.hasFocus());
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		// Each edit reaches the engine on the next frame: "Ann" here, then the empty text after
		// setText(""); a frame with no edit in between makes only nativeUpdate.
		activity.mEditText.append("Ann");
		assertEquals(List.of("nativeOnTextEdited[Ann]", "nativeUpdate[]"), frame());
		activity.mEditText.setText("");
		assertEquals(List.of("nativeOnTextEdited[]", "nativeUpdate[]"), frame());
		assertEquals(List.of("nativeUpdate[]"), frame());

		game.hideEditText();
		assertEquals(View.GONE, activity.mEditText.getVisibility());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void splashShowsAndHides() {
		game.showSplash();
		assertEquals(View.VISIBLE, activity.mSplash.getVisibility());
		game.hideSplash();
		assertEquals(View.GONE, activity.mSplash.getVisibility());
	}

	@Test
	public void pagesOpenInBrowser() {
		game.showURL("https://example.org/help");
		game.showRateMyApp();
		game.showNewsSubscriber();
		// the latest first
		for (String url : List.of(activity.getString(R.string.news_url),
				"market://details?id=com.alawar.WayOutWest", "https://example.org/help")) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
		}
	}

	@Test
	public void analyticsEventReachesFlurry() {
		game.postEventFlurry("level_done", "3");
		// HashMap's toString of the single "value" parameter gives "{value=3}".
		assertEquals("level_done {value=3}", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
	}

	@Test
	public void purchaseIsAnsweredUnpaidOnNextFrame() {
		game.purchaseItem(2);
		// Item 2 becomes product "com.alawar.WayOutWest.2", and 1 is Store.RESULT_NOT_PAID.
		assertEquals(List.of("nativeOnPurchaseResponse[com.alawar.WayOutWest.2, 1]", "nativeUpdate[]"), frame());
	}

	/** Marks a product as bought in the billing stand-in, which offers no way to do so itself. */
	@SuppressWarnings("unchecked")
	void own(String productId) throws Exception {
		// Depends on Store keeping its owned products in a field named mOwned; renaming that field
		// breaks this lookup.
		Field owned = Store.class.getDeclaredField("mOwned");
		owned.setAccessible(true);
		((Set<String>) owned.get(activity.mStore)).add(productId);
	}

	@Test
	public void restoreReportsOwnedItemsAndCount() throws Exception {
		own("com.alawar.WayOutWest.3");
		game.restoreTransactions();
		// The count reaches the engine during restoreTransactions, while the paid response, result
		// 0, waits for the next frame.
		assertEquals("nativeOnRestoreTransactionCompleted[1]", engineCalls().get(engineCalls().size() - 1));
		assertEquals(List.of("nativeOnPurchaseResponse[com.alawar.WayOutWest.3, 0]", "nativeUpdate[]"), frame());
	}

	@Test
	public void freedItemIsNoLongerRestored() throws Exception {
		own("com.alawar.WayOutWest.3");
		// freeItem(3) consumes "com.alawar.WayOutWest.3", so the restore finds nothing and reports
		// 0.
		game.freeItem(3);
		game.restoreTransactions();
		assertEquals("nativeOnRestoreTransactionCompleted[0]", engineCalls().get(engineCalls().size() - 1));
		assertEquals(List.of("nativeUpdate[]"), frame());
	}
}
