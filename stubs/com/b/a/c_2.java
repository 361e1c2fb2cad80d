// Stand-in for the image loader's entry class (shrunk name c, written c_2 by the code): b(Context) gives a request manager.
package com.b.a;

import android.content.Context;

public class c_2 {
    public static j b(Context context) {
        return new j();
    }
}
