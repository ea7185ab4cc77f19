/*
 * Takes the SDK's interstitial load result and hands it to the shared AdListener from
 * AdmobLoader.load, after attaching full-screen and paid-event handling to the ad.
 */
package ad.vungle;

import ads.stats.AdRevenueReporter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.model.AdWrapper;

import app.ads3.AdmobAdInfo;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    /**
     * InterstitialFullScreenCallback reads loader, listener and wrapper straight from these
     * package-private fields.
     */
    final AdmobAdInfo admobInfo;
    final AdmobLoader loader;
    final AdListener listener;
    final AdWrapper wrapper;

    InterstitialLoadCallback(AdmobLoader admobLoader, AdListener adListener, AdWrapper adWrapper, AdmobAdInfo admobAdInfo) {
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

    public void onAdLoaded(InterstitialAd interstitialAd) {
        interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(this));
        interstitialAd.setOnPaidEventListener(adValue -> handlePaidEvent(admobInfo, wrapper, adValue));
        // The ad is stored before onAdLoaded because the listener settles an empty wrapper as
        // failure code 51.
        this.wrapper.setAd(interstitialAd);
        this.listener.onAdLoaded();
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Failures pass through unchanged, and the listener uses the SDK error code as the load
        // result's code.
        this.listener.onAdFailedToLoad(loadAdError);
    }
}
