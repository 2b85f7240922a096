package com.android.vending.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the store's in-app billing service, which can't be reached here. Every purchase is
 * answered as not paid; only the tests' own code marks a product as owned.
 */
public class Store {
	public static final int RESULT_PAID = 0;
	public static final int RESULT_NOT_PAID = 1;

	public interface Listener {
		void onPurchaseResponse(String productId, int result);

		void onRestoreTransactionCompleted(int count);
	}

	private Listener mListener;
	private Set<String> mOwned = Collections.synchronizedSet(new TreeSet<String>());

	public Store(Listener listener) {
		mListener = listener;
	}

	public void purchase(String productId) {
		mListener.onPurchaseResponse(productId, RESULT_NOT_PAID);
	}

	/** Reports each owned product as paid, then their count. */
	public void restore() {
		ArrayList<String> owned = new ArrayList<String>(mOwned);
		for (String productId : owned) {
			mListener.onPurchaseResponse(productId, RESULT_PAID);
		}
		mListener.onRestoreTransactionCompleted(owned.size());
	}

	public void consume(String productId) {
		mOwned.remove(productId);
	}
}
