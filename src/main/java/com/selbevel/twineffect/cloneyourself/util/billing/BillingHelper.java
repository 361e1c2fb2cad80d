/*
 * Checks ownership of the single SKU through the store client, and records the answer in the app's
 * preferences when a purchase flow returns. queryPurchase asks the store on every call.
 * handleActivityResult ignores other request codes, queries again and stores the flag.
 */
package com.selbevel.twineffect.cloneyourself.util.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selbevel.twineffect.cloneyourself.SplitPicApp;

import store.billing.StoreBillingClient;

/**
 * Asks the store whether the app's item is owned. The item counts as bought only when the store
 * says so.
 */
public class BillingHelper {
	/** The app's item in the store. */
	public static final String SKU = "pro_version";
	/** Request code of the helper's own purchase request. */
	public static final int PURCHASE_REQUEST = 10001;

	public interface PurchaseListener {
		void onPurchaseFinished(Result result, Purchase info);
	}

	private final String packageName;

	public BillingHelper(Context context) {
		packageName = context.getPackageName();
	}

	/**
	 * The purchase of the app's item as the store reports it, or null when it is not owned.
	 */
	public Purchase queryPurchase() {
		// A new Purchase is built on each call; nothing is cached.
		return StoreBillingClient.getOwnedSkus(packageName).contains(SKU) ? new Purchase(SKU) : null;
	}

	/**
	 * Takes only the result of the helper's own purchase request. Whatever its result code, the
	 * store is asked again and its answer kept.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST) {
			return false;
		}
		Purchase purchase = queryPurchase();
		// The result code only reaches the message: code 0 with the item not owned gives "Failure:
		// Item not owned (result code 0)".
		Result result = new Result(purchase != null, purchase != null ? "Item owned" : "Item not owned (result code " + resultCode + ")");
		// The answer is written whether it is true or false.
		SplitPicApp.getInstance().getPreferences().setPurchased(result.isSuccess());
		Log.i("BillingHelper", "Purchase finished: " + result);
		return true;
	}
}
