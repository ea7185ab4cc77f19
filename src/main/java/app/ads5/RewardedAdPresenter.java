/*
 * Shows a loaded AppLovin MAX rewarded ad, but only for an Activity context that ActivityUtils
 * does not report as gone. Surface, source view and preDefined are unused. canRender accepts
 * NativeAdEntry wrappers holding a MaxRewardedAd, and destroy releases it.
 */
package app.ads5;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.bratelio.sticker.utils.ActivityUtils;
import ads.model.AdWrapper;

import ads.nativead.NativeAdEntry;

import presenter.AdPresenter;

public class RewardedAdPresenter extends AdPresenter {

    @Override
    public boolean canRender(AdWrapper wrapper) {
        return wrapper instanceof NativeAdEntry && wrapper.getAd() instanceof MaxRewardedAd;
    }

    @Override
    public void render(Context ctx, ViewGroup surface, View sourceView, AdWrapper wrapper, String preDefined) {
        if (ctx instanceof Activity) {
            if (ActivityUtils.isActivityGone(ctx)) return;
            MaxRewardedAd rewardedAd = (MaxRewardedAd)wrapper.getAd();
            // A rewarded ad that is not ready is simply not shown, and nothing is retried.
            if (rewardedAd.isReady()) {
                rewardedAd.showAd();
            }
        }
    }

    @Override
    public void destroy(AdWrapper wrapper) {
        MaxRewardedAd rewardedAd = (MaxRewardedAd)wrapper.getAd();
        rewardedAd.destroy();
    }
}
