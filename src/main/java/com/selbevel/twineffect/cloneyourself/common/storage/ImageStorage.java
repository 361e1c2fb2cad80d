/*
 * Writes bitmaps as JPEG files into a public Pictures subfolder and asks the media scanner to
 * index them. saveBitmap returns the file that addToGallery takes, so the two are called in that
 * order.
 */
package com.selbevel.twineffect.cloneyourself.common.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures under the app's folder in the external Pictures directory.
 */
public class ImageStorage {
	private static final String APP_FOLDER = "SplitPic";

	/**
	 * Writes the bitmap as a JPEG under a new name. Returns null when it can't be written.
	 */
	public static File saveBitmap(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_FOLDER);
		// The result of mkdirs is ignored. If the folder cannot be made, createTempFile throws and
		// the method returns null.
		dir.mkdirs();
		try {
			// createTempFile only supplies a unique name with this prefix and suffix, and the file
			// it makes is kept.
			File file = File.createTempFile("IMG_", ".jpg", dir);
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting.
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return written ? file : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Has the media scanner take the file, so it shows in the gallery.
	 */
	public static void addToGallery(File file, Context context) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
