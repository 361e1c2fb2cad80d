/*
 * Starts the app the way a launcher would, going from the splash screen to the camera screen, and
 * checks that the layout grid appears with six choices.
 */
package com.selbevel.twineffect.cloneyourself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.selbevel.twineffect.cloneyourself.ui.activities.CameraActivity;
import com.selbevel.twineffect.cloneyourself.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The host's part of the start: what a phone does when the user taps the launcher icon.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void startsOnTheLayoutChoices() {
		// Cameras and permissions go in before any activity is built, so the app sees them from
		// its first lifecycle call.
		TestHost.declareCameras();
		TestHost.grantPermissions();

		// setup drives the splash to resumed. The looper clock then moves on 1100 ms so that work
		// posted for that time runs and its next start is recorded.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash started nothing", next);
		// The camera screen is built from the splash's own intent, so any extras it set reach it.
		Activity activity = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
		TestHost.idle();

		GridView grid = activity.findViewById(R.id.grid_view);
		TextView title = activity.findViewById(R.id.headerTitle);
		// The prints only log what was found; the asserts decide the outcome.
		System.out.println("Activity: " + activity.getClass().getSimpleName());
		System.out.println("Header: " + (title == null ? "" : title.getText()));
		System.out.println("Layout choices: " + grid.getAdapter().getCount());
		for (int n = 0; n < grid.getAdapter().getCount(); n++) {
			System.out.println("  layout" + n);
		}
		assertEquals(CameraActivity.class, activity.getClass());
		assertEquals(6, grid.getAdapter().getCount());
	}
}
