/*
 * Static helpers that prepare the Robolectric host for a test: camera descriptions, granted
 * permissions, pictures on disk and main-looper steps. declareCameras and grantPermissions belong
 * before any activity is built.
 */
package com.selbevel.twineffect.cloneyourself;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part that the tests share: the phone's cameras, the user's answers to the permission
 * prompts, pictures on the phone, and the passing of time on the main thread.
 */
public final class TestHost {

	private TestHost() {
	}

	/** A back camera (id 0) and a front camera (id 1), as on most phones. */
	public static void declareCameras() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** The user allows the camera and the storage. */
	public static void grantPermissions() {
		// Granted on the application's shadow, so every context of the app sees them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Runs what is due on the main thread now. */
	public static void idle() {
		// Runs only tasks that are already due; unlike idleFor, it does not advance the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A JPEG of one colour on the phone's storage. */
	public static File writeJpeg(File file, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		// Parent folders are made first, so a fresh cache or files folder works.
		file.getParentFile().mkdirs();
		// The stream closes even if compress throws; 95 is the JPEG quality.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The same file is returned so callers can chain getPath.
		return file;
	}
}
