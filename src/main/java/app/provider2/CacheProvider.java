/*
 * Supplies the cache Options from OptionsModule through a Factory and rejects a null result with
 * an exception. The nested Holder creates the single CacheProvider on the first getInstance call.
 */
package app.provider2;

import inject.Factory;
import inject.Preconditions;

public final class CacheProvider implements Factory {
    private abstract static class Holder {
        private static final CacheProvider INSTANCE = new CacheProvider();
    }

    public static Options provideInstance() {
        return Preconditions.checkNotNull(OptionsModule.provideCacheOptions(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CacheProvider getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Options get() {
        return provideInstance();
    }
}
