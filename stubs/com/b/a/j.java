// Stand-in for the image loader's request manager: a(drawable id) or a(Bitmap) starts a request.
package com.b.a;

import android.graphics.Bitmap;

public class j {
    public i a(int drawableRes) {
        return new i(drawableRes, null);
    }

    public i a(Bitmap bitmap) {
        return new i(0, bitmap);
    }
}
