/*
 * Receives the interstitial load outcome from the SDK. On success it attaches a
 * PangleInterstitialCallback, stores the ad in the wrapper and signals the callback; on error it
 * passes the SDK's code and message to onAdFailed. Its three fields are read later by that
 * interaction callback.
 */
package ad.vungle;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;

import ads.model.AdWrapper;

class PangleInterstitialListener implements PAGInterstitialAdLoadListener {
    final PangleAdLoader loader;
    final PangleAdLoader.PangleAdCallback callback;
    final AdWrapper adWrapper;

    PangleInterstitialListener(PangleAdLoader loader, PangleAdLoader.PangleAdCallback callback, AdWrapper adWrapper) {
        this.loader = loader;
        this.callback = callback;
        this.adWrapper = adWrapper;
    }

    @Override
    public void onAdLoaded(final PAGInterstitialAd interstitialAd) {
        // The interaction callback is attached before the ad is stored and announced through
        // onAdLoaded.
        interstitialAd.setAdInteractionListener(new PangleInterstitialCallback(PangleInterstitialListener.this));
        adWrapper.setAd(interstitialAd);
        callback.onAdLoaded();
    }


    @Override
    public void onError(int code, String s) {
        callback.onAdFailed(code, s);
    }
}
