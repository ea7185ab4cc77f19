/*
 * Supplies the data Options from OptionsModule through a Factory and rejects a null result with an
 * exception. The nested Holder creates the single DataProvider on the first getInstance call.
 */
package app.provider2;

import inject.Factory;
import inject.Preconditions;

public final class DataProvider implements Factory {
    private abstract static class Holder {
        private static final DataProvider INSTANCE = new DataProvider();
    }

    public static Options provideInstance() {
        return Preconditions.checkNotNull(OptionsModule.provideDataOptions(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DataProvider getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Options get() {
        return provideInstance();
    }
}
