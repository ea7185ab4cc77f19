package log;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/** Argument checks and debug traces used around the code, plus view detaching. */
public final class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void checkNotEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("empty value");
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Debug trace of a value about to be used (null included). */
    public static void trace(Object value) {
        Logger2.debug(TAG, "trace: " + value);
    }

    public static void check(Object value) {
        if (value == null) {
            Logger2.debug(TAG, "check: value is null");
        }
    }

    public static void logAdInfo(Object info) {
        Logger2.debug(TAG, "ad info: " + info);
    }

    public static void logValidity(boolean valid) {
        Logger2.debug(TAG, "ad valid: " + valid);
    }

    /** Detaches view from its parent so it can be added elsewhere. */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
