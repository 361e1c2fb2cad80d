/*
 * Drives CameraActivity under Robolectric on a 360x640 dp xxhdpi screen, picks a layout from its
 * grid, then reads the CameraController inside it by reflection. The tests cover dragging the
 * split bars, the preview and picture sizes chosen, display orientation, the permission prompts,
 * and how many shots each layout takes. chooseLayout declares cameras and grants permissions
 * before setup, then stores the activity controller that surface() and camera() read. Touches are
 * single-pointer MotionEvents in surface pixels, and x converts a -1..1 bar position to those
 * pixels.
 */
package com.selbevel.twineffect.cloneyourself.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.TestHost;
import com.selbevel.twineffect.cloneyourself.filter.split.SplitFilter;
import com.selbevel.twineffect.cloneyourself.ui.activities.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

/**
 * The live preview on a phone-sized screen: the dividers dragged on it, the sizes chosen for it, and
 * how many shots each layout takes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraControllerTest {

	/**
	 * Rebuilt by chooseLayout and by the permission test. surface() and camera() always read
	 * through it, so they only work after one of those has run.
	 */
	private ActivityController<CameraActivity> activityController;

	@Test
	public void draggedDividersStayApartInOrderAndSurviveAPause() {
		// Layout 4's three bars move along x and start at -0.5, 0 and 0.5.
		CameraController camera = chooseLayout(4);
		View surface = surface();
		float width = surface.getWidth();
		// The bars keep 30 half-widths of 5 px apart.
		float minGap = 150 / width;
		assertArrayEquals(new float[]{-0.5f, 0f, 0.5f}, camera.getEffectParams(), 0f);

		// The press lands on bar 0, so the surface consumes it and returns true.
		assertTrue(touch(surface, MotionEvent.ACTION_DOWN, x(-0.5f, width), 10));
		// 0.2 lies past the middle bar at 0. The drag is refused outright rather than clamped
		// beside the neighbour, so bar 0 stays exactly at -0.5.
		touch(surface, MotionEvent.ACTION_MOVE, x(0.2f, width), 10);
		assertEquals("the bar jumped over its neighbour", -0.5f, camera.getEffectParams()[0], 0.01f);
		touch(surface, MotionEvent.ACTION_MOVE, x(-0.2f, width), 10);
		// -minGap/2 is closer than minGap to the middle bar at 0, so this move and the release at
		// the same point leave bar 0 at -0.2.
		touch(surface, MotionEvent.ACTION_MOVE, x(-minGap / 2, width), 10);
		touch(surface, MotionEvent.ACTION_UP, x(-minGap / 2, width), 10);
		assertEquals(-0.2f, camera.getEffectParams()[0], 0.01f);
		// After ACTION_UP no bar is held, so further moves must not drag.
		touch(surface, MotionEvent.ACTION_MOVE, x(-0.8f, width), 10);
		assertEquals("a move after the release still dragged", -0.2f, camera.getEffectParams()[0], 0.01f);

		touch(surface, MotionEvent.ACTION_DOWN, x(0.5f, width), 10);
		// 0.05 is within minGap of the middle bar on any surface narrower than 3000 px, so bar 2
		// keeps 0.5.
		touch(surface, MotionEvent.ACTION_MOVE, x(0.05f, width), 10);
		assertEquals(0.5f, camera.getEffectParams()[2], 0.01f);
		touch(surface, MotionEvent.ACTION_MOVE, x(0.7f, width), 10);
		touch(surface, MotionEvent.ACTION_UP, x(0.7f, width), 10);
		// A press away from every bar leaves them where they are.
		assertFalse(touch(surface, MotionEvent.ACTION_DOWN, x(0.4f, width), 10));
		float[] positions = camera.getEffectParams();
		assertArrayEquals(new float[]{-0.2f, 0f, 0.7f}, positions, 0.01f);
		// The ordering and spacing rule every accepted drag must keep.
		assertTrue(positions[1] - positions[0] >= minGap && positions[2] - positions[1] >= minGap);

		SplitFilter before = liveEffect(camera);
		// A full stop and restart makes the activity build a new SplitFilter. The assertions then
		// check that the bar positions carry over into it.
		activityController.pause().stop().restart().start().resume();
		// Flushes work the lifecycle posted to the main looper before the new filter is read.
		TestHost.idle();
		assertNotSame(before, liveEffect(camera));
		assertArrayEquals(positions, liveEffect(camera).getPosition(), 0f);

		// The bars of the horizontal bands move along y.
		camera = chooseLayout(5);
		float height = surface().getHeight();
		// Positions along y run from -1 at the top to 1 at the bottom. A touch at 0.75 of the
		// height hits bar 2 at 0.5, and 0.65 of the height sets it to 0.3.
		touch(surface(), MotionEvent.ACTION_DOWN, 10, x(0.5f, height));
		touch(surface(), MotionEvent.ACTION_MOVE, 10, x(0.3f, height));
		assertArrayEquals(new float[]{-0.5f, 0f, 0.3f}, camera.getEffectParams(), 0.01f);
	}

	@Test
	public void sizesFollowTheScreenAndTheMemory() {
		// Layout 0 on the default 1080 px wide portrait surface.
		CameraController camera = chooseLayout(0);
		Camera.Parameters parameters = camera().getParameters();
		// The size nearest the 1080 px wide portrait screen.
		assertEquals(640, parameters.getPreviewSize().width);
		assertEquals(480, parameters.getPreviewSize().height);
		// The picture size is taken equal to the preview size, so a saved shot matches the frame
		// that was shown.
		assertEquals(parameters.getPreviewSize(), parameters.getPictureSize());
		View surface = surface();
		View container = activityController.get().findViewById(R.id.preview);
		assertEquals(container.getWidth(), surface.getWidth());
		// The 640x480 landscape frame, turned to portrait, is scaled to fill the container's
		// width. Its height is therefore width times 4/3.
		assertEquals(surface.getWidth() * 4 / 3, surface.getHeight());
		// getPreviewSize reports the on-screen view size, not the camera's size.
		assertArrayEquals(new int[]{surface.getWidth(), surface.getHeight()}, camera.getPreviewSize());

		// Without memory for any frame, the smallest preview size.
		ReflectionHelpers.setField(camera, "freeMemory", 0L);
		// The smaller size only shows after a pause and resume, which reopens the camera and picks
		// sizes again.
		activityController.pause().resume();
		TestHost.idle();
		assertEquals(320, camera().getParameters().getPreviewSize().width);
		assertEquals(240, camera().getParameters().getPreviewSize().height);
	}

	@Test
	public void orientationCountsTheScreenTurnAgainstEachCameraSensor() {
		// Set before the activity is built, so the rotation is already in place when the camera is
		// first opened.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		CameraController camera = chooseLayout(0);
		// The back sensor (90) turned back by the quarter turn of the screen.
		assertEquals(0, camera.getDisplayOrientation());
		// flipCam reopens on the front camera, and the orientation is worked out again for that
		// sensor.
		activityController.get().findViewById(R.id.flipCam).performClick();
		assertTrue(camera.isFrontCamera());
		// The front sensor (270) faces the user, so the screen's turn adds to it.
		assertEquals(0, camera.getDisplayOrientation());
	}

	@Test
	public void aStoragePromptCutShortAsksNothingOfItsAnswerAndTheCameraGrantOpensThePreview() {
		// Cameras are declared but no permission is granted, so setup starts with the storage
		// prompt.
		TestHost.declareCameras();
		activityController = Robolectric.buildActivity(CameraActivity.class).setup();
		CameraActivity activity = activityController.get();
		ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
		// An interrupted prompt comes back with empty arrays.
		activity.onRequestPermissionsResult(storage.requestCode, new String[0], new int[0]);
		// Empty result arrays must neither crash nor open the camera.
		assertNull(camera());

		// Granted first, so the shadow permission state agrees with the granted result delivered
		// next.
		TestHost.grantPermissions();
		activity.onRequestPermissionsResult(124, new String[]{Manifest.permission.CAMERA},
				new int[]{PackageManager.PERMISSION_GRANTED});
		// The camera result opens the camera.
		assertNotNull(camera());
	}

	@Test
	public void eachLayoutTakesItsNumberOfShots() {
		// Shots needed per layout index. Layouts 0 and 1 need 2 shots, 2 and 3 need 3, and 4 and 5
		// need 4.
		int[] shots = {2, 2, 3, 3, 4, 4};
		for (int layout = 0; layout < shots.length; layout++) {
			// No activity or views are attached; only the path bookkeeping is exercised.
			CameraController camera = new CameraController(RuntimeEnvironment.getApplication(), null, null);
			assertFalse(camera.hasEnoughPaths());
			for (int taken = 0; taken < shots[layout]; taken++) {
				// Re-selecting the same layout before each shot does not drop the paths already
				// added, since the count still reaches the total.
				camera.selectEffect(layout);
				assertFalse(camera.hasEnoughPaths());
				// For layout 2, taken 0 and 1 report false and taken 2 reports true: readiness
				// means the next shot completes the set.
				assertEquals("layout" + layout + " after " + taken + " shots: the next completes it",
						taken == shots[layout] - 1, camera.isEffectReady());
				camera.addPath("/shot" + taken + ".jpg");
			}
			assertTrue("layout" + layout, camera.hasEnoughPaths());
		}
	}

	private CameraController chooseLayout(int layout) {
		// Cameras and permissions must exist before setup, so the first resume can open the
		// camera.
		TestHost.declareCameras();
		TestHost.grantPermissions();
		activityController = Robolectric.buildActivity(CameraActivity.class).setup();
		// Lets posted work finish, so the grid has children to click.
		TestHost.idle();
		GridView grid = activityController.get().findViewById(R.id.grid_view);
		// The item's position and id are both the layout index.
		grid.performItemClick(grid.getChildAt(layout), layout, layout);
		// Runs the layout switch before the controller is read.
		TestHost.idle();
		return ReflectionHelpers.getField(activityController.get(), "cameraController");
	}

	private View surface() {
		// The first child of the preview container is the surface that receives the touches.
		return ((FrameLayout) activityController.get().findViewById(R.id.preview)).getChildAt(0);
	}

	private Camera camera() {
		// Null until the camera opens, which the permission test relies on.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activityController.get(), "cameraController"), "camera");
	}

	private static SplitFilter liveEffect(CameraController camera) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "gpuImage"), "filter");
	}

	/** Pixels along a side for a position in -1..1. */
	private static float x(float position, float side) {
		// For example, position -0.5 on a 1080 px side gives 0.25 * 1080 = 270 px.
		return (position + 1) / 2 * side;
	}

	private static boolean touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// The return value tells the test whether a press was taken by a bar.
		boolean taken = view.dispatchTouchEvent(event);
		// Returns the event to the pool after dispatch.
		event.recycle();
		return taken;
	}
}
