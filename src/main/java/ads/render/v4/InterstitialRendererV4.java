package ads.render.v4;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bratelio.sticker.utils.ActivityUtils;
import com.calrolin.common.utils.ThreadUtils;

import vungle.AdLoadSession;
import com.vungle.ads.InterstitialAd;

import ads.model.AdWrapper;
import log.Logger2;
import presenter.AdPresenter;

/**
 * Plays a Vungle interstitial when it is ready; container and view are not used.
 */
public class InterstitialRendererV4 extends AdPresenter {
    private static final String TAG = "AD.Render.InterstitialRendererV4";

    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof AdLoadSession && ad.getAd() instanceof InterstitialAd;
    }

    /**
     * Shows the ad over a live Activity, on the main thread; any other context shows nothing.
     */
    @Override
    public void render(Context context, ViewGroup container, View view, AdWrapper ad, String placement) {
        ThreadUtils.runOnMain(() -> {
            if (context instanceof Activity && !ActivityUtils.isActivityGone(context)) {
                InterstitialAd interstitialAd = (InterstitialAd) ad.getAd();
                if (interstitialAd.canPlayAd()) {
                    interstitialAd.play();
                }
            }
        });
    }

    @Override
    public void destroy(AdWrapper ad) {
        Logger2.debug(TAG, "destroy [" + ad.getPid() + "]");
    }
}
