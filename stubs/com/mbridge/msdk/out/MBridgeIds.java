// Stand-in for the Mintegral SDK (com.mbridge.msdk), which no registry serves: ads answer no fill.
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    @Override
    public String toString() {
        return "MBridgeIds{placementId='" + placementId + "', unitId='" + unitId + "'}";
    }

    /** Delivers a no-fill answer for these ids later on the main looper, as the SDK does. */
    void postNoFill(java.util.function.Consumer<String> onFailure) {
        android.util.Log.i("MBridgeSDK", this + ": no fill (stand-in SDK)");
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> onFailure.accept("EXCEPTION_RETURN_EMPTY: no ads available"));
    }
}
