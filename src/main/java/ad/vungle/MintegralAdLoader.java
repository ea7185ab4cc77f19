/*
 * Loads one ad of the requested format through the ad SDK and gives it back to the caller as a
 * blocking result. load checks the AdInfo and fills a result holder with a timeout failure. It
 * then builds a callback that overwrites that result and releases a one-count latch, hands
 * creation of the matching SDK handler to ThreadUtils.post, and waits on the latch for up to the
 * ad's max loading time. Each create method attaches a listener that stores the loaded handler or
 * view in the shared wrapper before it signals success. The same listener forwards clicks,
 * impressions and other show-time events to the base loader's reporting.
 */
package ad.vungle;

import app.base.DeepLinkRouter;
import app.base.BaseActivity;

import android.content.Context;
import android.view.ViewGroup;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NativeAdvancedAdListener;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.bratelio.sticker.utils.ThreadUtils;

import loader.AdLoadResult;
import loader.BaseAdLoader;

import ads2.AdLoadException;

import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;

import ads.mintegral.MintegralAdInfo;
import ads.mintegral.MintegralAdInfoImpl;

import log.Logger2;

import com.calrolin.common.utils.DisplayUtils;
/**
 * One instance is shared by all callers, and it keeps no per-load fields; everything for one
 * request lives in locals of load and in the objects its callback captures.
 */
public class MintegralAdLoader extends BaseAdLoader {

    /**
     * The field is volatile, so a thread that sees it non-null in the unlocked check also sees a
     * fully built loader.
     */
    private static volatile MintegralAdLoader instance;

    private MintegralAdLoader() {
    }

    /**
     * This is double-checked locking: the outer check skips the lock once the loader exists, and
     * the inner check stops two threads that both passed the first check from each building one.
     */
    public static MintegralAdLoader getInstance() {
        if (instance == null) {
            synchronized (MintegralAdLoader.class) {
                if (instance == null) {
                    instance = new MintegralAdLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread until a listener reports success or failure or the wait runs out;
     * a wrong AdInfo type or an unsupported format returns without posting any SDK work.
     */
    @Override
    public AdLoadResult load(final Context context, final AdInfo adInfo) {
        // An AdInfo that is not a MintegralAdInfo fails with code 3 before any latch, wrapper or
        // handler is created.
        if (!(adInfo instanceof MintegralAdInfo)) {
            return new AdLoadResult(null, new AdLoadException(3,
                    "adinfo error", new Throwable("MintegralAdLoader")));
        }
        // One count is enough because the first of onAdLoaded, onAdFailed or the default branch
        // below is what ends the wait.
        final ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        final ThreadUtils.ValueHolder<AdLoadResult> result = new ThreadUtils.ValueHolder<>();
        // The result is pre-set to a code 102 failure, so it is what load returns if nothing
        // replaces it before the wait ends; with a max loading time of 5000 the message reads
        // "timeout: 5000".
        result.setValue(new AdLoadResult(null,
                new AdLoadException(102, "timeout: " + adInfo.getMaxLoadingTime(),
                        new Throwable("MintegralAdLoader"))));
        // A single wrapper serves the whole request. Every create method puts its handler or view
        // into it with setAd before calling onAdLoaded, so a success result always carries a
        // filled wrapper.
        final MintegralAdInfoImpl mAdWrapper = new MintegralAdInfoImpl();
        mAdWrapper.setAdInfo(adInfo);
        final MintegralAdInfo mintegralAdInfo = (MintegralAdInfo) adInfo;
        // Connects the SDK listeners back to this call: load outcomes overwrite result and release
        // the latch, while clicks and impressions, which may come long after load has returned,
        // are reported against the same wrapper.
        final MintegralAdCallback callback = new MintegralAdCallback() {
            @Override
            public void onAdLoaded() {
                Logger2.info("MintegralAdLoader", "onAdLoaded. " + mintegralAdInfo);
                result.setValue(new AdLoadResult(mAdWrapper, new AdLoadException()));
                latch.countDown();
            }

            @Override
            public void onAdFailed(String errorMessage) {
                Logger2.error("MintegralAdLoader", "onAdFailedToLoad. " + mintegralAdInfo + ". err: " + errorMessage);
                // Every SDK failure is mapped to code 500, whatever the SDK's reason; only the
                // message text tells the failures apart.
                result.setValue(new AdLoadResult(null, new AdLoadException(500, errorMessage)));
                latch.countDown();
            }

            @Override
            public void onAdClicked() {
                reportClick(mAdWrapper);
            }

            @Override
            public void onAdImpression() {
                reportImpression(mAdWrapper);
            }
        };
        AdType adType = adInfo.getType();
        // Each supported format only posts its create method, so the switch returns at once and
        // the blocking happens in the wait below.
        switch (adType) {
            case OPENAPP:
                loadSplashAsync(context, mintegralAdInfo, mAdWrapper, callback);
                break;
            case INTERSTITIAL:
                loadInterstitialAsync(context, mintegralAdInfo, mAdWrapper, callback);
                break;
            case NATIVE:
                loadNativeAsync(context, mintegralAdInfo, mAdWrapper, callback);
                break;
            case BANNER:
                loadBannerAsync(context, mintegralAdInfo, mAdWrapper, callback);
                break;
            case REWARD:
                loadRewardAsync(context, mintegralAdInfo, mAdWrapper, callback);
                break;
            // Any other type, such as UNKNOWN, fails with code 4 and counts the latch down itself,
            // so the wait below returns immediately.
            default:
                result.setValue(new AdLoadResult(null,
                        new AdLoadException(4,
                                "Unsupported ad format: " + adInfo.getType().toString(),
                                new Throwable("MintegralAdLoader"))));
                latch.countDown();
        }
        // When the max loading time is zero or negative there is no wait at all, and load returns
        // whatever result holds at that moment, normally the timeout placeholder.
        long loadCount = adInfo.getMaxLoadingTime();
        if (loadCount > 0) {
            latch.awaitTimeout(loadCount);
        }
        // A callback that fires after the wait has ended still writes result, but this call has
        // already returned the value it read here.
        return result.getValue();
    }

    /**
     * Every format's listener reports through this small contract, so load outcomes and user
     * events are handled the same way for splash, reward, banner, interstitial and native.
     */
    private interface MintegralAdCallback {

        void onAdLoaded();

        void onAdFailed(String errorMessage);

        void onAdClicked();

        void onAdImpression();
    }

    /**
     * The handler is created in work queued through ThreadUtils.post; the outcome reaches load
     * only through the callback, never through a return value.
     */
    private void loadSplashAsync(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> loadSplash(context, adInfo, adWrapper, callback));
    }

    private void loadSplash(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        createSplash(context, adInfo, adWrapper, callback);
    }

    /**
     * Splash ads fail at once when DeepLinkRouter reports no current page; onAdFailed then ends
     * load's wait with code 500 instead of letting it time out.
     */
    private void createSplash(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        if (DeepLinkRouter.getCurrentPage() == null) {
            callback.onAdFailed("current activity is null.");
            return;
        }
        MBSplashHandler mbSplashHandler = new MBSplashHandler(adInfo.getPlacementId(), adInfo.getUnitId());
        mbSplashHandler.setSupportZoomOut(false);
        // The SDK's own load timeout is given the same max loading time that load waits for.
        mbSplashHandler.setLoadTimeOut(adInfo.getMaxLoadingTime());
        mbSplashHandler.setOrientation(1);
        mbSplashHandler.setSplashLoadListener(new MBSplashLoadListener() {

            @Override
            public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean b) {
            }

            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds, int i) {
                // The splash handler itself becomes the ad. It is stored before onAdLoaded so the
                // success result built there already holds it.
                adWrapper.setAd(mbSplashHandler);
                callback.onAdLoaded();
            }

            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String s, int i) {
                callback.onAdFailed(s);
            }
        });
        // preLoad only starts the request; success or failure comes back through the listener set
        // above.
        mbSplashHandler.preLoad();
    }

    private void loadRewardAsync(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> loadReward(context, adInfo, adWrapper, callback));
    }

    private void loadReward(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        createReward(context, adInfo, adWrapper, callback);
    }

    private void createReward(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        // The reward handler is bound to the current BaseActivity, so a missing page fails the
        // load immediately with a message.
        BaseActivity acty = DeepLinkRouter.getCurrentPage();
        if (acty == null) {
            callback.onAdFailed("current activity is null.");
            return;
        }
        MBRewardVideoHandler mbRewardVideoHandler = new MBRewardVideoHandler(acty, adInfo.getPlacementId(), adInfo.getUnitId());
        mbRewardVideoHandler.playVideoMute(2);
        mbRewardVideoHandler.setRewardPlus(true);
        mbRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {

            // This callback is left empty, so success is signalled only from onVideoLoadSuccess,
            // and the wrapper is filled only when that callback arrives.
            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
                callback.onAdFailed(s);
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                adWrapper.setAd(mbRewardVideoHandler);
                callback.onAdLoaded();
            }

            // Show failure, close and end-card events go straight to reportEvent with codes 2, 6
            // and 1. Only impressions and clicks pass through the callback.
            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                reportEvent(adWrapper, 2, null);
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                callback.onAdImpression();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                reportEvent(adWrapper, 6, null);
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                callback.onAdClicked();
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
                reportEvent(adWrapper, 1, null);
            }
        });
        // The load request is started only after the listener is set, so no outcome can arrive
        // before it is in place.
        mbRewardVideoHandler.load();
    }


    private void loadBannerAsync(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> loadBanner(context, adInfo, adWrapper, callback));
    }

    private void loadBanner(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        createBanner(context, adInfo, adWrapper, callback);
    }

    private void createBanner(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        // The banner view is built from the passed Context. Unlike the other formats it does not
        // check for a current page.
        MBBannerView bannerView = new MBBannerView(context);
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The view is set up with the ad's size, placement id and unit id before the listener is
        // attached and load is called.
        bannerView.init(adInfo.getSize(), adInfo.getPlacementId(), adInfo.getUnitId());
        bannerView.setAllowShowCloseBtn(false);
        bannerView.setRefreshTime(0);
        bannerView.setBannerAdListener(new BannerAdListener() {
                @Override
                public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                    // The view itself is what the wrapper carries, with the WRAP_CONTENT layout
                    // params set above.
                    adWrapper.setAd(bannerView);
                    callback.onAdLoaded();
                }

                @Override
                public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                    callback.onAdFailed(s);
                }

                @Override
                public void onLogImpression(MBridgeIds mBridgeIds) {
                    callback.onAdImpression();
                }

                @Override
                public void onClick(MBridgeIds mBridgeIds) {
                    callback.onAdClicked();
                }

                // Leave-app, full-screen and close-banner callbacks are left empty, so they
                // produce no report.
                @Override
                public void onLeaveApp(MBridgeIds mBridgeIds) {

                }

                @Override
                public void showFullScreen(MBridgeIds mBridgeIds) {

                }

                @Override
                public void closeFullScreen(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onCloseBanner(MBridgeIds mBridgeIds) {

                }
        });
        bannerView.load();
    }


    private void loadInterstitialAsync(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> loadInterstitial(context, adInfo, adWrapper, callback));
    }

    private void loadInterstitial(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        createInterstitial(context, adInfo, adWrapper, callback);
    }

    private void createInterstitial(final Context context, final MintegralAdInfo adInfo, final AdWrapper adWrapper, final MintegralAdCallback callback) {
        // The interstitial handler needs the current BaseActivity as well; without one the load
        // fails with the same message the other formats use.
        BaseActivity acty = DeepLinkRouter.getCurrentPage();
        if (acty == null) {
            callback.onAdFailed("current activity is null.");
            return;
        }
        MBNewInterstitialHandler mNewInterstitialHandler = new MBNewInterstitialHandler(acty, adInfo.getPlacementId(), adInfo.getUnitId());
        mNewInterstitialHandler.playVideoMute(2);
        mNewInterstitialHandler.setInterstitialVideoListener(new NewInterstitialListener() {

            // Success is signalled here and not from onLoadCampaignSuccess, which is left empty,
            // so the wrapper is filled only once this callback arrives.
            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                adWrapper.setAd(mNewInterstitialHandler);
                callback.onAdLoaded();
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                callback.onAdFailed(s);
            }

            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                // A show both counts as an impression through the callback and records event 1
                // directly.
                callback.onAdImpression();
                reportEvent(adWrapper, 1, null);
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                // Close records event 9 and then event 6; PangleInterstitialCallback sends the
                // same pair in the same order when its interstitial is dismissed.
                reportEvent(adWrapper, 9, null);
                reportEvent(adWrapper, 6, null);
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                callback.onAdClicked();
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }
        });
        mNewInterstitialHandler.load();
    }

    private void loadNativeAsync(final Context context, final MintegralAdInfo adInfo,
                                 final AdWrapper adWrapper, final MintegralAdCallback callback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> loadNative(context, adInfo, adWrapper, callback));
    }

    private void loadNative(final Context context, final MintegralAdInfo adInfo,
                            final AdWrapper adWrapper, final MintegralAdCallback callback) {
        createNative(context, adInfo, adWrapper, callback);
    }

    private void createNative(final Context context, final MintegralAdInfo adInfo,
                              final AdWrapper adWrapper, final MintegralAdCallback callback) {
        BaseActivity acty = DeepLinkRouter.getCurrentPage();
        if (acty == null) {
            callback.onAdFailed("current activity is null.");
            return;
        }
        MBNativeAdvancedHandler mNativeHandler = new MBNativeAdvancedHandler(acty, adInfo.getPlacementId(), adInfo.getUnitId());
        // The native view is sized at 320 by 250 dp, converted to pixels by DisplayUtils; at a
        // density of 2 that would be 640 by 500 pixels.
        mNativeHandler.setNativeViewSize(DisplayUtils.dpToPx(320), DisplayUtils.dpToPx(250));
        mNativeHandler.setCloseButtonState(MBMultiStateEnum.undefined);
        mNativeHandler.setPlayMuteState(1);
        mNativeHandler.autoLoopPlay(3);
        mNativeHandler.setAdListener(new NativeAdvancedAdListener() {

            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                // The handler, not a view, is stored as the ad. It is stored before onAdLoaded,
                // like every other format.
                adWrapper.setAd(mNativeHandler);
                callback.onAdLoaded();
            }

            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                callback.onAdFailed(s);
            }

            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                callback.onAdImpression();
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                callback.onAdClicked();
            }

            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {

            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {

            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onClose(MBridgeIds mBridgeIds) {

            }
        });
        // Only impression and click events are forwarded once the ad is shown; leave-app,
        // full-screen and close callbacks are left empty.
        mNativeHandler.load();
    }
}
