/*
 * Holds a limit read from the remote configuration loader and cached lazily, plus a fixed
 * MAX_COUNT constant, behind one shared instance.
 */
package app.sticker4;

import app.config2.RemoteConfigLoader;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ConfigSingleton {
    /**
     * Computed on the first getLimit call and reused afterwards; the loader's value is cast to
     * int.
     */
    private static final Lazy cachedLimit = LazyKt.lazy(() -> computeLimit());
    public static final ConfigSingleton INSTANCE;
    public static final int MAX_COUNT;

    private ConfigSingleton() {}

    private static final int computeLimit() {
        return (int) RemoteConfigLoader.getInstance().getPackDetailHeaderStyle();
    }

    public final int getLimit() {
        return ((Number) cachedLimit.getValue()).intValue();
    }

    static {
        INSTANCE = new ConfigSingleton();
        MAX_COUNT = 8;
    }
}
