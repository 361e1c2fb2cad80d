// Stand-in for the ad service's AdListener: onAdClosed and onAdFailedToLoad, plus four callbacks that keep their
// shrunk names a, b, d, e (the code's overrides of them are empty, so use does not show which callbacks they are).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void onAdClosed() {
    }

    public void d() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
