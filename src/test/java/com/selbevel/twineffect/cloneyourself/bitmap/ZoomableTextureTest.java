/*
 * Drives ZoomableTexture's crop with pan and pinch, then reads back its non-public texture
 * coordinates to check that the crop stays inside the photo.
 */
package com.selbevel.twineffect.cloneyourself.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import com.selbevel.twineffect.cloneyourself.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.FloatBuffer;

/**
 * The limits of pan and pinch as the edit renderers drive them, in their -1..1 units.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoomableTextureTest {

	@Test
	public void panAndPinchStayInsideThePhoto() throws Exception {
		File file = TestHost.writeJpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.jpg"), 400, 300, Color.RED);
		ZoomableTexture photo = new ZoomableTexture(file.getPath());
		// A 300×400 portrait view for a 400×300 photo. The coordinates come as four (s, t) pairs,
		// one per corner.
		photo.setViewSize(300, 400);
		// Until the photo is read its size is unknown: all of it.
		assertArrayEquals(new float[]{0, 1, 1, 1, 0, 0, 1, 0}, coords(photo), 0f);
		photo.loadTexture(0);
		assertTrue(photo.getTextureId() > 0);
		// A 4:3 photo in a 3:4 view: the middle 0.5625 of its width, all of its height.
		assertArrayEquals(new float[]{0.21875f, 1, 0.78125f, 1, 0.21875f, 0, 0.78125f, 0}, coords(photo), 1e-5f);

		// A drag across the whole view stops at the photo's left edge; the height has no room to move.
		photo.setTouchPoint(-1f, 0f);
		// Going from (-1, 0) to (1, 0.5) is a full view width, which would pull the crop past s 0.
		// It stops at 0..0.5625, and the half-height move finds no room.
		photo.panBy(1f, 0.5f);
		float[] atEdge = {0, 1, 0.5625f, 1, 0, 0, 0.5625f, 0};
		assertArrayEquals(atEdge, coords(photo), 1e-5f);

		// Pinching in never shows less than the fitted photo.
		photo.startPinch(fingers(100));
		// Half the finger distance would zoom out past the fitted crop, so nothing changes.
		photo.previewPinchZoom(fingers(50));
		assertArrayEquals(atEdge, coords(photo), 1e-5f);

		// Spreading twice apart and lifting a finger keeps 2x; moves after that change nothing.
		photo.startPinch(fingers(100));
		// 2x halves both spans around the current centre. The width 0.5625 / 2 = 0.28125 around
		// 0.28125 gives 0.140625..0.421875, and the height 1 / 2 around 0.5 gives 0.25..0.75.
		photo.applyPinchZoom(fingers(200));
		float[] zoomed = {0.140625f, 0.75f, 0.421875f, 0.75f, 0.140625f, 0.25f, 0.421875f, 0.25f};
		assertArrayEquals(zoomed, coords(photo), 1e-5f);
		// After applyPinchZoom, a preview with the fingers four times apart leaves the 2x crop as
		// it was.
		photo.previewPinchZoom(fingers(400));
		assertArrayEquals(zoomed, coords(photo), 1e-5f);

		// Zoomed in, the height can move too, up to the photo's edge.
		photo.setTouchPoint(0f, 0f);
		// A move of 1 is half the view's height, which at 2x is 0.25 of the photo. t goes from
		// 0.25..0.75 to 0.5..1, just reaching the edge.
		photo.panBy(0f, -1f);
		assertArrayEquals(new float[]{0.140625f, 1, 0.421875f, 1, 0.140625f, 0.5f, 0.421875f, 0.5f}, coords(photo), 1e-5f);
	}

	/**
	 * Two pointers on one row, at x 10 and 10 + apart, so their distance is apart.
	 */
	private static MotionEvent fingers(float apart) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + i * apart;
			coords[i].y = 50;
		}
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	/**
	 * Reads the non-public coordinateBuffer by reflection; absolute get(i) leaves the buffer's
	 * position unchanged.
	 */
	private static float[] coords(ZoomableTexture photo) throws Exception {
		Field field = ZoomableTexture.class.getDeclaredField("coordinateBuffer");
		field.setAccessible(true);
		FloatBuffer buffer = (FloatBuffer) field.get(photo);
		float[] values = new float[8];
		for (int i = 0; i < 8; i++) {
			values[i] = buffer.get(i);
		}
		return values;
	}
}
