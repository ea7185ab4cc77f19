// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: ads answer no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that never fills: loadAd answers onAdFailedToLoad on the main looper. */
public abstract class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.toListener("banner", adUnitId, adListener);
    }

    public ResponseInfo getResponseInfo() {
        return null;
    }

    public boolean isCollapsible() {
        return false;
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
        onPaidEventListener = null;
    }
}
