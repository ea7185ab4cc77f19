/*
 * Extras live in a ConcurrentHashMap, so they can be read and written from several threads. The
 * typed getters return the caller's default when a key is absent or its value has another type.
 */
package event;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Base of the app's data objects (ads, list items, messages) that carry loose extras beside their
 * own fields, keyed by name.
 */
public class Event {
    private final Map<String, Object> extras = new ConcurrentHashMap<>();

    /**
     * A null value removes the key.
     */
    public void putExtra(String key, Object value) {
        // ConcurrentHashMap rejects null values, so a null value removes the key instead. A null
        // key still throws.
        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    public Object getObjectExtra(String key) {
        return extras.get(key);
    }

    public boolean hasExtra(String key) {
        return extras.containsKey(key);
    }

    public void removeExtra(String key) {
        extras.remove(key);
    }

    public String getStringExtra(String key) {
        Object value = extras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        Object value = extras.get(key);
        // Only a real Boolean counts: a stored string "true" returns the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntExtra(String key, int defaultValue) {
        Object value = extras.get(key);
        // Any Number is narrowed to int: a stored Long 3000000000 reads as -1294967296. A stored
        // string "5" returns the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLongExtra(String key, long defaultValue) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }
}
