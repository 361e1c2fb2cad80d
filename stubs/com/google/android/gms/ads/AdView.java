// Stand-in for the ad service's banner AdView: nothing ever fills it, so it stays an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Unlike the service, this throws nothing when the size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
    }
}
