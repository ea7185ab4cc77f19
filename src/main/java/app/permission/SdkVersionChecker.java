package app.permission;

import android.os.Build;

/**
 * Stateless singleton that compares the running SDK_INT against API levels 33 and 34.
 */
public final class SdkVersionChecker {

    public static final SdkVersionChecker INSTANCE = new SdkVersionChecker();

    private SdkVersionChecker() {}

    public final boolean isAndroid13OrLater() {
        return (Build.VERSION.SDK_INT >= 33);
    }

    public final boolean isAndroid14OrLater() {
        return (Build.VERSION.SDK_INT >= 34);
    }
}
