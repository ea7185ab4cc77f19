/*
 * Forwards show-time events of a loaded interstitial: clicks and impressions go through the
 * request's callback, and show and dismiss also record events through the loader, all through the
 * fields of the PangleInterstitialListener that created it.
 */
package ad.vungle;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

class PangleInterstitialCallback extends PAGInterstitialAdInteractionCallback {
    final PangleInterstitialListener listener;

    PangleInterstitialCallback(PangleInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked() {
        listener.callback.onAdClicked();
    }

    @Override
    public void onAdDismissed() {
        // Dismissal sends event 9 through the callback and then event 6 directly, the same order
        // MintegralAdLoader uses on interstitial close.
        listener.callback.onAdEvent(9);
        listener.loader.reportEvent( listener.adWrapper, 6, null);
    }

    @Override
    public void onAdShowFailed(PAGErrorModel result) {

    }

    @Override
    public void onAdShowed() {
        listener.callback.onAdImpression();
        listener.loader.reportEvent( listener.adWrapper, 1, null);
    }
}
