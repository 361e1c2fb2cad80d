/*
 * Static helpers that turn image files into bitmaps of a wanted size. A two-pass decode first
 * reads only the bounds to pick a sample size. A letterbox step fits a bitmap inside a black
 * frame, and a scaled load combines the sampled decode with an exact resize.
 */
package com.selbevel.twineffect.cloneyourself.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapLoader {

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least the
	 * requested size. Null when the file is no image.
	 */
	public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		// Example: a 4000x3000 file asked for 1000x700 moves from 1 to 2 to 4, then stops because
		// 4000/8 = 500 is below 1000, so it decodes at 1000x750.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A width x height bitmap holding the source scaled to fit, centred on black.
	 */
	public static Bitmap letterboxBitmap(int width, int height, Bitmap source) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.BLACK);
		// The smaller ratio makes the image touch two opposite edges. Example: 200x100 into
		// 100x100 gives scale 0.5, so the image is 100x50 with a top of 25.
		float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
		float scaledWidth = source.getWidth() * scale;
		float scaledHeight = source.getHeight() * scale;
		float left = (width - scaledWidth) / 2;
		float top = (height - scaledHeight) / 2;
		canvas.drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/**
	 * The image scaled to width x height; throws when the file is no image.
	 */
	public static Bitmap loadScaledBitmap(String path, int width, int height) {
		// Sampling never goes below 1, so a file smaller than the target is scaled up here.
		return Bitmap.createScaledBitmap(decodeSampledFile(path, width, height), width, height, true);
	}
}
