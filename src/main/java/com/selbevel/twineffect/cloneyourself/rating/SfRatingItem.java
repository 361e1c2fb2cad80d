/*
 * An ImageView with no behaviour of its own; the two constructors let it be built in code or
 * inflated from layout XML.
 */
package com.selbevel.twineffect.cloneyourself.rating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A green star of the rating card; its image comes from the layout.
 */
public class SfRatingItem extends ImageView {

	public SfRatingItem(Context context) {
		super(context);
	}

	public SfRatingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
