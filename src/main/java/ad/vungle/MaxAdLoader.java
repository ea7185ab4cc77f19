/*
 * Loads AppLovin MAX banner, app-open, interstitial, rewarded and native ads behind one blocking
 * load call. load validates the ad info and wraps it in a NativeAdEntry. It then posts the loader
 * for that format to the main thread and waits on a one-count latch until the shared listener
 * records success or failure, or the maximum loading time passes. Each format loader stores the
 * SDK object in the wrapper, hooks up revenue reporting and routes SDK callbacks into that
 * listener, which also reports clicks, impressions and close events. The wrapper's markLoaded
 * result decides which single outcome is kept, the timeout included, and banners stop refreshing
 * while detached.
 */
package ad.vungle;

import app.base.DeepLinkRouter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import com.bratelio.sticker.utils.ThreadUtils;

import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;
import ads.model.BannerSize;
import ads.nativead.NativeAdAdapter;
import ads.nativead.NativeAdBundle;
import ads.nativead.NativeAdEntry;
import ads.stats.AdRevenueReporter;
import ads2.AdLoadException;
import loader.AdLoadResult;
import loader.BaseAdLoader;
import log.Logger2;

import java.util.Collections;

public class MaxAdLoader  extends BaseAdLoader {
    /**
     * Singleton holder; it is volatile so the unlocked read in getInstance sees a fully built
     * loader.
     */
    private static volatile MaxAdLoader instance;


    private MaxAdLoader() {
        super();

    }

    /**
     * Builds a MaxInterstitialAd bound to an Activity and stores it in the wrapper before loadAd,
     * so the shared listener's onAdLoaded finds a non-null ad. If there is no Activity, or
     * construction or loading throws, the listener gets the code 50 fatal error instead.
     */
    private void loadInterstitialAd(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        Logger2.info("AD.Loader.MaxAdLoader", "loadInterstitialAd. adInfo=" + adInfo);
        Activity act = findActivity(context);
        if (act == null) {
            listener.onAdLoadFailed(adInfo.getUnitId(), buildFatalError());
            return;
        }
        try {
            final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adInfo.getUnitId(), act);
            interstitialAd.setListener(listener);
            // Revenue for this ad is reported against the same wrapper that load hands back.
            interstitialAd.setRevenueListener(ad -> AdRevenueReporter.getInstance().onMaxAdRevenue(adEntry, ad));
            adEntry.setAd(interstitialAd);
            interstitialAd.loadAd();
        } catch (Exception e) {
            listener.onAdLoadFailed(adInfo.getUnitId(), buildFatalError());
        }


    }

    /**
     * Native ads need only a Context, so unlike the interstitial, app-open and rewarded loaders no
     * Activity lookup is done.
     */
    private void loadNativeAd(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        Logger2.info("AD.Loader.MaxAdLoader", "loadNativeAd. adInfo=" + adInfo);
        try {
            MaxNativeAdLoader loader = new MaxNativeAdLoader(adInfo.getUnitId(), context);
            loader.setNativeAdListener(new MaxNativeAdListener() {
                // The loader and ad are stored together as a NativeAdBundle before the loaded
                // callback is forwarded; forwarding first would make the shared listener see no ad
                // and fail with code 51.
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    NativeAdBundle bundle = new NativeAdBundle(loader, ad);
                    adEntry.setAd(bundle);
                    listener.onAdLoaded(ad);
                }

                @Override
                public void onNativeAdClicked(MaxAd ad) {
                    listener.onAdClicked(ad);
                }

                @Override
                public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
            });
            loader.setRevenueListener(ad -> AdRevenueReporter.getInstance().onMaxAdRevenue(adEntry, ad));
            loader.loadAd();
        } catch (Exception e) {
            listener.onAdLoadFailed(adInfo.getUnitId(), buildFatalError());
        }
    }
    /**
     * Posts to the main thread. Each of the five Async entry points goes through its matching Now
     * method to the real loader.
     */
    private void loadOpenAppAdAsync(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        com.calrolin.common.utils.ThreadUtils.runOnMainThread(() -> loadOpenAppAdNow(context, adInfo, adEntry, listener));
    }

    /**
     * Follows the interstitial flow with MaxAppOpenAd instead: an Activity is required, the ad is
     * stored before loadAd, and a missing Activity or a thrown exception yields code 50.
     */
    private void loadOpenAppAd(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        Logger2.info("AD.Loader.MaxAdLoader", "loadOpenAppAd. adInfo=" + adInfo);
        Activity act = findActivity(context);
        if (act == null) {
            listener.onAdLoadFailed(adInfo.getUnitId(), buildFatalError());
            return;
        }
        try {
            final MaxAppOpenAd interstitialAd = new MaxAppOpenAd(adInfo.getUnitId(), act);
            interstitialAd.setListener(listener);
            interstitialAd.setRevenueListener(ad -> AdRevenueReporter.getInstance().onMaxAdRevenue(adEntry, ad));
            adEntry.setAd(interstitialAd);
            interstitialAd.loadAd();
        } catch (Exception e) {
            listener.onAdLoadFailed(adInfo.getUnitId(), buildFatalError());
        }

    }

    private void loadRewardAdAsync(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        com.calrolin.common.utils.ThreadUtils.runOnMainThread(() -> loadRewardAdNow(context, adInfo, adEntry, listener));
    }

    /**
     * Rewarded ads get their own listener so the reward can be reported as event 1, with the
     * MaxReward under the "reward" key. Every other callback is forwarded to the shared listener.
     */
    private void loadRewardAd(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        Logger2.info("AD.Loader.MaxAdLoader", "loadRewardAd. adInfo=" + adInfo);
        Activity act = findActivity(context);
        if (act == null) {
            listener.onAdLoadFailed(adInfo.getUnitId(), buildFatalError());
            return;
        }
        try {
            // getInstance hands back the SDK's object for this unit id, which may be shared with
            // earlier loads of the same unit, so the listeners set below replace any set before.
            final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance( adInfo.getUnitId(), act);
            rewardedAd.setListener(new MaxRewardedAdListener() {

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    Logger2.info("AD.Loader.MaxAdLoader", "loadRewardAd. onUserRewarded adInfo=" + adInfo);
                    reportEvent(adEntry, 1, Collections.singletonMap("reward", reward));
                }

                // Unlike the interstitial, the rewarded ad is stored only once it has loaded. It
                // must be stored before forwarding, or the shared listener fails with code 51.
                @Override
                public void onAdLoaded(MaxAd ad) {
                    adEntry.setAd(rewardedAd);
                    listener.onAdLoaded(ad);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    listener.onAdClicked(ad);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Logger2.info("AD.Loader.MaxAdLoader", "loadRewardAd. onAdDisplayFailed adInfo=" + adInfo);
                    listener.onAdDisplayFailed(ad, error);
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    listener.onAdDisplayed(ad);
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Logger2.info("AD.Loader.MaxAdLoader", "loadRewardAd. onAdHidden adInfo=" + adInfo);
                    listener.onAdHidden(ad);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
            });
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad2) {
                    AdRevenueReporter.getInstance().onMaxAdRevenue(adEntry, ad2);
                }
            });
            rewardedAd.loadAd();
        } catch (Exception e) {
            listener.onAdLoadFailed(adInfo.getUnitId(), buildFatalError());
        }

    }


    /**
     * Error handed to the listener when no Activity is found or an SDK call throws; failLoad then
     * turns its code 50 into the load result.
     */
    private MaxError buildFatalError() {
        int code = 50;
        String descr = "fatal error";
        return new MaxErrorImpl(code, descr);
    }


    ///////////////////////private: helper method ///////////////////////////////
    private Activity findActivity(final Context context) {
        // Prefers the given context. Otherwise it falls back to the router's current page, and a
        // null result makes the caller fail with code 50.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return DeepLinkRouter.getCurrentPage();
    }
    /////////////////public: interface for access single instance//////////////////

    public static MaxAdLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        // The locked re-check stops two first callers that both saw null from creating two
        // loaders.
        synchronized (MaxAdLoader.class) {
            if (instance != null) {
                return instance;
            }

            instance = new MaxAdLoader();
            return instance;
        }
    }


    private void loadBannerAdNow(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        loadBannerAd(context, adInfo, adEntry, listener);
    }

    private void loadInterstitialAdNow(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        loadInterstitialAd(context, adInfo, adEntry, listener);
    }
    private void loadNativeAdNow(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        loadNativeAd(context, adInfo, adEntry, listener);
    }

    private void loadOpenAppAdNow(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        loadOpenAppAd(context, adInfo, adEntry, listener);
    }
    private void loadRewardAdNow(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        loadRewardAd(context, adInfo, adEntry, listener);
    }

    private void loadBannerAdAsync(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        com.calrolin.common.utils.ThreadUtils.runOnMainThread(() -> loadBannerAdNow(context, adInfo, adEntry, listener));
    }

    private void loadBannerAd(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        Logger2.info("AD.Loader.MaxAdLoader", "loadBannerAd. adInfo=" + adInfo);
        try {
            // Only MEDIUM_BANNER maps to the MREC format; any other size, null included, loads a
            // standard banner.
            MaxAdFormat format = adInfo.getBannerSize() == BannerSize.MEDIUM_BANNER ? MaxAdFormat.MREC : MaxAdFormat.BANNER;
            final MaxAdView adView = new MaxAdView(adInfo.getUnitId(), format, context);
            adView.setListener(new MaxAdViewAdListener() {
                // Expand and collapse are reported as events 4 and 3 against the wrapper, collapse
                // being 4. Displayed and hidden do nothing for banners.
                @Override
                public void onAdCollapsed(MaxAd ad) {
                    reportEvent(adEntry, 4, Collections.<String, Object>emptyMap());
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdExpanded(MaxAd ad) {
                    reportEvent(adEntry, 3, Collections.<String, Object>emptyMap());
                }

                @Override
                public void onAdHidden(MaxAd ad) {

                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    Logger2.info("Max.Banner","onAdLoaded");
                    // attach runs before the view is stored, so a banner that loads while not in a
                    // window has refresh stopped at once. The view must be stored before
                    // forwarding, or the shared listener fails with code 51.
                    BannerAttachListener.attach(adView);
                    adEntry.setAd(adView);
                    listener.onAdLoaded(ad);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    listener.onAdClicked(ad);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    listener.onAdDisplayFailed(ad, error);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Logger2.info("Max.Banner","onAdLoadFailed");
                    listener.onAdLoadFailed(adUnitId, error);
                    // A banner that never loaded is not kept by anyone, so it is released here.
                    if (adEntry.getAd() == null) {
                        adView.destroy();
                    }
                }
            });
            adView.setRevenueListener(ad -> AdRevenueReporter.getInstance().onMaxAdRevenue(adEntry, ad));
            adView.loadAd();
        } catch (Exception e) {
            listener.onAdLoadFailed(adInfo.getUnitId(), buildFatalError());
        }
    }

    private void loadInterstitialAdAsync(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        com.calrolin.common.utils.ThreadUtils.runOnMainThread(() -> loadInterstitialAdNow(context, adInfo, adEntry, listener));
    }


    public void loadNativeAdAsync(final Context context, final NativeAdAdapter adInfo, final AdWrapper adEntry, final MaxAdListener listener) {
        com.calrolin.common.utils.ThreadUtils.runOnMainThread(() -> loadNativeAdNow(context, adInfo, adEntry, listener));
    }

    /**
     * Keeps banner auto-refresh running only while the view is attached to a window, using one
     * instance per view that is remembered in the view's tag.
     */
    public static class BannerAttachListener implements View.OnAttachStateChangeListener{
        public static void attach(MaxAdView adView){
            // A view not yet in a window will get no detach event, so refresh is stopped here
            // directly.
            if(adView.isAttachedToWindow()==false){
                pauseRefresh(adView,"AdLoaded");
            }
            // The tag marks an already installed listener, so repeated loads do not stack
            // listeners on the same view; any other tag on the view is overwritten.
            if(!(adView.getTag() instanceof BannerAttachListener)){
                Logger2.info("Max.Banner","add Attach Listener");
                BannerAttachListener listener = new BannerAttachListener();
                adView.setTag(listener);
                adView.addOnAttachStateChangeListener(listener);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            resumeRefresh(v);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            pauseRefresh(v,"onViewDetachedFromWindow");
        }
        private static void resumeRefresh(View v) {
            if(v instanceof MaxAdView){
                Logger2.info("Max.Banner","banner : onViewAttachedToWindow & startAutoRefresh");
                ((MaxAdView) v).startAutoRefresh();
            }else{
                Logger2.info("Max.Banner","banner : onViewAttachedToWindow but not MaxAdView");
            }
        }
        /**
         * The extra parameter is set again before every stop. Views that are not a MaxAdView are
         * only logged.
         */
        private static void pauseRefresh(View v, String from) {
            if(v instanceof  MaxAdView){
                Logger2.info("Max.Banner","banner : stopAutoRefresh by "+from);
                MaxAdView adView = (MaxAdView) v;
                adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                adView.stopAutoRefresh();
            }else{
                Logger2.info("Max.Banner","banner : not MaxAdView by "+from);
            }
        }
    }

    @Override
    public AdLoadResult load(Context context, final AdInfo adInfoP) {
        // Only a NativeAdAdapter carries the unit id and banner size the format loaders need;
        // anything else returns at once with code 3 and no ad.
        if (!(adInfoP instanceof NativeAdAdapter)) {
            return new AdLoadResult(null, new AdLoadException(3, "adinfo error", new Throwable("AD.Loader.MaxAdLoader")));
        }

        // UNKNOWN is rejected with code 4 before any SDK work or waiting starts.
        if (adInfoP.getType() == AdType.UNKNOWN) {
            return new AdLoadResult(null, new AdLoadException(4, "format not support: " + adInfoP.getType().name(), new Throwable("AD.Loader.MaxAdLoader")));
        }

        // The result starts as the code 102 timeout outcome, so an expired wait already returns
        // the right value. The first outcome the listener records replaces it and releases the
        // latch.
        final ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        final ThreadUtils.ValueHolder<AdLoadResult> result = new ThreadUtils.ValueHolder<>();
        result.setValue(new AdLoadResult(null, new AdLoadException(102, "timeout " + adInfoP.getMaxLoadingTime(), new Throwable("AD.Loader.MaxAdLoader"))));
        // The wrapper is shared by the format loader, the listener and the post-wait check, and on
        // success it is the ad handed back in the result.
        final AdWrapper adWrapper = new NativeAdEntry();
        adWrapper.setAdInfo(adInfoP);
        // Set on the main thread once the wait has ended without an outcome.
        final boolean[] discarded = {false};


        final NativeAdAdapter adInfo = (NativeAdAdapter) adInfoP;

        // One listener serves every format. Rewarded ads and banners reach it through their own
        // SDK listeners, and native ads through the native listener.
        MaxAdListener adListener = new MaxAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
                Logger2.info("AD.Loader.MaxAdLoader", "onAdClicked. adInfo=" + adInfoP);
                reportClick(adWrapper);
            }

            // Records a failure only when markLoaded returns true. The success path and the
            // post-wait check call the same method, so whichever call gets true first decides the
            // result.
            private void failLoad(int code) {
                if (!adWrapper.markLoaded()) return;

                result.setValue(new AdLoadResult(null, new AdLoadException(code, "load fail")));
                latch.countDown();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Logger2.error("AD.Loader.MaxAdLoader", "onAdDisplayFailed. adInfo=" + adInfoP + ",error=" + error.getCode() + ":" + error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Logger2.info("AD.Loader.MaxAdLoader", "onAdDisplayed. adInfo=" + adInfoP);
                reportImpression(adWrapper);

                if (adInfo.getType() == AdType.INTERSTITIAL) {
                    reportEvent(adWrapper, 1, null);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Logger2.info("AD.Loader.MaxAdLoader", "onAdHidden. adInfo=" + adInfoP);
                if (adInfo.getType() == AdType.INTERSTITIAL) {
                    reportEvent(adWrapper, 9, Collections.singletonMap("close", (Object) 111));
                    reportEvent(adWrapper, 6, null);
                } else if (adInfo.getType() == AdType.REWARD) {
                    reportEvent(adWrapper, 6, Collections.singletonMap("close", (Object) 111));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Logger2.error("AD.Loader.MaxAdLoader", "onAdLoadFailed. adInfo=" + adInfoP + ",error=" + error.getCode() + ":" + error.getMessage());
                failLoad(error.getCode());
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                Logger2.info("AD.Loader.MaxAdLoader", "onAdLoaded. adInfo=" + adInfoP);
                AdWrapper adEntry = adWrapper;
                if (adEntry.getAd() == null) {
                    failLoad(51);
                    return;
                }
                // When markLoaded returns false, the result is already fixed. A banner arriving
                // after the timeout was marked is destroyed here, because no caller will ever
                // receive it.
                if (!adWrapper.markLoaded()) {
                    if (discarded[0] && adEntry.getAd() instanceof MaxAdView) {
                        ((MaxAdView) adEntry.getAd()).destroy();
                    }
                    return;
                }

                // Success pairs the wrapper with a no-argument AdLoadException and releases the
                // waiting caller.
                result.setValue(new AdLoadResult(adEntry, new AdLoadException()));
                latch.countDown();
            }
        };

        // Each case only posts the format loader to the main thread; the outcome arrives later
        // through adListener.
        switch (adInfo.getType()) {
            case BANNER:
                loadBannerAdAsync(context, adInfo, adWrapper,
                        adListener
                );
                break;
            case OPENAPP:
                loadOpenAppAdAsync(context, adInfo, adWrapper, adListener);

                break;
            case INTERSTITIAL:
                loadInterstitialAdAsync(context, adInfo, adWrapper, adListener);
                break;
            case REWARD:
                loadRewardAdAsync(context, adInfo, adWrapper, adListener);
                break;
            case NATIVE:
                loadNativeAdAsync(context, adInfo, adWrapper, adListener);
                break;
            // Any type not covered above settles the result immediately with code 4 and counts the
            // latch down, so the wait ends at once.
            default:
                result.setValue(new AdLoadResult(null, new AdLoadException(4, "format not support: " + adInfoP.getType().name(), new Throwable("AD.Loader.MaxAdLoader"))));
                latch.countDown();
                break;
        }

        // A maximum loading time of zero or less means no wait, and the result is whatever has
        // been recorded so far, otherwise the code 102 timeout. For example, with a limit of 3000
        // and no callback within that span, the timeout result is returned.
        if (adInfoP.getMaxLoadingTime() > 0) {
            latch.awaitTimeout(adInfoP.getMaxLoadingTime());
        }

        // With no outcome recorded by now the timeout result is final, and a banner that loads
        // later is released.
        if (adWrapper.markLoaded()) {
            // The flag and the destroy are done on the main thread, where the loaders were
            // started. A banner that finishes loading later then finds discarded set in onAdLoaded
            // and destroys itself.
            com.calrolin.common.utils.ThreadUtils.runOnMainThread(() -> {
                discarded[0] = true;
                if (adWrapper.getAd() instanceof MaxAdView) {
                    ((MaxAdView) adWrapper.getAd()).destroy();
                }
            });
        }

        // Returns the success, failure or timeout result held at this point.
        return result.getValue();
    }

}
