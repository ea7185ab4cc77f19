// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry serves: ads answer no fill.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxAppOpenAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAppOpenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        MaxErrorImpl.postNoFill(adUnitId, listener);
    }

    /** Never loaded, so never ready. */
    public boolean isReady() {
        return false;
    }

    public void showAd() {
        android.util.Log.w("AppLovinSdk", "showAd called on " + adUnitId + " which has no ad");
    }
}
