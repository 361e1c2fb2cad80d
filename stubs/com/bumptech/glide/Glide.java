// Stand-in for the image loader's entry class Glide: with(Context) gives a request manager.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        // A new manager on each call, not Glide's lifecycle-bound one.
        return new RequestManager();
    }
}
