/*
 * Collects analytics event parameters as string pairs in an insertion-ordered map. Each value is
 * stored as its toString form, and any pair whose key or value is null is dropped. Every instance
 * adder and static factory goes through put, so that one null check and one conversion apply
 * everywhere. build copies the pairs into a new HashMap, so later changes to the builder do not
 * reach maps already returned. build(portal) lays a portal entry over that copy.
 */
package app.analytics2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder of event params (string keys and values). put/add keep the order and skip null keys
 * or values; build() gives the map Analytics sends.
 */
public class AnalyticsParams {

    public static final String KEY_PORTAL = "portal";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_VALUE = "value";
    public static final String KEY_ACTION = "action";
    public static final String KEY_TIME = "time";

    /**
     * A repeated key replaces the value but keeps its first position, so put("a",1), put("b",2),
     * put("a",3) prints {a=3, b=2}.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public AnalyticsParams() {
    }

    public AnalyticsParams(Map<?, ?> map) {
        if (map != null) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                // A null key stays null, so put drops the pair. Other keys become their toString,
                // and two source keys with the same string form end with the value of the one
                // iterated last.
                put(e.getKey() == null ? null : e.getKey().toString(), e.getValue());
            }
        }
    }

    public AnalyticsParams put(String key, Object value) {
        if (key != null && value != null) {
            // The value is stored as text, so put(KEY_TIME, 1500L) stores "1500". Returning this
            // lets calls chain.
            values.put(key, value.toString());
        }
        return this;
    }

    public AnalyticsParams add(String key, Object value) {
        return put(key, value);
    }

    public AnalyticsParams addParam(String key, Object value) {
        return put(key, value);
    }

    public AnalyticsParams param(String key, Object value) {
        return put(key, value);
    }

    public AnalyticsParams withParam(String key, Object value) {
        return put(key, value);
    }

    public AnalyticsParams withPortal(Object portal) {
        return put(KEY_PORTAL, portal);
    }

    public AnalyticsParams withSource(Object source) {
        return put(KEY_SOURCE, source);
    }

    public AnalyticsParams source(Object source) {
        return put(KEY_SOURCE, source);
    }

    public AnalyticsParams withValue(Object value) {
        return put(KEY_VALUE, value);
    }

    public AnalyticsParams setAction(Object action) {
        return put(KEY_ACTION, action);
    }

    public int size() {
        return values.size();
    }

    public HashMap<String, String> build() {
        // The copy is a plain HashMap, so its iteration order is not the insertion order kept in
        // values.
        return new HashMap<>(values);
    }

    /** The params plus "portal" (when portal is not null). */
    public HashMap<String, String> build(String portal) {
        HashMap<String, String> map = build();
        if (portal != null) {
            // This replaces any portal already put, while a null portal leaves an existing one in
            // place.
            map.put(KEY_PORTAL, portal);
        }
        return map;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static AnalyticsParams of(String key, Object value) {
        return new AnalyticsParams().put(key, value);
    }

    /** A single "value" param. */
    public static AnalyticsParams of(Object value) {
        return new AnalyticsParams().put(KEY_VALUE, value);
    }

    public static AnalyticsParams create(String key, Object value) {
        return of(key, value);
    }

    /** A single "portal" param. */
    public static AnalyticsParams create(Object portal) {
        return new AnalyticsParams().put(KEY_PORTAL, portal);
    }

    public static AnalyticsParams ofValue(Object value) {
        return of(value);
    }

    public static AnalyticsParams fromMap(Map<?, ?> map) {
        return new AnalyticsParams(map);
    }

    public static AnalyticsParams fromPortal(Object portal) {
        return create(portal);
    }

    public static AnalyticsParams portal(Object portal) {
        return create(portal);
    }

    public static AnalyticsParams ofPortal(Object portal) {
        return create(portal);
    }

    public static AnalyticsParams forPortal(Object portal) {
        return create(portal);
    }

    public static AnalyticsParams fromSource(Object source) {
        return new AnalyticsParams().put(KEY_SOURCE, source);
    }

    public static AnalyticsParams sourceParams(Object source) {
        return fromSource(source);
    }

    /** A single "time" param: the duration in ms. */
    public static AnalyticsParams fromDuration(long millis) {
        // The long is boxed before put, so 2500 ms is stored as the string "2500".
        return new AnalyticsParams().put(KEY_TIME, millis);
    }

    /** A copy of the given params. */
    public static AnalyticsParams withEventParams(AnalyticsParams params) {
        // Null params give an empty builder. Otherwise the built copy is replayed through the map
        // constructor, so the new builder's map is separate from the old one's.
        return new AnalyticsParams(params == null ? null : params.build());
    }

    /** A single param key=value. */
    public static AnalyticsParams withEvent(String key, Object value) {
        return of(key, value);
    }
}
