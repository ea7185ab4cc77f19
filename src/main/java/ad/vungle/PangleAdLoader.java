/*
 * Loads one ad of the requested format through the ad SDK and gives it back to the caller as a
 * blocking AdLoadResult. load first rejects wrong AdInfo types and UNKNOWN formats, and allows the
 * SDK one short grace period to finish initializing. It then pre-fills a timeout result, posts the
 * format's create method and waits on a one-count latch. SDK load listeners store the ad in a
 * shared wrapper and call the callback, which treats the wrapper's markLoaded as a one-time claim,
 * so an ad that arrives after the wait was claimed by load is destroyed instead of returned.
 * Interstitial loads go through PangleInterstitialListener and PangleInterstitialCallback, which
 * call back into this loader and its callback.
 */
package ad.vungle;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.bratelio.sticker.utils.ThreadUtils;

import loader.AdLoadResult;
import loader.BaseAdLoader;

import ads2.AdLoadException;

import ads.manager.AdManager;

import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;

import ads.pangle.PangleAdInfo;
import ads.pangle.PangleAdInfoImpl;
import ads.util.AdHelper;

import log.Logger2;

/**
 * One instance is shared by all callers, and it keeps no per-load fields; each request's state
 * lives in the locals of load and in the objects its callback captures.
 */
public class PangleAdLoader extends BaseAdLoader {

    private static volatile PangleAdLoader instance;

    private PangleAdLoader() {
    }

    /**
     * Once the loader exists it is returned without locking; the second check inside the lock
     * keeps two racing first calls from creating two loaders.
     */
    public static PangleAdLoader getInstance() {
        if (instance != null) return instance;
        synchronized (PangleAdLoader.class) {
            if (instance != null) return instance;
            instance = new PangleAdLoader();
        }
        return instance;
    }

    /**
     * Blocks the caller until the load is settled or the wait runs out. Type errors and an
     * uninitialized SDK return before any SDK work is posted.
     */
    @Override
    public AdLoadResult load(final Context context, final AdInfo adInfo) {
        if (!(adInfo instanceof PangleAdInfo)) {
            return new AdLoadResult(null, new AdLoadException(3, "adinfo error", new Throwable("AD.Loader.Pangle")));
        }
        // UNKNOWN is rejected before any waiting or SDK checks, with the same code 4 that the
        // switch default uses.
        if (adInfo.getType() == AdType.UNKNOWN) {
            return new AdLoadResult(null, new AdLoadException(4, "unsupport ad type = " + adInfo.getType().toString(), new Throwable("AD.Loader.Pangle")));
        }
        Logger2.info("AD.Loader.Pangle", "startLoad: [" + adInfo.getPid() + "-" + adInfo.getAdId() + "]");
        final ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        final ThreadUtils.ValueHolder<AdLoadResult> result = new ThreadUtils.ValueHolder<>();
        // The result is pre-set to a code 102 failure; it is what load returns when no callback
        // settles the load before the wait ends.
        result.setValue(new AdLoadResult(null, new AdLoadException(102, "timeout " + adInfo.getMaxLoadingTime(), new Throwable("AD.Loader.Pangle"))));
        // give the SDK a short grace period to finish initializing
        if (!AdManager.isPangleInitialized()) {
            try {
                // The sleep lasts 500 ms on the calling thread and happens only once. Any
                // throwable from it is ignored, so the check below makes the decision.
                Thread.sleep(500);
            } catch (Throwable ignore) {
            }
        }
        if (!AdManager.isPangleInitialized()) {
            // If the SDK is still not initialized after the grace period, the load fails with code
            // 0 before any wrapper is created or work is posted.
            return new AdLoadResult(null, new AdLoadException(0, "pangle not inited", new Throwable("AD.Loader.Pangle")));
        }
        // One wrapper per request is shared by the callback, the create methods and the final
        // markLoaded check in load.
        final AdWrapper adWrapper = new PangleAdInfoImpl();
        adWrapper.setAdInfo(adInfo);
        final PangleAdInfo pangleAdInfo = (PangleAdInfo) adInfo;
        final PangleAdCallback callback = new PangleAdCallback() {
            @Override
            public void onAdLoaded() {
                // A success listener that stored no ad is turned into a code 52 failure through
                // onAdFailed, which then makes the markLoaded claim.
                if (adWrapper.getAd() == null) {
                    onAdFailed(52, "no ad");
                    return;
                }
                // A false markLoaded means load or an earlier outcome has already claimed the
                // wrapper. This ad would never reach a caller, so it is destroyed here.
                if (!adWrapper.markLoaded()) {
                    // timeout
                    AdHelper.destroyAd(adWrapper);
                    return;
                }
                Logger2.info("AD.Loader.Pangle", "onAdLoaded. " + adInfo);
                result.setValue(new AdLoadResult(adWrapper, new AdLoadException()));
                latch.countDown();
            }

            @Override
            public void onAdFailed(int code, String errorMessage) {
                // Only the first outcome may write the result; a failure after a timeout or after
                // a success is dropped without being logged.
                if (!adWrapper.markLoaded()) return;
                Logger2.error("AD.Loader.Pangle", "onAdLoadFailed. " + adInfo + ". error: [" + code + ": " + errorMessage + "]");
                result.setValue(new AdLoadResult(null, new AdLoadException(code, errorMessage)));
                latch.countDown();
            }

            @Override
            public void onAdClicked() {
                Logger2.info("AD.Loader.Pangle", "onAdClicked. " + adInfo);
                reportClick(adWrapper);
            }

            @Override
            public void onAdImpression() {
                Logger2.info("AD.Loader.Pangle", "onAdImpression. " + adInfo);
                reportImpression(adWrapper);
            }

            // The event number passes straight to reportEvent; the reward dismiss and reward
            // codes, and the interstitial dismiss code, arrive this way.
            @Override
            public void onAdEvent(int event) {
                Logger2.info("AD.Loader.Pangle", "onAdExtraEvent. " + adInfo + ". event: " + event);
                reportEvent(adWrapper, event, null);
            }
        };
        switch (pangleAdInfo.getType()) {
            case OPENAPP:
                loadOpenAppAsync(context, pangleAdInfo, adWrapper, callback);
                break;
            case INTERSTITIAL:
                loadInterstitialAsync(context, pangleAdInfo, adWrapper, callback);
                break;
            case NATIVE:
                loadNativeAsync(context, pangleAdInfo, adWrapper, callback);
                break;
            case BANNER:
                loadBannerAsync(context, pangleAdInfo, adWrapper, callback);
                break;
            case REWARD:
                loadRewardAsync(context, pangleAdInfo, adWrapper, callback);
                break;
            default:
                // Any type other than the five handled here fails with code 4 and releases the
                // latch itself.
                result.setValue(new AdLoadResult(null, new AdLoadException(4, "not find loader ad type = " + adInfo.getType().toString(), new Throwable("AD.Loader.Pangle"))));
                latch.countDown();
        }
        // With no positive max loading time, load skips the wait and the markLoaded claim and
        // returns whatever result holds, normally the timeout placeholder.
        if (adInfo.getMaxLoadingTime() > 0) {
            latch.awaitTimeout(adInfo.getMaxLoadingTime());
            // After the wait, load tries to claim the wrapper itself; if that succeeds, no
            // callback settled in time and later callbacks find the claim taken. For example, with
            // a max loading time of 3000, a success at 2999 claims first, and the second wait
            // gives that callback up to 3000 more to store its result.
            if (!adWrapper.markLoaded()) {
                // A callback already settled the load; wait for it to store its result.
                latch.awaitTimeout(adInfo.getMaxLoadingTime());
            }
        }
        // The log line reports whether the result carries an exception object, and the same held
        // value is returned just below.
        Logger2.info("AD.Loader.Pangle", "load finished [" + adInfo.getPid() + "-" + adInfo.getAdId() + "]; success=" + (result.getValue().getException() != null));
        return result.getValue();
    }

    /**
     * The interface is package-private, not private, because PangleInterstitialListener and
     * PangleInterstitialCallback call it from their own files.
     */
    interface PangleAdCallback {

        void onAdLoaded();

        void onAdFailed(int code, String errorMessage);

        void onAdClicked();

        void onAdImpression();

        void onAdEvent(int event);
    }

    private void loadOpenAppAsync(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        // OPENAPP requests go through loadSplash to createOpenApp.
        com.calrolin.common.utils.ThreadUtils.post(() -> loadSplash(context, adInfo, adWrapper, callback));
    }

    private void loadSplash(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        createOpenApp(context, adInfo, adWrapper, callback);
    }


    private void loadBannerAsync(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> loadBanner(context, adInfo, adWrapper, callback));
    }

    private void loadBanner(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        createBanner(context, adInfo, adWrapper, callback);
    }

    private void loadInterstitialAsync(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> loadInterstitial(context, adInfo, adWrapper, callback));
    }

    private void loadInterstitial(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        createInterstitial(context, adInfo, adWrapper, callback);
    }


    private void loadNativeAsync(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> loadNative(context, adInfo, adWrapper, callback));
    }

    private void loadNative(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        createNative(context, adInfo, adWrapper, callback);
    }

    private void createBanner(Context context, PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        Logger2.info("AD.Loader.Pangle", "loadBannerAd. " + adInfo);
        // Each create method wraps the SDK call in try/catch, so an exception thrown while
        // starting the load becomes a code 50 failure instead of leaving load to wait out its full
        // time.
        try {
            // The banner size takes width and height from the first and second fields of the ad's
            // size pair.
            PAGBannerSize adSize = new PAGBannerSize(adInfo.getSize().first, adInfo.getSize().second);
            PAGBannerRequest request = new PAGBannerRequest(adSize);
            PAGBannerAd.loadAd(adInfo.getUnitId(), request, new PAGBannerAdLoadListener() {
                @Override
                public void onAdLoaded(final PAGBannerAd bannerAd) {
                    // The interaction listener is attached before setAd and onAdLoaded, so shows
                    // and clicks after delivery reach the callback; dismissal is ignored.
                    bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            callback.onAdClicked();
                        }

                        @Override
                        public void onAdShowed() {
                            callback.onAdImpression();
                        }

                        @Override
                        public void onAdDismissed() {

                        }
                    });
                    adWrapper.setAd(bannerAd);
                    callback.onAdLoaded();
                }

                @Override
                public void onError(int code, String message) {
                    callback.onAdFailed(code, message);
                }
            });
        } catch (Exception e) {
            callback.onAdFailed(50, "Load ad failed.");
        }
    }

    private void createInterstitial(Context context, PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        Logger2.info("AD.Loader.Pangle", "loadInterstitialAd. " + adInfo);
        try {
            // The interstitial listener lives in its own class and receives the loader, so its
            // show callback can call reportEvent directly.
            PAGInterstitialAd.loadAd(adInfo.getUnitId(), new PAGInterstitialRequest(), new PangleInterstitialListener(PangleAdLoader.this, callback, adWrapper));
        } catch (Exception e) {
            callback.onAdFailed(50, "Load ad failed.");
        }
    }

    private void createNative(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        Logger2.info("AD.Loader.Pangle", "loadNativeAd. " + adInfo);
        try {
            PAGNativeRequest request = new PAGNativeRequest();
            // No interaction listener is attached to native ads in this method, so it reports no
            // native clicks or impressions.
            PAGNativeAd.loadAd(adInfo.getUnitId(), request, new PAGNativeAdLoadListener() {
                @Override
                public void onError(int code, String message) {
                    callback.onAdFailed(code, message);
                }

                @Override
                public void onAdLoaded(final PAGNativeAd nativeAd) {
                    adWrapper.setAd(nativeAd);
                    callback.onAdLoaded();
                }
            });
        } catch (Exception e) {
            callback.onAdFailed(50, "Load ad failed");
        }
    }

    private void createOpenApp(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        Logger2.info("AD.Loader.Pangle", "loadOpenAppAd. " + adInfo);
        try {
            // As with native ads, no interaction listener is attached to open-app ads here.
            PAGAppOpenAd.loadAd(adInfo.getUnitId(), new PAGAppOpenRequest(), new PAGAppOpenAdLoadListener() {
                @Override
                public void onError(int code, String message) {
                    callback.onAdFailed(code, message);
                }

                @Override
                public void onAdLoaded(PAGAppOpenAd appOpenAd) {
                    adWrapper.setAd(appOpenAd);
                    callback.onAdLoaded();
                }
            });
        } catch (Exception e) {
            callback.onAdFailed(50, "Load ad failed.");
        }
    }

    private void loadRewardAsync(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> loadReward(context, adInfo, adWrapper, callback));
    }

    private void loadReward(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        createReward(context, adInfo, adWrapper, callback);
    }

    private void createReward(final Context context, final PangleAdInfo adInfo, final AdWrapper adWrapper, final PangleAdCallback callback) {
        Logger2.info("AD.Loader.Pangle", "loadRewardAd. " + adInfo);
        try {
            PAGRewardedAd.loadAd(adInfo.getUnitId(), new PAGRewardedRequest(), new PAGRewardedAdLoadListener() {
                @Override
                public void onError(int code, String message) {
                    callback.onAdFailed(code, message);
                }

                @Override
                public void onAdLoaded(PAGRewardedAd rewardedAd) {
                    // For reward ads, dismissal sends event 6 and an earned reward sends event 1
                    // through onAdEvent; a failed reward is ignored.
                    rewardedAd.setAdInteractionListener(new PAGRewardedAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            callback.onAdClicked();
                        }

                        @Override
                        public void onAdDismissed() {
                            callback.onAdEvent(6);
                        }

                        @Override
                        public void onAdShowed() {
                            callback.onAdImpression();
                        }

                        @Override
                        public void onUserEarnedReward(PAGRewardItem rewardItem) {
                            callback.onAdEvent(1);
                        }

                        @Override
                        public void onUserEarnedRewardFail(int eventType, String message) {
                        }

                    });
                    adWrapper.setAd(rewardedAd);
                    callback.onAdLoaded();
                }
            });
        } catch (Exception e) {
            callback.onAdFailed(50, "Load ad failed.");
        }
    }
}
