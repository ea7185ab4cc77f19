/*
 * Loads AdMob banner, interstitial, native, rewarded and app-open ads, and turns the SDK's
 * asynchronous callbacks into one blocking result. load() checks the ad info and presets a timeout
 * failure in a value holder. It then builds one AdListener that writes the final result and counts
 * down a one-count latch, posts the per-type load, and waits up to the max loading time. Each
 * per-type path stores the SDK ad in the shared AdWrapper before signalling onAdLoaded, and
 * attaches a paid-event listener that records placement value and forwards revenue. After loading,
 * the same listener keeps reporting clicks, impressions, opens and closes.
 */
package ad.vungle;

import app.base.DeepLinkRouter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.bratelio.sticker.utils.ThreadUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import loader.AdLoadResult;
import loader.BaseAdLoader;

import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;

import app.ads3.AdmobAdInfo;
import app.ads3.AdmobFullScreenAdInfo;

import app.ads2.AdConfig2;
import ads2.AdLoadException;

import ads.stats.AdRevenueReporter;
import ads.util.PamValueUtils;
import analytics.Stats;
import log.ElapsedTimer;
import log.Logger2;

/**
 * Every post-load event goes through the inherited reportClick, reportImpression and reportEvent;
 * the one shared instance comes from getInstance.
 */
public class AdmobLoader extends BaseAdLoader {

    /**
     * volatile makes sure a thread reading this outside the lock in getInstance sees a fully
     * constructed loader.
     */
    private static volatile AdmobLoader instance;
    /**
     * Each app-open load replaces this, so on the shared instance it refers only to the most
     * recent app-open request.
     */
    private AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback;
    // Load-time buckets in milliseconds for the open-ad stats events
    private static final int[] thresholds = {50, 100, 150, 300, 500, 1000, 1500, 2000, 2500, 3000, 5000, 8000, 10000, 13000, 15000};

    /**
     * Private, so getInstance is the only way to create the loader.
     */
    private AdmobLoader() {}

    /**
     * Lets InterstitialLoadCallback, RewardLoadCallback and the app-open callback reach the
     * private recordLtv from outside its scope.
     */
    static void recordLtvFromCallback(AdmobLoader loader, AdmobAdInfo admobAdInfo, AdValue adValue) {
        loader.recordLtv(admobAdInfo, adValue);
    }

    /**
     * Used by the load listener to log the SDK response; see buildResponseString for the
     * empty-string cases.
     */
    static String describeResponse(AdmobLoader loader, Object root) {
        return loader.buildResponseString(root);
    }

    static String formatLatency(long millis) {
        return formatLatencyBucket(millis);
    }

    /**
     * The load listener calls this with code 51 when onAdLoaded fires but the wrapper still holds
     * no ad.
     */
    static void reportMissingAd(int code, AdInfo info, AdWrapper wrapper,
                                ThreadUtils.ValueHolder holder, ThreadUtils.Latch latch) {
        reportLoadFailure(code, info, wrapper, holder, latch);
    }

    /**
     * Proceeds only when markLoaded returns true, which is the same guard the listener's
     * onAdLoaded and onAdFailedToLoad use before they write a result.
     */
    private static void reportLoadFailure(int code, AdInfo info, AdWrapper wrapper,
                                          ThreadUtils.ValueHolder holder, ThreadUtils.Latch latch) {
        if (!wrapper.markLoaded()) {
            return;
        }
        Logger2.debug("AD.Loader.Admob", "onAdFailedToLoad code=" + code + "; adPos=[" + info.getPid() + "-" + info.getUnitId() + "|" + wrapper.getAdId() + "]");
        // The value is set before the count-down because load() reads the holder as soon as the
        // latch releases it; reversing the two could return the preset timeout result.
        holder.setValue(new AdLoadResult(null, new AdLoadException(code, "admob onAdFailedToLoad=>" + code)));
        latch.countDown();
    }

    /**
     * Hands the load to ThreadUtils.post instead of running it inline, so this returns at once and
     * load() moves on to its latch wait; every ad type follows this schedule, run, load chain.
     */
    private void scheduleBannerLoad(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                                    AdListener adListener, Runnable failCallback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> runBannerLoad(context, admobAdInfo, wrapper, adListener, failCallback));
    }

    /**
     * Plain delegate between the posted lambda and loadBannerAd.
     */
    private void runBannerLoad(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                               AdListener adListener, Runnable failCallback) {
        loadBannerAd(context, admobAdInfo, wrapper, adListener, failCallback);
    }

    /**
     * Unlike the callback-based formats, the banner's AdView goes into the wrapper before the
     * request starts. That way the listener's null check in onAdLoaded passes as soon as the view
     * reports a load.
     */
    private void loadBannerAd(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                              AdListener adListener, Runnable failCallback) {
        Logger2.debug("AD.Loader.Admob", "loadBannerAd " + admobAdInfo);
        try {
            BaseAdView adView = new AdView(context);
            adView.setAdSize(admobAdInfo.getAdSize());
            adView.setAdUnitId(admobAdInfo.getUnitId());
            // The AdView sends its load, failure, click, impression and open events straight to
            // the shared listener.
            adView.setAdListener(adListener);
            wrapper.setAd(adView);
            adView.setOnPaidEventListener(adValue -> handleBannerPaidEvent(admobAdInfo, wrapper, adValue));
            adView.loadAd(buildAdRequest(admobAdInfo));
        } catch (Exception e) {
            // Any exception while building or starting the request settles the load with code 50
            // instead of leaving it to time out.
            failCallback.run();
            Logger2.exception("AD.Loader.Admob", e);
        }
    }

    /**
     * Each paid event goes to recordLtv, which stores it only when PAM is enabled for the
     * placement, and then to AdRevenueReporter regardless.
     */
    private void handleBannerPaidEvent(AdmobAdInfo admobAdInfo, AdWrapper wrapper, AdValue adValue) {
        recordLtv(admobAdInfo, adValue);
        AdRevenueReporter.getInstance().onAdMobRevenue(wrapper, adValue);
    }

    private void scheduleInterstitialLoad(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                                          AdListener adListener, Runnable failCallback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> runInterstitialLoad(context, admobAdInfo, wrapper, adListener, failCallback));
    }

    private void runInterstitialLoad(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                                     AdListener adListener, Runnable failCallback) {
        loadInterstitialAd(context, admobAdInfo, wrapper, adListener, failCallback);
    }

    /**
     * Uses the current Activity when one is found and the given context otherwise;
     * InterstitialLoadCallback stores the ad and calls the shared listener.
     */
    private void loadInterstitialAd(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                                    AdListener adListener, Runnable failCallback) {
        Logger2.debug("AD.Loader.Admob", "loadInterstitialAd " + admobAdInfo);
        try {
            Activity currentActivity = findActivity(context);
            InterstitialAd.load(currentActivity != null ? currentActivity : context,
                    admobAdInfo.getUnitId(), buildAdRequest(admobAdInfo),
                    new InterstitialLoadCallback(this, adListener, wrapper, admobAdInfo));
        } catch (Exception e) {
            failCallback.run();
            Logger2.exception("AD.Loader.Admob", e);
        }
    }

    private void scheduleNativeLoad(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                                    AdListener adListener, Runnable failCallback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> runNativeLoad(context, admobAdInfo, wrapper, adListener, failCallback));
    }

    private void runNativeLoad(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                               AdListener adListener, Runnable failCallback) {
        loadNativeAd(context, admobAdInfo, wrapper, adListener, failCallback);
    }

    /**
     * The listener passed to withAdListener receives failures and later click and impression
     * events, while success arrives through the forNativeAd lambda.
     */
    private void loadNativeAd(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                              AdListener adListener, Runnable failCallback) {
        Logger2.debug("AD.Loader.Admob", "loadNativeAd " + admobAdInfo);
        try {
            NativeAdOptions options = new NativeAdOptions.Builder()
                    .setRequestMultipleImages(false)
                    .setReturnUrlsForImageAssets(false)
                    .setAdChoicesPlacement(admobAdInfo.getRequestCount())
                    .build();
            AdLoader loader = new AdLoader.Builder(context, admobAdInfo.getUnitId())
                    .withAdListener(adListener)
                    .forNativeAd(nativeAd -> onNativeAdLoaded(admobAdInfo, wrapper, adListener, nativeAd))
                    .withNativeAdOptions(options)
                    .build();
            loader.loadAd(buildAdRequest(admobAdInfo));
        } catch (Exception e) {
            failCallback.run();
            Logger2.exception("AD.Loader.Admob", e);
        }
    }

    /**
     * The ad is stored before onAdLoaded because the listener settles an empty wrapper as failure
     * code 51.
     */
    private void onNativeAdLoaded(AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                                  AdListener adListener, NativeAd nativeAd) {
        nativeAd.setOnPaidEventListener(adValue -> handleNativePaidEvent(admobAdInfo, wrapper, adValue));
        wrapper.setAd(nativeAd);
        adListener.onAdLoaded();
    }

    private void handleNativePaidEvent(AdmobAdInfo admobAdInfo, AdWrapper wrapper, AdValue adValue) {
        recordLtv(admobAdInfo, adValue);
        AdRevenueReporter.getInstance().onAdMobRevenue(wrapper, adValue);
    }

    private void scheduleOpenAppLoad(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                                     AdListener adListener, Runnable failCallback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> runOpenAppLoad(context, admobAdInfo, wrapper, adListener, failCallback));
    }

    private void runOpenAppLoad(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                                AdListener adListener, Runnable failCallback) {
        loadOpenAppAd(context, admobAdInfo, wrapper, adListener, failCallback);
    }

    /**
     * Tracks a start event and times the request. On either outcome it tracks a separate success
     * or failure event carrying the elapsed time, bucketed by formatLatency.
     */
    private void loadOpenAppAd(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                               AdListener adListener, Runnable failCallback) {
        Logger2.debug("AD.Loader.Admob", "loadOpenAppAd: " + admobAdInfo);
        try {
            Activity currentActivity = findActivity(context);
            Stats.trackEvent(context, "AD_OpenAd_StartLoad");
            ElapsedTimer elapsedTimer = new ElapsedTimer();
            elapsedTimer.start();
            // Kept as an anonymous class so its handlers can reach context, the timer, the wrapper
            // and the listener of this one request.
            this.appOpenAdLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    Logger2.debug("AD.Loader.Admob", "onAppOpenAdLoaded: ");
                    appOpenAd.setOnPaidEventListener(adValue -> handlePaidEvent(admobAdInfo, wrapper, adValue));
                    wrapper.setAd(appOpenAd);
                    // Stats are recorded after the listener call, so the load result is already
                    // settled when the timing is logged.
                    adListener.onAdLoaded();
                    // Nanoseconds to milliseconds: 1,234,000,000 ns gives 1234 ms, which is logged
                    // as "<=1.5s".
                    long elapsedMillis = elapsedTimer.getElapsedNanos() / 1000000L;
                    HashMap<String, String> params = new LinkedHashMap<>();
                    params.put("time", formatLatency(elapsedMillis));
                    Stats.trackEventWithParams(context, "AD_OpenAd_LoadSucc", params);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Logger2.debug("AD.Loader.Admob", "onAppOpenAdFailedToLoad: " + loadAdError.getMessage());
                    // The failure reaches the shared listener first, which settles the load with
                    // the SDK error code.
                    adListener.onAdFailedToLoad(loadAdError);
                    long elapsedMillis = elapsedTimer.getElapsedNanos() / 1000000L;
                    HashMap<String, String> params = new LinkedHashMap<>();
                    params.put("time", formatLatency(elapsedMillis));
                    Stats.trackEventWithParams(context, "AD_OpenAd_LoadFailed", params);
                }

                private void handlePaidEvent(AdmobAdInfo admobAdInfo, AdWrapper wrapper, AdValue adValue) {
                    recordLtvFromCallback(AdmobLoader.this, admobAdInfo, adValue);
                    AdRevenueReporter.getInstance().onAdMobRevenue(wrapper, adValue);
                }
            };
            // Same fallback as the other full-screen formats: the current Activity if found,
            // otherwise the given context.
            AppOpenAd.load(currentActivity != null ? currentActivity : context,
                    admobAdInfo.getUnitId(), buildAdRequest(admobAdInfo), this.appOpenAdLoadCallback);
        } catch (Exception e) {
            failCallback.run();
            Logger2.exception("AD.Loader.Admob", e);
        }
    }

    private void scheduleRewardLoad(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                                    AdListener adListener, Runnable failCallback) {
        com.calrolin.common.utils.ThreadUtils.post(() -> runRewardLoad(context, admobAdInfo, wrapper, adListener, failCallback));
    }

    private void runRewardLoad(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                               AdListener adListener, Runnable failCallback) {
        loadRewardAd(context, admobAdInfo, wrapper, adListener, failCallback);
    }

    /**
     * Same flow as the interstitial; RewardLoadCallback adds a full-screen callback that routes
     * dismissals, impressions and clicks to the listener.
     */
    private void loadRewardAd(Context context, AdmobAdInfo admobAdInfo, AdWrapper wrapper,
                              AdListener adListener, Runnable failCallback) {
        Logger2.debug("AD.Loader.Admob", "loadRewardAd " + admobAdInfo);
        try {
            Activity currentActivity = findActivity(context);
            RewardedAd.load(currentActivity != null ? currentActivity : context,
                    admobAdInfo.getUnitId(), buildAdRequest(admobAdInfo),
                    new RewardLoadCallback(this, adListener, wrapper, admobAdInfo));
        } catch (Exception e) {
            failCallback.run();
            Logger2.exception("AD.Loader.Admob", e);
        }
    }

    /**
     * Does nothing unless PAM is enabled for this placement; otherwise it stores the paid value
     * under the placement's pid.
     */
    private void recordLtv(AdmobAdInfo admobAdInfo, AdValue adValue) {
        if (!admobAdInfo.isPamEnabled()) {
            return;
        }
        long valueMicros = adValue.getValueMicros();
        Logger2.debug("AD.Loader.Admob", "PAM : result  : addiLTVMap : valueMicros -> " + valueMicros);
        // The 1.0f factor makes the division floating point: 12,345 micros is stored as 12.345
        // rather than 12.
        PamValueUtils.put(admobAdInfo.getPid(), 1.0f * valueMicros / 1000);
    }

    /**
     * Callers fall back to the passed context when this yields null, so a non-Activity context
     * with no current page still loads.
     */
    private Activity findActivity(Context context) {
        return context instanceof Activity ? (Activity) context : DeepLinkRouter.getCurrentPage();
    }

    /**
     * Custom targeting is added only when PAM is enabled, the pid is non-empty and AdConfig2 gives
     * a non-empty user group; every other case sends a plain request.
     */
    private static AdRequest buildAdRequest(AdInfo adInfo) {
        if (!adInfo.isPamEnabled()) {
            Logger2.debug("AD.Loader.Admob", "PAM : disable PAM");
            return new AdRequest.Builder().build();
        }

        if (TextUtils.isEmpty(adInfo.getPid())) {
            Logger2.debug("AD.Loader.Admob", "PAM : config key is Empty");
            return new AdRequest.Builder().build();
        }

        String userGroup = AdConfig2.getAdUserGroup(adInfo);
        Logger2.debug("AD.Loader.Admob", "PAM : request : obtainAdRequest : userGroup -> " + userGroup);
        // An empty or null user group gives a plain request, so no empty "userGroup" key is ever
        // sent.
        if (!TextUtils.isEmpty(userGroup)) {
            return new AdRequest.Builder()
                    .addCustomTargeting("userGroup", userGroup)
                    .build();
        } else {
            return new AdRequest.Builder().build();
        }
    }

    /**
     * Double-checked locking: the unsynchronized read serves later calls, and the second check
     * under the lock keeps two racing threads from each creating a loader.
     */
    public static AdmobLoader getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (AdmobLoader.class) {
                if (instance != null) {
                    return instance;
                } else {
                    instance = new AdmobLoader();
                    return instance;
                }
            }
        }
    }

    /**
     * Blocks the calling thread until the ad loads, fails or the max loading time passes, and
     * returns the holder's value at that moment. Bad input returns at once: code 3 for non-AdMob
     * info and code 4 for an UNKNOWN type.
     */
    @Override
    public AdLoadResult load(final Context context, final AdInfo baseAdInfo) {
        if (!(baseAdInfo instanceof AdmobAdInfo)) {
            return new AdLoadResult(null, new AdLoadException(3, "adinfo error", new Throwable("AD.Loader.Admob")));
        }
        if (baseAdInfo.getType() == AdType.UNKNOWN) {
            return new AdLoadResult(null, new AdLoadException(4, "unsupport ad type = " + baseAdInfo.getType().toString(), new Throwable("AD.Loader.Admob")));
        }
        Logger2.debug("AD.Loader.Admob", "startLoad: [" + baseAdInfo.getPid() + "-" + baseAdInfo.getUnitId() + "]");
        // One wrapper per call; every callback of this load, including the post-load reporting,
        // refers to it.
        final AdWrapper wrapper = new AdmobFullScreenAdInfo();
        wrapper.setAdInfo(baseAdInfo);
        final AdInfo info = baseAdInfo;


        // A count of one means the first callback that settles the load releases the wait.
        final ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        final ThreadUtils.ValueHolder<AdLoadResult> holder = new ThreadUtils.ValueHolder<>();
        // If nothing settles the load before the wait ends, this preset result with code 102 is
        // what load returns.
        holder.setValue(new AdLoadResult(null, new AdLoadException(102, "timeout " + baseAdInfo.getMaxLoadingTime(), new Throwable("AD.Loader.Admob"))));

        AdmobAdInfo admobAdInfo = (AdmobAdInfo) baseAdInfo;
        final AdmobAdInfo finalAdmobAdInfo = admobAdInfo;


        // Shared by every ad type. During loading it settles the result; afterwards it keeps
        // reporting clicks, impressions, opens and closes for the same wrapper.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (!wrapper.markLoaded()) {
                    return;
                }
                // The SDK's own error code is passed through as the AdLoadException code.
                int errorCode = adError.getCode();
                Logger2.warn("AD.Loader.Admob", "onAdFailedToLoad: " + info.cacheKey() + ", error: " + adError);
                holder.setValue(new AdLoadResult(null, new AdLoadException(errorCode, "admob onAdFailedToLoad=>" + errorCode)));
                latch.countDown();
            }

            @Override
            public void onAdClicked() {
                Logger2.debug("AD.Loader.Admob", "onAdClicked adPos=[" + info.getPid() + "-" + info.getUnitId() + "|" + wrapper.getAdId() + "]");
                reportClick(wrapper);
            }

            @Override
            public void onAdClosed() {
                Logger2.debug("AD.Loader.Admob", "onAdClosed adPos=[" + info.getPid() + "-" + info.getUnitId() + "|" + wrapper.getAdId() + "]");
                // Interstitial closes report events 9 then 6, rewarded closes report only 6, and
                // other types report nothing here.
                if (finalAdmobAdInfo.getType() == AdType.INTERSTITIAL) {
                    reportEvent(wrapper, 9, null);
                    reportEvent(wrapper, 6, null);
                } else if (finalAdmobAdInfo.getType() == AdType.REWARD) {
                    reportEvent(wrapper, 6, null);
                }
            }

            @Override
            public void onAdImpression() {
                Logger2.debug("AD.Loader.Admob", "onAdImpression adPos=[" + info.getPid() + "-" + info.getUnitId() + "|" + wrapper.getAdId() + "]");
                Logger2.debug("AD.Loader.Admob", "onAdImpression : " + wrapper.getAd());
                reportImpression(wrapper);
                // Interstitials report an extra event 1 after the impression; other formats report
                // only the impression.
                if (wrapper.getAd() instanceof InterstitialAd) {
                    reportEvent(wrapper, 1, null);
                }
            }

            @Override
            public void onAdLoaded() {
                // This null check comes before markLoaded, so a load with no stored ad still
                // settles, as failure 51, through reportLoadFailure's own guard.
                if (wrapper.getAd() == null) {
                    reportMissingAd(51, info, wrapper, holder, latch);
                    return;
                }
                if (!wrapper.markLoaded()) {
                    return;
                }
                Logger2.debug("AD.Loader.Admob", "onAdLoaded: " + info.cacheKey() + ", response: " + describeResponse(AdmobLoader.this, wrapper.getAd()));
                // load() and its final log treat a non-null wrapper in this result as success.
                holder.setValue(new AdLoadResult(wrapper, new AdLoadException()));
                latch.countDown();
            }

            @Override
            public void onAdOpened() {
                Logger2.debug("AD.Loader.Admob", "onAdOpened adPos=[" + info.getPid() + "-" + info.getUnitId() + "|" + wrapper.getAdId() + "]");
                // An interstitial counts its opening as an impression, while any other format,
                // such as a banner, counts it as a click.
                if (wrapper.getAd() instanceof InterstitialAd) {
                    reportImpression(wrapper);
                } else {
                    reportClick(wrapper);
                }
            }
        };

        // Every per-type loader runs this from its catch block, so an exception while setting up
        // the request settles the load with code 50.
        Runnable adIsNullCallback = () -> reportLoadFailure(50, info, wrapper, holder, latch);

        switch (admobAdInfo.getType()) {
            case BANNER:
                scheduleBannerLoad(context, admobAdInfo, wrapper, adListener, adIsNullCallback);
                break;
            case INTERSTITIAL:
                scheduleInterstitialLoad(context, admobAdInfo, wrapper, adListener, adIsNullCallback);
                break;
            case NATIVE:
                scheduleNativeLoad(context, admobAdInfo, wrapper, adListener, adIsNullCallback);
                break;
            case REWARD:
                scheduleRewardLoad(context, admobAdInfo, wrapper, adListener, adIsNullCallback);
                break;
            case OPENAPP:
                scheduleOpenAppLoad(context, admobAdInfo, wrapper, adListener, adIsNullCallback);
                break;
            default:
                // Any type without a loader settles immediately with code 4, so the wait below
                // returns at once.
                holder.setValue(new AdLoadResult(null, new AdLoadException(4, "not find loader ad type = " + baseAdInfo.getType().toString(), new Throwable("AD.Loader.Admob"))));
                latch.countDown();
                break;

        }
        // Wait until the ad loads, fails or the timeout passes
        if (baseAdInfo.getMaxLoadingTime() > 0) {
            // With a max loading time of zero or less there is no wait. The returned value is then
            // the preset timeout result unless a callback or the default branch has already
            // replaced it.
            latch.awaitTimeout(baseAdInfo.getMaxLoadingTime());
        }
        Logger2.debug("AD.Loader.Admob", "load finished [" + baseAdInfo.getPid() + "-" + baseAdInfo.getUnitId() + "]; success=" + (holder.getValue().getWrapper() != null));
        // Returned even if the wait timed out; a callback arriving later can still write the
        // holder, but this caller keeps the value read here.
        return holder.getValue();
    }

    /**
     * Returns an empty string for a null ad, a type outside the six checked, or a missing
     * ResponseInfo; otherwise returns ResponseInfo.toString().
     */
    private String buildResponseString(Object ad) {
        ResponseInfo responseInfo = null;
        if (ad == null) {
            return "";
        }
        if (ad instanceof AdView) {
            responseInfo = ((AdView) ad).getResponseInfo();
        } else if (ad instanceof NativeAd) {
            responseInfo = ((NativeAd) ad).getResponseInfo();
        } else if (ad instanceof InterstitialAd) {
            responseInfo = ((InterstitialAd) ad).getResponseInfo();
        } else if (ad instanceof RewardedInterstitialAd) {
            responseInfo = ((RewardedInterstitialAd) ad).getResponseInfo();
        } else if (ad instanceof RewardedAd) {
            responseInfo = ((RewardedAd) ad).getResponseInfo();
        } else if (ad instanceof AppOpenAd) {
            responseInfo = ((AppOpenAd) ad).getResponseInfo();
        }
        if (responseInfo != null) {
            // Only logged; the mediation group name is not part of the returned string.
            String mediationGroupName = responseInfo.getResponseExtras().getString("mediation_group_name");
            Logger2.debug("AD.Loader.Admob", "getResponseString : mediationGroupName:" + mediationGroupName);
        }
        if (responseInfo == null) {
            return "";
        }
        return responseInfo.toString();
    }

    /**
     * Picks the first threshold not below the duration. Examples: 120 ms gives "<=150ms", 1200 ms
     * gives "<=1.5s", 3000 ms gives "<=3.0s", and anything over 15000 ms gives ">15s".
     */
    private static String formatLatencyBucket(long durationMs) {
        // Stays -1 only when the duration exceeds every threshold, that is, above 15000 ms.
        int bucket = -1;
        for (int threshold : thresholds) {
            // The comparison is inclusive, so exactly 50 ms gives "<=50ms", and zero or negative
            // durations also land in the 50 ms bucket.
            if (durationMs <= threshold) {
                bucket = threshold;
                break;
            }
        }
        if (bucket < 0) {
            return ">15s";
        } else if (bucket < 1000) {
            return "<=" + bucket + "ms";
        } else {
            // Float division keeps one decimal when concatenated, so exactly 1000 ms gives
            // "<=1.0s".
            return "<=" + (bucket / 1000f) + "s";
        }
    }

    /**
     * Reports event 1 with the SDK reward item under the "reward" key.
     */
    public void onUserEarnedReward(AdWrapper wrapper, RewardItem rewardItem) {
        Logger2.debug("AD.Loader.Admob", "onUserEarnedReward adPos=[" + wrapper.getPid() + wrapper.getUnitId() + "|" + wrapper.getAdId() + "]");
        reportEvent(wrapper, 1, Collections.singletonMap("reward", rewardItem));
    }
}
