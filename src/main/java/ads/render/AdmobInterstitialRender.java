/*
 * Shows a loaded interstitial ad over the activity passed as the context. render posts the show to
 * the main thread, and the show is skipped when the context is not an activity or the activity is
 * gone. The container, voidView and from arguments are passed along but never read, and destroy
 * only logs.
 */
package ads.render;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import app.ads3.AdmobFullScreenAdInfo;
import log.Logger2;
import ads.model.AdWrapper;
import presenter.AdPresenter;

public class AdmobInterstitialRender extends AdPresenter {

    private void showAd(Context context, ViewGroup container, View voidView, AdWrapper ad, String from) {
        showInterstitial(context, container, voidView, ad, from);
    }

    private void showInterstitial(Context context, ViewGroup container, View voidView, AdWrapper ad, String from) {
        // If this check fails, the ad is silently not shown and nothing is reported back to the
        // caller.
        if (context instanceof Activity && !ActivityUtils.isActivityGone(context)) {
            InterstitialAd interstitialAd = (InterstitialAd) ad.getAd();
            interstitialAd.show((Activity) context);
        }
    }

    @Override
    public void destroy(AdWrapper ad) {
        Logger2.debug("AD.Render.AdmobInterstitialAdRender", "destroy [" + ad.getPid() + "]");
    }

    @Override
    public void render(Context context, ViewGroup container, View voidView, AdWrapper ad, String from) {
        // The activity check runs when the posted task executes, not when render is called.
        ThreadUtils.runOnMain(() -> {
            showAd(context, container, voidView, ad, from);
        });
    }

    @Override
    public boolean canRender(AdWrapper ad) {
        // Accepts only wrappers whose ad object is an InterstitialAd.
        return ad instanceof AdmobFullScreenAdInfo && ad.getAd() instanceof InterstitialAd;
    }
}
