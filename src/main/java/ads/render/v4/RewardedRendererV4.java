package ads.render.v4;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bratelio.sticker.utils.ActivityUtils;
import com.calrolin.common.utils.ThreadUtils;

import vungle.AdLoadSession;
import com.vungle.ads.RewardedAd;

import ads.model.AdWrapper;
import log.Logger2;
import presenter.AdPresenter;

/**
 * Plays a Vungle rewarded ad when it is ready. The reward comes back as the loader's event 1.
 */
public class RewardedRendererV4 extends AdPresenter {
    private static final String TAG = "AD.Render.RewardedRendererV4";

    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof AdLoadSession && ad.getAd() instanceof RewardedAd;
    }

    /**
     * Shows the ad over a live Activity, on the main thread; any other context shows nothing.
     */
    @Override
    public void render(Context context, ViewGroup container, View view, AdWrapper ad, String placement) {
        ThreadUtils.runOnMain(() -> {
            if (context instanceof Activity && !ActivityUtils.isActivityGone(context)) {
                RewardedAd rewardedAd = (RewardedAd) ad.getAd();
                if (rewardedAd.canPlayAd()) {
                    rewardedAd.play();
                }
            }
        });
    }

    @Override
    public void destroy(AdWrapper ad) {
        Logger2.debug(TAG, "destroy [" + ad.getPid() + "]");
    }
}
