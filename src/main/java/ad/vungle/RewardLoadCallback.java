/*
 * Takes the SDK's rewarded-ad load result and hands it to the shared AdListener from
 * AdmobLoader.load, after attaching the full-screen callback and paid-event handling.
 */
package ad.vungle;

import ads.stats.AdRevenueReporter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ads.model.AdWrapper;

import app.ads3.AdmobAdInfo;

class RewardLoadCallback extends RewardedAdLoadCallback {
    /**
     * RewardFullScreenCallback reads loader, listener and wrapper through these package-private
     * fields.
     */
    final AdmobAdInfo admobInfo;
    final AdmobLoader loader;
    final AdListener listener;
    final AdWrapper wrapper;

    RewardLoadCallback(AdmobLoader admobLoader, AdListener adListener, AdWrapper adWrapper, AdmobAdInfo admobAdInfo) {
        this.loader = admobLoader;
        this.listener = adListener;
        this.wrapper = adWrapper;
        this.admobInfo = admobAdInfo;
    }

    private void handlePaidEvent(AdmobAdInfo admobAdInfo, AdWrapper adWrapper, AdValue adValue) {
        // Goes through recordLtvFromCallback because recordLtv is private to AdmobLoader.
        AdmobLoader.recordLtvFromCallback(this.loader, admobAdInfo, adValue);
        AdRevenueReporter.getInstance().onAdMobRevenue(adWrapper, adValue);
    }

    public void onAdLoaded(RewardedAd rewardedAd) {
        rewardedAd.setFullScreenContentCallback(new RewardFullScreenCallback(this));
        rewardedAd.setOnPaidEventListener(adValue -> handlePaidEvent(admobInfo, wrapper, adValue));
        // Storing the ad before onAdLoaded matters because the listener treats an empty wrapper as
        // failure code 51.
        this.wrapper.setAd(rewardedAd);
        this.listener.onAdLoaded();
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Failures pass through unchanged, and the listener turns the SDK error code into the load
        // result.
        this.listener.onAdFailedToLoad(loadAdError);
    }
}
