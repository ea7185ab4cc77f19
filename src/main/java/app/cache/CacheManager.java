package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import core.AppContext;

/**
 * The app's pack cache: string values kept across starts. FlashActivity opens it at start
 * (init), deep links read from it (getValue), the debug screen clears it.
 */
public final class CacheManager {

    private static volatile SharedPreferences prefs;

    private CacheManager() {
    }

    public static void init() {
        store();
    }

    private static SharedPreferences store() {
        if (prefs == null) {
            synchronized (CacheManager.class) {
                if (prefs == null) {
                    prefs = AppContext.getContext().getSharedPreferences("pack_cache", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static String getValue(String key) {
        return store().getString(key, null);
    }

    public static void clear() {
        store().edit().clear().apply();
    }
}
