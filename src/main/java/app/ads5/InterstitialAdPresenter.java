/*
 * Shows a loaded AppLovin MAX interstitial full screen, but only when the context is an Activity
 * that ActivityUtils does not report as gone. The surface, source view and preDefined arguments
 * are ignored. canRender accepts NativeAdEntry wrappers holding a MaxInterstitialAd, and destroy
 * releases that ad.
 */
package app.ads5;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bratelio.sticker.utils.ActivityUtils;
import ads.model.AdWrapper;

import ads.nativead.NativeAdEntry;

import presenter.AdPresenter;

public class InterstitialAdPresenter extends AdPresenter {

    @Override
    public boolean canRender(AdWrapper wrapper) {
        return wrapper instanceof NativeAdEntry && wrapper.getAd() instanceof MaxInterstitialAd;
    }

    @Override
    public void render(Context ctx, ViewGroup surface, View sourceView, AdWrapper wrapper, String preDefined) {
        if (ctx instanceof Activity) {
            if (ActivityUtils.isActivityGone(ctx)) return;
            MaxInterstitialAd interstitialAd = (MaxInterstitialAd)wrapper.getAd();
            // An ad that is not ready yet is skipped silently; nothing retries or reports it.
            if (interstitialAd.isReady()) {
                interstitialAd.showAd();
            }
        }
    }

    @Override
    public void destroy(AdWrapper wrapper) {
        MaxInterstitialAd interstitialAd = (MaxInterstitialAd)wrapper.getAd();
        interstitialAd.destroy();
    }
}
