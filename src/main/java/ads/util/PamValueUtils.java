/*
 * Stores double values under a "PAM_VALUES:" key prefix in two layers, a process-wide in-memory
 * map and PreferenceStore. put writes to both. get reads the map first and falls back to the store
 * only when withStore is true, and it does not copy a stored value back into the map.
 */
package ads.util;

import app.storage.PreferenceStore;

import com.calrolin.common.utils.RandomUtils;

import java.util.HashMap;
import java.util.Map;

import log.Logger2;

import superman.SuperManConfig;

public abstract class PamValueUtils {

    /**
     * Holds the boxed Double that put writes; get casts its entries back to Double.
     */
    private static final Map cache = new HashMap();

    /**
     * Returns null when the key is not in the map and either withStore is false, the store lacks
     * the key, or the store read throws.
     */
    public static Double get(String key, boolean withStore) {
        String storeKey = key(key);

        Double value = (Double) cache.get(storeKey);

        if(value == null && withStore && PreferenceStore.getInstance().contains(storeKey)) {
            try {
                value = PreferenceStore.getInstance().getDouble(storeKey);
            } catch (Exception ignore) {}
        }

        Logger2.info("PAMValueUtils", "get : configKey(" + storeKey + ") -> " + value);
        return value;
    }

    private static String key(String key) {
        return "PAM_VALUES" + ":" + key;
    }

    public static void put(String key, double doubleValue) {
        String storeKey = key(key);

        // A zero value is replaced with RandomUtils.nextInt(1, 30) only when the remote flag
        // pam_use_random_value is true. A missing (null) flag leaves the zero as it is.
        if(doubleValue == 0) {
            Boolean useRandomValue = SuperManConfig.providerBoolean("pam_use_random_value");
            if(useRandomValue != null && useRandomValue) {
                doubleValue = RandomUtils.nextInt(1, 30);
            }
        }
        Logger2.info("PAMValueUtils", "put : configKey(" + storeKey + ") -> " + doubleValue);
        cache.put(storeKey, doubleValue);
        PreferenceStore.getInstance().putDouble(storeKey, doubleValue);
    }
}
