// Stand-in for the image loader's disk cache strategy (shrunk name c.b.i), with the one value the code uses.
package com.b.a.c.b;

public class i {
    public static final i e = new i();
}
