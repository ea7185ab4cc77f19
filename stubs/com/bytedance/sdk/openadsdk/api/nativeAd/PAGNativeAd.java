// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), which no registry serves: ads answer no fill.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

public abstract class PAGNativeAd {
    public static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        PAGLoadListener.postNoFill(slotId, listener);
    }
}
