/*
 * Static helpers that send Play Integrity messages to Logger2 under one fixed tag, so these lines
 * can be filtered together.
 */
package integrity;

import log.Logger2;

public abstract class PlayIntegrityLog {
    private static final String TAG = "PlayIntegrityAPI";

    public static void logInfo(String message) {
        Logger2.info(TAG, message);
    }

    public static void logError(String message, Throwable throwable) {
        Logger2.error(TAG, message, throwable);
    }
}
