package app.network;

import com.bratelio.sticker.data.config.HttpApisConf;
import com.bratelio.sticker.http.HttpTimingRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import android.content.Context;

import app.config2.RemoteConfigLoader;
import app.flavor.FlavorFlags;
import app.sticker5.ServiceLocator;
import superman.SuperManConfig;

/**
 * Network settings the HTTP layer reads (implemented by app.bridge.NetworkConfigProvider and
 * registered in ServiceLocator). The default methods are the other names callers use.
 */
public interface AppConfig {

    static AppConfig getInstance() {
        return ServiceLocator.getService(AppConfig.class);
    }

    String getAuthorization(HttpTimingRecord timingRecord);

    int getActiveDay();

    Map getExtraHeaders();

    String getApiVersion();

    boolean isDebugPref();

    String fetchAuthorization(HttpTimingRecord timingRecord, boolean force);

    String getABTestConfig();

    boolean isHttpHeaderV2Enabled();

    void clearAuthorization();

    long getApiExpireTime();

    long getAppVersionCode();

    long getContentLangId();

    String getAppName();

    HttpApisConf getHttpApisConf();

    String getSuperApiVersion();

    default String getAuthToken(HttpTimingRecord timingRecord, boolean force) {
        return fetchAuthorization(timingRecord, force);
    }

    default String getAbTest() {
        return getABTestConfig();
    }

    default long getApiCacheExpire() {
        return getApiExpireTime();
    }

    /** The server refused the token: drop it so the next request fetches a new one. */
    default void onAuthExpired() {
        clearAuthorization();
    }

    /** A mode ("audit", ...) forced by the SuperMan test tool; null outside test mode. */
    default String getForcedMode() {
        return SuperManConfig.providerString("forced_mode");
    }

    default boolean hasForcedMode() {
        return getForcedMode() != null;
    }

    /** Value of the x-sticker-app header: the app's name on the servers. */
    default String getXStickerApp() {
        return getAppName();
    }

    /** Value of the x-app-pid header: the running package. */
    default String getXAppId() {
        return core.AppContext.getContext().getPackageName();
    }

    /** The user groups sent in x-user-sub (the remote-config user group, when one is set). */
    default List<String> getUserSubs() {
        List<String> subs = new ArrayList<>();
        long group = RemoteConfigLoader.getInstance().getUserGroupId();
        if (group > 0) {
            subs.add(String.valueOf(group));
        }
        return subs;
    }

    /** How often a 401 may be retried with a fresh token (remote config auth_retry_count). */
    default int getAuthRetryCount(int fallback) {
        long count = RemoteConfigLoader.getInstance().getLongConfig("auth_retry_count");
        return count > 0 ? (int) count : fallback;
    }

    /** Whether request bodies carry the package name ("pkg"): only the DetectiveDog flavor sends it. */
    default boolean getPkgInjectionFlag() {
        return FlavorFlags.isDetectiveDog();
    }

    /** Entry count of the session cache (remote config session_cache_primary). */
    default int getPrimaryLimit() {
        long limit = RemoteConfigLoader.getInstance().getLongConfig("session_cache_primary");
        return limit > 0 ? (int) limit : 50;
    }

    /** Second-level entry count of the session cache (remote config session_cache_secondary). */
    default int getSecondaryLimit() {
        long limit = RemoteConfigLoader.getInstance().getLongConfig("session_cache_secondary");
        return limit > 0 ? (int) limit : 20;
    }

    /** The face sticker styles as a JSON array (remote config face_sticker_style); empty when unset. */
    default String getFaceStickerStyleJson() {
        return RemoteConfigLoader.getInstance().getConfigString("face_sticker_style");
    }

    /** The language the app shows its UI in: the device's. */
    default String getLanguage() {
        Context context = core.AppContext.getContext();
        if (context != null) {
            return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        }
        return Locale.getDefault().getLanguage();
    }

    /** Hours after install from which a user counts as long-lived (remote config user_lifetime_dimension). */
    default long getLifetimeHours() {
        return RemoteConfigLoader.getInstance().getLongConfig("user_lifetime_dimension");
    }

    /** The listener told when the content language changes (one at a time). */
    AtomicReference<ContentLangListener> CONTENT_LANG_LISTENER = new AtomicReference<>();

    default void setContentLangListener(ContentLangListener listener) {
        CONTENT_LANG_LISTENER.set(listener);
    }

    /** Tells the listener that the content language the server fixed for the user changed. */
    static void notifyFixContentChange(long newLangIndex, long oldLangIndex) {
        ContentLangListener listener = CONTENT_LANG_LISTENER.get();
        if (listener != null && newLangIndex != oldLangIndex) {
            listener.onFixContentChange(newLangIndex, oldLangIndex);
        }
    }

    /** Tells the listener that the remote-config (default) content language changed. */
    static void notifyDefaultContentChange(long newLangIndex, long oldLangIndex) {
        ContentLangListener listener = CONTENT_LANG_LISTENER.get();
        if (listener != null && newLangIndex != oldLangIndex) {
            listener.onDefaultContentChange(newLangIndex, oldLangIndex);
        }
    }

    interface ContentLangListener {
        void onFixContentChange(long newLangIndex, long oldLangIndex);

        void onDefaultContentChange(long newLangIndex, long oldLangIndex);
    }
}
