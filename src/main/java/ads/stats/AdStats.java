/*
 * Sends ad lifecycle analytics events through the Stats helper: start of load, load, preload,
 * error, show, click and extra actions. Each method returns early when the ad is missing and falls
 * back to the application context when none is given. It then copies a common ordered parameter
 * set from baseParams, adds its own fields, logs the map and tracks the event. Exceptions inside
 * each method are caught and logged, so a stats failure does not reach the caller. Load and error
 * durations are reported as coarse buckets, not raw milliseconds.
 */
package ads.stats;

import android.content.Context;

import ads2.AdLoadException;
import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;
import ads.util.AdHelper;
import analytics.Stats;
import core.AppContext;
import log.Logger2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 广告数据上传
 */

public abstract class AdStats {

    private static final String TAG = "AdStats";

    /**
     * Picks the first bucket at or above the time. Examples: 120 gives <=150ms, 1200 gives <=1.5s,
     * and 2000 gives <=2.0s because of float formatting. Anything above 10000 gives >10s, and zero
     * or negative times land in <=50ms.
     */
    private static String formatTimeBucket(long time) {
        int selected = -1;
        for (int bucket : TIME_BUCKETS_MS) {
            if (time <= bucket) {
                selected = bucket;
                break;
            }
        }

        if (selected < 0) {
            return ">10s"; // 超过最大桶
        } else if (selected < 1000) {
            return "<=" + selected + "ms";
        } else {
            float seconds = selected / 1000f;
            return "<=" + seconds + "s";
        }
    }

    /**
     * Uses an insertion-ordered map, so logged and sent params keep the order pid, aid, provider,
     * type, uid; the pid is first passed through AdHelper.getKeyBase. Callers copy the map before
     * adding their own fields.
     */
    private static HashMap baseParams(AdInfo ad) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("pid", AdHelper.getKeyBase(ad.getPid()));
        params.put("aid", ad.getAdId());
        params.put("provider", ad.getProvider().name());
        params.put("type", ad.getType().name());
        params.put("uid", ad.getUnitId());
        return params;
    }

    /**
     * 预设时间桶
     */
    private static final int[] TIME_BUCKETS_MS = {
            50, 100, 150, 300,
            500, 1000, 1500,
            2000, 2500, 3000,
            5000, 8000, 10000
    };

    /**
     * Click events carry only the base params.
     */
    public static void statsClick(Context context, AdWrapper wrapper) {
        try {
            if (wrapper == null || wrapper.getAdInfo() == null) {
                return;
            }
            if (context == null) {
                context = AppContext.getContext();
            }
            AdInfo ad = wrapper.getAdInfo();
            HashMap<String, String> params = new LinkedHashMap<>(baseParams(ad));
            Logger2.debug(TAG, "statsClick: " + params.toString());
            Stats.trackEventWithParams(context, "AD_Click", params);
        } catch (Exception e) {
            Logger2.error(TAG, "statsClick: ", e);
        }
    }

    /**
     * Adds preload, the exception's code and message, and the bucketed load time to the base
     * params.
     */
    public static void statsError(Context context
            , AdInfo ad, boolean preload, long time
            , AdLoadException exception) {
        try {
            if (ad == null) {
                return;
            }
            if (context == null) {
                context = AppContext.getContext();
            }
            HashMap<String, String> params = new LinkedHashMap<>(baseParams(ad));
            params.put("preload", "" + preload);
            params.put("code", "" + exception.getCode());
            params.put("error", "" + exception.getMessage());
            params.put("time", "" + formatTimeBucket(time));
            Logger2.debug(TAG, "statsError: " + params.toString());
            Stats.trackEventWithParams(context, "AD_Error", params);
        } catch (Exception e) {
            Logger2.error(TAG, "statsError: ", e);
        }
    }

    public static void statsExtraEvent(Context context, AdWrapper wrapper, int action, Map extraData) {
        try {
            if (wrapper == null || wrapper.getAdInfo() == null) {
                return;
            }
            if (context == null) {
                context = AppContext.getContext();
            }
            AdInfo ad = wrapper.getAdInfo();
            // Interstitial ads drop actions 1, 2 and 6, which the log labels as reward events;
            // other actions and ad types pass through.
            if (ad.getType() == AdType.INTERSTITIAL && (action == 2 || action == 6 || action == 1)) {
                Logger2.debug(TAG, "statsExtraEvent:  skip INTERSTITIAL reward event");
                return;
            }
            HashMap<String, String> params = new LinkedHashMap<>(baseParams(ad));
            params.put("action", "" + action);
            // Each extra entry is stringified and can overwrite a base key of the same name; a
            // null value becomes the string null.
            if (extraData != null) {
                Set<String> keys = extraData.keySet();
                for (String key : keys) {
                    params.put(key, "" + extraData.get(key));
                }
            }
            Logger2.debug(TAG, "statsExtraEvent: " + params.toString());
            Stats.trackEventWithParams(context, "AD_ExtraEvent", params);
        } catch (Exception e) {
            Logger2.error(TAG, "statsExtraEvent: ", e);
        }
    }

    public static void statsLoaded(Context context, AdInfo ad, boolean preload, boolean hitCache, long time) {
        // Preloads go to statsPreLoaded instead and are reported as a separate event.
        if (preload) {
            statsPreLoaded(context, ad, hitCache, time);
            return;
        }
        try {
            if (ad == null) {
                return;
            }
            if (context == null) {
                context = AppContext.getContext();
            }
            HashMap<String, String> params = new LinkedHashMap<>(baseParams(ad));
            params.put("hit_cache", "" + hitCache);
            params.put("time", "" + formatTimeBucket(time));
            Logger2.debug(TAG, "statsLoaded: " + params.toString());
            Stats.trackEventWithParams(context, "AD_Loaded", params);
        } catch (Exception e) {
            Logger2.error(TAG, "statsLoaded: ", e);
        }
    }

    public static void statsPreLoaded(Context context, AdInfo ad, boolean hitCache, long time) {
        try {
            // A preload served from cache is not reported, so this event is never sent with a
            // hit_cache field.
            if (hitCache || ad == null) {
                return;
            }
            if (context == null) {
                context = AppContext.getContext();
            }
            HashMap<String, String> params = new LinkedHashMap<>(baseParams(ad));
            params.put("time", "" + formatTimeBucket(time));
            Logger2.debug(TAG, "statsPreLoaded: " + params.toString());
            Stats.trackEventWithParams(context, "AD_PreLoaded", params);
        } catch (Exception e) {
            Logger2.error(TAG, "statsPreLoaded: ", e);
        }
    }

    /**
     * Show events carry only the base params.
     */
    public static void statsShow(Context context, AdWrapper wrapper) {
        try {
            if (wrapper == null || wrapper.getAdInfo() == null) {
                return;
            }
            if (context == null) {
                context = AppContext.getContext();
            }
            AdInfo ad = wrapper.getAdInfo();
            HashMap<String, String> params = new LinkedHashMap<>(baseParams(ad));
            Logger2.debug(TAG, "statsShow: " + params.toString());
            Stats.trackEventWithParams(context, "AD_Show", params);
        } catch (Exception e) {
            Logger2.error(TAG, "statsShow: ", e);
        }
    }

    /**
     * Sent with the base params only; it takes the ad info directly rather than a wrapper.
     */
    public static void statsStartLoad(Context context, AdInfo ad) {
        try {
            if (ad == null) {
                return;
            }
            if (context == null) {
                context = AppContext.getContext();
            }
            HashMap<String, String> params = new LinkedHashMap<>(baseParams(ad));
            Logger2.debug(TAG, "statsStartLoad: " + params.toString());
            Stats.trackEventWithParams(context, "AD_StartLoad", params);
        } catch (Exception e) {
            Logger2.error(TAG, "statsStartLoad: ", e);
        }
    }


}
