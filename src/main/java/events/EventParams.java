/*
 * A params map for Java callers in which chained calls keep the EventParams type: each overridden
 * setter calls the parent version and returns this. The static factories start empty, with one key
 * or value, from a map, or from a context by copying what EventParamsBuilder.create(context)
 * builds.
 */
package events;

import android.content.Context;

import java.util.Map;

import app.analytics2.AnalyticsParams;

/**
 * Event params built field by field (withPortal, withSource, withValue, withParam, setAction);
 * same builder as {@link EventParamsBuilder}.
 */
public class EventParams extends AnalyticsParams {

    public EventParams() {
        super();
    }

    @Override
    public EventParams put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    @Override
    public EventParams withPortal(Object portal) {
        super.withPortal(portal);
        return this;
    }

    @Override
    public EventParams withSource(Object source) {
        super.withSource(source);
        return this;
    }

    @Override
    public EventParams withValue(Object value) {
        super.withValue(value);
        return this;
    }

    @Override
    public EventParams withParam(String key, Object value) {
        super.withParam(key, value);
        return this;
    }

    @Override
    public EventParams setAction(Object action) {
        super.setAction(action);
        return this;
    }

    public static EventParams builder() {
        return new EventParams();
    }

    public static EventParams create() {
        return new EventParams();
    }

    /** Starts with the activity's "portal" intent extra, when it has one. */
    public static EventParams fromContext(Context context) {
        EventParams params = new EventParams();
        // The built entries go through putAll, so each one is put into the new params under a
        // string key.
        params.putAll(EventParamsBuilder.create(context).build());
        return params;
    }

    public static EventParams from(Map<?, ?> map) {
        EventParams params = new EventParams();
        params.putAll(map);
        return params;
    }

    public static EventParams of(String key, Object value) {
        return new EventParams().put(key, value);
    }

    public static EventParams ofPortal(Object portal) {
        return new EventParams().withPortal(portal);
    }

    public static EventParams ofValue(Object value) {
        return new EventParams().withValue(value);
    }

    public static String valueOf(long value) {
        return String.valueOf(value);
    }

    /**
     * The value stays in milliseconds as a plain decimal string: 1500 gives "1500", not seconds.
     */
    public static String formatDuration(long millis) {
        return String.valueOf(millis);
    }

    private void putAll(Map<?, ?> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Keys are turned into strings with toString, so an Integer key 7 becomes "7". A null
            // key is passed on as null, and a null map adds nothing.
            put(e.getKey() == null ? null : e.getKey().toString(), e.getValue());
        }
    }
}
