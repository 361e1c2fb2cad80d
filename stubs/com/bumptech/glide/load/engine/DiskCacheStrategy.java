// Stand-in for the image loader's DiskCacheStrategy, with the one value the code uses (its shrunk name e kept).
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {
    public static final DiskCacheStrategy e = new DiskCacheStrategy();
}
