/*
 * A params map for Java callers whose put and add return the builder type so calls can be chained.
 * Every static factory returns a ParamMap: empty, with one entry, or seeded from an activity's
 * intent. reportEvent hands the built map to Analytics.logEvent.
 */
package events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;

/**
 * Builder of event params (Java callers' form of {@link AnalyticsParams}). The builders made from
 * a Context/Activity start with that activity's "portal" intent extra, when it has one.
 */
public class EventParamsBuilder extends AnalyticsParams {

    @Override
    public EventParamsBuilder put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    @Override
    public EventParamsBuilder add(String key, Object value) {
        // Routing add through put means that a subclass overriding put, as ParamMap does, covers
        // both methods.
        return put(key, value);
    }

    /** The builder type handed out by create()/of(...). */
    public static class ParamMap extends EventParamsBuilder {
        @Override
        public ParamMap put(String key, Object value) {
            super.put(key, value);
            return this;
        }

        @Override
        public ParamMap add(String key, Object value) {
            return put(key, value);
        }
    }

    public static ParamMap create() {
        return new ParamMap();
    }

    public static ParamMap create(Context context) {
        ParamMap params = new ParamMap();
        // Only an Activity carries an intent. Any other context, a missing intent, or an intent
        // without the extra yields an empty map.
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            String portal = intent == null ? null : intent.getStringExtra(KEY_PORTAL);
            if (portal != null) {
                params.put(KEY_PORTAL, portal);
            }
        }
        return params;
    }

    /**
     * of, withContext, withActivity and forActivity are plain aliases of create(context).
     */
    public static ParamMap of(Context context) {
        return create(context);
    }

    public static ParamMap withContext(Context context) {
        return create(context);
    }

    public static ParamMap withActivity(Activity activity) {
        return create(activity);
    }

    public static ParamMap forActivity(Activity activity) {
        return create(activity);
    }

    public static ParamMap newBuilder() {
        return new ParamMap();
    }

    public static ParamMap builder() {
        return new ParamMap();
    }

    public static ParamMap of(String key, Object value) {
        return new ParamMap().put(key, value);
    }

    public static ParamMap pairOf(String key, Object value) {
        return of(key, value);
    }

    /** Logs the event named category + "_" + attrs with these params. */
    public static void reportEvent(Context context, String category, EventParamsBuilder params, String... attrs) {
        // A null params object is passed on as a null map. Otherwise the result of build is handed
        // over as a Map.
        Analytics.logEvent(context, category, params == null ? null : (Map<?, ?>) params.build(), attrs);
    }

    /** A duration in ms as a param value. */
    public static String formatDuration(long millis) {
        // The value stays in milliseconds: 2500 gives "2500". formatMillis, formatTime and
        // fromLong produce the same string.
        return String.valueOf(millis);
    }

    public static String formatMillis(long millis) {
        return String.valueOf(millis);
    }

    public static String formatTime(long millis) {
        return String.valueOf(millis);
    }

    public static String fromLong(long value) {
        return String.valueOf(value);
    }

    /**
     * A null value gives the string "null" rather than null.
     */
    public static String toValue(Object value) {
        return String.valueOf(value);
    }
}
