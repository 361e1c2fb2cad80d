/*
 * Checks that BitmapLoader decodes with a power-of-two sample size that never drops below the
 * requested size, scales exactly when asked, and fails on a file that is not an image.
 */
package com.selbevel.twineffect.cloneyourself.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.selbevel.twineffect.cloneyourself.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/**
 * Decoding pictures near the size they are needed at.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

	@Test
	public void samplesByPowersOfTwoKeepingTheRequestedSize() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		final String path = TestHost.writeJpeg(new File(dir, "big.jpg"), 1000, 600, Color.RED).getPath();
		// For 1000×600 asked at 200×200, halving gives 500×300, still at least 200 both ways;
		// quartering would give 150 high, below 200, so the sample is 2.
		Bitmap half = BitmapLoader.decodeSampledFile(path, 200, 200);
		assertEquals(500, half.getWidth());
		assertEquals(300, half.getHeight());
		// 250×150 is met exactly by quartering, so a sample of 4 is allowed.
		Bitmap quarter = BitmapLoader.decodeSampledFile(path, 250, 150);
		assertEquals(250, quarter.getWidth());
		assertEquals(150, quarter.getHeight());
		// A request larger than the picture leaves it at full size.
		assertEquals(1000, BitmapLoader.decodeSampledFile(path, 2000, 2000).getWidth());

		Bitmap scaled = BitmapLoader.loadScaledBitmap(path, 64, 48);
		assertEquals(64, scaled.getWidth());
		assertEquals(48, scaled.getHeight());

		final File text = new File(dir, "text.jpg");
		try (FileWriter out = new FileWriter(text)) {
			out.write("no picture");
		}
		// For a text file, decodeSampledFile gives null while loadScaledBitmap throws.
		assertNull(BitmapLoader.decodeSampledFile(text.getPath(), 100, 100));
		assertThrows(RuntimeException.class, () -> BitmapLoader.loadScaledBitmap(text.getPath(), 64, 48));
	}
}
