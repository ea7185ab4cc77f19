package ad.vungle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import ads.model.AdWrapper;
import ads.stats.AdRevenueReporter;

/**
 * Bridges an interstitial load result into the load's AdListener, so startLoad handles it like
 * every other type.
 */
class AdxInterstitialLoadCallback extends AdManagerInterstitialAdLoadCallback {
    final AdxAdLoader adLoader;
    final AdListener listener;
    final AdWrapper adWrapper;

    AdxInterstitialLoadCallback(AdxAdLoader adLoader, AdListener listener, AdWrapper adWrapper) {
        this.adLoader = adLoader;
        this.listener = listener;
        this.adWrapper = adWrapper;
    }

    @Override
    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
        // Must come before listener.onAdLoaded(), which treats an empty wrapper as failure 51 and
        // releases the waiting caller.
        adWrapper.setAd(interstitialAd);
        listener.onAdLoaded();
        interstitialAd.setOnPaidEventListener(adValue -> {
            AdRevenueReporter.getInstance().onAdMobRevenue(adWrapper, adValue);
        });
        interstitialAd.setFullScreenContentCallback(new InterstitialContentCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        listener.onAdFailedToLoad(loadAdError);
    }
}
