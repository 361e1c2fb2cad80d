/*
 * Keeps one application-wide object that owns the preference store, made in onCreate, and a
 * billing helper that exists only after setupBilling has run. getInstance returns the static
 * reference set in onCreate, so it is null before that. isPurchased reads the stored flag, so it
 * answers from the last saved result even when billing has not been set up in this run.
 */
package com.selbevel.twineffect.cloneyourself;

import android.app.Application;
import android.util.DisplayMetrics;

import com.selbevel.twineffect.cloneyourself.core.PreferenceStore;
import com.selbevel.twineffect.cloneyourself.util.billing.BillingHelper;

/**
 * The application: holds the preferences and, once set up, the billing helper.
 */
public class SplitPicApp extends Application {
	/** Selects the test ad unit in AdBannerHelper. */
	public static boolean isTestMode = false;

	private static SplitPicApp instance;

	private PreferenceStore preferences;
	private BillingHelper billingHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = new PreferenceStore(this);
	}

	public static SplitPicApp getInstance() {
		return instance;
	}

	public PreferenceStore getPreferences() {
		return preferences;
	}

	/**
	 * What the store answered last time it was asked; false until then.
	 */
	public boolean isPurchased() {
		return preferences.isPurchased();
	}

	/**
	 * Asks the store whether the app's item is owned and keeps the answer.
	 */
	public void setupBilling() {
		billingHelper = new BillingHelper(this);
		// Any non-null result from queryPurchase counts as owned. The flag is written with apply,
		// so later reads see it at once while the disk write finishes in the background.
		preferences.setPurchased(billingHelper.queryPurchase() != null);
	}

	public BillingHelper getBillingHelper() {
		// Null until setupBilling has run.
		return billingHelper;
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}
}
