// Stand-in for the image loader's request: a(ImageView) puts the image into the view at once.
package com.b.a;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.b.a.g.e;

public class i {
    private final int drawableRes;
    private final Bitmap bitmap;

    i(int drawableRes, Bitmap bitmap) {
        this.drawableRes = drawableRes;
        this.bitmap = bitmap;
    }

    public i a(e options) {
        return this;
    }

    public void a(ImageView view) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(drawableRes);
        }
    }
}
