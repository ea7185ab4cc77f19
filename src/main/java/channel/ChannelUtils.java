/*
 * Reads the installer package through the package manager. It uses the install-source API on
 * Android 11 and later and the older per-package query below that.
 */
package channel;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import core.AppContext;

/** The install channel: the package of the store that installed the app, or "unknown". */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    public static String getChannel() {
        Context context = AppContext.getContext();
        String installer = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
        } catch (Exception ignored) {
        }
        // Any exception, and any null or empty installer name, yields unknown.
        return TextUtils.isEmpty(installer) ? "unknown" : installer;
    }
}
