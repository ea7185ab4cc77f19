package push;

import android.content.Context;
import android.text.TextUtils;

import app.config2.RemoteConfigLoader;
import app.storage.PreferenceStore;

/**
 * Push settings of one app of the WA-session push group, read by package name. Only this app's
 * own values can be read (its PreferenceStore, then its remote config); another package's values
 * are not readable from here and come back as null / false.
 */
public final class PushPrefs {

    private PushPrefs() {
    }

    public static String getString(Context context, String app, String key) {
        if (!isSelf(context, app)) {
            return null;
        }
        return PreferenceStore.getInstance().getString(key);
    }

    public static String getJson(Context context, String app, String key) {
        if (!isSelf(context, app)) {
            return null;
        }
        String value = PreferenceStore.getInstance().getString(key);
        return TextUtils.isEmpty(value) ? RemoteConfigLoader.getInstance().getConfigString(key) : value;
    }

    /** Whether the app has had a sticker pack added to WhatsApp ("pack_activated_once"). */
    public static boolean isPackAdded(Context context, String app) {
        return isSelf(context, app) && PreferenceStore.getInstance().getBoolean("pack_activated_once", false);
    }

    private static boolean isSelf(Context context, String app) {
        return context != null && TextUtils.equals(context.getPackageName(), app);
    }
}
