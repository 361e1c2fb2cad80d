// Stand-in for the image loader's RequestOptions (e() keeps its shrunk name); the image is set at once, so they change nothing.
package com.bumptech.glide.request;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {
    public RequestOptions e() {
        return this;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestOptions priority(Priority priority) {
        return this;
    }
}
