/*
 * Exercises the share screen that CameraActivity shows when started with a "path" extra: saving,
 * mailing and sending the photo to other apps, the share dialog, and the rating card. Before each
 * test a fresh 120x80 green JPEG is written under the public Pictures folder, and every visit
 * builds a new activity over it. The rating card depends on COUNTER in RatingPrefs, which persists
 * from visit to visit within a test. Its animations are stepped one task at a time rather than
 * idled.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.TestHost;
import com.selbevel.twineffect.cloneyourself.rating.RatingPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

/**
 * The share screen: CameraActivity started with the exported photo's "path".
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

	/**
	 * This path is passed to every visit; its 120x80 size is what the shared stream must decode
	 * to.
	 */
	private File photo;

	@Before
	public void exportedPhoto() throws Exception {
		TestHost.declareCameras();
		TestHost.grantPermissions();
		// As on a phone, the public Pictures folder lies inside the external storage, whose
		// Pictures/ the file provider serves (the host keeps the two apart).
		ShadowEnvironment.setExternalStorageDirectory(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
		photo = TestHost.writeJpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"SplitPic/IMG_1.jpg"), 120, 80, Color.GREEN);
	}

	private CameraActivity visit() {
		return visiting().get();
	}

	/**
	 * Returns the controller so a test can drive pause, stop and destroy; the activity is already
	 * set up and idled.
	 */
	private ActivityController<CameraActivity> visiting() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
				.putExtra("path", photo.getPath());
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		TestHost.idle();
		return controller;
	}

	/**
	 * Lets the stars fly in and turn green, a task at a time, until the card waits for a rating
	 * (its circle shows). Not further: the circle's ripple then runs without end until a rating.
	 */
	private static void playRatingAnimations(CameraActivity activity) {
		View circle = activity.findViewById(R.id.circleRatingDialogIV);
		// Runs one task per step, capped at 100000. A circle that never shows then ends in the
		// failed assertion below instead of hanging.
		for (int n = 0; n < 100000 && circle.getVisibility() != View.VISIBLE; n++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(View.VISIBLE, circle.getVisibility());
	}

	/** The rating card shows: its white stars, or its green ones once they have flown in. */
	private static boolean cardShows(CameraActivity activity) {
		return activity.findViewById(R.id.rating_layout_container).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.rating_layout_container_green).getVisibility() == View.VISIBLE;
	}
	private static AlertDialog shareDialog() {
		// Casts the latest dialog Robolectric recorded; it must still be showing, so a dismissed
		// dialog fails here.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void saveMailAndShareToOtherApps() throws Exception {
		CameraActivity activity = visit();
		assertEquals("Share", ((android.widget.TextView) activity.findViewById(R.id.headerTitle)).getText().toString());

		activity.findViewById(R.id.shareSave).performClick();
		TestHost.idle();
		// Saving toasts the success text plus the saved path, which equals the source photo's path
		// here, and then opens the share dialog.
		assertEquals(activity.getString(R.string.share_success) + " " + photo.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.share_dialog_title), shadowOf(shareDialog()).getTitle().toString());

		activity.findViewById(R.id.shareMail).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		// The mail app opens the photo through the file provider, with the grant in the clip data.
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", attached.getScheme());
		assertEquals(attached, mail.getClipData().getItemAt(0).getUri());
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		activity.findViewById(R.id.shareOther).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The receiving app opens the stream through the app's file provider.
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// Reading the stream back through the resolver and decoding 120x80 shows that the provider
		// serves the exported photo itself.
		try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
			Bitmap shared = BitmapFactory.decodeStream(in);
			assertEquals(120, shared.getWidth());
			assertEquals(80, shared.getHeight());
		}

		// A phone without a mail app.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.shareMail).performClick();
		assertEquals("No e-mail app found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratingCardFromTheThirdVisitAndFiveStarsOpenTheStore() {
		// Each visit is counted: the first two show no card, and the third does.
		assertFalse(cardShows(visit()));
		assertFalse(cardShows(visit()));
		CameraActivity third = visit();
		assertTrue(cardShows(third));
		playRatingAnimations(third);

		third.findViewById(R.id.starFiveIV).performClick();
		assertFalse(cardShows(third));
		// Five stars hide the card and set COUNTER to 1000, after which a fourth visit shows no
		// card.
		assertEquals(1000, (int) RatingPrefs.loadInt("COUNTER", 0));
		Intent store = shadowOf(third).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + third.getPackageName(), store.getDataString());

		assertFalse(cardShows(visit()));
	}

	@Test
	public void feedbackLinkRetiresTheCardAndCloseStartsItsCountAgain() {
		RatingPrefs.init(RuntimeEnvironment.getApplication());
		// Presetting COUNTER to 2 makes the very next visit the one that shows the card, as the
		// third visit does in the test above.
		RatingPrefs.saveInt("COUNTER", 2);
		CameraActivity activity = visit();
		playRatingAnimations(activity);
		View feedback = activity.findViewById(R.id.rateThisAppTV);
		assertEquals(View.GONE, feedback.getVisibility());
		activity.findViewById(R.id.starTwoIV).performClick();
		// A two-star rating reveals the feedback link. Clicking it sets COUNTER to 101 and opens a
		// chooser around an ACTION_SEND mail.
		assertEquals(View.VISIBLE, feedback.getVisibility());
		feedback.performClick();
		assertEquals(101, (int) RatingPrefs.loadInt("COUNTER", 0));
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		RatingPrefs.saveInt("COUNTER", 2);
		activity = visit();
		playRatingAnimations(activity);
		// Closing the card instead resets COUNTER to 0, so counting starts again.
		activity.findViewById(R.id.closeDialogIV).performClick();
		assertFalse(cardShows(activity));
		assertEquals(0, (int) RatingPrefs.loadInt("COUNTER", 0));
	}

	@Test
	public void leavingWhileTheCircleWaitsForARatingEndsItsLoop() {
		RatingPrefs.init(RuntimeEnvironment.getApplication());
		RatingPrefs.saveInt("COUNTER", 2);
		ActivityController<CameraActivity> controller = visiting();
		playRatingAnimations(controller.get());
		// The activity is destroyed while the circle waits. After 10 seconds of idling, the test
		// expects Duration.ZERO as the next task time, so the loop must not reschedule itself.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void shareDialogYesEditsAgainBackLeavesNoStays() {
		CameraActivity activity = visit();
		activity.findViewById(R.id.shareSave).performClick();
		TestHost.idle();
		// Yes in the dialog after saving finishes the activity and starts EditActivity with
		// goToCamera set.
		shareDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertTrue(activity.isFinishing());
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("goToCamera", false));

		activity = visit();
		// Back on a fresh visit opens the same dialog with the back message.
		activity.onBackPressed();
		TestHost.idle();
		AlertDialog leave = shareDialog();
		assertEquals(activity.getString(R.string.share_dialog_back_message), shadowOf(leave).getMessage().toString());
		// No only closes the dialog: the activity keeps running, and no fragment tagged "share"
		// remains.
		leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestHost.idle();
		assertFalse(leave.isShowing());
		assertFalse(activity.isFinishing());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("share"));

		// A second back followed by yes finishes the activity.
		activity.onBackPressed();
		TestHost.idle();
		shareDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertTrue(activity.isFinishing());
	}
}
