// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry serves: ads answer no fill.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialize mediationProvider=" + configuration.mediationProvider + " (stand-in SDK)");
        // Unlike the MAX SDK, nothing is initialized here: the listener just gets an empty
        // configuration, posted to the main looper.
        AppLovinSdkConfiguration sdkConfiguration = new AppLovinSdkConfiguration() {
        };
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(sdkConfiguration));
        }
    }

    /** The stand-in has no mediation debugger UI. */
    public void showMediationDebugger() {
        Log.w("AppLovinSdk", "mediation debugger is not available in this build");
    }
}
