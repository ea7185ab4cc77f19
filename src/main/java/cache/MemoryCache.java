package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept for the life of the process only.
 */
public final class MemoryCache {
    private static final Map<String, Object> values = new ConcurrentHashMap<>();

    private MemoryCache() {
    }

    public static Object get(String key) {
        return values.get(key);
    }

    /**
     * A null value removes the key.
     */
    public static void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
