/*
 * Loads Vungle banner, interstitial and rewarded ads for the shared ad pipeline, and returns the
 * result to the caller synchronously. load() checks the request and makes sure the SDK is
 * initialized. It then posts a type-specific loader to the main thread and blocks the calling
 * thread on a one-count latch until a callback settles the load or the request's maximum loading
 * time runs out. Each loader creates the SDK ad object, attaches a listener that stores the ad in
 * the AdLoadSession and forwards SDK events to an AdLoadCallback, and then starts the load. The
 * session's tryComplete() decides whether success, failure or timeout owns the result.
 */
package ad.vungle;

import app.base.DeepLinkRouter;

import android.app.Activity;
import android.content.Context;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.bratelio.sticker.utils.ThreadUtils;

import ads.manager.AdManager;
import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;
import ads2.AdLoadException;
import loader.AdLoadResult;
import loader.BaseAdLoader;
import log.Logger2;
import vungle.AdLoadSession;
import vungle.VungleAdInfo;

public class VungleAdLoader extends BaseAdLoader {

    /**
     * Bridges the SDK listeners to load(). onLoadFailed and onAdLoaded settle the pending load,
     * while onExtraEvent, onAdClicked and onAdImpression are reported against the session.
     */
    public interface AdLoadCallback {

        /**
         * error is either the SDK's own code or one of this class's codes: 50 when setting up the
         * load throws, 51 when the SDK is not initialized, 52 when success arrives with no stored
         * ad, and -1 when no Activity is available.
         */
        void onLoadFailed(int error, String msg);
        /**
         * Carries a bare event number, which load() forwards unchanged to reportEvent.
         */
        void onExtraEvent(int event);
        void onAdClicked();
        void onAdImpression();
        void onAdLoaded();
    }

    /**
     * Volatile so that the unsynchronized first check in getInstance() sees a fully built
     * instance.
     */
    private static volatile VungleAdLoader instance;

    private VungleAdLoader(){}

    /**
     * Returns the given context when it is an Activity, and otherwise the page DeepLinkRouter
     * reports as current. That fallback may be null, and the interstitial and reward loaders
     * reject null with error -1.
     */
    private Activity toActivity(Context context) {
        return context instanceof Activity? (Activity)context : DeepLinkRouter.getCurrentPage();
    }

    /**
     * Uses double-checked locking. The fast path skips the lock once the instance exists. The
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static VungleAdLoader getInstance(){
        if (instance != null) {
            return instance;
        }
        synchronized(VungleAdLoader.class) {
            if (instance != null) {
                return instance;
            }

            instance = new VungleAdLoader();
        }
        return instance;
    }

    /**
     * Each *Delegate method only forwards to the matching load*Ad method, and is what the
     * main-thread runnable calls.
     */
    private void loadBannerDelegate(final Context context, final VungleAdInfo adInfo
            , final AdWrapper wrapper, AdLoadCallback cb) {

        loadBannerAd(context, adInfo, wrapper, cb);
    }

    private void loadInterstitialDelegate(final Context context, final VungleAdInfo adInfo
            , final AdWrapper wrapper, AdLoadCallback cb) {

        loadInterstitialAd(context, adInfo, wrapper, cb);
    }

    private void loadRewardDelegate(final Context context, final VungleAdInfo adInfo
            , final AdWrapper wrapper, AdLoadCallback cb) {

        loadRewardAd(context, adInfo, wrapper, cb);
    }

    /**
     * Posts the banner load to the main thread and returns at once. The outcome arrives later
     * through cb, which is why load() waits on a latch.
     */
    private void runBannerOnMain(final Context context, final VungleAdInfo adInfo
            , final AdWrapper wrapper, AdLoadCallback cb) {
        com.calrolin.common.utils.ThreadUtils.runOnMain(() -> loadBannerDelegate(context, adInfo, wrapper, cb));
    }

    /**
     * Unlike the other two loaders, this one passes the context straight to BannerAd without
     * resolving an Activity.
     */
    private void loadBannerAd(final Context context, final VungleAdInfo adInfo
            , final AdWrapper wrapper, final AdLoadCallback cb) {
        Logger2.debug("AD.Loader.Vungle", "loadBannerAd. " + adInfo);

        try {
            // An uninitialized SDK is reported through cb as error 51, so the failure still goes
            // through the session's completion check.
            if (!VungleAds.isInitialized()) {
                cb.onLoadFailed(51, "vungle not init.");
                return;
            }
            BannerAd bannerView = new BannerAd(context, adInfo.getPlacementId(), adInfo.getAdSize());
            bannerView.setAdListener(new BannerAdListener() {
                @Override
                public void onAdClicked(BaseAd baseAd) {
                }

                @Override
                public void onAdEnd(BaseAd baseAd) {
                }

                // A banner play failure finishes the ad held by the wrapper if it is a BannerAd,
                // then asks AdManager to discard the wrapper. cb is not called here.
                @Override
                public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
                    Logger2.debug("AD.Loader.Vungle", "loadBannerAd play -> onError");
                    Object rst = wrapper.getAd();
                    if (rst instanceof BannerAd) {
                        try {
                            ((BannerAd)rst).finishAd();
                        } catch (Exception e) {
                        }
                    }
                    AdManager.getInstance().discardAd(wrapper);
                }

                @Override
                public void onAdLeftApplication(BaseAd baseAd) {
                }

                // The ad is stored in the wrapper before cb.onAdLoaded() because that callback
                // treats a session without an ad as error 52.
                @Override
                public void onAdLoaded(BaseAd baseAd) {
                    wrapper.setAd(bannerView);
                    cb.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
                    cb.onLoadFailed(vungleError.getCode(), vungleError.getErrorMessage());
                }

                @Override
                public void onAdImpression(BaseAd baseAd) {
                    Logger2.debug("AD.Loader.Vungle", "loadBannerAd onAdImpression");
                    cb.onAdImpression();
                }

                @Override
                public void onAdStart(BaseAd baseAd) {
                }
            });
            bannerView.load();
        } catch (Exception e) {
            // Any exception while building or starting the load becomes error 50 via cb, so load()
            // can return a real failure instead of waiting for the timeout.
            cb.onLoadFailed(50, "Load ad failed.");
        }
    }

    private void runInterstitialOnMain(final Context context, final VungleAdInfo adInfo
            , final AdWrapper wrapper, AdLoadCallback cb) {
        com.calrolin.common.utils.ThreadUtils.runOnMain(() -> loadInterstitialDelegate(context, adInfo, wrapper, cb));
    }

    private void loadInterstitialAd(final Context context, final VungleAdInfo adInfo
            , final AdWrapper wrapper, final AdLoadCallback cb) {
        Logger2.debug("AD.Loader.Vungle", "loadInterstitialAd. " + adInfo);
        try {
            Activity activity = toActivity(context);
            if (activity == null) {
                cb.onLoadFailed(-1, "context is not activity!!!");
                return;
            }

            if (!VungleAds.isInitialized()) {
                cb.onLoadFailed(51, "vungle not init.");
                return;
            }

            // Each call builds a new InterstitialAd with a default AdConfig, so no SDK ad object
            // is shared between loads.
            InterstitialAd interstitialAd = new InterstitialAd(activity, adInfo.getPlacementId(), new AdConfig());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdClicked(BaseAd baseAd) {
                }

                @Override
                public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
                }

                @Override
                public void onAdLeftApplication(BaseAd baseAd) {
                }

                @Override
                public void onAdLoaded(BaseAd baseAd) {
                    wrapper.setAd(interstitialAd);
                    cb.onAdLoaded();
                }

                // When the ad ends, event 9 and then event 6 are forwarded, in that order.
                @Override
                public void onAdEnd(BaseAd baseAd) {
                    cb.onExtraEvent(9);
                    cb.onExtraEvent(6);
                }

                @Override
                public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
                    cb.onLoadFailed(vungleError.getCode(), vungleError.getErrorMessage());
                }

                @Override
                public void onAdImpression(BaseAd baseAd) {
                    // An impression is reported both as an impression and as event 1.
                    cb.onAdImpression();
                    cb.onExtraEvent(1);
                }

                @Override
                public void onAdStart(BaseAd baseAd) {
                }
            });
            interstitialAd.load();
        } catch (Exception e) {
            cb.onLoadFailed(50, "Load ad failed.");
        }
    }

    private void runRewardOnMain(final Context context, final VungleAdInfo adInfo
            , final AdWrapper wrapper, AdLoadCallback cb) {
        // Like the other run*OnMain methods, this only posts the delegate call and returns without
        // a result.
        com.calrolin.common.utils.ThreadUtils.runOnMain(() -> loadRewardDelegate(context, adInfo, wrapper, cb));
    }

    private void loadRewardAd(final Context context, final VungleAdInfo adInfo
            , final AdWrapper wrapper, final AdLoadCallback cb) {
        Logger2.debug("AD.Loader.Vungle", "loadRewardAd. " + adInfo);
        try {
            Activity activity = toActivity(context);
            if (activity == null) {
                cb.onLoadFailed(-1, "context is not activity!!!");
                return;
            }
            if (!VungleAds.isInitialized()) {
                cb.onLoadFailed(51, "vungle not init.");
                return;
            }

            RewardedAd rewardedAd = new RewardedAd(activity, adInfo.getPlacementId(), new AdConfig());
            rewardedAd.setAdListener(new RewardedAdListener() {
                @Override
                public void onAdClicked(BaseAd baseAd) {
                    cb.onAdClicked();
                }

                @Override
                public void onAdEnd(BaseAd baseAd) {
                    cb.onExtraEvent(6);
                }

                @Override
                public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
                    cb.onLoadFailed(vungleError.getCode(), vungleError.getErrorMessage());
                }

                @Override
                public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
                    // A play failure hands the wrapper to AdManager for discarding and does not
                    // notify cb.
                    Object rst = wrapper.getAd();
                    if (rst instanceof BannerAd) {
                        try {
                            ((BannerAd)rst).finishAd();
                        } catch (Exception e) {
                        }
                    }
                    AdManager.getInstance().discardAd(wrapper);
                }

                @Override
                public void onAdImpression(BaseAd baseAd) {
                    cb.onAdImpression();
                }

                @Override
                public void onAdLeftApplication(BaseAd baseAd) {
                }

                @Override
                public void onAdLoaded(BaseAd baseAd) {
                    wrapper.setAd(rewardedAd);
                    cb.onAdLoaded();
                }

                @Override
                public void onAdRewarded(BaseAd baseAd) {
                    // A reward is forwarded as event 1, and the end of the ad as event 6.
                    cb.onExtraEvent(1);
                }

                @Override
                public void onAdStart(BaseAd baseAd) {
                }
            });
            rewardedAd.load();
        } catch (Exception e) {
            cb.onLoadFailed(50, "Load ad failed.");
        }
    }


    /**
     * Returns either the session as the result's wrapper or a null wrapper with an
     * AdLoadException. Validation failures return before any SDK work or waiting.
     */
    @Override
    public AdLoadResult load(final Context context, final AdInfo adInfo) {
        // Rejecting other info classes here with error 3 is what makes the cast to VungleAdInfo
        // below hold.
        if (!(adInfo instanceof VungleAdInfo)) {
            return new AdLoadResult(null, new AdLoadException(3, "adinfo error", new Throwable("AD.Loader.Vungle")));
        }

        if (adInfo.getType() == AdType.UNKNOWN) {
            return new AdLoadResult(null, new AdLoadException(4, "unsupport ad type = " + adInfo.getType().toString(), new Throwable("AD.Loader.Vungle")));
        }

        Logger2.debug("AD.Loader.Vungle", "startLoad: [" + adInfo.getPid() + "-" + adInfo.getUnitId() + "]");

        final ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        final ThreadUtils.ValueHolder resultHolder = new ThreadUtils.ValueHolder();

        // The holder is seeded with a timeout error (code 102). If no callback claims the session
        // before the wait ends, this seeded value is what load() returns.
        resultHolder.setValue(new AdLoadResult(null, new AdLoadException(102, "timeout " + adInfo.getMaxLoadingTime(), new Throwable("AD.Loader.Vungle"))));

        // start init
        boolean inited = AdManager.isVungleInitialized();
        // When the SDK is not yet initialized, initialization is started and the thread sleeps
        // once for 500 ms. If the SDK still reports uninitialized afterwards, the load fails with
        // code 0 instead of waiting longer.
        if (!inited) {
            AdManager.initVungle();
            try {
                Thread.sleep(500);
            } catch (Throwable e) { }
        }
        if (!AdManager.isVungleInitialized()) {
            return new AdLoadResult(null, new AdLoadException(0, "vungle not inited", new Throwable("AD.Loader.Vungle")));
        }

        // The session is the AdWrapper that the loaders fill with the SDK ad, and it is the
        // wrapper returned on success.
        final AdLoadSession session = new AdLoadSession();
        session.setAdInfo(adInfo);

        VungleAdInfo vungleAdInfo = (VungleAdInfo)adInfo;
        AdLoadCallback cb = new AdLoadCallback() {
            @Override
            public void onLoadFailed(int errorCode, String errorMsg) {
                // Only the first claimant wins tryComplete(). A failure that arrives after a
                // success, or after load() has given up waiting, is dropped without touching the
                // result.
                if (!session.tryComplete()) {
                    return;
                }
                Logger2.warn("AD.Loader.Vungle", "onAdLoadFailed. " + adInfo
                        + ". error: [" + errorCode + ": " + errorMsg + "]");

                resultHolder.setValue(new AdLoadResult(null
                        , new AdLoadException(errorCode, errorMsg)));
                latch.countDown();
            }

            @Override
            public void onExtraEvent(int event) {
                Logger2.debug("AD.Loader.Vungle", "onAdExtraEvent. " + adInfo + ". event: " + event);
                reportEvent(session, event, null);
            }

            @Override
            public void onAdClicked() {
                Logger2.debug("AD.Loader.Vungle", "onAdClicked. " + adInfo);
                reportClick(session);
            }

            @Override
            public void onAdImpression() {
                Logger2.debug("AD.Loader.Vungle", "onAdImpression. " + adInfo);
                reportImpression(session);
            }

            @Override
            public void onAdLoaded() {
                // The loaders store the ad before calling this, so a null ad means nothing usable
                // arrived. It is routed through onLoadFailed as error 52 so it still competes for
                // completion.
                if (session.getAd() == null) {
                    onLoadFailed(52, "no ad");
                    return;
                }
                // Losing the claim here means load() already gave up waiting. A late banner is
                // finished, while late interstitial and rewarded ads are left as they are.
                if (!session.tryComplete()) {
                    // timeout
                    if (session.getAd() instanceof BannerAd) {
                        ((BannerAd) session.getAd()).finishAd();
                    }
                    return;
                }
                Logger2.debug("AD.Loader.Vungle", "onAdLoaded. " + adInfo);

                // The success result is stored before countDown(), so the thread woken by the
                // latch reads the session result rather than the seeded timeout.
                resultHolder.setValue(new AdLoadResult(session, new AdLoadException()));
                latch.countDown();
            }
        };

        session.setCallback(cb);

        // UNKNOWN was rejected above. Any type other than banner, interstitial or reward fails at
        // once with code 4 in the default branch, which also releases the latch.
        switch(vungleAdInfo.getType()) {
            case BANNER:
                runBannerOnMain(context, vungleAdInfo, session, cb);
                break;
            case INTERSTITIAL:
                runInterstitialOnMain(context, vungleAdInfo, session, cb);
                break;
            case REWARD:
                runRewardOnMain(context, vungleAdInfo, session, cb);
                break;
            default:
                resultHolder.setValue(new AdLoadResult(null, new AdLoadException(4, "not find loader ad type = " + adInfo.getType().toString(), new Throwable("AD.Loader.Vungle"))));
                latch.countDown();
        }

        // With a maximum loading time of zero or less there is no wait. The holder's current
        // value, normally the seeded timeout, is returned while the posted load carries on.
        if (adInfo.getMaxLoadingTime() > 0) {
            latch.awaitTimeout(adInfo.getMaxLoadingTime());
            // Winning the claim here marks the load as timed out, so later callbacks are dropped
            // and the seeded 102 result stands.
            if (!session.tryComplete()) {
                // A callback already completed the session; wait for it to store its result.
                latch.awaitTimeout(adInfo.getMaxLoadingTime());
            }
        }

        Logger2.debug("AD.Loader.Vungle", "load finished ["
                + adInfo.getPid() + "-" + adInfo.getUnitId()
                + "]; success=" + (((AdLoadResult) resultHolder.getValue()).getWrapper() != null));
        // The holder's value is the seeded timeout, a validation error from the switch, or
        // whatever the winning callback stored.
        return (AdLoadResult) resultHolder.getValue();
    }

}
