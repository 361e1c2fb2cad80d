// Stand-in for the image loader's Priority.
package com.bumptech.glide;

public enum Priority {
    /**
     * Only HIGH here; Glide also has IMMEDIATE, NORMAL and LOW.
     */
    HIGH
}
