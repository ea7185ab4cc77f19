/*
 * Starts the ad network SDKs and runs ad loading for the app. The static init methods start each
 * network once and record readiness in volatile flags, which isSdkReady and the is*Initialized
 * checks read. A load request first passes the gate in isConfigInvalid. StartLoadTask then fans a
 * parent ad out to delayed LoadJobs, each running startLoad for one child, and LoadListener and a
 * shared CompletionTracker gather the results into the HttpCallback store. A consent-key change
 * bumps configVersion so in-flight loads drop their results, and a HandlerThread timer drives
 * periodic refreshes.
 */
package ads.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;
import ads.reward.CmpHelper;
import ads.reward.RewardedAdGate;

import ads2.AdCallback;
import ads2.AdEventListener;
import ads2.AdLoadCallback;
import ads2.AdLoadException;
import ads.listener.AdCallbackHandle;
import ads.listener.AdListener2;
import ads2.AdRewardCallback;

import app.ads2.AdConfig2;
import app.ads2.AdRenderer;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;

import core.AppContext;

import loader.AdLoadResult;
import loader.AdLoader;

import log.ElapsedTimer;
import log.Logger2;
import log.ViewUtils;

import superman.SuperManConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdManager {
    /**
     * Set only by createInstance, so getInstance returns null until that call; each further
     * createInstance replaces it with a new manager.
     */
    private static AdManager instance;
    static final String TAG = "AD.AdManager";
    /**
     * Holds the cached ads and the per-ad listeners; load results are stored here and callbacks go
     * out through it.
     */
    private final HttpCallback adStore;
    /**
     * Records late-join callbacks for ads that are already loading; StartLoadTask records them,
     * replays or takes them, and releases them.
     */
    private final AdCache adCache = new AdCache();

    private final Context context;
    /**
     * Bound to the main looper; runOnMainThread posts here when called from another thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Infos currently loading: StartLoadTask adds parent entries and startLoad adds child entries,
     * and a request whose entry is already present does not load again. It is synchronized because
     * loads run on worker threads.
     */
    private final Set loadingSet = Collections.synchronizedSet(new HashSet());

    /**
     * Set true when init starts, not when the SDKs finish; admobInitialized turns true only in the
     * AdMob callback, and isSdkReady needs both.
     */
    private volatile static boolean sdkInitialized;
    private volatile static boolean admobInitialized;
    private volatile static boolean vungleInitialized;
    private volatile static boolean pangleInitialized;
    /**
     * Incremented by onConfigChanged on a consent-key change; startLoad and updateDurableCache
     * snapshot it before loading and discard a reward-key result if it moved.
     */
    private volatile static long configVersion = 0;

    private boolean enabled = true;
    /**
     * Last consent key seen; onConfigChanged compares the current key against it.
     */
    private String configKey = CmpHelper.getConsentKey();

    public static AdManager getInstance() {
        return instance;
    }

    private Handler timerHandler;
    /**
     * Infos with a durable-cache refresh in flight, kept apart from loadingSet so that
     * updateDurableCache sends one request per info at a time.
     */
    private final Set requestingSet = Collections.synchronizedSet(new HashSet());
    /**
     * Registered with AdLoader in the constructor; each event is forwarded to one of adStore's
     * notify methods.
     */
    private AdEventListener adListener = new AdEventListener() {
        @Override
        public void onAdShown(AdWrapper ad) {
            adStore.notifyClosed(ad);
        }

        @Override
        public void onAdClicked(AdWrapper ad) {
            adStore.notifyImpression(ad);
        }

        @Override
        public void onAdFailed(AdWrapper ad, int error, Map extras) {
            adStore.notifyFailed(ad, error, extras);
        }
    };

    private AdManager(Context ctx) {
        this.context = ctx;
        adStore = new HttpCallback();
        AdLoader.register(adListener);
    }

    /**
     * Starts Pangle with the app id from resources. pangleInitialized turns true only in the
     * success callback; a failure is only logged and leaves it false.
     */
    private static void initPangle(AdConfig2.AdChannel adType) {
        Logger2.info(TAG, "init pangle -> " + AppContext.getContext().getString(R.string.pangle_app_id));
        // 初始化 pangle
        String appId = AppContext.getContext().getString(R.string.pangle_app_id);
        PAGConfig config = new PAGConfig.Builder().appId(appId)
                .debugLog(false).useTextureView(true).supportMultiProcess(false).build();

        PAGSdk.init(AppContext.getContext(), config, new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                pangleInitialized = true;
                Logger2.info(TAG, "pangle init succeed.");
            }

            @Override
            public void fail(int code, String msg) {
                Logger2.warn(TAG, "pangle init error. code:" + code + ",message:" + msg);
            }
        });
    }

    /**
     * Returns at once if either the local flag or the SDK reports initialization, so calls after a
     * success do nothing. The flag is set in the success callback.
     */
    public static void initVungle() {
        if (vungleInitialized || VungleAds.isInitialized()) {
            return;
        }
        Logger2.warn(TAG, "init vungle");
        VungleAds.init(AppContext.getContext(), AppContext.getContext().getString(R.string.vungle_app_id), new InitializationListener() {
            @Override
            public void onSuccess() {
                vungleInitialized = true;
                Logger2.warn(TAG, "vungle init success.");
            }

            @Override
            public void onError(VungleError error) {
                Logger2.warn(TAG, "vungle init error, message:" + error.getMessage());
            }
        });
    }

    public static boolean isSdkReady() {
        return sdkInitialized && admobInitialized;
    }


    public static boolean isPangleInitialized() {
        return pangleInitialized;
    }

    /**
     * Copies the SDK's own initialized state into the local flag, so later checks return without
     * asking the SDK.
     */
    public static boolean isVungleInitialized() {
        if (vungleInitialized) return true;
        if (VungleAds.isInitialized()) {
            vungleInitialized = true;
            return true;
        }
        return vungleInitialized;
    }

    /**
     * Synchronized and guarded by sdkInitialized, which is set before any SDK call, so only the
     * first call starts the networks. Later calls return even if a network failed to start. The
     * AdConfig2 channel decides the AdMob adapter setting and the AppLovin mediation provider.
     */
    public static synchronized void init(Context ctx) {
        if (sdkInitialized) {
            return;
        }
        sdkInitialized = true;
        AdConfig2.AdChannel adType = AdConfig2.getAdChannel();
        Logger2.info(TAG, "init by mediation -> " + adType);
        initAdmob(adType);
        initFacebook(adType);
        initPangle(adType);

        initMax(adType);
        initMintegral(adType);
    }

    /**
     * When the channel is not ADMOB, the AdMob mediation adapters are not started. Exceptions are
     * ignored.
     */
    private static void initAdmob(AdConfig2.AdChannel adType) {
        try {
            Logger2.info(TAG, "init admob");
            if (adType != AdConfig2.AdChannel.ADMOB) {
                MobileAds.disableMediationAdapterInitialization(AppContext.getContext());
            }
            MobileAds.initialize(AppContext.getContext(), (initializationStatus) -> {
                admobInitialized = true;
                Logger2.info(TAG, "Admob initialized");
            });
        } catch (Exception e) {

        }
    }

    /**
     * Sets the integration error mode to callback and marks the build as non-debug before
     * initializing; any exception is ignored.
     */
    private static void initFacebook(AdConfig2.AdChannel adType) {
        Logger2.info(TAG, "init facebook");
        // 初始化 Facebook AudienceNetwork SDK
        try {
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
            AdSettings.setDebugBuild(false);
            AudienceNetworkAds.initialize(AppContext.getContext());
        } catch (Exception e) {

        }
    }


    /**
     * Each call builds a new manager, which registers its own listener with AdLoader, and replaces
     * instance.
     */
    public static synchronized void createInstance() {
        instance = new AdManager(AppContext.getContext());
    }

    /**
     * Picks the AppLovin mediation provider: the ADMOB channel gives "admob", while MAX and every
     * other channel give "max". Verbose logging follows the test-mode flag, and user consent is
     * set to true after initialize is requested. The init callback is empty and exceptions are
     * ignored.
     */
    private static void initMax(AdConfig2.AdChannel adType) {
        try {
            Logger2.info(TAG, "init max");

            AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration.builder(AppContext.getContext().getString(R.string.max_ad_app_key));

            if (adType == AdConfig2.AdChannel.MAX) {
                builder.setMediationProvider("max");
            } else if (adType == AdConfig2.AdChannel.ADMOB) {
                builder.setMediationProvider("admob");
            } else {
                builder.setMediationProvider("max");
            }
            AppLovinSdk.getInstance(AppContext.getContext()).getSettings().setVerboseLogging(SuperManConfig.INSTANCE.isTestMode());
            AppLovinSdk.getInstance(AppContext.getContext()).initialize(
                    builder.build(), config -> {

                    });
            AppLovinPrivacySettings.setHasUserConsent(true, AppContext.getContext());
        } catch (Exception e) {

        }
    }

    /**
     * Runs through runOnMainThread. Consent status is set to 1 before the async init, and
     * startTime goes to MintegralInitListener so it can log the duration.
     */
    private static void initMintegral(AdConfig2.AdChannel adType) {
        runOnMainThread(() -> {
            Context context = AppContext.getContext();

            long startTime = System.currentTimeMillis();

            String appId = context.getString(R.string.mintegral_app_id);
            String appKey = context.getString(R.string.mintegral_app_key);

            MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
            sdk.setConsentStatus(context, 1);
            Map<String, String> map = sdk.getMBConfigurationMap(appId, appKey);
            sdk.initAsync(map, context, new MintegralInitListener(startTime));
        });
    }

    private void autoRefreshNow(AdInfo info, long delay, long interval) {
        scheduleAutoRefresh(info, delay, interval);
    }

    private void logStats() {
        dumpStats();
    }

    private void cancelAutoRefreshInternal(AdInfo info) {
        cancelAutoRefresh(info);
    }

    /**
     * Lazily starts a single HandlerThread named ADTimer; the method is synchronized so concurrent
     * callers share one handler. Each message carries an AdInfo, which is loaded and then, if its
     * stored interval is positive, rescheduled with that interval as both delay and interval.
     * Example: an interval of 30000 reloads every 30000 ms until cancelAutoRefresh removes the
     * message, while an interval of 0 loads once.
     */
    synchronized private Handler getTimerHandler() {
        if (timerHandler != null) {
            return timerHandler;
        }
        HandlerThread thread = new HandlerThread("ADTimer");
        thread.start();
        timerHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof AdInfo) {
                    AdInfo info = (AdInfo) msg.obj;
                    Logger2.info(TAG, "auto refresh [" + info.getPid() + "] doing...");
                    loadAd(info);
                    long interval = info.getLongExtra("interval", 0L);
                    if (interval > 0) {
                        autoRefresh(info, interval, interval);
                    }
                }
            }
        };
        return timerHandler;
    }

    private void dumpStats() {
        Logger2.info(TAG, adStore.statsSummary());
        Logger2.info(TAG, adStore.statsDetail());
    }

    /**
     * && groups before ||, so this is true for null info, for a pid that is not a reward key, or
     * when RewardedAdGate allows loading and the info is a parent or of REWARD type. Every load
     * path in this class goes on only when it is true and returns early otherwise.
     */
    private static boolean isConfigInvalid(AdInfo info) {
        return info == null || !RewardedAdGate.isRewardKey(info.getPid())
                || RewardedAdGate.canLoadAds() && (info.isParent() || info.getType() == AdType.REWARD);
    }

    /**
     * Package-level accessors that let StartLoadTask and LoadJob reach the manager's private
     * state.
     */
    static HttpCallback getAdStore(AdManager manager) {
        return manager.adStore;
    }

    static Set getLoadingSet(AdManager manager) {
        return manager.loadingSet;
    }

    static AdCache getAdCache(AdManager manager) {
        return manager.adCache;
    }

    static void callStartLoad(AdManager manager, AdInfo info, boolean isPreload, AdLoadListener listener) {
        manager.startLoad(info, isPreload, listener);
    }

    static boolean shouldSkipLoad(AdInfo info) {
        return isConfigInvalid(info);
    }

    /**
     * Does nothing while the consent key is unchanged. On a change it bumps configVersion, which
     * makes in-flight reward-key loads discard their ads. It also clears the cached ads of the
     * udr1 and awr1 configs and of each of their children, skipping a key with no config.
     */
    public void onConfigChanged() {
        String key = CmpHelper.getConsentKey();
        if (!key.equals(configKey)) {
            configKey = key;
            configVersion++;
            String[] keys = new String[]{"udr1", "awr1"};
            for (int i = 0; i < keys.length; i++) {
                AdInfo info = AdConfig2.getAdInfo(keys[i]);
                if (info == null) {
                    continue;
                }
                adStore.clearCache(info);
                // Iterated without a null check, so getAdInfos has to return a list, which may be
                // empty.
                List<AdInfo> childList = info.getAdInfos();
                for (AdInfo child : childList) {
                    adStore.clearCache(child);
                }
            }
        }
    }

    /**
     * Returns null when the isConfigInvalid gate is false or nothing is cached. With
     * handleCallback true the cached ad is reported through handleLoaded, with the flag true and a
     * time of 1; preloadIfNoCache passes false so that it only checks.
     */
    public AdWrapper loadAdFromCache(AdInfo info, boolean handleCallback) {
        if (!isConfigInvalid(info)) {
            return null;
        }
        ViewUtils.logAdInfo(info);
        Logger2.info(TAG, "loadAdFromCache: " + info.getAdId());
        AdWrapper ad = adStore.getCachedAd(info);
        if (ad == null) {
            return null;
        }
        if (handleCallback) {
            adStore.handleLoaded(info, ad, true, 1L);
        }
        return ad;
    }

    public void logStatsAsync() {
        ThreadUtils.runAsync(() -> logStats());
    }

    public void registerLoadListener(AdInfo info, AdListener2 listener) {
        adStore.setListener(info, listener);
    }

    public void loadAd(AdInfo info) {
        loadAdInternal(info, false, null);
    }

    public void loadAdWithCallback(AdInfo info, AdCallback callback) {
        loadAdInternal(info, false, callback);
    }

    /**
     * Checks the gate and enabled, and reads both feed-chain preload flags, on the caller thread.
     * The load itself runs in a StartLoadTask on a worker thread, so this returns before any load
     * starts.
     */
    public void loadAdInternal(AdInfo info, boolean isPreload, AdCallback callback) {
        if (!isConfigInvalid(info) || !enabled) {
            return;
        }
        boolean enableStickerFeedChain = AdConfig2.isStickerFeedChainPreloadEnabled();
        boolean enablePackFeedChain = AdConfig2.isPackFeedChainPreloadEnabled();
        ThreadUtils.runTask(new StartLoadTask(this, info, callback, isPreload, enableStickerFeedChain, enablePackFeedChain));
    }

    public void preloadDurableCache(AdInfo pair) {
        AdTask task = new AdTask() {
            @Override
            public void execute() {
                try {
                    // updateDurableCache calls no listener; a loaded ad only ends up in adStore.
                    AdManager.this.updateDurableCache(pair);
                } catch (Exception e) {
                    Logger2.error(TAG, "[UpdateDurableCache] load pid:" + pair.getPid() + "-"
                            + pair.getUnitId() + " pos:" + pair.getPosition(), e);
                }
            }
        };
        // Delayed by pair.getDelayTime(). Exceptions are logged inside execute, because the task's
        // callback ignores them.
        ThreadUtils.runAsyncDelayed(task, pair.getDelayTime());
    }

    public void preloadAd(AdInfo info, AdLoadCallback callback) {
        loadAdInternal(info, true, callback);
    }

    public void preloadAds(AdInfo... infoArray) {
        for (AdInfo info : infoArray) {
            preloadAd(info, null);
        }
    }

    /**
     * When nothing is cached this starts a normal, non-preload load through loadAd. A null also
     * comes back when the gate is false, and loadAd then stops at the same gate.
     */
    public void preloadIfNoCache(AdInfo info) {
        AdWrapper ad = loadAdFromCache(info, false);
        if (ad == null) {
            loadAd(info);
        }
        Logger2.info(TAG, "preload no cache : " + (ad == null));
    }

    /**
     * getTimerHandler is called even to cancel, so this can start the timer thread.
     */
    public void stopAutoRefresh(AdInfo info) {
        ThreadUtils.runAsync(() -> cancelAutoRefreshInternal(info));
    }

    /**
     * Clears the cache entry of the ad's own AdInfo, so the next load for that info cannot reuse
     * it.
     */
    public void discardAd(AdWrapper loadedAd) {
        adStore.clearCache(loadedAd.getAdInfo());
    }

    public void unregisterLoadListener(AdCallbackHandle listener) {
        adStore.removeListener(listener);
    }


    /**
     * delay is the wait before the first load and interval the wait between later ones, in ms. An
     * interval of 0 or less gives a single load, and scheduling runs off the caller thread.
     */
    public void autoRefresh(AdInfo info, long delay, long interval) {
        ThreadUtils.runAsync(() -> autoRefreshNow(info, delay, interval));
    }

    private void scheduleAutoRefresh(AdInfo info, long delay, long interval) {
        if (info == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.obj = info;
        // Keyed by the hash of getPid(), so a new schedule replaces any pending refresh for the
        // same key, and cancelAutoRefresh finds it by the same hash.
        msg.what = info.getPid().hashCode();
        // Stored on the AdInfo so that handleMessage can read it back when it reschedules.
        info.putExtra("interval", interval);
        Logger2.info(TAG, "autoRefresh: [" + info.getPid() + "] interval=" + interval);
        Handler handler = getTimerHandler();
        // Removing first leaves at most one pending refresh per pid hash.
        handler.removeMessages(msg.what);
        handler.sendMessageDelayed(msg, delay);
    }

    private void cancelAutoRefresh(AdInfo info) {
        if (info == null) {
            return;
        }
        Logger2.info(TAG, "stopAutoRefresh: [" + info.getPid() + "]");
        Handler handler = getTimerHandler();
        handler.removeMessages(info.getPid().hashCode());
    }

    public void onAdImpression(AdWrapper ad) {
        adStore.notifyImpression(ad);
    }

    public void onAdClosed(AdWrapper ad) {
        adStore.notifyClosed(ad);
    }


    /**
     * Runs inline when already on the main thread; otherwise it posts to mainHandler and returns
     * before the runnable runs.
     */
    private static void runOnMainThread(Runnable run) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(run);
        } else {
            run.run();
        }
    }

    /**
     * Loads one child ad synchronously on the calling worker thread and reports to adLoadListener.
     * A success or cache hit calls onAdRewarded; a failure calls onLoadResult with code -1
     * (disabled), -2 (preload disabled) or -3 (exception). LoadJob calls it once per child of a
     * StartLoadTask.
     */
    private void startLoad(AdInfo info, boolean isPreload, AdLoadListener adLoadListener) {
        if (!isConfigInvalid(info)) {
            return;
        }
        // Taken before the network call so that a consent change during the call can be detected
        // afterwards.
        long version = configVersion;
        if (!enabled) {
            return;
        }

        ViewUtils.logAdInfo(info);
        ViewUtils.logValidity(info.isValid());

        if (!info.isEnable()) {
            if (adLoadListener != null)
                adLoadListener.onLoadResult(info, isPreload, new AdLoadException(-1, "[" + info.getPid() + "-" + info.getUnitId() + "] disabled"));
            return;
        }
        if (isPreload && !info.isEnablePreload()) {
            if (adLoadListener != null)
                adLoadListener.onLoadResult(info, isPreload, new AdLoadException(-2, "[" + info.getPid() + "-" + info.getUnitId() + "] preload disabled"));
            return;
        }
        Logger2.info(TAG, "startLoad: [" + info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "]  preload=" + isPreload);
        // Attached before the duplicate check, so the listener is registered even when this call
        // then returns as already loading.
        adStore.setListener(info, adLoadListener);

        // A load already running for this info returns here without calling adLoadListener.
        if (loadingSet.contains(info)) {
            Logger2.info(TAG, "[" + info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "] is loading....");
            return;
        }
        loadingSet.add(info);
        ElapsedTimer timer = new ElapsedTimer();
        timer.start();
        try {
            // A cached ad counts as a success and skips the network. The loadingSet entry is freed
            // first because this return skips the removal further down.
            AdWrapper loadedAd = adStore.getCachedAd(info);
            if (loadedAd != null) {
                loadingSet.remove(info);
                if (isPreload) {
                    Logger2.info(TAG, "[" + info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "] has preloaded");
                }
                if (adLoadListener != null)
                    adLoadListener.onAdRewarded(info, loadedAd, isPreload);
                Logger2.info(TAG, "startLoad  [" + info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "] from cache time used : " + (timer.elapsed() / 1000_000));
                return;
            }
            AdLoadResult adLoaded = AdLoader.forInfo(info).load(context, info);
            AdWrapper wrapper = adLoaded.getWrapper();
            // drop the result when the config changed or loading is no longer allowed
            if (RewardedAdGate.isRewardKey(info.getPid()) && (version != configVersion || !isConfigInvalid(info))) {
                // The new ad is destroyed rather than cached, the entry is freed, and no listener
                // is called.
                if (wrapper != null) {
                    AdRenderer.destroy(wrapper);
                }
                loadingSet.remove(info);
                return;
            }
            long timeUsed = timer.elapsed() / 1000_000;
            if (wrapper != null) {
                // Stored before the listener is told, so code triggered by the callback finds the
                // ad in the cache.
                adStore.storeAd(info, wrapper);
                if (adLoadListener != null)
                    adLoadListener.onAdRewarded(info, wrapper, isPreload);
            } else {
                if (adLoadListener != null)
                    adLoadListener.onLoadResult(info, isPreload, adLoaded.getException());
            }
            loadingSet.remove(info);
            Logger2.info(TAG, "startLoad [" + info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "] time used : " + timeUsed);
        } catch (Exception e) {
            Logger2.error(TAG, "startLoad [" + info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "]", e);
            loadingSet.remove(info);
            if (adLoadListener != null)
                adLoadListener.onLoadResult(info, isPreload, new AdLoadException(-3, "[" + info.getPid() + "-" + info.getUnitId() + "] load error", e));
        }
    }

    /**
     * Refreshes the durable cache for one info with no listener. It uses the same gate, enabled
     * check, isEnable check and configVersion discard rule as startLoad, but tracks duplicate
     * requests in requestingSet.
     */
    private void updateDurableCache(AdInfo info) {
        if (!isConfigInvalid(info)) {
            return;
        }
        long preVersion = configVersion;
        if (!enabled) {
            return;
        }

        ViewUtils.logAdInfo(info);
        ViewUtils.logValidity(info.isValid());

        if (!info.isEnable()) {
            return;
        }
        Logger2.info(TAG, "[UpdateDurableCache] startLoad: [" + info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "]");
        AdWrapper loadedAd = adStore.getCachedAd(info);
        // A cached ad is kept while its load count is below the configured refresh count. Example:
        // a refresh count of 3 skips at load count 2 and requests at load count 3.
        if (loadedAd != null && loadedAd.getLoadCount() < info.getDurableCacheRefreshCount()) {
            Logger2.info(TAG, "[UpdateDurableCache] skip request, has ad cache (showCount < configCount) [" +
                    info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "] ad " + loadedAd.getAd().hashCode());
            return;
        }

        // A call made while a refresh for this info is running is dropped, not queued.
        if (requestingSet.contains(info)) {
            Logger2.info(TAG, "[UpdateDurableCache] skip request, had requesting [" +
                    info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "]");
            return;
        }
        requestingSet.add(info);

        ElapsedTimer timer = new ElapsedTimer();
        timer.start();
        try {
            AdLoadResult adLoaded = AdLoader.forInfo(info).load(context, info);
            AdWrapper wrapper = adLoaded.getWrapper();
            // A changed configVersion or a closed gate destroys the new ad for reward keys before
            // it reaches the cache.
            if (RewardedAdGate.isRewardKey(info.getPid()) && (preVersion != configVersion || !isConfigInvalid(info))) {
                if (wrapper != null) {
                    AdRenderer.destroy(wrapper);
                }
                requestingSet.remove(info);
                return;
            }
            long timeUsed = timer.elapsed() / 1000_000;
            if (wrapper != null) {
                Logger2.info(TAG, "[UpdateDurableCache]  onAdLoad Child [" + info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "] ad " + wrapper.getAd().hashCode());
                adStore.storeAd(info, wrapper);
            }
            Logger2.info(TAG, "[UpdateDurableCache]  [" + info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "] time used : " + timeUsed);
        } catch (Exception e) {
            Logger2.error(TAG, "[UpdateDurableCache]  [" + info.getPid() + "-" + info.getUnitId() + "|" + info.getAdId() + "]", e);
        }
        // Reached after both a success and a caught exception, so the requesting entry is freed on
        // either path.
        requestingSet.remove(info);
    }

    /**
     * Combines the load and reward callbacks, so one object gets both a startLoad success
     * (onAdRewarded) and a failure (onLoadResult).
     */
    interface AdLoadListener extends AdLoadCallback, AdRewardCallback {

    }

    abstract static class AdTask extends ThreadUtils.TaskBase {

        @Override
        public void callback(Exception e) {
        }
    }

    // Tracks the enabled child ads of a parent ad until one of them decides the overall result
    static class CompletionTracker {
        /**
         * Children still waiting for a result; the list is synchronized, and checkAndFlagCompleted
         * also locks the tracker.
         */
        private List pending = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile so that LoadJob can read it through isCompleted without taking the tracker's
         * lock.
         */
        private volatile boolean completed = false;

        static boolean isCompleted(CompletionTracker tracker) {
            return tracker.completed;
        }

        static boolean tryComplete(CompletionTracker tracker, AdInfo info, boolean success) {
            return tracker.checkAndFlagCompleted(info, success);
        }

        /**
         * StartLoadTask calls this at the end, so a LoadJob still waiting out its delay skips its
         * load.
         */
        static void markAllCompleted(CompletionTracker tracker) {
            tracker.completeAll();
        }

        /**
         * maxPos is taken before info is removed, so info itself counts. The tracker completes
         * when the highest pending getPosition succeeds, or when nothing is left. Example: with
         * pending 0,1,2, a success at 1 leaves it open, 2 fails, then a success at 0 completes it.
         * Emptying the tracker completes it even if no child succeeded.
         */
        private synchronized boolean checkAndFlagCompleted(AdInfo info, boolean success) {
            int maxPos = -1;
            for (AdInfo child : (List<AdInfo>) pending) {
                if (child.getPosition() > maxPos) {
                    maxPos = child.getPosition();
                }
            }
            pending.remove(info);
            Logger2.info(TAG, "checkAndFlagCompleted: [" + info.getPid() + "-" + info.getUnitId() + "] size=" + pending.size());
            completed = info.getPosition() == maxPos && success || pending.isEmpty();
            return completed;
        }

        private void completeAll() {
            completed = true;
            pending.clear();
        }

        /**
         * Only the enabled children of a parent are tracked. For a non-parent the list starts
         * empty, so the first tryComplete call completes the tracker.
         */
        CompletionTracker(AdInfo info) {
            if (info.isParent()) {
                for (AdInfo child : info.getAdInfos()) {
                    if (!child.isEnable()) {
                        continue;
                    }
                    pending.add(child);
                }
            }
        }
    }
}
