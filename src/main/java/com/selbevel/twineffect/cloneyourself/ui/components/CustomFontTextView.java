/*
 * Sets a TextView's typeface from a font file in the app's fonts asset folder. Instances created
 * in code use one fixed file, while XML-inflated ones read the file name from their styled
 * attributes.
 */
package com.selbevel.twineffect.cloneyourself.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.selbevel.twineffect.cloneyourself.R;

public class CustomFontTextView extends TextView {

	
    public CustomFontTextView(Context ctx) {
    	super(ctx);
    	loadFont(ctx, "EleganTech-.ttf");
    } 	
	
    public CustomFontTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        loadAttributes(ctx, attrs);
    }

    public CustomFontTextView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        loadAttributes(ctx, attrs);
    }

    private void loadAttributes(Context ctx, AttributeSet attrs) {
        // Index 0 is the first attribute of the CustomFontTextView styleable; if it is unset,
        // getString returns null and the asset path becomes fonts/null.
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        this.loadFont(ctx, a.getString(0));
        a.recycle();
    }

    public boolean loadFont(Context ctx, String font) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + font);
        } catch(Exception e) {
        	Log.e("CustomFontTextView", "Could not get typeface: " + e.getMessage());
            return false;
        }
        this.setTypeface(tf);
        return true;
    }
}
