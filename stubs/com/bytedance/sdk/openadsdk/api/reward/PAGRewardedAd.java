// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), which no registry serves: ads answer no fill.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

public abstract class PAGRewardedAd {
    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        PAGLoadListener.postNoFill(slotId, listener);
    }

    public abstract void setAdInteractionListener(PAGRewardedAdInteractionListener listener);

    public abstract void show(Activity activity);
}
