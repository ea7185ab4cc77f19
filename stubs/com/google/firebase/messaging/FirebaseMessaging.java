// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no registry serves.
// The token is a random one in the FCM registration-token format, made once per install and kept.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static FirebaseMessaging instance;

    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences("firebase_messaging_standin", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public boolean isAutoInitEnabled() {
        // Defaults to true without reading the manifest's auto-init meta-data as the SDK does, and
        // the flag changes nothing here.
        return prefs.getBoolean("auto_init", true);
    }

    public void setAutoInitEnabled(boolean enable) {
        prefs.edit().putBoolean("auto_init", enable).apply();
    }

    /** "&lt;22-char instance id&gt;:APA91b&lt;134 chars&gt;", all in the URL-safe base64 alphabet. */
    public Task<String> getToken() {
        // Random and never registered with FCM, so messages sent to it cannot arrive.
        synchronized (prefs) {
            String token = prefs.getString("token", null);
            if (token == null) {
                token = random(22) + ":APA91b" + random(134);
                prefs.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
        }
    }

    private static String random(int length) {
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(rnd.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
