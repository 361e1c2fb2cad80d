/*
 * Checks the crash handler CameraActivity installs. It must release the camera, then pass the
 * throwable on to the handler that was the default before. The test installs a recording handler
 * first so that it becomes that earlier handler. It reads the private cameraController and its
 * camera by reflection and calls the new default handler directly, so no thread dies. The finally
 * block restores the starting handler, since the default handler is process-wide and would
 * otherwise carry into later tests.
 */
package com.selbevel.twineffect.cloneyourself.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.selbevel.twineffect.cloneyourself.TestHost;
import com.selbevel.twineffect.cloneyourself.camera.CameraController;
import com.selbevel.twineffect.cloneyourself.ui.activities.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The handler CameraActivity installs for crashes.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	/**
	 * Looks the name up on the given class rather than owner.getClass(), so a field declared there
	 * is found on a subclass instance too; a renamed field throws NoSuchFieldException.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void crashReleasesTheCameraThenReachesTheEarlierHandler() throws Exception {
		TestHost.declareCameras();
		TestHost.grantPermissions();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> reached = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				reached.add(e);
			}
		});
		try {
			CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
			TestHost.idle();
			Object controller = field(activity, CameraActivity.class, "cameraController");
			Camera camera = (Camera) field(controller, CameraController.class, "camera");
			assertFalse(shadowOf(camera).isReleased());

			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertTrue(shadowOf(camera).isReleased());
			assertSame(crash, reached.get(0));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
