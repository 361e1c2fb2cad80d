// Stand-in for the support library's FragmentManager (shrunk name n), handing on to android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class n {
    private final FragmentManager manager;

    n(FragmentManager manager) {
        this.manager = manager;
    }

    public s a() {
        return new s(manager.beginTransaction());
    }

    public i a(int id) {
        return (i) manager.findFragmentById(id);
    }

    public i a(String tag) {
        return (i) manager.findFragmentByTag(tag);
    }
}
