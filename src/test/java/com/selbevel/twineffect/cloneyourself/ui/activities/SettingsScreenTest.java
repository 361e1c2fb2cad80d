/*
 * Checks the settings screen reached through the camera menu: its share, feedback and about
 * actions, and what the back key restores. Other tests in this package reuse the package-private
 * chooseLayout to get a camera screen with a grid layout picked. The menu helper clicks the footer
 * menu before its settings entry.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The settings screen as the camera menu opens it, and back out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@Before
	public void phone() {
		TestHost.declareCameras();
		TestHost.grantPermissions();
	}

	/**
	 * The same number serves as both position and item id. getChildAt needs that child already
	 * laid out, so the idle after setup must come before the click.
	 */
	static CameraActivity chooseLayout(int position) {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		TestHost.idle();
		GridView grid = activity.findViewById(R.id.grid_view);
		grid.performItemClick(grid.getChildAt(position), position, position);
		TestHost.idle();
		return activity;
	}

	private static void openSettingsFromMenu(CameraActivity activity) {
		activity.findViewById(R.id.footerCamMenu).performClick();
		activity.findViewById(R.id.camSettings).performClick();
		TestHost.idle();
	}

	/**
	 * Returns the fragment in the camera_overlay container, or null when none is attached.
	 */
	private static Object overlay(CameraActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.camera_overlay);
	}

	/**
	 * Share and feedback go through a chooser, so the real intent is the one wrapped in
	 * EXTRA_INTENT.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void rowsShareTheAppMailFeedbackAndLinkAbout() {
		CameraActivity activity = chooseLayout(0);
		openSettingsFromMenu(activity);
		assertTrue(overlay(activity) instanceof SettingsFragment);
		assertEquals("Settings", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());
		// The footer is dimmed away, uncovering the about link under it.
		ViewGroup footer = activity.findViewById(R.id.baseFooterContainer);
		assertEquals(View.INVISIBLE, footer.getChildAt(0).getVisibility());
		// getNextStartedActivity returns started intents in order, so each click's intent is read
		// before the next click.
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.settingsShare).performClick();
		Intent share = chosen(shadow.getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.share_text) + activity.getPackageName(),
				share.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.settingsSendFeedback).performClick();
		Intent mail = chosen(shadow.getNextStartedActivity());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
		assertEquals("SelbeVel app - contact", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		activity.findViewById(R.id.baseLinkAbout).performClick();
		Intent about = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals("http://www.studio.example", about.getDataString());
	}

	@Test
	public void backLeavesSettingsForTheStartScreenOrTheChosenLayout() {
		// This is the start screen with no layout chosen, so openSettings is called directly.
		CameraActivity start = Robolectric.buildActivity(CameraActivity.class).setup().get();
		TestHost.idle();
		start.openSettings();
		TestHost.idle();
		start.onBackPressed();
		TestHost.idle();
		// Back from there restores the start overlay, its ad holder with one child, and a hidden
		// left header button.
		assertTrue(overlay(start) instanceof OverlayFragment);
		ViewGroup ad = start.findViewById(R.id.main_screen_ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(1, ad.getChildCount());
		assertEquals(View.GONE, start.findViewById(R.id.headerLeftButton).getVisibility());

		// With layout 2 chosen, opening settings gives parent a background. Back must leave the
		// bare camera footer with no overlay fragment and no settings views.
		CameraActivity camera = chooseLayout(2);
		openSettingsFromMenu(camera);
		assertNotNull(camera.findViewById(R.id.parent).getBackground());
		camera.onBackPressed();
		TestHost.idle();
		// The dim over the preview is taken away.
		assertNull(camera.findViewById(R.id.parent).getBackground());
		assertNull(overlay(camera));
		assertNull(camera.findViewById(R.id.settingsShare));
		assertNotNull(camera.findViewById(R.id.footerCamTake));
		assertEquals(View.VISIBLE, camera.findViewById(R.id.footerCamTake).getVisibility());
	}
}
