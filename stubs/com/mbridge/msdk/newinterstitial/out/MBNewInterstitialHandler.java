// Stand-in for the Mintegral SDK (com.mbridge.msdk), which no registry serves: ads answer no fill.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mbridge.msdk.out.MBridgeIds;

public class MBNewInterstitialHandler {
    private final MBridgeIds ids;
    private NewInterstitialListener listener;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void playVideoMute(int mute) {
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("MBridgeSDK", ids + ": no fill (stand-in SDK)");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onResourceLoadFail(ids, "EXCEPTION_RETURN_EMPTY: no ads available");
            }
        });
    }

    /** Shows nothing: the stand-in never has a loaded ad. */
    public void show() {
    }
}
