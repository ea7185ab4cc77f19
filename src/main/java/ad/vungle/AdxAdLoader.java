/*
 * Loads one ad of a configured type through the Google Mobile Ads SDK and makes the caller of load
 * wait until the ad resolves. load checks the config and presets a timeout result. It then builds
 * one AdListener that every format reports into and dispatches to a per-format async helper. Each
 * helper passes its SDK call to runTask and sends success, failure or a thrown exception back
 * through that listener or through failedRunnable. The listener and notifyLoadFailed write a
 * shared result holder and count down a one-count latch. load returns whatever the holder contains
 * once the latch opens or the wait ends, and the same listener later turns clicks, impressions and
 * closes into reports.
 */
package ad.vungle;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.bratelio.sticker.utils.ThreadUtils;
import loader.AdLoadResult;
import loader.BaseAdLoader;
import ads2.AdLoadException;
import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;
import ads.stats.AdRevenueReporter;
import app.ads4.AdConfig2;
import app.ads4.AdSlot;
import analytics.Stats;
import log.ElapsedTimer;
import log.Logger2;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AdxAdLoader extends BaseAdLoader {
    static final String TAG = "AD.Loader.AdxAdLoader";
    /**
     * Upper bounds in milliseconds used by formatLoadTime. The loop takes the first bound that is
     * not below the time, so these values must stay in ascending order.
     */
    private static final int[] LOAD_TIME_BUCKETS = {50, 100, 150, 300, 500, 1000, 1500, 2000, 2500, 3000, 5000, 8000, 10000, 13000, 15000};
    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * object.
     */
    private static volatile AdxAdLoader instance;
    /**
     * Kept on the shared instance and replaced by every open-app load, so concurrent open-app
     * loads overwrite each other's reference here, even though each AppOpenAd.load call was passed
     * its own object.
     */
    private AppOpenAd.AppOpenAdLoadCallback openAppLoadCallback;

    private AdxAdLoader() {
    }

    public static AdxAdLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        // Double-checked locking: the second null test inside the lock stops two threads that both
        // saw null from each creating a loader.
        synchronized (AdxAdLoader.class) {
            if (instance != null) {
                return instance;
            }
            instance = new AdxAdLoader();
        }
        return instance;
    }

    // Labels a load time in ms with the smallest bucket it fits into.
    private static String formatLoadTime(long loadTime) {
        // Example: 120 ms passes 50 and 100 and stops at 150, giving "<=150ms". 1200 ms stops at
        // 1500, giving "<=1.5s". 2000 ms gives "<=2.0s" because the division is done in float.
        // 16000 ms matches no bucket and leaves -1.
        int bucket = -1;
        for (int value : LOAD_TIME_BUCKETS) {
            if (loadTime <= (long) value) {
                bucket = value;
                break;
            }
        }
        if (bucket < 0) {
            return ">15s";
        }
        if (bucket < 1000) {
            return "<=" + bucket + "ms";
        }
        return "<=" + (bucket / 1000f) + "s";
    }

    private void loadNativeAsync(final Context context, final AdConfig2 adConfig2, final AdWrapper wrapper,
                                 final AdListener listener, final Runnable failedRunnable) {
        // Only the SDK call itself is handed to runTask. load learns the outcome solely through
        // listener or failedRunnable, never from this method.
        com.calrolin.common.utils.ThreadUtils.runTask(() -> loadNativeAd(context, adConfig2, wrapper, listener, failedRunnable));
    }

    private void loadNativeAd(Context context, AdConfig2 adConfig2, AdWrapper wrapper,
                              AdListener listener, Runnable failedRunnable) {
        Logger2.info(TAG, "loadNativeAd " + adConfig2);
        try {
            // The AdChoices placement is the config's getAdEnabledFlag value, passed through
            // unchanged; multiple images and image URLs are not requested.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setRequestMultipleImages(false)
                    .setReturnUrlsForImageAssets(false)
                    .setAdChoicesPlacement(adConfig2.getAdEnabledFlag())
                    .build();
            AdLoader adLoader = new AdLoader.Builder(context, adConfig2.getUnitId())
                    .withAdListener(listener)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            // The ad is stored before listener.onAdLoaded so that the listener's
                            // null check on wrapper.getAd() passes. Swapping these two calls would
                            // turn every native success into failure code 51.
                            wrapper.setAd(ad);
                            // Paid events can arrive after load has returned; they go to the
                            // revenue reporter with the same wrapper.
                            ad.setOnPaidEventListener(adValue -> {
                                AdRevenueReporter.getInstance().onAdMobRevenue(wrapper, adValue);
                            });
                            listener.onAdLoaded();
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .build();
            adLoader.loadAd(buildAdRequest());
        } catch (Exception e) {
            // Any exception while building or starting the request ends the load as failure code
            // 50, so load does not sit out the full timeout.
            failedRunnable.run();
            Logger2.error(TAG, e);
        }
    }

    private void loadInterstitialAsync(final Context context, final AdConfig2 adConfig2, final AdWrapper wrapper,
                                       final AdListener listener, final Runnable failedRunnable) {
        com.calrolin.common.utils.ThreadUtils.runTask(() -> loadInterstitialAd(context, adConfig2, wrapper, listener, failedRunnable));
    }

    private void loadInterstitialAd(Context context, AdConfig2 info, AdWrapper wrapper,
                                    AdListener listener, Runnable failedRunnable) {
        Logger2.info(TAG, "loadInterstitialAd " + info);
        try {
            // The load callback receives this loader, the listener and the wrapper, and setting
            // the ad and notifying the listener is left to it.
            AdManagerInterstitialAd.load(context, info.getUnitId(), buildAdRequest(),
                    new AdxInterstitialLoadCallback(this, listener, wrapper));
        } catch (Exception e) {
            failedRunnable.run();
            Logger2.error(TAG, e);
        }
    }

    private void loadRewardAsync(final Context context, final AdConfig2 info, final AdWrapper wrapper,
                                 final AdListener listener, final Runnable failedRunnable) {
        com.calrolin.common.utils.ThreadUtils.runTask(() -> loadRewardAd(context, info, wrapper, listener, failedRunnable));
    }

    private void loadRewardAd(Context context, AdConfig2 adConfig2, AdWrapper wrapper,
                              AdListener listener, Runnable failedRunnable) {
        Logger2.info(TAG, "loadRewardAd " + adConfig2);
        try {
            // Same hand-off as the interstitial path, with the wrapper and listener passed in the
            // other order.
            RewardedAd.load(context, adConfig2.getUnitId(), buildAdRequest(),
                    new AdxRewardLoadCallback(this, wrapper, listener));
        } catch (Exception e) {
            failedRunnable.run();
            Logger2.error(TAG, e);
        }
    }


    private void loadOpenAppAsync(final Context context, final AdConfig2 adConfig2, final AdWrapper wrapper,
                                  final AdListener listener, final Runnable failedRunnable) {
        com.calrolin.common.utils.ThreadUtils.runTask(() -> loadOpenAppAd(context, adConfig2, wrapper, listener, failedRunnable));
    }

    private void loadOpenAppAd(final Context context, final AdConfig2 adConfig2, final AdWrapper wrapper,
                                  final AdListener listener, final Runnable failedRunnable) {
        Logger2.info(TAG, "loadOpenAppAd: " + adConfig2);
        try {
            // The timer starts after the start event is tracked, so the measured time runs from
            // just before AppOpenAd.load to the callback.
            Stats.trackEvent(context, "AD_OpenAd_StartLoad");
            ElapsedTimer timer = new ElapsedTimer();
            timer.start();
            openAppLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    Logger2.info(TAG, "onAppOpenAdLoaded: ");
                    // Stored before listener.onAdLoaded for the same null check as the native
                    // path; the load-time event is sent only after the listener has run.
                    wrapper.setAd(ad);
                    listener.onAdLoaded();
                    // Nanoseconds divided by 1,000,000 give whole milliseconds: for example,
                    // 1,234,567,890 ns becomes 1234 ms and is labeled "<=1.5s".
                    long loadTime = timer.elapsedNanos() / 1000000L;
                    HashMap<String, String> params = new LinkedHashMap<>();
                    params.put("time", formatLoadTime(loadTime));
                    Stats.trackEventWithParams(context, "AD_OpenAd_LoadSucc", params);
                    ad.setOnPaidEventListener(adValue -> {
                        AdRevenueReporter.getInstance().onAdMobRevenue(wrapper, adValue);
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Logger2.info(TAG, "onAppOpenAdFailedToLoad: " + loadAdError.getMessage());
                    listener.onAdFailedToLoad(loadAdError);
                    long loadTime = timer.elapsedNanos() / 1000000L;
                    HashMap<String, String> params = new LinkedHashMap<>();
                    params.put("time", formatLoadTime(loadTime));
                    Stats.trackEventWithParams(context, "AD_OpenAd_LoadFailed", params);
                }
            };
            // Open-app loads use a plain AdRequest, while the other formats use buildAdRequest.
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context, adConfig2.getUnitId(), request,
                    openAppLoadCallback);
        } catch (Exception e) {
            failedRunnable.run();
            Logger2.error(TAG, e);
        }
    }


    private void loadBannerAsync(final Context context, final AdConfig2 info, final AdWrapper wrapper,
                                 final AdListener listener, final Runnable failedRunnable) {
        com.calrolin.common.utils.ThreadUtils.runTask(() -> loadBannerAd(context, info, wrapper, listener, failedRunnable));
    }

    private void loadBannerAd(final Context context, final AdConfig2 info, final AdWrapper wrapper,
                              final AdListener listener, final Runnable failedRunnable) {
        Logger2.info(TAG, "loadBannerAd " + info);
        try {
            // The view goes into the wrapper before loading, so the listener's null check already
            // passes when the SDK reports success through the listener set on the view.
            AdManagerAdView adView = new AdManagerAdView(context);
            adView.setAdSizes(info.getAdSize());
            adView.setAdUnitId(info.getUnitId());
            adView.setAdListener(listener);
            wrapper.setAd(adView);
            adView.setOnPaidEventListener(adValue -> {
                AdRevenueReporter.getInstance().onAdMobRevenue(wrapper, adValue);
            });
            adView.loadAd(buildAdRequest());
        } catch (Exception e) {
            failedRunnable.run();
            Logger2.error(TAG, e);
        }
    }

    @Override
    public AdLoadResult load(Context context, AdInfo ad) {
        String error;
        // A non-AdConfig2 info returns at once with code 3, and an UNKNOWN type returns with code
        // 4. Neither case starts a load or waits.
        if (!(ad instanceof AdConfig2)) {
            return new AdLoadResult(null, new AdLoadException(3,
                    "adinfo error", new Throwable(TAG)));
        }
        if (ad.getType() == AdType.UNKNOWN) {
            return new AdLoadResult(null, new AdLoadException(4,
                    "unsupport ad type = " + ad.getType().toString(), new Throwable(TAG)));
        }
        Logger2.info(TAG, "startLoad: [" + ad.getPid() + "-" + ad.getUnitId() + "]");
        // With a count of one, the caller is released by the first countDown, whether it comes
        // from a listener callback, notifyLoadFailed or the default branch.
        final ThreadUtils.Latch countDownLatch = ThreadUtils.newLatch(1);
        final ThreadUtils.ValueHolder result = new ThreadUtils.ValueHolder();
        // Stays as the result if nothing answers before the wait ends.
        result.setValue(new AdLoadResult(null, new AdLoadException(102,
                "timeout " + ad.getMaxLoadingTime(), new Throwable(TAG))));
        // A fresh AdSlot per call is shared by the listener, the format loaders and
        // notifyLoadFailed, and its markLoaded result decides which outcome gets recorded.
        final AdWrapper wrapper = new AdSlot();
        wrapper.setAdInfo(ad);
        final AdConfig2 adConfig2 = (AdConfig2) ad;
        AdListener listener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                // A false markLoaded stops this handler, so a later failure neither overwrites the
                // stored result nor counts down again.
                if (!wrapper.markLoaded()) {
                    return;
                }
                int code = loadError.getCode();
                String error = "admob onAdFailedToLoad=>" + code;
                Logger2.info(TAG, "onAdFailedToLoad code=" + code + "; adPos=[" + ad.getPid() + "-" + ad.getUnitId() + "|" + wrapper.getAdId() + "]");
                result.setValue(new AdLoadResult(null, new AdLoadException(code, error)));
                countDownLatch.countDown();
            }

            @Override
            public void onAdClicked() {
                Logger2.info(TAG, "onAdClicked adPos=[" + ad.getPid() + "-" + ad.getUnitId() + "|" + wrapper.getAdId() + "]");
                reportClick(wrapper);
            }

            @Override
            public void onAdClosed() {
                Logger2.info(TAG, "onAdClosed adPos=[" + ad.getPid() + "-" + ad.getUnitId() + "|" + wrapper.getAdId() + "]");
                // An interstitial close reports event 9 and then 6, and a reward close reports
                // only 6; other types report nothing on close.
                if (adConfig2.getType() == AdType.INTERSTITIAL) {
                    reportEvent(wrapper, 9, null);
                    reportEvent(wrapper, 6, null);
                } else if (adConfig2.getType() == AdType.REWARD) {
                    reportEvent(wrapper, 6, null);
                }
            }

            @Override
            public void onAdImpression() {
                Logger2.info(TAG, "onAdImpression adPos=[" + ad.getPid() + "-" + ad.getUnitId() + "|" + wrapper.getAdId() + "]");
                reportImpression(wrapper);
                if (wrapper.getAd() instanceof InterstitialAd) {
                    reportEvent(wrapper, 1, null);
                }
            }

            @Override
            public void onAdLoaded() {
                Logger2.info(TAG, "onAdLoaded...");
                // A success with no ad in the wrapper becomes failure code 51. This check comes
                // before markLoaded so that notifyLoadFailed can still claim the wrapper.
                if (wrapper.getAd() == null) {
                    notifyLoadFailed(51, ad, wrapper, result, countDownLatch);
                    return;
                }
                if (!wrapper.markLoaded()) {
                    return;
                }
                Logger2.info(TAG, "onAdLoaded adPos=[" + ad.getPid() + "-" + ad.getUnitId() + "|" + wrapper.getAdId() + "]");
                result.setValue(new AdLoadResult(wrapper, new AdLoadException()));
                countDownLatch.countDown();
            }

            @Override
            public void onAdOpened() {
                Logger2.info(TAG, "onAdOpened adPos=[" + ad.getPid() + "-" + ad.getUnitId() + "|" + wrapper.getAdId() + "]");
                // An opened interstitial counts as an impression, while an open from any other
                // format counts as a click.
                if (wrapper.getAd() instanceof AdManagerInterstitialAd) {
                    reportImpression(wrapper);
                } else {
                    reportClick(wrapper);
                }
            }
        };
        // Shared failure path for exceptions thrown while starting a load, recorded as code 50.
        Runnable failedRunnable = () -> notifyLoadFailed(50, ad, wrapper, result, countDownLatch);
        switch (adConfig2.getType()) {
            case BANNER:
                loadBannerAsync(context, adConfig2, wrapper, listener, failedRunnable);
                break;
            case INTERSTITIAL:
                loadInterstitialAsync(context, adConfig2, wrapper, listener, failedRunnable);
                break;
            case NATIVE:
                loadNativeAsync(context, adConfig2, wrapper, listener, failedRunnable);
                break;
            case REWARD:
                loadRewardAsync(context, adConfig2, wrapper, listener, failedRunnable);
                break;
            case OPENAPP:
                loadOpenAppAsync(context, adConfig2, wrapper, listener, failedRunnable);
                break;
            // For types with no loader here, the result is set and the latch released at once, so
            // load returns without waiting.
            default:
                error = "not find loader ad type = " + ad.getType().toString();
                result.setValue(new AdLoadResult(null, new AdLoadException(4, error,
                        new Throwable(TAG))));
                countDownLatch.countDown();
                break;
        }
        // A max loading time of zero or less skips the wait. load then returns whatever the holder
        // has at that moment, which is the preset timeout result unless a callback has already
        // replaced it. A callback that fires after the wait still updates the holder, but that
        // value is no longer returned by this call.
        if (ad.getMaxLoadingTime() > 0) {
            countDownLatch.awaitTimeout(ad.getMaxLoadingTime());
        }
        Logger2.info(TAG, "load finished [" + ad.getPid() + "-" + ad.getUnitId() + "]; success="
                + (((AdLoadResult) result.getValue()).getWrapper() != null));
        return (AdLoadResult) result.getValue();
    }

    /**
     * Same guard as the listener's failure path: only a true markLoaded lets this write the result
     * and release the latch, so code 50 or 51 never replaces an outcome already recorded.
     */
    private static void notifyLoadFailed(int code, AdInfo adInfo, AdWrapper wrapper,
                                         ThreadUtils.ValueHolder result, ThreadUtils.Latch countDownLatch) {
        if (!wrapper.markLoaded()) {
            return;
        }
        String error = "admob onAdFailedToLoad=>" + code;
        Logger2.info(TAG, "onAdFailedToLoad code=" + code + "; adPos=[" + adInfo.getPid() + "-" + adInfo.getUnitId() + "|" + wrapper.getAdId() + "]");
        result.setValue(new AdLoadResult(null, new AdLoadException(code, error)));
        countDownLatch.countDown();
    }

    /**
     * Builds an empty Ad Manager request for each banner, native, interstitial and reward load.
     */
    private static AdManagerAdRequest buildAdRequest() {
        return new AdManagerAdRequest.Builder().build();
    }

    /**
     * Reports event 1 with the reward item in a one-entry map keyed "reward". The log joins the
     * pid and the unit id with no separator.
     */
    public void onUserEarnedReward(AdWrapper adWrapper, RewardItem rewardItem) {
        Logger2.info(TAG, "onUserEarnedReward adPos=[" + adWrapper.getPid() + adWrapper.getUnitId() + "|" + adWrapper.getAdId() + "]");
        reportEvent(adWrapper, 1, Collections.singletonMap("reward", rewardItem));
    }
}
