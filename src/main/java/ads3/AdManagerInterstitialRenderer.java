/*
 * Shows a full-screen interstitial from an ad slot on the context's activity, deferring the show
 * through ThreadUtils.post and skipping it when the context is not an activity or the activity is
 * gone. Destroy does nothing for this format.
 */
package ads3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.utils.ActivityUtils;

import ads.model.AdWrapper;

import app.ads4.AdSlot;

import presenter.AdPresenter;

public class AdManagerInterstitialRenderer extends AdPresenter {
    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof AdSlot && ad.getAd() instanceof AdManagerInterstitialAd;
    }

    @Override
    public void render(Context context, ViewGroup container, View ui, AdWrapper ad, String scene) {
        // The show runs later from the posted task, so the activity check in showInterstitial
        // happens at that time rather than at this call.
        ThreadUtils.post(() -> postShowInterstitial(context, container, ui, ad, scene));
    }

    private void postShowInterstitial(Context context, ViewGroup container, View ui, AdWrapper ad, String scene) {
        showInterstitial(context, container, ui, ad, scene);
    }

    private void showInterstitial(Context context, ViewGroup container, View ui, AdWrapper ad, String scene) {
        // show needs an Activity; a non-activity context, or one ActivityUtils reports gone,
        // leaves the ad unshown with no callback.
        if (context instanceof Activity && !ActivityUtils.isActivityGone(context)) {
            AdManagerInterstitialAd interstitialAd = (AdManagerInterstitialAd) ad.getAd();
            interstitialAd.show((Activity) context);
        }
    }

    @Override
    public void destroy(AdWrapper ad) {
    }
}
