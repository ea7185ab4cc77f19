// Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: it serves no ads.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    private static IntegrationErrorMode integrationErrorMode;
    private static boolean debugBuild;

    private AdSettings() {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
        integrationErrorMode = mode;
    }

    public static void setDebugBuild(boolean debug) {
        debugBuild = debug;
        Log.i("AudienceNetwork", "debugBuild=" + debug);
    }
}
