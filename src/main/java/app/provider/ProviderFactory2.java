/*
 * Factory that builds a new Session on every get() from a context and a dependency fetched from
 * its two providers at that moment; newInstance can also be called directly.
 */
package app.provider;

import android.content.Context;

import inject.Provider;
import factory.Factory;

public final class ProviderFactory2 implements Factory {
    private final Provider contextProvider;

    private final Provider dependencyProvider;

    public ProviderFactory2(Provider contextProvider, Provider dependencyProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static ProviderFactory2 create(Provider contextProvider, Provider dependencyProvider) {
        return new ProviderFactory2(contextProvider, dependencyProvider);
    }

    public static Session newInstance(Context context, Object dependency) {
        // The dependency must be a DetailAdapter; any other type fails here with a
        // ClassCastException.
        return new Session(context, (DetailAdapter) dependency);
    }

    @Override
    public Session get() {
        return newInstance((Context) contextProvider.get(), dependencyProvider.get());
    }

}
