/*
 * Forwards the full-screen events of a loaded rewarded ad to the listener, wrapper and loader held
 * by its AdxRewardLoadCallback. Clicks, dismissals and impressions go to the listener, while a
 * failure to show is logged and reported as event 2 with the SDK error code.
 */
package ad.vungle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.Collections;

import log.Logger2;

class RewardContentCallback extends FullScreenContentCallback {
    final AdxRewardLoadCallback loadCallback;

    RewardContentCallback(AdxRewardLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdClicked() {
        loadCallback.listener.onAdClicked();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.listener.onAdClosed();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Logger2.info(AdxAdLoader.TAG, "onRewardedAdFailedToShow adPos=[" + loadCallback.adWrapper.getPid() + loadCallback.adWrapper.getUnitId() + "|" + loadCallback.adWrapper.getAdId() + "]");
        loadCallback.adLoader.reportEvent(loadCallback.adWrapper, 2, Collections.singletonMap("code", adError.getCode()));
    }

    @Override
    public void onAdImpression() {
        loadCallback.listener.onAdImpression();
    }

    /**
     * Showing reports nothing here; impressions come only through onAdImpression.
     */
    @Override
    public void onAdShowedFullScreenContent() {
    }
}
