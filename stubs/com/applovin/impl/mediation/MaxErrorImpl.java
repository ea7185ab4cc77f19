// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry serves: ads answer no fill.
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxError;

public class MaxErrorImpl implements MaxError {
    /** MAX's code for a request that returned no ad. */
    public static final int NO_FILL = 204;

    private final int code;
    private final String message;

    public MaxErrorImpl(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=\"" + message + "\"}";
    }

    /** Posts a no-fill answer for adUnitId to the main looper, as the SDK delivers its callbacks. */
    public static void postNoFill(String adUnitId, com.applovin.mediation.MaxAdListener listener) {
        android.util.Log.i("AppLovinSdk", "MAX " + adUnitId + ": no fill (stand-in SDK)");
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, new MaxErrorImpl(NO_FILL, "No Fill"));
            }
        });
    }
}
