// Stand-in for the support library's FragmentActivity (shrunk name j), on android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class j extends Activity {
    public n g() {
        return new n(getFragmentManager());
    }

    public w h() {
        return new w(getLoaderManager());
    }
}
