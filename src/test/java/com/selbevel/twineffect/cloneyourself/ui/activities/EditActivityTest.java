/*
 * Starts EditActivity with the extras CameraActivity sends: the shot paths, the layout index, the
 * preview size and the line positions. The shots are 400x300 JPEGs written by TestHost, each in
 * one colour. field() walks superclasses to reach the renderer, the filter group's slots, the
 * GPUImage and each photo's texture coordinate buffer. render requests a frame so the shots load
 * as textures. touch and touchAs build multi-pointer events, so the tests can pan, pinch and drag
 * lines, then read back the coordinates.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.TestHost;
import com.selbevel.twineffect.cloneyourself.bitmap.ZoomableTexture;
import com.selbevel.twineffect.cloneyourself.filter.BrightenFilter;
import com.selbevel.twineffect.cloneyourself.filter.ColorLookupFilter;
import com.selbevel.twineffect.cloneyourself.filter.RgbBoostFilter;
import com.selbevel.twineffect.cloneyourself.filter.SoftEleganceLookupFilter;
import com.selbevel.twineffect.cloneyourself.filter.WarmRgbFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.HorizontalLineBlendFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.HorizontalSplitFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.HorizontalTwinFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.TwinPhotoFilterBase;
import com.selbevel.twineffect.cloneyourself.splitfilter.VerticalLineBlendFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.VerticalSplitFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.VerticalTwinFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The edit screen as CameraActivity.startEdit opens it: the shots of a layout, the preview's size and
 * the camera effect's line positions.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	/**
	 * The preview size passed as the width and height extras. The shots are 400x300, so a 4:3 shot
	 * meets a 3:4 view.
	 */
	private static final int W = 300;
	private static final int H = 400;
	/**
	 * Shots per layout, matching what the camera screen collects.
	 */
	private static final int[] SHOTS = {2, 2, 3, 3, 4, 4};
	/**
	 * Line positions in -1..1 per layout. Layouts 0 and 1 have one line, 2 and 3 have two, and 4
	 * and 5 have three.
	 */
	private static final float[][] LINES = {{0.1f}, {0.1f}, {-0.4f, 0.4f}, {-0.4f, 0.4f}, {-0.5f, 0f, 0.5f}, {-0.5f, 0f, 0.5f}};
	private static final Class<?>[] RENDERERS = {HorizontalTwinFilter.class, VerticalTwinFilter.class,
			HorizontalLineBlendFilter.class, VerticalLineBlendFilter.class, HorizontalSplitFilter.class, VerticalSplitFilter.class};

	@Test
	public void eachLayoutDrawsItsRendererWithTheShotsAndLines() throws Exception {
		for (int layout = 0; layout < 6; layout++) {
			EditActivity activity = start(layout);
			View preview = glView(activity);
			// The GL view takes exactly the width and height from the extras.
			assertEquals(W, preview.getWidth());
			assertEquals(H, preview.getHeight());
			TwinPhotoFilterBase renderer = renderer(activity);
			assertSame(RENDERERS[layout], renderer.getClass());
			assertArrayEquals(LINES[layout], renderer.getPositions(), 1e-6f);
			List<GPUImageFilter> slots = slots(activity);
			// With no colour filter chosen, slot 1 is a plain GPUImageFilter behind the renderer.
			assertEquals(2, slots.size());
			assertSame(renderer, slots.get(0));
			assertSame(GPUImageFilter.class, slots.get(1).getClass());
			assertTrue(renderer.isInitialized() && slots.get(1).isInitialized());

			// The frame that onResume's requestRender asks for loads every shot as a texture.
			render(activity);
			List<ZoomableTexture> photos = photos(renderer);
			assertEquals(SHOTS[layout], photos.size());
			for (ZoomableTexture photo : photos) {
				assertTrue("layout " + layout + " left a shot unloaded", photo.getTextureId() > 0);
			}
			// One row per colour filter, seven in all, matching the classes checked in the blur
			// test.
			assertEquals(7, ((ViewGroup) activity.findViewById(R.id.editFilterContent)).getChildCount());
		}
	}

	@Test
	public void dragPansThePhotoUnderTheFingerAndPinchZoomsIt() throws Exception {
		EditActivity activity = start(0);
		render(activity);
		View preview = glView(activity);
		TwinPhotoFilterBase renderer = renderer(activity);
		ZoomableTexture left = (ZoomableTexture) field(renderer, "firstPhoto");
		ZoomableTexture right = (ZoomableTexture) field(renderer, "secondPhoto");
		// A 4:3 shot in a 3:4 view shows its middle 0.5625 of the width.
		float[] rightBefore = coords(right);
		// The 0.5625 crop is centred, so its left edge is (1 - 0.5625) / 2 = 0.21875.
		assertEquals(0.21875f, coords(left)[0], 1e-5f);

		// Left of the line (x 165) the finger takes the first shot: 60 px to the right is 0.4 of the
		// view's -1..1, which moves the shown part by 0.4 * 0.5625 / 2 to the left.
		assertTrue(touch(preview, MotionEvent.ACTION_DOWN, 60, 200));
		assertTrue(touch(preview, MotionEvent.ACTION_MOVE, 120, 200));
		assertTrue(touch(preview, MotionEvent.ACTION_UP, 120, 200));
		assertEquals(0.21875f - 0.1125f, coords(left)[0], 1e-5f);
		// Only the shot under the finger pans.
		assertArrayEquals(rightBefore, coords(right), 0f);
		// A pan moves the photo, not the line.
		assertArrayEquals(LINES[0], renderer.getPositions(), 0f);

		// Two fingers right of the line, spread from 80 px apart to 120: the second shot zooms 1.5x.
		touch(preview, MotionEvent.ACTION_DOWN, 200, 200);
		assertTrue(touch(preview, pointer(MotionEvent.ACTION_POINTER_DOWN), 200, 200, 280, 200));
		assertTrue(touch(preview, MotionEvent.ACTION_MOVE, 180, 200, 300, 200));
		assertTrue(touch(preview, pointer(MotionEvent.ACTION_POINTER_UP), 180, 200, 300, 200));
		touch(preview, MotionEvent.ACTION_UP, 180, 200);
		float[] zoomed = coords(right);
		// The shown width 0.5625 at 1.5x becomes 0.375, and the full height becomes 1/1.5. The
		// bottom's t is larger than the top's, so bottom minus top is positive.
		assertEquals(0.5625f / 1.5f, zoomed[2] - zoomed[0], 1e-5f);
		assertEquals(1f / 1.5f, zoomed[1] - zoomed[5], 1e-5f);
		// The left shot keeps its unzoomed width.
		assertEquals(0.5625f, coords(left)[2] - coords(left)[0], 1e-5f);

		// Fingers on both sides of the line zoom neither shot.
		touch(preview, MotionEvent.ACTION_DOWN, 100, 200);
		// The second finger lands across the line, so the pinch is not taken and nothing zooms.
		assertFalse(touch(preview, pointer(MotionEvent.ACTION_POINTER_DOWN), 100, 200, 250, 200));
		assertFalse(touch(preview, MotionEvent.ACTION_MOVE, 50, 200, 300, 200));
		assertArrayEquals(zoomed, coords(right), 0f);
	}

	@Test
	public void everyLayoutPinchesAndPansTheShotUnderTheFingersAlongBothSides() throws Exception {
		for (int layout = 0; layout < 6; layout++) {
			EditActivity activity = start(layout);
			render(activity);
			View preview = glView(activity);
			List<ZoomableTexture> photos = photos(renderer(activity));
			List<float[]> before = new ArrayList<>();
			for (ZoomableTexture photo : photos) {
				before.add(coords(photo));
			}
			// Top left lies before every first line. Earlier fingers were lifted: this pinch's pointers
			// are ids 1 and 2, spread from 50 px apart to 100, which zooms the shot 2x.
			touchAs(preview, 1, MotionEvent.ACTION_DOWN, 20, 20);
			// The pinch must be taken in every layout, including those with three or four shots.
			assertTrue("layout " + layout, touchAs(preview, 1, pointer(MotionEvent.ACTION_POINTER_DOWN), 20, 20, 50, 60));
			touchAs(preview, 1, MotionEvent.ACTION_MOVE, 20, 20, 80, 100);
			touchAs(preview, 1, pointer(MotionEvent.ACTION_POINTER_UP), 20, 20, 80, 100);
			touchAs(preview, 1, MotionEvent.ACTION_UP, 20, 20);
			ZoomableTexture zoomed = null;
			for (int n = 0; n < photos.size(); n++) {
				// The zoomed shot is the one whose left coordinate changed.
				if (coords(photos.get(n))[0] != before.get(n)[0]) {
					assertNull("layout " + layout + " zoomed two shots", zoomed);
					zoomed = photos.get(n);
				}
			}
			assertNotNull("layout " + layout + " zoomed no shot", zoomed);

			// 30 px right is 0.2 of the 300 px width and 60 px down 0.3 of the 400 px height: the shown
			// part (0.28125 by 0.5 at 2x) moves back by 0.2 and 0.3 of its half sides.
			touch(preview, MotionEvent.ACTION_DOWN, 30, 30);
			touch(preview, MotionEvent.ACTION_MOVE, 60, 90);
			touch(preview, MotionEvent.ACTION_UP, 60, 90);
			float[] moved = coords(zoomed);
			// 0.2 of the half width 0.140625 is 0.028125. The zoomed part stays centred on 0.5, so
			// its left edge starts at 0.5 - 0.140625 before the pan.
			assertEquals("layout " + layout, 0.5f - 0.028125f - 0.140625f, moved[0], 1e-5f);
			// Index 5 is the top. 0.3 of the half height 0.25 is 0.075.
			assertEquals("layout " + layout, 0.5f - 0.075f - 0.25f, moved[5], 1e-5f);
		}
	}

	@Test
	public void moveLetsADragMoveTheLineAndDrawsIt() throws Exception {
		for (int layout = 0; layout < 6; layout++) {
			EditActivity activity = start(layout);
			View preview = glView(activity);
			TwinPhotoFilterBase renderer = renderer(activity);
			Object lines = lineController(renderer);
			render(activity);
			// The line controller draws nothing before Move is chosen.
			assertFalse((Boolean) field(lines, "initialized"));

			View move = activity.findViewById(R.id.footerEditMove);
			move.performClick();
			assertTrue(move.isSelected());
			assertTrue("layout " + layout + " drew no lines", (Boolean) field(lines, "initialized"));

			// The first line, grabbed where it is drawn and dragged 0.2 of the -1..1 span back.
			boolean alongX = layout % 2 == 0;
			float size = alongX ? W : H;
			// Layout 0 gives (0.1 + 1) / 2 * 300 = 165 px and layout 1 gives 220 px on the 400 px
			// height.
			float from = (LINES[layout][0] + 1) / 2 * size;
			// 0.1 of the side in pixels is 0.2 of the -1..1 span. Layout 0 drags from 165 to 135
			// px, and its line goes from 0.1 to -0.1.
			float to = from - 0.1f * size;
			// The touch sits halfway along the other axis, so it lands on the line itself.
			float across = (alongX ? H : W) / 2f;
			assertTrue(touch(preview, MotionEvent.ACTION_DOWN, alongX ? from : across, alongX ? across : from));
			assertTrue(touch(preview, MotionEvent.ACTION_MOVE, alongX ? to : across, alongX ? across : to));
			touch(preview, MotionEvent.ACTION_UP, alongX ? to : across, alongX ? across : to);
			float[] expected = LINES[layout].clone();
			expected[0] -= 0.2f;
			assertArrayEquals("layout " + layout, expected, renderer.getPositions(), 1e-5f);
		}
	}

	@Test
	public void blurBarSetsTheLineBlurAndTheFilterBarEachRowsFilter() throws Exception {
		EditActivity activity = start(2);
		TwinPhotoFilterBase renderer = renderer(activity);
		View blurButton = activity.findViewById(R.id.footerEditBlur);
		View filterButton = activity.findViewById(R.id.footerEditFilter);
		SeekBar blurBar = activity.findViewById(R.id.editBlurBar);
		View filterBar = activity.findViewById(R.id.editFilterbar);

		blurButton.performClick();
		assertEquals(View.VISIBLE, blurBar.getVisibility());
		assertEquals(100, blurBar.getMax());
		blurBar.setProgress(50);
		// 50 of the bar's 100 gives a line blur of 0.1.
		assertEquals(0.1f, (Float) field(renderer, "lineBlur"), 1e-6f);

		// The filter bar takes the blur bar's place.
		filterButton.performClick();
		assertEquals(View.GONE, blurBar.getVisibility());
		assertFalse(blurButton.isSelected());
		assertEquals(View.VISIBLE, filterBar.getVisibility());

		Class<?>[] expected = {GPUImageFilter.class, jp.co.cyberagent.android.gpuimage.a.c.class, RgbBoostFilter.class,
				WarmRgbFilter.class, BrightenFilter.class, ColorLookupFilter.class, SoftEleganceLookupFilter.class};
		// Rows are checked in order against expected, and one row is chosen per round.
		ViewGroup rows = activity.findViewById(R.id.editFilterContent);
		ImageView previousIcon = null;
		for (int n = 0; n < expected.length; n++) {
			View row = rows.getChildAt(n);
			// Read before the click, so the test can check that the replaced filter was destroyed.
			GPUImageFilter old = slots(activity).get(1);
			row.performClick();
			List<GPUImageFilter> slots = slots(activity);
			String name = ((TextView) row.findViewById(R.id.filterRowName)).getText().toString();
			assertEquals(name, 2, slots.size());
			assertSame(name, renderer, slots.get(0));
			assertSame(name, expected[n], slots.get(1).getClass());
			// The group destroys the filter it replaces.
			assertFalse(name, old.isInitialized());
			assertTrue(name, slots.get(1).isInitialized());
			ImageView icon = row.findViewById(R.id.filterRowFilter);
			assertTrue(name, icon.isSelected());
			assertNotNull(name, icon.getBackground());
			if (previousIcon != null) {
				assertFalse(name, previousIcon.isSelected());
				// Only one row is selected at a time; the previous icon also loses its background.
				assertNull(name, previousIcon.getBackground());
			}
			previousIcon = icon;
		}
		// The lookup filters load their table when the group sets them up.
		assertTrue(((ZoomableTexture) field(slots(activity).get(1), "lookupTexture")).getTextureId() > 0);
		// Choosing the chosen row again keeps it chosen; the blur stays as the bar set it.
		rows.getChildAt(6).performClick();
		// Clicking the chosen row again keeps the same row selected.
		assertTrue(previousIcon.isSelected());
		// Changing filters leaves the line blur untouched.
		assertEquals(0.1f, (Float) field(renderer, "lineBlur"), 1e-6f);
	}

	@Test
	public void saveWithoutAnAdExportsTheImageAndOpensTheShareScreen() throws Exception {
		// The save opens CameraActivity at the end, so it needs cameras and permissions in place.
		TestHost.declareCameras();
		TestHost.grantPermissions();
		EditActivity activity = start(0);
		TestHost.idle();
		render(activity);
		ZoomableTexture photo = photos(renderer(activity)).get(0);
		// Remembered so the test can see that saving loads the shots again as new textures.
		int texture = photo.getTextureId();

		activity.findViewById(R.id.footerEditSave).performClick();
		// The filters were set up again before the image was read: the shots are new textures.
		assertTrue(photo.getTextureId() > texture);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("Save started nothing", next);
		assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
		// The saved file's path comes back in the path extra.
		File file = new File(next.getStringExtra("path"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the header, to check the type and size without decoding pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		// The export is the preview size, 300x400.
		assertEquals(W, options.outWidth);
		assertEquals(H, options.outHeight);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));

		// One export a resume.
		activity.findViewById(R.id.footerEditSave).performClick();
		// A second save in the same resume starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Opening the camera screen with the returned intent shows its share screen.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
		TestHost.idle();
		assertEquals("Share", ((TextView) camera.findViewById(R.id.headerTitle)).getText().toString());
		assertNotNull(camera.findViewById(R.id.shareSave));
	}

	@Test
	public void backAndGoToCameraReturnToCameraActivity() throws Exception {
		EditActivity activity = start(1);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), back.getComponent().getClassName());
		// Going back sets the splash extra, telling the camera screen not to show the splash.
		assertEquals("do not show", back.getStringExtra("splash"));

		Intent forward = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("goToCamera", true);
		ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, forward).create();
		// With goToCamera set, the activity finishes during create.
		assertTrue(controller.get().isFinishing());
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// CLEAR_TOP brings back the CameraActivity already in the task rather than stacking a new
		// one.
		assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		controller.destroy();

		// Without a layout, or without any extras, the screen goes back to the camera at once.
		Intent noLayout = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
				.putExtra("pathList", new ArrayList<>(Arrays.asList("/shot0.jpg", "/shot1.jpg"))).putExtra("layout", -1);
		// A layout of -1, or no extras at all, both finish the activity at once and open the
		// camera.
		for (Intent intent : new Intent[]{noLayout, new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)}) {
			EditActivity left = Robolectric.buildActivity(EditActivity.class, intent).create().get();
			assertTrue(left.isFinishing());
			assertEquals(CameraActivity.class.getName(), shadowOf(left).getNextStartedActivity().getComponent().getClassName());
		}
	}

	static EditActivity start(int layout) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Shot n is one solid colour, so the shots can be told apart.
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
		ArrayList<String> paths = new ArrayList<>();
		for (int n = 0; n < SHOTS[layout]; n++) {
			// 400x300, landscape against the 300x400 view.
			paths.add(TestHost.writeJpeg(new File(app.getFilesDir(), "shot" + n + ".jpg"), 400, 300, colors[n]).getPath());
		}
		Intent intent = new Intent(app, EditActivity.class)
				.putExtra("pathList", paths)
				.putExtra("layout", layout)
				.putExtra("width", W)
				.putExtra("height", H)
				.putExtra("linePositions", LINES[layout].clone());
		// setup runs create, start and resume, and resume requests the first render.
		EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		TestHost.idle();
		return activity;
	}

	private static View glView(EditActivity activity) {
		// The first child of the preview container is the GL view that takes touches.
		return ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
	}

	private static TwinPhotoFilterBase renderer(EditActivity activity) {
		return (TwinPhotoFilterBase) field(activity, "renderer");
	}

	@SuppressWarnings("unchecked")
	private static List<GPUImageFilter> slots(EditActivity activity) {
		// The same list the filter group draws through: the renderer first, then the colour
		// filter.
		return (List<GPUImageFilter>) field(field(activity, "filterGroup"), "filters");
	}

	private static void render(EditActivity activity) {
		((GPUImage) field(activity, "gpuImage")).requestRender();
	}

	private static List<ZoomableTexture> photos(Object renderer) throws IllegalAccessException {
		List<ZoomableTexture> photos = new ArrayList<>();
		// Only fields declared on the renderer's own class, not its superclasses. The tests
		// compare lists built in this same order.
		for (Field f : renderer.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			if (f.getType() == ZoomableTexture.class && f.get(renderer) != null) {
				photos.add((ZoomableTexture) f.get(renderer));
			}
		}
		return photos;
	}

	private static Object lineController(Object renderer) throws IllegalAccessException {
		for (Field f : renderer.getClass().getDeclaredFields()) {
			// The first declared field whose type lies in a filter.split package is taken as the
			// line controller.
			if (f.getType().getName().contains(".filter.split.")) {
				f.setAccessible(true);
				return f.get(renderer);
			}
		}
		throw new AssertionError("no line controller");
	}

	/** The texture coordinates a photo hands the shader: left, bottom, right, bottom, left, top, ... */
	private static float[] coords(ZoomableTexture photo) {
		FloatBuffer buffer = (FloatBuffer) field(photo, "coordinateBuffer");
		float[] values = new float[8];
		for (int i = 0; i < 8; i++) {
			// Absolute reads, so the buffer's position is left as it was.
			values[i] = buffer.get(i);
		}
		return values;
	}

	private static Object field(Object target, String name) {
		// Walks up the class chain until some class declares the name. Only a missing field
		// anywhere fails the test.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	private static int pointer(int action) {
		// Puts pointer index 1 into the action. ACTION_POINTER_DOWN (5) becomes 5 | 1 << 8 =
		// 0x105, so the second finger went down or up.
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/** One event of the fingers at the given x, y pairs, through the view's touch listener. */
	private static boolean touch(View view, int action, float... xy) {
		return touchAs(view, 0, action, xy);
	}

	/** The same, with the fingers' pointer ids counted from firstId. */
	private static boolean touchAs(View view, int firstId, int action, float... xy) {
		// xy holds x, y pairs, so three numbers would give one pointer and drop the last.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids count from firstId, so an event can use fresh ids after earlier fingers were
			// lifted.
			properties[i].id = firstId + i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times of 0, precision 1 in both axes, and a touchscreen source.
		MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		// Returns whether the view's touch handling took the event.
		boolean handled = view.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}
}
