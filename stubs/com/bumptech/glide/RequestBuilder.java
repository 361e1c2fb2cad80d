// Stand-in for the image loader's RequestBuilder: into(ImageView) puts the image into the view at once.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

public class RequestBuilder {
    private final int drawableRes;
    private final Bitmap bitmap;

    RequestBuilder(int drawableRes, Bitmap bitmap) {
        this.drawableRes = drawableRes;
        this.bitmap = bitmap;
    }

    public RequestBuilder apply(RequestOptions options) {
        // Options are ignored here, whereas Glide's apply merges them into the request.
        return this;
    }

    public void into(ImageView view) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(drawableRes);
        }
    }
}
