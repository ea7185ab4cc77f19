// Stand-in for the Vungle / Liftoff Monetize SDK (com.vungle.ads), which no registry serves: ads answer no fill.
package com.vungle.ads;

import android.view.View;

import android.content.Context;

public class BannerAd extends BaseAd {
    private final BannerAdSize size;

    public BannerAd(Context context, String placementId, BannerAdSize size) {
        super(placementId);
        this.size = size;
    }

    public void finishAd() {
        setAdListener(null);
    }

    /** The banner's view; nothing until an ad has loaded, which the stand-in never does. */
    public View getBannerView() {
        return null;
    }
}
