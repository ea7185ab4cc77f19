// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which no registry serves. Nothing leaves
// the device: calls go to android.util.Log, and an install counts as organic.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Launches are reported once start has been called and, when waitForCustomerUserId(true) was
 * set, once the customer user id has come through setCustomerIdAndLogSession. The first
 * reported launch delivers the conversion data of an organic install.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final Handler main = new Handler(Looper.getMainLooper());
    private AppsFlyerConversionListener conversionListener;
    private boolean waitForCustomerUserId;
    private String customerUserId;
    private Context startedContext;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "debug log " + debug);
    }

    /**
     * The dev key and context are ignored here; only the conversion listener is kept. The real
     * init sets up the SDK with that key.
     */
    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init (stand-in SDK)");
        conversionListener = listener;
        return this;
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /**
     * The dev key is ignored. The listener gets onSuccess on the next main-looper turn without any
     * request being sent, whereas the real start answers only after the AppsFlyer servers respond.
     */
    public synchronized void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        startedContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (listener != null) {
            main.post(listener::onSuccess);
        }
        if (!waitForCustomerUserId) {
            logLaunch();
        }
    }

    public synchronized void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        if (startedContext != null && waitForCustomerUserId) {
            waitForCustomerUserId = false;
            logLaunch();
        }
    }

    public void logAdRevenue(AFAdRevenueData data, Map<String, Object> additionalParameters) {
        Log.i(TAG, "ad revenue " + data + " " + additionalParameters);
    }

    private void logLaunch() {
        SharedPreferences prefs = startedContext.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        Log.i(TAG, "launch logged, customerUserId=" + customerUserId);
        AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", firstLaunch);
            main.post(() -> listener.onConversionDataSuccess(data));
        }
    }
}
