/*
 * Inflates the header layout with no parent and checks the title's font by measuring the same text
 * at size 40 with each typeface. Matching widths stand in for comparing Typeface objects. The
 * second check, against Typeface.DEFAULT, fails if both sides fell back to the default font. Then
 * loadFont with a file that does not exist must return false and leave the very same typeface
 * object on the view.
 */
package com.selbevel.twineffect.cloneyourself.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.selbevel.twineffect.cloneyourself.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The header's title font, named in the layout and read from the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomFontTextViewTest {

	private static float width(Typeface typeface) {
		Paint paint = new Paint();
		paint.setTextSize(40);
		paint.setTypeface(typeface);
		return paint.measureText("Twin photo");
	}

	@Test
	public void headerTitleTakesTheAssetFontAndAMissingFontKeepsIt() {
		Context context = RuntimeEnvironment.getApplication();
		View header = LayoutInflater.from(context).inflate(R.layout.header, null);
		CustomFontTextView title = header.findViewById(R.id.headerTitle);
		Typeface asset = Typeface.createFromAsset(context.getAssets(), "fonts/EleganTech-.ttf");
		assertEquals(width(asset), width(title.getTypeface()), 0.01f);
		assertNotEquals(width(Typeface.DEFAULT), width(title.getTypeface()), 0.01f);

		Typeface kept = title.getTypeface();
		assertFalse(title.loadFont(context, "missing.ttf"));
		assertSame(kept, title.getTypeface());
	}
}
