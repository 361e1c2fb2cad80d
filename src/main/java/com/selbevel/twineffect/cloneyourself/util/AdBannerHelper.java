/*
 * Adds one standard-size banner ad to the activity's main_screen_ad container and starts loading
 * it, choosing the test or the release ad unit by SplitPicApp.isTestMode.
 */
package com.selbevel.twineffect.cloneyourself.util;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.SplitPicApp;

public class AdBannerHelper {
	public static void addBannerAd(Activity activity) {
		LinearLayout adContainer = activity.findViewById(R.id.main_screen_ad);
		// A container that already holds a child is left as it is, so repeated calls never stack
		// banners.
		if (adContainer.getChildCount() > 0) return;
		
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		// Test ad unit ID: ca-app-pub-3940256099942544/6300978111
		adView.setAdUnitId(SplitPicApp.isTestMode ?
				"ca-app-pub-3940256099942544/6300978111" : "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		adContainer.addView(adView, params);
	}
}
