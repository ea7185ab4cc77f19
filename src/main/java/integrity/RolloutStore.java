package integrity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Keeps, per install, the rollout bucket (a number in [0, 1) drawn once) and whether an integrity
 * request has been started.
 */
final class RolloutStore {
    private static final String PREFS = "play_integrity";
    private static final String KEY_BUCKET = "rollout_bucket";
    private static final String KEY_STARTED = "request_started";

    private final SharedPreferences prefs;

    RolloutStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    boolean hasStartedRequest() {
        return prefs.getBoolean(KEY_STARTED, false);
    }

    void markRequestStarted() {
        prefs.edit().putBoolean(KEY_STARTED, true).apply();
    }

    float rolloutBucket() {
        if (!prefs.contains(KEY_BUCKET)) {
            prefs.edit().putFloat(KEY_BUCKET, new Random().nextFloat()).apply();
        }
        return prefs.getFloat(KEY_BUCKET, 0f);
    }
}
