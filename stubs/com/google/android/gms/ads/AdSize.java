// Stand-in for the ad service's AdSize, with the banner size (shrunk name a).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize a = new AdSize();
}
