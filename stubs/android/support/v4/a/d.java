// Stand-in for the support library's Loader (shrunk name d), on android.content.Loader.
package android.support.v4.a;

import android.content.Context;
import android.content.Loader;

public class d<D> extends Loader<D> {
    public d(Context context) {
        super(context);
    }

    public void l() {
        forceLoad();
    }
}
