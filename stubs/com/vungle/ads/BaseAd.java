// Stand-in for the Vungle / Liftoff Monetize SDK (com.vungle.ads), which no registry serves: ads answer no fill.
package com.vungle.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class BaseAd {
    private final String placementId;
    private BaseAdListener adListener;

    protected BaseAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(BaseAdListener listener) {
        this.adListener = listener;
    }

    /** Answers "no ad to serve" later on the main looper, as the SDK delivers its callbacks. */
    public void load() {
        Log.i("VungleAds", "placement " + placementId + ": no fill (stand-in SDK)");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(this, new VungleError(VungleError.NO_SERVE, "No advertisement for placement " + placementId));
            }
        });
    }

    /** False: the stand-in never has a loaded ad. */
    public boolean canPlayAd() {
        return false;
    }
}
