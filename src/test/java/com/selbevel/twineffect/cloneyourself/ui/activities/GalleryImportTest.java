/*
 * Drives the camera screen's gallery import under Robolectric. A fake media-store provider maps
 * one picked document to a file path. The pick helpers click the gallery button and feed a result
 * back. The tests then read the latest toast and the camera controller's list of shot paths. The
 * provider's path must be set before a pick replies.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.SplitPicApp;
import com.selbevel.twineffect.cloneyourself.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * Camera menu -> gallery: the picked picture becomes the next shot, at the preview's size.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryImportTest {

	/** The gallery app's media store: it knows the file behind one picture. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * File path handed back for picture 42; null until pick sets it.
		 */
		String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor holds one row with path only when the first selection argument is "42",
			// the number in PICKED's document id; for any other argument it is empty.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if ("42".equals(args[0])) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Media-documents URI whose document id is "image:42"; its 42 is what the provider's query
	 * matches.
	 */
	private static final Uri PICKED = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42");

	private MediaStoreProvider gallery;
	private CameraActivity activity;
	private File dcim;

	@Before
	public void chosenLayout() {
		TestHost.declareCameras();
		TestHost.grantPermissions();
		// Registered under MediaStore.AUTHORITY so the app's media-store queries reach this
		// provider; the instance is kept so pick can set its path.
		gallery = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Uses the settings test's helper to get a camera screen with the first layout chosen, so
		// the camera menu's gallery button exists.
		activity = SettingsScreenTest.chooseLayout(0);
		dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	}

	/** The user picks the gallery's picture 42 (the file at path), or backs out of the gallery. */
	private void pick(String path, int resultCode) {
		gallery.path = path;
		pick(PICKED, resultCode);
	}

	/** The user picks the picture behind uri. */
	private void pick(Uri uri, int resultCode) {
		activity.findViewById(R.id.camGallery).performClick();
		// The gallery click starts an activity for result whose intent wraps the GET_CONTENT
		// request as EXTRA_INTENT.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Intent get = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		// Replies to that same request with the chosen URI; a cancel still carries the data, so
		// only the result code tells it apart.
		shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().setData(uri));
		TestHost.idle();
	}

	@Test
	public void pickedPictureIsLetterboxedToThePreviewAndAddedAsAShot() throws Exception {
		// Billing set up, as after a connection: the helper must pass the picker's result on.
		SplitPicApp.getInstance().setupBilling();
		File picture = TestHost.writeJpeg(new File(dcim, "wide.jpg"), 200, 100, Color.RED);
		int[] preview = activity.cameraController.getPreviewSize();

		pick(picture.getPath(), Activity.RESULT_OK);

		assertEquals(picture.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(1, activity.cameraController.getPaths().size());
		Bitmap shot = BitmapFactory.decodeFile(activity.cameraController.getPaths().get(0));
		assertEquals(preview[0], shot.getWidth());
		assertEquals(preview[1], shot.getHeight());
		// The 200x100 red source must fit the preview uncropped: its centre stays red, while the
		// row 5 pixels down is expected near black, as a letterbox band.
		int middle = shot.getPixel(preview[0] / 2, preview[1] / 2);
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
		int top = shot.getPixel(preview[0] / 2, 5);
		assertTrue(Color.red(top) < 30 && Color.green(top) < 30 && Color.blue(top) < 30);
	}

	@Test
	public void cancelledPickNoImageAndUnwritableFolderAddNoShot() throws Exception {
		File picture = TestHost.writeJpeg(new File(dcim, "pic.jpg"), 64, 64, Color.BLUE);
		// A cancelled pick shows no toast, so this check runs before any later pick adds to the
		// count.
		pick(picture.getPath(), Activity.RESULT_CANCELED);
		assertEquals(0, ShadowToast.shownToastCount());

		File text = new File(dcim, "notes.jpg");
		try (FileWriter out = new FileWriter(text)) {
			out.write("no picture here");
		}
		// A .jpg name over text: the path resolves, but decoding fails.
		pick(text.getPath(), Activity.RESULT_OK);
		assertEquals("File format not supported.", ShadowToast.getTextOfLatestToast());

		// An app that is no media document and answers no file path.
		pick(Uri.parse("content://cloud.example/pictures/7"), Activity.RESULT_OK);
		assertEquals("File not found.", ShadowToast.getTextOfLatestToast());

		// A file where the app's picture folder should be: the picture can't be saved.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SplitPic");
		// The parent must exist for createNewFile; the plain file then takes the place of the
		// SplitPic folder, so even the valid picture can't be saved.
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		pick(picture.getPath(), Activity.RESULT_OK);
		assertEquals("File save failed.", ShadowToast.getTextOfLatestToast());

		// None of the four picks, the valid one included, left a shot.
		assertEquals(0, activity.cameraController.getPaths().size());
	}
}
