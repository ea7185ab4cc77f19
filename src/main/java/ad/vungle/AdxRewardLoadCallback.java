package ad.vungle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ads.model.AdWrapper;
import ads.stats.AdRevenueReporter;

/**
 * Bridges a rewarded load result into the load's AdListener, so startLoad handles it like every
 * other type.
 */
class AdxRewardLoadCallback extends RewardedAdLoadCallback {
    final AdxAdLoader adLoader;
    final AdWrapper adWrapper;
    final AdListener listener;

    AdxRewardLoadCallback(AdxAdLoader adLoader, AdWrapper adWrapper, AdListener listener) {
        this.adLoader = adLoader;
        this.adWrapper = adWrapper;
        this.listener = listener;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        listener.onAdFailedToLoad(loadAdError);
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        // Stored before listener.onAdLoaded(), which treats an empty wrapper as failure 51. The
        // full-screen and paid callbacks are attached before the caller is released.
        adWrapper.setAd(ad);
        ad.setFullScreenContentCallback(new RewardContentCallback(this));
        ad.setOnPaidEventListener(adValue -> {
            AdRevenueReporter.getInstance().onAdMobRevenue(adWrapper, adValue);
        });
        listener.onAdLoaded();
    }
}
