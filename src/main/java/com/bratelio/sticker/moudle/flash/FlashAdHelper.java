/*
 * Drives the ad shown on the splash screen. loadSplashAd takes a splash (app-open) ad from cache
 * or loads one, and if that fails or the placement is unusable it tries the "csi1" interstitial
 * placement. Loaded ads are handed to the main thread and shown through the SDK object inside the
 * wrapper, and close, show-failure and exception paths send a message to the activity's handler so
 * the activity can move on. release() sets a flag that stops any pending show, destroys the
 * current ad, preloads the next splash ad and removes the csi1 event listener.
 */
package com.bratelio.sticker.moudle.flash;

import app.sticker.cloud.GlobalSettingsHelper;

import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.calrolin.common.utils.ThreadUtils;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.bratelio.sticker.utils.ActivityUtils;
import ads.manager.AdManager;
import ads.manager.AdPlacement;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads2.AdLoadException;
import app.ads2.AdConfig2;
import app.ads2.AdRenderer;
import app.ads2.InterstitialAdState;
import analytics.Stats;
import core.AppContext;
import ads.listener.AdListener2;
import log.ElapsedTimer;
import log.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned by FlashActivity, whose handler receives the WHAT_START_NEXT_* messages sent from here.
 */
class FlashAdHelper {
    private FlashActivity activity;
    private Handler handler;
    /**
     * Volatile because release() may run while posted or delayed show tasks are pending; once true
     * it is never reset, and those tasks return early.
     */
    private volatile boolean released = false;
    /**
     * Set true just before an open ad is shown or csi1 is rendered, even if the show then fails;
     * never reset to false.
     */
    private volatile boolean adShown = false;
    /**
     * Set only in prepareOpenAd; release() destroys it.
     */
    private AdWrapper currentAd;

    /**
     * Reset at the start of loadSplashAd; showCsiAd measures its 3-second minimum from that reset,
     * including when csi1 came from cache.
     */
    private ElapsedTimer elapsedTimer = new ElapsedTimer();


    FlashAdHelper(FlashActivity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;
        // Clears the shared interstitial-shown state; the load callbacks below set it again
        // through markInterstitialShowed when an ad is shown.
        InterstitialAdState.clearInterstitialShowed();
    }

    /**
     * After this runs, tryShowSciAd and prepareOpenAd return without showing anything.
     */
    void release() {
        released = true;
        // Only MBridge splash handlers get an explicit onDestroy here; AdRenderer.destroy then
        // handles the wrapper in general.
        destroyCurrentAd();

        AdRenderer.destroy(currentAd);
        AdManager adManager = AdManager.getInstance();
        if (adManager != null) {
            // Refills the splash cache so a later loadSplashAd can hit loadAdFromCache.
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(AdPlacement.splash()));
            // Removes the listener that showSciAdNow registers for csi1.
            adManager.unregisterLoadListener(adEventListener);
        }
    }

    public boolean isAdShown(){
        return adShown;
    }

    /**
     * Registered only when csi1 is rendered. Event 9 is handled as the close, as its log line
     * says, and tells the activity to continue.
     */
    private AdListener2 adEventListener = new AdListener2() {
        @Override
        public void onAdEvent(AdWrapper ad, int event, Map data) {
            if (event == 9) {
                Logger2.info("FlashAdHelper", "onAdExtraEvent : Close");
                handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_AD_CLICK);
            }
        }
    };

    /**
     * Only preloads the backup placement; nothing here shows it.
     */
    void loadBackupAd() {
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(AdPlacement.backup()));
    }

    /**
     * release() null-checks AdManager.getInstance() while the load methods do not, so this init is
     * expected before loading.
     */
    void applyAdConfig() {
        AdManager.init(AppContext.getContext());
    }

    void loadSplashAd() {
        elapsedTimer.reset();
        AdInfo placement = AdConfig2.getAdInfo(AdPlacement.splash());
        AdWrapper adWrapper = AdManager.getInstance().loadAdFromCache(placement, true);
        // On a cache hit the ad is shown at once and the method returns, skipping the csi1 check
        // at the end.
        if (adWrapper != null) {
            postOpenAd(placement, adWrapper);
            return;
        } else {

            // Cache miss: load asynchronously. A failure preloads the backup placement and falls
            // through to csi1.
            AdManager.getInstance().loadAdWithCallback(AdConfig2.getAdInfo(AdPlacement.splash()), new AdListener2() {
                @Override
                public void onAdShown(AdWrapper ad) {
                    // The listener removes itself once its ad is shown, and the interstitial-shown
                    // mark is set with the configured interval.
                    AdManager.getInstance().unregisterLoadListener(this);
                    InterstitialAdState.markInterstitialShowed(AdConfig2.getMiAdShowInterval());
                }

                @Override
                public void onAdLoaded(AdInfo result, AdWrapper ad, boolean fromCache) {
                    handleOpenAdLoaded(result, ad);
                }

                @Override
                public void onAdLoadFailed(AdInfo result, boolean fromCache, AdLoadException error) {
                    Logger2.warn("FlashAdHelper", "onAdLoadFailed: ", error);
                    loadBackupAd();
                    retryLoadCsiAd();

                }
            });

        }

        // Reached only on a cache miss. A missing or invalid splash placement starts csi1 right
        // away instead of waiting for the load failure.
        if (placement == null || !placement.isValid()) {
            loadCsiAd();
        }
    }

    /**
     * Skipped when the csi1 placement is missing or invalid, or when the active day equals 1.
     * Showing goes through postCsiAd and its 3-second gate.
     */
    private void loadCsiAd() {
        Logger2.info("FlashAdHelper", "startLoadAd : csi1");

        AdInfo placement = AdConfig2.getAdInfo("csi1");
        if (placement == null || !placement.isValid() || GlobalSettingsHelper.getActiveDay() == 1) {
            Logger2.info("FlashAdHelper", "startLoadAd : csi1 : skip load");
            return;
        }
        AdWrapper adWrapper = AdManager.getInstance().loadAdFromCache(placement, true);
        if (adWrapper != null) {
            postCsiAd(placement, adWrapper);
        } else {
            // A failure here is only logged; nothing is sent to the handler from this path.
            AdManager.getInstance().loadAdWithCallback(AdConfig2.getAdInfo("csi1"), new AdListener2() {
                @Override
                public void onAdShown(AdWrapper ad) {
                    AdManager.getInstance().unregisterLoadListener(this);
                    InterstitialAdState.markInterstitialShowed(AdConfig2.getMiAdShowInterval());
                }

                @Override
                public void onAdLoaded(AdInfo result, AdWrapper ad, boolean fromCache) {
                    Logger2.info("FlashAdHelper", "onAdLoad Success : csi1");

                    handleCsiAdLoaded(result, ad);
                }

                @Override
                public void onAdLoadFailed(AdInfo result, boolean fromCache, AdLoadException error) {
                    Logger2.info("FlashAdHelper", "onAdLoad Failed : csi1");

                }
            });
        }
    }

    /**
     * Called from the splash load failure; it simply runs loadCsiAd.
     */
    private void retryLoadCsiAd() {
        loadCsiAd();
    }

    /**
     * One listener type covering the AdMob, Pangle, MAX and MBridge show callbacks, with one
     * instance per shown wrapper. AdMob and Pangle callbacks go through handleAdClosed,
     * handleShowFailed and handleAdShown, which record stats; MAX and MBridge callbacks mostly
     * send the handler message directly.
     */
    public class OpenAdCallBack extends FullScreenContentCallback implements PAGAppOpenAdInteractionListener, MaxAdListener, MBSplashShowListener {

        private final String tag = "OpenAdCallBack";
        private final AdWrapper ad;
        /**
         * Set false in the constructor and in handleAdClosed and never set true, so the "portal"
         * param sent from here is "normal".
         */
        private boolean returnedFromAd;

        public OpenAdCallBack(AdWrapper ad) {
            this.ad = ad;
            this.returnedFromAd = false;
            // Every show branch builds one instance, so this event fires once per show attempt,
            // and again on close.
            AppContext.trackEvent("open_ad_opened");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            handleAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            handleShowFailed();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            handleAdShown();
        }

        @Override
        public void onAdDismissed() {
            handleAdClosed();
        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdShowed() {
            handleAdShown();
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger2.info(tag, "MAX Callback : onAdLoaded");
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Logger2.info(tag, "MAX Callback : onAdDisplayed");
            // AdManager.onAdClosed is reported when the ad appears, as in handleAdShown and
            // onShowSuccessed; the handler message waits for onAdHidden.
            AdManager.getInstance().onAdClosed(this.ad);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger2.info(tag, "MAX Callback : onAdDisplayFailed");
            handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_FORCE);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger2.info(tag, "MAX Callback : onAdClicked");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger2.info(tag, "MAX Callback : onAdHidden");
            handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_FORCE);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Logger2.info(tag, "MAX Callback : onAdLoadFailed");
        }


        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {

        }

        @Override
        public void onAdTick(MBridgeIds mBridgeIds, long l) {

        }

        @Override
        public void onDismiss(MBridgeIds mBridgeIds, int i) {
            // Dismissal and show failure both tell the activity to continue.
            handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_FORCE);
        }

        @Override
        public void onShowFailed(MBridgeIds mBridgeIds, String s) {
            handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_FORCE);
        }

        @Override
        public void onShowSuccessed(MBridgeIds mBridgeIds) {
            AdManager.getInstance().onAdClosed(this.ad);
        }

        @Override
        public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {

        }

        @Override
        public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {

        }

        /**
         * Records the close event, tells the activity to continue, then destroys the wrapper.
         */
        private void handleAdClosed() {
            Logger2.info(tag, "onAdClosed");
            HashMap<String, String> params = new HashMap<>();
            params.put("portal", returnedFromAd ? "return" : "normal");
            Stats.trackEventWithParams(getActivity(), "AD_OpenAd_Close", params);
            returnedFromAd = false;
            AppContext.trackEvent("open_ad_opened");
            handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_FORCE);
            AdRenderer.destroy(this.ad);
        }

        private void handleShowFailed() {
            Logger2.info(tag, "onAdShowFailed");
            Stats.trackEvent(getActivity(), "AD_OpenAd_Show_Error");
            handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_FORCE);
        }

        private void handleAdShown() {
            Logger2.info(tag, "onAdShowed: " + this.ad.getAdInfo().getAdId());
            Stats.trackEvent(getActivity(), "Ad_OpenAd_Show");
            // Reported to AdManager when the ad is shown, not when it closes.
            AdManager.getInstance().onAdClosed(this.ad);
        }
    }

    private FlashActivity getActivity() {
        return activity;
    }

    /**
     * Load callbacks may arrive off the main thread, and showing needs the main thread.
     */
    private void postOpenAd(AdInfo adInfo, AdWrapper adWrapper) {
        ThreadUtils.runOnMainThread(() -> {
            prepareOpenAd(adInfo, adWrapper);
        });
    }

    private void prepareOpenAd(AdInfo adInfo, AdWrapper adWrapper) {
        currentAd = adWrapper;

        // After release the wrapper is kept but nothing is shown and adShown is left unchanged.
        if (released) return;

        adShown = true;

        showOpenAppAd(adInfo, adWrapper);
    }

    private void postCsiAd(AdInfo adInfo, AdWrapper adWrapper) {
        ThreadUtils.runOnMainThread(() -> {
            showCsiAd(adInfo, adWrapper);
        });
    }

    private void showCsiAd(AdInfo adInfo, AdWrapper adWrapper) {
        Logger2.info("FlashAdHelper", "showCsiAd : " + adInfo);

        Runnable task = () -> tryShowSciAd(adInfo, adWrapper);

        // Show no earlier than 3 seconds after loading started
        long elapsed = elapsedTimer.elapsedNanos() / 1000000;

        // Example: if csi1 is ready 1200 ms after the reset, the show is posted with a 1800 ms
        // delay; at 3000 ms or later it runs immediately.
        if (elapsed >= 3000) {
            task.run();

        } else {
            handler.postDelayed(task, 3000 - elapsed);
        }
    }

    private void tryShowSciAd(AdInfo adInfo, AdWrapper adWrapper) {
        // Rechecked here because the task may run up to 3 seconds after it was scheduled.
        if (released) return;
        if (!ActivityUtils.isActivityGone(activity)) {
            postShowSciAd(adInfo, adWrapper);
        }else{
            Logger2.info("FlashAdHelper", "showSciAd : return");
        }
    }

    private void postShowSciAd(AdInfo adInfo, AdWrapper adWrapper) {
        // The handler's postDelayed runs on the handler's looper, so the render is posted to the
        // main thread once more.
        ThreadUtils.runOnMainThread(() -> runShowSciAd(adInfo, adWrapper));
    }


    private void runShowSciAd(AdInfo adInfo, AdWrapper adWrapper) {
        showSciAdNow(adInfo, adWrapper);
    }

    private void showSciAdNow(AdInfo adInfo, AdWrapper adWrapper) {
        Logger2.info("FlashAdHelper", "realShowSciAd : " + adInfo);
        // Only the "csi1" pid is rendered; any other placement makes the activity continue without
        // an ad.
        if (TextUtils.equals(adInfo.getPid(), "csi1")) {
            // Registered before rendering so the close event reaches adEventListener; release()
            // unregisters it.
            AdManager.getInstance().registerLoadListener(adInfo, adEventListener);
            AdRenderer.render(activity, adWrapper, "csi1");
            adShown = true;
        } else {
            handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_FORCE);
        }
    }

    /**
     * Only MBridge splash handlers get onDestroy here; other ad types are left to
     * AdRenderer.destroy.
     */
    private void destroyCurrentAd() {
        if (currentAd != null) {
            Object ad = currentAd.getAd();
            if (ad instanceof MBSplashHandler) {
                ((MBSplashHandler) ad).onDestroy();
            }
        }
    }

    private void showOpenAppAd(AdInfo adInfo, AdWrapper adWrapper) {
        Logger2.info("FlashAdHelper", "showOpenAppAd: " + adInfo);
        try {
            // If the activity is already gone, nothing is shown and no message is sent.
            if (!ActivityUtils.isActivityGone(activity)) {
                if (adWrapper.getAd() instanceof AppOpenAd) {
                    ((AppOpenAd) adWrapper.getAd()).setFullScreenContentCallback(new OpenAdCallBack(adWrapper));
                    ((AppOpenAd) adWrapper.getAd()).show(activity);
                    // The wrapper is discarded from AdManager once show is called; the MAX branch
                    // does not discard it.
                    AdManager.getInstance().discardAd(adWrapper);

                } else if (adWrapper.getAd() instanceof PAGAppOpenAd) {
                    ((PAGAppOpenAd) adWrapper.getAd()).setAdInteractionListener(new OpenAdCallBack(adWrapper));
                    ((PAGAppOpenAd) adWrapper.getAd()).show(activity);
                    AdManager.getInstance().discardAd(adWrapper);
                } else if (adWrapper.getAd() instanceof MaxAppOpenAd) {
                    ((MaxAppOpenAd) adWrapper.getAd()).setListener(new OpenAdCallBack(adWrapper));
                    ((MaxAppOpenAd) adWrapper.getAd()).showAd();

                } else if (adWrapper.getAd() instanceof MBSplashHandler) {
                    MBSplashHandler mbSplashHandler = (MBSplashHandler) adWrapper.getAd();
                    // A handler that is not ready makes the activity continue, and the wrapper is
                    // discarded whether or not it was shown.
                    if (mbSplashHandler.isReady()) {
                        mbSplashHandler.setSplashShowListener(new OpenAdCallBack(adWrapper));
                        mbSplashHandler.show(activity);

                    } else {
                        handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_FORCE);
                    }

                    AdManager.getInstance().discardAd(adWrapper);
                } else {
                    // Any other ad object type cannot be shown here, so the activity continues.
                    handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_FORCE);
                }
            }

        } catch (Throwable throwable) {
            // Any exception thrown while showing is logged and the activity continues.
            Logger2.error("FlashAdHelper", "showOpenAppAd: ", throwable);
            handler.sendEmptyMessage(FlashActivity.WHAT_START_NEXT_FINISH_FORCE);
        }
    }

    /**
     * Both loaded callbacks go through the main-thread post methods; only the csi1 path adds the
     * 3-second gate.
     */
    private void handleOpenAdLoaded(AdInfo result, AdWrapper ad) {
        postOpenAd(result, ad);
    }

    private void handleCsiAdLoaded(AdInfo result, AdWrapper ad) {
        postCsiAd(result, ad);
    }
}
