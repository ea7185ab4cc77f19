package viewutils;

import android.os.Build;

/**
 * Screen facts for layouts. The app's windows draw under a translucent status bar wherever the
 * platform supports it (KitKat and later), so content is pushed down by the bar's height there.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static boolean isImmersive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
