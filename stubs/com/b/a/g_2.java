// Stand-in for the image loader's Priority (shrunk name g, written g_2 by the code).
package com.b.a;

public enum g_2 {
    HIGH
}
