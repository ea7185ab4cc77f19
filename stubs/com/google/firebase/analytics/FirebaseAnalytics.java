// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry serves.
// Events, user properties and consent go to android.util.Log.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    private final SharedPreferences prefs;

    private FirebaseAnalytics(Context context) {
        prefs = context.getSharedPreferences("firebase_analytics_standin", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseAnalytics(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Only logs; nothing is validated, stored or uploaded, unlike the SDK, which checks event
     * names and sends events.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "Logging event: name=" + name + ", params=" + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "Setting user property: " + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "Setting user id: " + id);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consent) {
        Log.i(TAG, "Setting consent: " + consent);
    }

    /** A 32-hex-digit id made once per install and kept, like the SDK's app instance id. */
    public Task<String> getAppInstanceId() {
        synchronized (prefs) {
            String id = prefs.getString("app_instance_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("app_instance_id", id).apply();
            }
            // The task is already complete and ignores consent, while the SDK gives null when
            // analytics storage is denied.
            return Tasks.forResult(id);
        }
    }
}
