// Stand-in for the Flurry SDK (com.flurry.android:analytics), which no registry serves: it logs to android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "Logged event: " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "Logged event: " + eventId + " " + parameters);
    }

    /**
     * Every builder option is ignored, and build only logs, where the real Flurry builder starts
     * sessions with the API key.
     */
    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withIncludeBackgroundSessions(boolean include) {
            return this;
        }

        public Builder withReportLocation(boolean report) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withPerformanceMetrics(int metrics) {
            return this;
        }

        public Builder withSessionForceStart(boolean forceStart) {
            return this;
        }

        public void build(Context context, String apiKey) {
            Log.i(TAG, "Initialized (stand-in SDK)");
        }
    }
}
