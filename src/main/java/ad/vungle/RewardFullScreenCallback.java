/*
 * Relays a shown rewarded ad's full-screen events into the AdListener held by its
 * RewardLoadCallback, where a dismissal reports event 6. A failure to show goes straight to the
 * loader as event 2 with the SDK error code.
 */
package ad.vungle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.Collections;

import log.Logger2;

class RewardFullScreenCallback extends FullScreenContentCallback {
    final RewardLoadCallback callback;

    RewardFullScreenCallback(RewardLoadCallback rewardLoadCallback) {
        this.callback = rewardLoadCallback;
    }

    public void onAdDismissedFullScreenContent() {
        this.callback.listener.onAdClosed();
    }

    /**
     * Nothing is forwarded on show, so the listener's onAdOpened is not reached from here.
     */
    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
        this.callback.listener.onAdImpression();
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Logger2.debug("AD.Loader.Admob", "onRewardedAdFailedToShow adPos=[" + this.callback.wrapper.getPid() + this.callback.wrapper.getUnitId() + "|" + this.callback.wrapper.getAdId() + "]");
        this.callback.loader.reportEvent(this.callback.wrapper, 2, Collections.singletonMap("code", adError.getCode()));
    }

    public void onAdClicked() {
        this.callback.listener.onAdClicked();
    }
}
