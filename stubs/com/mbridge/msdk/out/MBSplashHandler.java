// Stand-in for the Mintegral SDK (com.mbridge.msdk), which no registry serves: ads answer no fill.
package com.mbridge.msdk.out;

import android.app.Activity;

public class MBSplashHandler {
    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;

    public MBSplashHandler(String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setSupportZoomOut(boolean support) {
    }

    public void setLoadTimeOut(long timeout) {
    }

    public void setOrientation(int orientation) {
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        this.loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        this.showListener = listener;
    }

    public void preLoad() {
        ids.postNoFill(message -> {
            if (loadListener != null) {
                loadListener.onLoadFailed(ids, message, 1);
            }
        });
    }

    /** Never loaded, so never ready. */
    public boolean isReady() {
        return false;
    }

    /**
     * Here this fails at once on the calling thread, even without a preLoad; the real handler
     * shows a loaded splash ad in the activity.
     */
    public void show(Activity activity) {
        if (showListener != null) {
            showListener.onShowFailed(ids, "no ad to show");
        }
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
    }
}
