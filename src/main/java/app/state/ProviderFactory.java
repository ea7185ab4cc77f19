/*
 * Provider that builds a fresh TagState on every get call, pulling a context, a file, settings and
 * a config model from four injected value providers.
 */
package app.state;

import install.ContextProvider;
import install.Settings;

import core.EditorViewModel;
import core.KeyboardUtils;
import core.ValueProvider;

import android.content.Context;

import java.io.File;

public final class ProviderFactory implements ValueProvider {
    private final ValueProvider contextProvider;
    private final ValueProvider fileProvider;
    private final ValueProvider settingsProvider;
    private final ValueProvider configProvider;

    public ProviderFactory(ValueProvider contextProvider, ValueProvider fileProvider, ValueProvider settingsProvider, ValueProvider configProvider) {
        this.contextProvider = contextProvider;
        this.fileProvider = fileProvider;
        this.settingsProvider = settingsProvider;
        this.configProvider = configProvider;
    }

    @Override
    public final Object get() {
        ValueProvider contextProvider = this.contextProvider;
        ValueProvider fileProvider = this.fileProvider;
        ValueProvider settingsProvider = this.settingsProvider;
        ValueProvider configProvider = this.configProvider;
        // The context provider is cast to ContextProvider and asked directly for its context, so
        // it must implement that type or get throws ClassCastException.
        Context context = ((ContextProvider) contextProvider).getContext();
        File file = (File) fileProvider.get();
        Settings settings = (Settings) settingsProvider.get();
        // The config provider is not read with get; KeyboardUtils.wrap turns the provider itself
        // into the EditorViewModel.
        EditorViewModel config = KeyboardUtils.wrap(configProvider);
        // Nothing is cached, so two get calls produce two separate TagState instances.
        return new TagState(context, file, settings, config);
    }
}
