/*
 * Shows a rewarded ad from an ad slot on the context's activity after a ThreadUtils.post hop, and
 * reports each earned reward to the AdxAdLoader singleton. Nothing is shown if the context is not
 * a live activity, and destroy does nothing.
 */
package ads3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.utils.ActivityUtils;

import ad.vungle.AdxAdLoader;

import ads.model.AdWrapper;

import app.ads4.AdSlot;

import presenter.AdPresenter;

public class RewardedAdRenderer extends AdPresenter {
    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof AdSlot && ad.getAd() instanceof RewardedAd;
    }

    @Override
    public void render(Context context, ViewGroup container, View ui, AdWrapper ad, String scene) {
        // The activity state is checked when the posted task runs, not at this call.
        ThreadUtils.post(() -> postShowRewarded(context, container, ui, ad, scene));
    }

    private void postShowRewarded(Context context, ViewGroup container, View ui, AdWrapper ad, String scene) {
        showRewarded(context, container, ui, ad, scene);
    }

    private void showRewarded(Context context, ViewGroup container, View ui, AdWrapper ad, String scene) {
        if (context instanceof Activity && !ActivityUtils.isActivityGone(context)) {
            RewardedAd rewardedAd = (RewardedAd) ad.getAd();
            // The reward callback forwards both the wrapper and the reward item to the loader's
            // onUserEarnedReward.
            rewardedAd.show((Activity) context, rewardItem -> AdxAdLoader.getInstance().onUserEarnedReward(ad, rewardItem));
        }
    }

    @Override
    public void destroy(AdWrapper ad) {
    }
}
