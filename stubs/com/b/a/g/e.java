// Stand-in for the image loader's request options (shrunk name g.e); the image is set at once, so they change nothing.
package com.b.a.g;

import com.b.a.c.b.i;
import com.b.a.g_2;

public class e {
    public e e() {
        return this;
    }

    public e b(i strategy) {
        return this;
    }

    public e a(g_2 priority) {
        return this;
    }
}
