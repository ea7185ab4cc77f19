// Stand-in for the Firebase Cloud Messaging display extension (com.google.firebase.messaging.ext), which no
// registry serves. Message intents delivered to the service are handled as FCM handles them.
package com.google.firebase.messaging.ext;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/** The keys of a notification message; "gcm.n.x" and the older "gcm.notification.x" read alike. */
public class NotificationParams {
    private final Bundle data;

    public NotificationParams(Bundle data) {
        this.data = new Bundle(data);
    }

    static boolean isNotification(Bundle data) {
        return "1".equals(data.getString("gcm.n.e")) || "1".equals(data.getString("gcm.notification.e"));
    }

    Bundle getData() {
        return data;
    }

    public String getString(String key) {
        String value = data.getString(key);
        if (value == null && key.startsWith("gcm.n.")) {
            value = data.getString("gcm.notification." + key.substring("gcm.n.".length()));
        } else if (value == null && key.startsWith("gcm.notification.")) {
            value = data.getString("gcm.n." + key.substring("gcm.notification.".length()));
        }
        return value;
    }

    public Integer getInteger(String key) {
        String value = getString(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Uri getLink() {
        String link = getString("gcm.n.link_android");
        if (TextUtils.isEmpty(link)) {
            link = getString("gcm.n.link");
        }
        return TextUtils.isEmpty(link) ? null : Uri.parse(link);
    }
}
