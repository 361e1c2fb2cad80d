/*
 * Checks that the billing helper claims only results whose request code is
 * BillingHelper.PURCHASE_REQUEST and returns false for any other. With its own code it returns
 * true even for RESULT_CANCELED. isPurchased then matches what StoreBillingClient reports as
 * owned. The finally clears that list, because it is static and would outlive the test.
 */
package com.selbevel.twineffect.cloneyourself.util.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selbevel.twineffect.cloneyourself.SplitPicApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import store.billing.StoreBillingClient;

/**
 * The billing helper takes the result of its own purchase request only, and keeps the store's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

	@Test
	public void takesOnlyItsOwnRequestAndKeepsTheStoresAnswer() {
		SplitPicApp app = SplitPicApp.getInstance();
		app.setupBilling();
		BillingHelper helper = app.getBillingHelper();
		assertFalse(helper.handleActivityResult(1, Activity.RESULT_OK, null));

		try {
			StoreBillingClient.setOwnedSkus(BillingHelper.SKU);
			assertTrue(helper.handleActivityResult(BillingHelper.PURCHASE_REQUEST, Activity.RESULT_OK, null));
			assertTrue(app.isPurchased());
		} finally {
			StoreBillingClient.setOwnedSkus();
		}
		assertTrue(helper.handleActivityResult(BillingHelper.PURCHASE_REQUEST, Activity.RESULT_CANCELED, null));
		assertFalse(app.isPurchased());
	}
}
