// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), which no registry serves: ads answer no fill.
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public interface PAGLoadListener<Ad> {
    /** Pangle's code for a request that returned no ad. */
    int NO_AD = 20001;

    void onAdLoaded(Ad ad);

    void onError(int code, String message);

    /** Answers a request with "no ad", later on the main looper, as the SDK does. */
    static void postNoFill(String slotId, PAGLoadListener<?> listener) {
        Log.i("PAGSdk", "slot " + slotId + ": no ad (stand-in SDK)");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(NO_AD, "no ad");
            }
        });
    }
}
