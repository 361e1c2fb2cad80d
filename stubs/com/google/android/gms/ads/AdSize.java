// Stand-in for the ad service's AdSize, with the banner size BANNER.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * No dimensions here, unlike the service's 320 by 50 dp banner.
     */
    public static final AdSize BANNER = new AdSize();
}
