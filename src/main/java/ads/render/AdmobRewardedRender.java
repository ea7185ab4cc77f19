/*
 * Shows a loaded rewarded ad over the activity passed as the context, posting the show to the main
 * thread. The reward callback hands both the wrapper and the reward item to the AdmobLoader
 * singleton, so reward handling happens there. The show is skipped when the context is not a live
 * activity.
 */
package ads.render;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import app.ads3.AdmobFullScreenAdInfo;
import ad.vungle.AdmobLoader;
import log.Logger2;
import ads.model.AdWrapper;
import presenter.AdPresenter;

public class AdmobRewardedRender extends AdPresenter {

    private void showAd(Context context, ViewGroup container, View voidView, AdWrapper ad, String from) {
        showRewardedAd(context, container, voidView, ad, from);
    }

    private void showRewardedAd(Context context, ViewGroup container, View voidView, AdWrapper ad, String from) {
        if (context instanceof Activity && !ActivityUtils.isActivityGone(context)) {
            RewardedAd rewardedAd = (RewardedAd) ad.getAd();
            // The callback forwards the original wrapper, so the loader can tell which placement
            // earned the reward.
            rewardedAd.show((Activity) context, rewardItem -> {
                AdmobLoader.getInstance().onUserEarnedReward(ad, rewardItem);
            });
        }
    }

    @Override
    public void destroy(AdWrapper ad) {
        // Only logs; the rewarded ad object is not released here.
        Logger2.debug("AD.Render.Admob-R", "destroy [" + ad.getPid() + "]");
    }

    @Override
    public void render(Context context, ViewGroup container, View voidView, AdWrapper ad, String from) {
        // The liveness check runs inside the posted task, at show time.
        ThreadUtils.runOnMain(() -> {
            showAd(context, container, voidView, ad, from);
        });
    }

    @Override
    public boolean canRender(AdWrapper ad) {
        // Accepts only wrappers whose ad object is a RewardedAd.
        return ad instanceof AdmobFullScreenAdInfo && ad.getAd() instanceof RewardedAd;
    }
}
