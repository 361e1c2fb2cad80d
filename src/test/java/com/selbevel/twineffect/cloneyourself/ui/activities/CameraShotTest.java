/*
 * Drives CameraActivity from a chosen layout through the shutter with Robolectric's camera shadow.
 * feedFrame pushes a synthetic NV21 preview frame through the camera's preview callback. A shutter
 * click saves that frame as a JPEG under Pictures/Raw on a background thread, and waitFor polls
 * for it while idling the main looper. State is read through the activity's cameraController and
 * savedFile and through reflection on the camera and gpuImage fields. idleFor advances the main
 * looper clock, so timer countdowns run without real waiting.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.TestHost;
import com.selbevel.twineffect.cloneyourself.filter.split.HorizontalSplitFilter;
import com.selbevel.twineffect.cloneyourself.filter.split.HorizontalSplitFilter2;
import com.selbevel.twineffect.cloneyourself.filter.split.SplitFilter;
import com.selbevel.twineffect.cloneyourself.filter.split.SplitHorizontalFilter;
import com.selbevel.twineffect.cloneyourself.filter.split.SplitVerticalFilter;
import com.selbevel.twineffect.cloneyourself.filter.split.VerticalSplitFilter;
import com.selbevel.twineffect.cloneyourself.filter.split.VerticalSplitFilter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The camera screen once a layout is chosen: the live effect, the shutter, the timer, flip and flash.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraShotTest {

	/**
	 * Replaced on every chooseLayout; the activity under test is always its latest one.
	 */
	private ActivityController<CameraActivity> controller;

	@Test
	public void eachLayoutPutsItsEffectOnThePreview() {
		// Indexed by layout: the effect class each grid item must install on the live preview.
		Class<?>[] effects = {HorizontalSplitFilter.class, VerticalSplitFilter.class, SplitHorizontalFilter.class,
				SplitVerticalFilter.class, HorizontalSplitFilter2.class, VerticalSplitFilter2.class};
		for (int layout = 0; layout < effects.length; layout++) {
			CameraActivity activity = chooseLayout(layout);
			SplitFilter effect = liveEffect(activity);
			assertEquals("layout" + layout, effects[layout], effect.getClass());
			assertTrue("layout" + layout + " effect not set up", effect.isInitialized());
			assertFalse(effect.hasPhoto());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.footerCamTake).getVisibility());
			// Each iteration builds a new activity over the same field, so the previous one is
			// torn down first.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void shotsAreSavedShownAndTheLastOpensEdit() {
		CameraActivity activity = chooseLayout(0);
		View surface = surface(activity);
		// The divider is dragged from the middle to three quarters across.
		touch(surface, MotionEvent.ACTION_DOWN, surface.getWidth() / 2f, 50);
		// From position 0 at mid-width to 0.75 of the width: 0.75 * 2 - 1 = 0.5 in -1..1.
		touch(surface, MotionEvent.ACTION_MOVE, surface.getWidth() * 0.75f, 50);
		touch(surface, MotionEvent.ACTION_UP, surface.getWidth() * 0.75f, 50);
		assertEquals(0.5f, activity.cameraController.getEffectParams()[0], 0.01f);

		View shutter = activity.findViewById(R.id.footerCamTake);
		// A frame must be fed before the shutter; without one the capture fails, as the next test
		// shows.
		feedFrame(activity);
		shutter.performClick();
		// The shutter stays disabled while the save runs, which blocks a second capture.
		assertFalse(shutter.isEnabled());
		waitFor(() -> activity.cameraController.getPaths().size() == 1);

		File[] shots = rawShots();
		assertEquals(1, shots.length);
		// Files are named shot_ with a number and .jpg, and the controller keeps exactly that
		// path.
		assertTrue(shots[0].getName().matches("shot_\\d+\\.jpg"));
		assertEquals(shots[0].getPath(), activity.cameraController.getPaths().get(0));
		// The back camera's frame turned a quarter clockwise: its bright top left is now top right.
		assertBrightQuadrant(shots[0], false, true);

		ImageView shown = activity.findViewById(R.id.previewImage);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertNotNull(shown.getDrawable());
		// After a shot the effect is rebuilt with the photo and keeps the dragged bar position.
		SplitFilter effect = liveEffect(activity);
		assertTrue(effect instanceof HorizontalSplitFilter);
		assertTrue("the effect was not rebuilt with the shot", effect.hasPhoto());
		assertEquals(0.5f, effect.getPosition()[0], 0.01f);
		// Within 300 ms the shown shot is hidden and the shutter is re-enabled.
		idleFor(300);
		assertEquals(View.INVISIBLE, shown.getVisibility());
		assertTrue(shutter.isEnabled());

		// The second shot completes layout 0's two shots, so the activity finishes and opens the
		// edit screen.
		feedFrame(activity);
		shutter.performClick();
		waitFor(activity::isFinishing);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen receives both paths in order, the layout, the bar positions and the
		// surface size in pixels.
		ArrayList<String> paths = (ArrayList<String>) edit.getSerializableExtra("pathList");
		assertEquals(2, paths.size());
		assertEquals(shots[0].getPath(), paths.get(0));
		assertTrue(new File(paths.get(1)).isFile());
		assertEquals(0, edit.getIntExtra("layout", -1));
		assertArrayEquals(new float[]{0.5f}, edit.getFloatArrayExtra("linePositions"), 0.01f);
		assertEquals(surface(activity).getWidth(), edit.getIntExtra("width", 0));
		assertEquals(surface(activity).getHeight(), edit.getIntExtra("height", 0));
	}

	@Test
	public void aCaptureWithoutAFrameReportsTheFailure() {
		CameraActivity activity = chooseLayout(2);
		View shutter = activity.findViewById(R.id.footerCamTake);
		// No frame was fed, so the save has nothing to write.
		shutter.performClick();
		TestHost.idle();
		assertEquals(activity.getString(R.string.error_save_photo), ShadowToast.getTextOfLatestToast());
		// The failure re-enables the shutter, and neither a file nor a path is left behind.
		assertTrue(shutter.isEnabled());
		assertEquals(0, rawShots().length);
		assertTrue(activity.cameraController.getPaths().isEmpty());
	}

	@Test
	public void theTimerCountsDownShootsAtZeroAndCancels() {
		CameraActivity activity = chooseLayout(1);
		ImageView tens = activity.findViewById(R.id.timerFirst);
		ImageView units = activity.findViewById(R.id.timerSecond);
		View cancel = activity.findViewById(R.id.timerCancel);
		View shutter = activity.findViewById(R.id.footerCamTake);
		feedFrame(activity);

		// The watch button opens the timer choices. With a time chosen, the shutter starts a
		// countdown instead of shooting.
		activity.findViewById(R.id.footerCamWatch).performClick();
		activity.findViewById(R.id.cam15Sec).performClick();
		shutter.performClick();
		assertEquals(View.VISIBLE, units.getVisibility());
		// 15 is shown as the digit images 1 and 5 in the tens and units views.
		assertDigits(tens, units, 1, 5);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		// Flip is hidden while counting, so the camera cannot switch mid-countdown.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.flipCam).getVisibility());
		idleFor(6000);
		// Six seconds in, 15 - 6 leaves 9, shown as 0 and 9.
		assertDigits(tens, units, 0, 9);
		cancel.performClick();
		assertEquals(View.GONE, units.getVisibility());
		assertEquals(View.GONE, cancel.getVisibility());
		assertTrue(shutter.isEnabled());
		// Long past when the cancelled timer would have fired.
		idleFor(20000);
		assertNull("a cancelled timer took a shot", activity.savedFile);

		// A new timer shoots at zero.
		activity.findViewById(R.id.footerCamWatch).performClick();
		activity.findViewById(R.id.cam5Sec).performClick();
		shutter.performClick();
		idleFor(4000);
		// Four seconds into 5 leaves 1; no shot has been taken yet.
		assertDigits(tens, units, 0, 1);
		assertNull(activity.savedFile);
		idleFor(1000);
		// The frame fed before the cancelled timer is still there for this shot.
		waitFor(() -> activity.cameraController.getPaths().size() == 1);
		assertEquals(1, rawShots().length);
		assertEquals(View.GONE, units.getVisibility());
		// The timer choice is cleared after it fires, so the next shutter press shoots at once.
		assertFalse(activity.findViewById(R.id.cam5Sec).isSelected());
	}

	@Test
	public void flipSwitchesCamerasAndTheFrontOneStaysForTheNextShot() {
		CameraActivity activity = chooseLayout(0);
		View flip = activity.findViewById(R.id.flipCam);
		assertEquals(View.VISIBLE, flip.getVisibility());
		// The shadow reports id 0 for the back camera and 1 for the front one.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		flip.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(activity.cameraController.isFrontCamera());
		assertTrue(flip.isEnabled());
		// Flipping keeps the layout's effect type.
		assertTrue(liveEffect(activity) instanceof HorizontalSplitFilter);

		feedFrame(activity);
		activity.findViewById(R.id.footerCamTake).performClick();
		waitFor(() -> activity.cameraController.getPaths().size() == 1);
		// The front camera's frame turned three quarters and mirrored: its bright top left is now bottom right.
		assertBrightQuadrant(rawShots()[0], true, true);
		// Taking a shot does not reopen the back camera.
		assertTrue("the shot switched back to the back camera", activity.cameraController.isFrontCamera());

		flip.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFalse(activity.cameraController.isFrontCamera());
		// The photo already taken survives the flip back.
		assertTrue("the shot was lost in the flip", liveEffect(activity).hasPhoto());
	}

	@Test
	public void theFlashButtonSetsTheFlashMode() {
		CameraActivity activity = chooseLayout(3);
		View flash = activity.findViewById(R.id.flashMode);
		assertEquals(View.VISIBLE, flash.getVisibility());
		// The camera opens with the flash off; each click toggles between off and on.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
		flash.performClick();
		assertTrue(flash.isSelected());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(activity).getParameters().getFlashMode());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
	}

	private CameraActivity chooseLayout(int layout) {
		TestHost.declareCameras();
		TestHost.grantPermissions();
		// Cameras and permissions are set before setup, so the first resume opens the camera.
		controller = Robolectric.buildActivity(CameraActivity.class).setup();
		TestHost.idle();
		CameraActivity activity = controller.get();
		GridView grid = activity.findViewById(R.id.grid_view);
		// The item's position and id are both the layout index.
		grid.performItemClick(grid.getChildAt(layout), layout, layout);
		// Runs the layout switch before the test reads the effect.
		TestHost.idle();
		return activity;
	}

	private static View surface(CameraActivity activity) {
		// The first child of the preview container is the surface that takes touches.
		return ((FrameLayout) activity.findViewById(R.id.preview)).getChildAt(0);
	}

	private static Camera camera(CameraActivity activity) {
		return ReflectionHelpers.getField(activity.cameraController, "camera");
	}

	/** The filter that the GPU image stand-in runs on the live preview. */
	private static SplitFilter liveEffect(CameraActivity activity) {
		Object gpuImage = ReflectionHelpers.getField(activity.cameraController, "gpuImage");
		return ReflectionHelpers.getField(gpuImage, "filter");
	}

	/** A preview frame, NV21, dark grey but for a bright top left quadrant. */
	private static void feedFrame(CameraActivity activity) {
		Camera camera = camera(activity);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full luma plane followed by interleaved chroma at a quarter size each. A
		// 320x240 frame takes 76800 + 38400 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 in the chroma bytes means no colour, so the decoded image is grey.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the luma plane is written: 230 in the top left quadrant and 30 elsewhere.
				nv21[y * size.width + x] = (byte) (x < size.width / 2 && y < size.height / 2 ? 230 : 30);
			}
		}
		// Delivers the bytes as if the camera had produced a preview frame.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	private static void assertBrightQuadrant(File jpeg, boolean bottom, boolean right) {
		Bitmap shot = BitmapFactory.decodeFile(jpeg.getPath());
		// The saved shot is portrait, 240x320, so the landscape frame was turned.
		assertEquals(240, shot.getWidth());
		assertEquals(320, shot.getHeight());
		for (int qy = 0; qy < 2; qy++) {
			for (int qx = 0; qx < 2; qx++) {
				// Samples the centre of each 120x160 quadrant, at x 60 or 180 and y 80 or 240. Red
				// stands for luma because the image is grey.
				int luma = Color.red(shot.getPixel(qx * 120 + 60, qy * 160 + 80));
				boolean bright = (qy == 1) == bottom && (qx == 1) == right;
				// Thresholds of 200 and 60 leave room for JPEG error around the 230 and 30 that
				// were written.
				assertTrue("quadrant " + qx + "," + qy + " reads " + luma, bright ? luma > 200 : luma < 60);
			}
		}
	}

	private static void assertDigits(ImageView tens, ImageView units, int first, int second) {
		// Index n holds the drawable for digit n.
		int[] digits = {R.drawable.number_0, R.drawable.number_1, R.drawable.number_2, R.drawable.number_3,
				R.drawable.number_4, R.drawable.number_5, R.drawable.number_6, R.drawable.number_7,
				R.drawable.number_8, R.drawable.number_9};
		// Compares the resource each ImageView's drawable was created from, not the drawable
		// objects themselves.
		assertEquals(digits[first], shadowOf(tens.getDrawable()).getCreatedFromResId());
		assertEquals(digits[second], shadowOf(units.getDrawable()).getCreatedFromResId());
	}

	private static File[] rawShots() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "Pictures/Raw").listFiles();
		// listFiles returns null when the folder does not exist yet, which is read as no shots.
		return files == null ? new File[0] : files;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void idleFor(long millis) {
		// Advances the main looper clock and runs every delayed task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The shot is saved on a background thread; its result comes back on the main thread. */
	private static void waitFor(BooleanSupplier condition) {
		// Up to 500 rounds of 10 ms, about 5 s in all. Each round sleeps to let the save thread
		// progress, then idles the main looper so the posted result runs.
		for (int n = 0; n < 500 && !condition.getAsBoolean(); n++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test rather than ending the wait quietly.
				throw new AssertionError(e);
			}
			TestHost.idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
