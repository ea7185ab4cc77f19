/*
 * Counts occurrences of configured events in shared preferences and emits a one-time
 * "<event>_Reach" event through Stats when a count hits its threshold. Thresholds come from JSON
 * supplied by the ConfigSource registered with setConfigSource; without a source nothing is
 * counted.
 */
package analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import core.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReachTracker {

    private static volatile ConfigSource configSource;
    private static volatile SharedPreferences prefs;

    public interface ConfigSource{
        String load(Context ctx);
    }

    /*package*/ static long getReachThreshold(String eventName, String conf) {
        // With conf {"Share":3}, "Share" gives 3, while an absent name takes the -1 default and
        // becomes 0. Zero or negative values, malformed JSON and names ending in "_Reach" also
        // give 0.
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(conf) && !eventName.endsWith("_Reach")) {
            try {
                JSONObject json = new JSONObject(conf);
                long dValue = -1;
                long value = json.optLong(eventName, dValue);
                if (value <= 0) {
                    return 0L;
                }
                return value;
            } catch (JSONException e2) {
                return 0L;
            }
        }
        return 0L;
    }

    public static void setConfigSource(ConfigSource source) {
        configSource = source;
    }

    // Counts each event and fires "<event>_Reach" once the configured threshold is hit
    /*package*/ static void trackReach(Context ctx, String eventName) {
        final ConfigSource source = configSource;

        if(TextUtils.isEmpty(eventName) || eventName.endsWith("_Reach") || null == source){
            return;
        }
        String conf;
        try {
            conf = source.load(ctx);
        } catch (RuntimeException e) {
            return;
        }
        long nConf = getReachThreshold(eventName, conf);
        if(nConf <= 0){
            return;
        }

        // The "StatsReach" preferences file is opened lazily once, using double-checked locking on
        // the volatile field and AppContext.get() rather than ctx.
        SharedPreferences prefs = ReachTracker.prefs;
        if(null == prefs){
            synchronized (ReachTracker.class){
                prefs = ReachTracker.prefs;
                if(null == prefs){
                    prefs = AppContext.get().getSharedPreferences("StatsReach", Context.MODE_PRIVATE);
                    ReachTracker.prefs = prefs;
                }
            }
        }
        String key = "Count_"+eventName;
        long counts = prefs.getLong(key, 0L);

        // A count already at Long.MAX_VALUE is left unchanged so the increment cannot wrap
        // negative.
        if(counts == Long.MAX_VALUE){
            return;
        }
        counts++;
        prefs.edit().putLong(key, counts).apply();
        // Equality makes this fire once: with threshold 3, counts 1 and 2 do nothing, 3 fires, and
        // 4 onward never match; the "_Reach" event returns early when it comes back through
        // trackReach.
        if(counts == nConf){
            Stats.trackEvent(ctx, eventName+"_Reach");
        }
    }
}
