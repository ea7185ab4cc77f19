// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: ads answer no fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Answers every request with "no fill", later on the main looper, as the SDK does. */
public final class NoFill {
    private static Long placeholderMicros;

    private NoFill() {
    }

    /**
     * For tests only: banners then fill with a plain placeholder ad whose impression pays valueMicros (as the SDK's
     * paid event reports it); null answers no fill again.
     */
    public static void fillWithPlaceholder(Long valueMicros) {
        placeholderMicros = valueMicros;
    }

    static Long placeholderMicros() {
        return placeholderMicros;
    }

    public static void post(String what, String unitId, Runnable deliver) {
        Log.i("Ads", what + " " + unitId + ": no fill (stand-in SDK)");
        new Handler(Looper.getMainLooper()).post(deliver);
    }

    public static void toListener(String what, String unitId, AdListener listener) {
        post(what, unitId, () -> {
            if (listener != null) {
                listener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public static void toCallback(String what, String unitId, AdLoadCallback<?> callback) {
        post(what, unitId, () -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }
}
