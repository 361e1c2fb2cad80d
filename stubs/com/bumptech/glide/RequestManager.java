// Stand-in for the image loader's RequestManager: load(drawable id) or load(Bitmap) starts a request.
package com.bumptech.glide;

import android.graphics.Bitmap;

public class RequestManager {
    public RequestBuilder load(int drawableRes) {
        return new RequestBuilder(drawableRes, null);
    }

    public RequestBuilder load(Bitmap bitmap) {
        return new RequestBuilder(0, bitmap);
    }
}
