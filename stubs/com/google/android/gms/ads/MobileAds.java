// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: ads answer no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("Ads", "MobileAds.initialize (stand-in SDK, no ad sources)");
        InitializationStatus status = Collections::emptyMap;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }

    public static void disableMediationAdapterInitialization(Context context) {
        Log.i("Ads", "mediation adapter initialization disabled");
    }

    /** The stand-in has no inspector UI, so the listener hears at once that it could not open. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        AdInspectorError error = new AdInspectorError(0, "Ad inspector is not available in this build.", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(error));
    }
}
