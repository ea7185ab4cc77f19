/*
 * Reports each paid ad impression's revenue to Firebase Analytics and AppsFlyer, and keeps running
 * totals in private shared preferences that fire threshold events. The two public entry points,
 * one for AppLovin MAX and one for AdMob, turn revenue into dollars with a precision label and a
 * network name. They send a detailed revenue event and a short impression event, then an AppsFlyer
 * ad-revenue record. Each then resets the daily accumulator if the calendar day changed since the
 * stored previousDate, adds the revenue to it, stamps previousDate, and feeds two independent
 * total accumulators. All state lives in the preferences held by one lazily created singleton.
 */
package ads.stats;

import core.AppContext;

import app.config2.RemoteConfigLoader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ads.model.AdType;
import ads.model.AdWrapper;
import log.Logger2;

/**
 * 对广告的收益进行上报
 */
public class AdRevenueReporter {

    /**
     * Holds the day stamp and the three float accumulators; it is opened once, in the constructor.
     */
    private final SharedPreferences prefs;
    private static volatile AdRevenueReporter instance;

    /**
     * Double-checked locking on the volatile field makes concurrent first calls build a single
     * instance. The constructor reads the app context, so that context must be available before
     * the first call.
     */
    public static AdRevenueReporter getInstance() {
        if (instance == null) {
            synchronized (AdRevenueReporter.class) {
                if (instance == null) {
                    instance = new AdRevenueReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Maps an AdMob precision code onto the shared label set; any code not listed gives UNKNOWN.
     */
    private String precisionFromCode(int code) {
        if (code == AdValue.PrecisionType.ESTIMATED) {
            return "ESTIMATED";
        } else if (code == AdValue.PrecisionType.PUBLISHER_PROVIDED) {
            return "PUBLISHER_PROVIDED";
        } else if (code == AdValue.PrecisionType.PRECISE) {
            return "PRECISE";
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Maps the MAX precision string onto the same labels as precisionFromCode, so both paths
     * report comparable precisionType values; null or unlisted strings give UNKNOWN.
     */
    private String precisionFromName(String revenuePrecision) {
        if ("estimated".equals(revenuePrecision)) {
            return "ESTIMATED";
        } else if ("publisher_defined".equals(revenuePrecision)) {
            return "PUBLISHER_PROVIDED";
        } else if ("exact".equals(revenuePrecision)) {
            return "PRECISE";
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Lowercase format label used in both the Firebase and AppsFlyer params; a type outside the
     * five listed cases yields UNKNOWN.
     */
    private String adFormatName(AdWrapper wrapper) {
        AdType type = wrapper.getAdInfo().getType();
        switch (type) {
            case BANNER: {
                return "banner";
            }
            case NATIVE: {
                return "native";
            }
            case INTERSTITIAL: {
                return "interstitial";
            }
            case REWARD: {
                return "reward";
            }
            case OPENAPP: {
                return "open";
            }
            default: {
                return "UNKNOWN";
            }
        }
    }

    /**
     * Reads the response info from the five supported AdMob ad classes and returns the simple name
     * of the mediation adapter class, e.g. a.b.SomeAdapter gives SomeAdapter. Any other ad object,
     * missing response info or null adapter name gives UNKNOWN.
     */
    private String networkName(AdWrapper wrapper) {
        Object ad = wrapper.getAd();
        ResponseInfo responseInfo = null;
        if (ad instanceof AdView) {
            responseInfo = ((AdView) ad).getResponseInfo();
        } else if (ad instanceof NativeAd) {
            responseInfo = ((NativeAd) ad).getResponseInfo();
        } else if (ad instanceof InterstitialAd) {
            responseInfo = ((InterstitialAd) ad).getResponseInfo();
        } else if (ad instanceof RewardedAd) {
            responseInfo = ((RewardedAd) ad).getResponseInfo();
        } else if (ad instanceof AppOpenAd) {
            responseInfo = ((AppOpenAd) ad).getResponseInfo();
        }
        if (responseInfo != null) {
            String mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
            if (mediationAdapterClassName != null) {
                String[] split = mediationAdapterClassName.split("\\.");
                return split[split.length - 1];
            }
        }
        return "UNKNOWN";
    }

    /**
     * Failures from getting the analytics instance or from logging are swallowed, so a reporting
     * error does not propagate into the ad callback.
     */
    private void logFirebaseEvent(String event, Bundle bundle) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppContext.getContext());
            analytics.logEvent(event, bundle);
        } catch (Exception ignore) {
        }
    }

    private void logImpressionEvent(double revenue, String adFormatName) {
        Bundle bundle = new Bundle();
        bundle.putDouble("PAM_Ad_Value", revenue);
        bundle.putString("PAM_Ad_Format", adFormatName);
        logFirebaseEvent("PAM_Ad_Impression", bundle);
    }

    /**
     * MAX revenue already arrives in dollars. The network label gets a Max- prefix to tell it
     * apart from the adapter names used on the AdMob path.
     */
    public void onMaxAdRevenue(AdWrapper wrapper, MaxAd maxAd) {
        double revenue = maxAd.getRevenue();
        String precision = precisionFromName(maxAd.getRevenuePrecision());
        String adNetwork = "Max-" + maxAd.getNetworkName();
        reportRevenue(wrapper, revenue, precision, adNetwork);
        reportAppsFlyerMax(wrapper, maxAd);
        long lastTime = prefs.getLong("previousDate", 0);
        // This must be read before previousDate is overwritten below. A nonzero result means the
        // last event fell on an earlier calendar day, so the daily total restarts at zero before
        // this revenue is added.
        long dayDiff = daysSince(lastTime);
        // previousDate is rewritten on every event.
        if (dayDiff != 0) {
            // 重置数据
            prefs.edit().putFloat("tCPAOnedayAdRevenueCache", 0).apply();
        }
        trackDailyLtv(maxAd.getRevenue());
        // Stamped after trackDailyLtv, so the next event compares its day against this one.
        prefs.edit().putLong("previousDate", new Date().getTime()).apply();
        //TotalRevenue
        trackTotalRoas(maxAd.getRevenue());
        // Second total accumulator with its own key and threshold; it fires and resets
        // independently of the first.
        trackTotalRoasV2(maxAd.getRevenue());
    }

    /*
     * 累计当天的广告收益，每跨过一个LTV阈值就上报一次事件
     */
    private void trackDailyLtv(double revenue) {
        // Total before this event. A threshold fires only when this event crosses it: the old
        // total is below it and the new total is at or above it.
        double oldRevenue = prefs.getFloat("tCPAOnedayAdRevenueCache", 0);
        //value在这里累计
        float newRevenue = (float) (oldRevenue + revenue);

        prefs.edit().putFloat("tCPAOnedayAdRevenueCache", newRevenue).apply();

        // Thresholds come from remote config in order, and the index picks the event name; index 4
        // and beyond all map to Top10. Example: thresholds {0.1, 0.2}, old 0.05 and revenue 0.2
        // give a new total of 0.25, which crosses both, so two events fire in one call.
        double[] thresholds = RemoteConfigLoader.getInstance().getAdLtvThreshold().toArray();
        for (int i = 0; i < thresholds.length; i++) {
            double threshold = thresholds[i];
            if (oldRevenue < threshold && newRevenue >= threshold) {
                String eventKey = "";
                switch (i) {
                    case 0:
                        eventKey = "LTV_OneDay_Top50";
                        break;
                    case 1:
                        eventKey = "LTV_OneDay_Top40";
                        break;
                    case 2:
                        eventKey = "LTV_OneDay_Top30";
                        break;
                    case 3:
                        eventKey = "LTV_OneDay_Top20";
                        break;
                    default:
                        eventKey = "LTV_OneDay_Top10";
                        break;
                }
                // Build bundle for this threshold
                Bundle bundle = new Bundle();
                // The event value is the crossed threshold, not the accumulated revenue.
                bundle.putDouble("value", thresholds[i]);
                bundle.putString("currency", "USD");
                logFirebaseEvent("Taichi_" + eventKey, bundle);
            }
        }
    }

    /*
     * 累计的total收益上报
     */
    private void trackTotalRoas(double revenue) {
        //累计本条收益
        float revenueCache = prefs.getFloat("TroasCache", 0F);
        // Example with a remote threshold of 0.01: a cache of 0.008 plus 0.003 gives 0.011. That
        // fires an event carrying 0.011 and resets the cache to 0, and the overshoot is not
        // carried forward.
        float revenueAdd = (float) (revenueCache + revenue);
        //达标时上报，并清零累计值
        if (revenueAdd >= RemoteConfigLoader.getInstance().getTaichi30Value()) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", revenueAdd);// USD单位
            bundle.putString("currency", "USD");
            logFirebaseEvent("Taichi_Total_Revenue_001", bundle);

            //数据清零
            prefs.edit().putFloat("TroasCache", 0f).apply();
        } else {
            //不达标时，累计才起作用
            prefs.edit().putFloat("TroasCache", revenueAdd).apply();
        }
    }

    /**
     * Same scheme as trackTotalRoas, but with its own preference key, remote threshold and event
     * name.
     */
    private void trackTotalRoasV2(double revenue) {
        //累计本条收益
        float revenueCache = prefs.getFloat("TroasCache002", 0f);
        float revenueAdd = (float) (revenueCache + revenue);
        //达标时上报，并清零累计值
        if (revenueAdd >= RemoteConfigLoader.getInstance().getTaichi30002Value()) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", revenueAdd);// USD单位
            bundle.putString("currency", "USD");
            logFirebaseEvent("Taichi_Total_Revenue_002", bundle);

            //数据清零
            prefs.edit().putFloat("TroasCache002", 0f).apply();
        } else {
            //不达标时，累计才起作用
            prefs.edit().putFloat("TroasCache002", revenueAdd).apply();
        }
    }

    /**
     * AdMob values arrive in micros and are converted to dollars. The network is the adapter name
     * taken from the ad's response info, and the remaining steps mirror onMaxAdRevenue in the same
     * order.
     */
    public void onAdMobRevenue(AdWrapper wrapper, AdValue value) {
        double revenue = toUnits(value);
        String precision = precisionFromCode(value.getPrecisionType());
        String adNetwork = networkName(wrapper);
        reportRevenue(wrapper, revenue, precision, adNetwork);
        reportAppsFlyerAdMob(wrapper, value);
        long lastTime = prefs.getLong("previousDate", 0);
        long dayDiff = daysSince(lastTime);
        if (dayDiff != 0) {
            // 重置数据
            prefs.edit().putFloat("tCPAOnedayAdRevenueCache", 0).apply();
        }
        trackDailyLtv(revenue);
        prefs.edit().putLong("previousDate", new Date().getTime()).apply();
        //TotalRevenue
        trackTotalRoas(revenue);
        trackTotalRoasV2(revenue);
    }

    /**
     * Sends the detailed revenue event, then a second, smaller impression event with only value
     * and format. Country comes from the device's default locale, not from the ad.
     */
    private void reportRevenue(AdWrapper wrapper, double revenue, String precision, String adNetwork) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");
        bundle.putString("precisionType", precision);
        bundle.putString("ad_network", adNetwork);
        bundle.putString("ad_format", adFormatName(wrapper));
        bundle.putString("placement", wrapper.getAdInfo().getPid());
        bundle.putString("adunit", wrapper.getAdInfo().getUnitId());
        bundle.putString("country", Locale.getDefault().getCountry());
        bundle.putString("app", "personalSticker");
        logFirebaseEvent("Taichi_Impression_Revenue", bundle);
        Logger2.debug("TaichiReporter", "reportAdRevenue: " + bundle);
        logImpressionEvent(revenue, adFormatName(wrapper));
    }

    /**
     * Example: 2500 micros gives 0.0025; the divisor is computed in int arithmetic and equals one
     * million.
     */
    private double toUnits(AdValue value) {
        return (double) (value.getValueMicros()) / (double) (1000 * 1000);
    }

    /**
     * Passes the network name reported by MAX as the monetization network, tagged with MAX as the
     * mediator.
     */
    private void reportAppsFlyerMax(AdWrapper wrapper, MaxAd maxAd) {
        //上报聚合的收益
        double revenue = maxAd.getRevenue();
        AFAdRevenueData newRevenue = new AFAdRevenueData(
                maxAd.getNetworkName(),
                MediationNetwork.APPLOVIN_MAX,
                "USD",
                revenue
        );
        Map<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("country", Locale.getDefault().getCountry());
        additionalParams.put("ad_unit", wrapper.getAdInfo().getUnitId());
        additionalParams.put("ad_type", adFormatName(wrapper));
        additionalParams.put("placement", wrapper.getAdInfo().getPid());
        AppsFlyerLib.getInstance().logAdRevenue(newRevenue, additionalParams);
    }

    /**
     * Uses the adapter-derived name from networkName, tagged with AdMob as the mediator.
     */
    private void reportAppsFlyerAdMob(AdWrapper wrapper, AdValue value) {
        //上报没有聚合的收益
        double revenue = toUnits(value);
        AFAdRevenueData newRevenue = new AFAdRevenueData(
                networkName(wrapper),
                MediationNetwork.GOOGLE_ADMOB,
                "USD",
                revenue
        );
        Map<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("country", Locale.getDefault().getCountry());
        additionalParams.put("ad_unit", wrapper.getAdInfo().getUnitId());
        additionalParams.put("ad_type", adFormatName(wrapper));
        additionalParams.put("placement", wrapper.getAdInfo().getPid());
        AppsFlyerLib.getInstance().logAdRevenue(newRevenue, additionalParams);
    }

    private AdRevenueReporter() {
        this.prefs = AppContext.getContext().getSharedPreferences("taichi", Context.MODE_PRIVATE);
    }

    /**
     * Formats both instants as local date strings and parses them back, which truncates each to
     * midnight, then converts the gap to whole days. The same day, a last date later than today,
     * or a parse failure all give 0. A last date of 0, the default when no stamp is stored yet,
     * gives a large positive count.
     */
    private long daysSince(long lastDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date today = sdf.parse(sdf.format(new Date()));
            Date lastDay = sdf.parse(sdf.format(lastDate));
            long diff = today.getTime() - lastDay.getTime();
            if (diff <= 0) {
                return 0;
            } else {
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {}
        return 0;
    }

}
