// Stand-in for the Mintegral SDK (com.mbridge.msdk), which no registry serves: ads answer no fill.
package com.mbridge.msdk.out;

import android.view.ViewGroup;

import android.content.Context;

public class MBNativeAdvancedHandler {
    private final MBridgeIds ids;
    private NativeAdvancedAdListener listener;

    public MBNativeAdvancedHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setNativeViewSize(int width, int height) {
    }

    public void setCloseButtonState(MBMultiStateEnum state) {
    }

    public void setPlayMuteState(int state) {
    }

    public void autoLoopPlay(int type) {
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        ids.postNoFill(message -> {
            if (listener != null) {
                listener.onLoadFailed(ids, message);
            }
        });
    }

    /** The ad's view; nothing until an ad has loaded, which the stand-in never does. */
    public ViewGroup getAdViewGroup() {
        return null;
    }

    public void release() {
    }
}
