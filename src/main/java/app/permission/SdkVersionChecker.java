/*
 * A singleton answering whether Build.VERSION.SDK_INT is at least TIRAMISU (Android 13) or
 * UPSIDE_DOWN_CAKE (Android 14).
 */
package app.permission;

import android.os.Build;

public final class SdkVersionChecker {

    public static final SdkVersionChecker INSTANCE = new SdkVersionChecker();

    private SdkVersionChecker() {}

    public final boolean isAndroid13OrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);
    }

    public final boolean isAndroid14OrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
    }
}
