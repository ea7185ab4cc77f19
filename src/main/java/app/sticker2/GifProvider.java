/*
 * Chooses between two GIF backends and returns the matching provider id, display name, search
 * prefix and API base URL. Each getter branches on isKlipy, which reads a lazily computed flag.
 * The getters therefore agree with each other for the life of the process.
 */
package app.sticker2;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.flavor.FlavorFlags;

import app.sticker5.ServiceLocator;
import remoteconfig.AppConfig;

public final class GifProvider {
    public static final GifProvider INSTANCE = new GifProvider();
    /**
     * Evaluated on the first isKlipy call and then fixed, so a later change to the remote provider
     * type or the flavor checks is not seen until the process restarts.
     */
    private static final Lazy klipyEnabledLazy = LazyKt.lazy(() -> computeKlipyEnabled());

    private GifProvider() {
    }

    public static final String getProviderId() {
        return isKlipy() ? "klipy" : "tenor";
    }

    private final boolean isKlipyEnabled() {
        return (Boolean) klipyEnabledLazy.getValue();
    }

    public static final boolean isKlipy() {
        return INSTANCE.isKlipyEnabled();
    }

    // Klipy is used only on supported flavors when the remote config selects provider type 1
    private static final boolean computeKlipyEnabled() {
        return isGifSupported() && ServiceLocator.getService(AppConfig.class).getGifProviderType() == 1L;
    }

    public static final String getApiBaseUrl() {
        return isKlipy() ? "https://api.klipy.com" : "https://tenor.googleapis.com";
    }

    public static final String getSearchPrefix() {
        return isKlipy() ? "klipy" : "tenoro";
    }

    public static final String getProviderName() {
        return isKlipy() ? "Klipy" : "Tenor";
    }

    /**
     * True when any of the four flavor checks holds; when it is false the tenor values are
     * returned whatever the remote provider type says.
     */
    public static final boolean isGifSupported() {
        return FlavorFlags.isStylePersonal()
            || FlavorFlags.isStyleSticker()
            || FlavorFlags.isMemePersonal()
            || FlavorFlags.isStickerStudioText();
    }
}
