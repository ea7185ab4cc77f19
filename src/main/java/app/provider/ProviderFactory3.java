/*
 * Factory that builds a new DetailAdapter on every get(), reading a context and two Options values
 * from its three providers at call time; create and the constructor are equivalent ways to build
 * it.
 */
package app.provider;

import android.content.Context;

import inject.Provider;
import factory.Factory;
import app.provider2.Options;

public final class ProviderFactory3 implements Factory {
    private final Provider contextProvider;

    private final Provider configProvider;

    private final Provider optionsProvider;

    public ProviderFactory3(Provider contextProvider, Provider configProvider, Provider optionsProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.optionsProvider = optionsProvider;
    }

    public static ProviderFactory3 create(Provider contextProvider, Provider configProvider, Provider optionsProvider) {
        return new ProviderFactory3(contextProvider, configProvider, optionsProvider);
    }

    public static DetailAdapter newInstance(Context context, Options config, Options options) {
        return new DetailAdapter(context, config, options);
    }

    @Override
    public DetailAdapter get() {
        // Both the config and options providers are cast to Options, so each must yield that type
        // or the cast throws.
        return newInstance((Context) contextProvider.get(), (Options) configProvider.get(), (Options) optionsProvider.get());
    }

}
