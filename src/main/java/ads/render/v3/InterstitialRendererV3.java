package ads.render.v3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bratelio.sticker.utils.ActivityUtils;
import com.calrolin.common.utils.ThreadUtils;

import ads.mintegral.MintegralAdInfoImpl;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;

import ads.model.AdWrapper;
import log.Logger2;
import presenter.AdPresenter;

/**
 * Shows a Mintegral interstitial; container and view are not used.
 */
public class InterstitialRendererV3 extends AdPresenter {
    private static final String TAG = "AD.Render.InterstitialRendererV3";

    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof MintegralAdInfoImpl && ad.getAd() instanceof MBNewInterstitialHandler;
    }

    /**
     * Shows the ad over a live Activity, on the main thread; any other context shows nothing.
     */
    @Override
    public void render(Context context, ViewGroup container, View view, AdWrapper ad, String placement) {
        ThreadUtils.runOnMain(() -> {
            if (context instanceof Activity && !ActivityUtils.isActivityGone(context)) {
                ((MBNewInterstitialHandler) ad.getAd()).show();
            }
        });
    }

    @Override
    public void destroy(AdWrapper ad) {
        Logger2.debug(TAG, "destroy [" + ad.getPid() + "]");
    }
}
