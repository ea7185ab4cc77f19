// Stand-in for the Mintegral SDK (com.mbridge.msdk), which no registry serves: ads answer no fill.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Only the load result is simulated; a real banner also keeps re-requesting ads on the timer that
 * setRefreshTime sets.
 */
public class MBBannerView extends FrameLayout {
    private MBridgeIds ids = new MBridgeIds("", "");
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        ids.postNoFill(message -> {
            if (listener != null) {
                listener.onLoadFailed(ids, message);
            }
        });
    }

    public void release() {
    }
}
