/*
 * Lazily builds one Cache on the first getCache call through the INSTANCE singleton, then returns
 * that same object on every later call.
 */
package app.registry;

import cache.Cache;

public class CacheHolder {
    public static final CacheHolder INSTANCE = new CacheHolder();

    private Cache cache;

    private CacheHolder() {
    }

    public Cache getCache() {
        if (cache == null) {
            cache = new Cache();
        }
        return cache;
    }
}
