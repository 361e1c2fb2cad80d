// Stand-in for the support library's FragmentTransaction (shrunk name s), handing on to android.app.FragmentTransaction.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class s {
    final FragmentTransaction transaction;
    private int enterAnimation;

    s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * The ids are view (tween) animations, which the platform would load as animators: the enter
     * one is played on the added fragment's view, the exit one is left out (the view goes at once).
     */
    public s a(int enter, int exit) {
        enterAnimation = enter;
        return this;
    }

    public s a(int containerId, i fragment) {
        fragment.enterAnimation = enterAnimation;
        transaction.replace(containerId, fragment);
        return this;
    }

    public s a(i fragment) {
        transaction.remove(fragment);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
