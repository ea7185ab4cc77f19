package analytics.core;

import android.util.Log;

final class LogUtil {
    private LogUtil() {
    }

    /** priority is an android.util.Log level (3 debug, 4 info, 6 error). */
    static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
