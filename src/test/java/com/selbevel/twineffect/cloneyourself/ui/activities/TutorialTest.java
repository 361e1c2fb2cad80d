/*
 * Runs each tutorial overlay, the view baseInfoLayer, through one show-tap-reopen cycle. The first
 * cycle needs TestHost's cameras and permissions before SettingsScreenTest.chooseLayout opens a
 * CameraActivity. The second goes through EditActivityTest.start. After the tap, each test reads
 * both flags from the preferences on the SplitPicApp instance, so clearing one flag must leave the
 * other set. The opening VISIBLE assertions hold only while that flag is still set when the test
 * starts.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.SplitPicApp;
import com.selbevel.twineffect.cloneyourself.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tutorials, the first over a chosen layout and the second over the edit screen: each shown
 * while enabled, gone for good after a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void firstTutorialShowsUntilTappedAway() {
		TestHost.declareCameras();
		TestHost.grantPermissions();
		CameraActivity activity = SettingsScreenTest.chooseLayout(0);
		View layer = activity.findViewById(R.id.baseInfoLayer);
		assertEquals(View.VISIBLE, layer.getVisibility());

		layer.performClick();
		assertEquals(View.GONE, layer.getVisibility());
		assertFalse(SplitPicApp.getInstance().getPreferences().getShowFirstTutorial());
		assertTrue("the second tutorial is another flag", SplitPicApp.getInstance().getPreferences().getShowSecondTutorial());

		// A second layout choice builds a new CameraActivity, so GONE here shows the cleared flag
		// is read on start, not that the tapped view stayed hidden.
		CameraActivity next = SettingsScreenTest.chooseLayout(1);
		assertEquals(View.GONE, next.findViewById(R.id.baseInfoLayer).getVisibility());
	}

	@Test
	public void secondTutorialShowsOnTheEditScreenUntilTappedAway() throws Exception {
		View layer = EditActivityTest.start(0).findViewById(R.id.baseInfoLayer);
		assertEquals(View.VISIBLE, layer.getVisibility());

		layer.performClick();
		assertEquals(View.GONE, layer.getVisibility());
		assertFalse(SplitPicApp.getInstance().getPreferences().getShowSecondTutorial());
		assertTrue("the first tutorial is another flag", SplitPicApp.getInstance().getPreferences().getShowFirstTutorial());

		// A new edit screen, started for index 1, must read the cleared flag and open with the
		// overlay already gone.
		assertEquals(View.GONE, EditActivityTest.start(1).findViewById(R.id.baseInfoLayer).getVisibility());
	}
}
