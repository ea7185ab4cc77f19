// Stand-in for the Firebase Cloud Messaging display extension (com.google.firebase.messaging.ext), which no
// registry serves. Message intents delivered to the service are handled as FCM handles them.
package com.google.firebase.messaging.ext;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

/** Builds the notification FCM shows for a notification message. */
public final class CommonNotificationBuilder {
    static final String FALLBACK_CHANNEL = "fcm_fallback_notification_channel";

    public static class DisplayNotificationInfo {
        public final NotificationCompat.Builder notificationBuilder;
        public final String tag;
        public final int id;

        DisplayNotificationInfo(NotificationCompat.Builder notificationBuilder, String tag, int id) {
            this.notificationBuilder = notificationBuilder;
            this.tag = tag;
            this.id = id;
        }
    }

    private CommonNotificationBuilder() {
    }

    static DisplayNotificationInfo createNotificationInfo(Context context, NotificationParams params) {
        // FCM also resolves localized title and body keys; this stub reads only the literal title
        // and body.
        String title = params.getString("gcm.n.title");
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String body = params.getString("gcm.n.body");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel(context, params.getString("gcm.n.android_channel_id")))
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(smallIcon(context, params.getString("gcm.n.icon")))
                .setAutoCancel(true)
                .setContentIntent(contentIntent(context, params));
        if (!TextUtils.isEmpty(body)) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }
        // An "ongoing" push stays until its task cancels it: the task id and cancel time go into
        // the notification's extras, where the app's push task manager looks for them.
        Integer pushTaskId = params.getInteger("pushTaskId");
        if (pushTaskId != null) {
            builder.setOngoing(true);
            builder.getExtras().putInt("pushTaskId", pushTaskId);
            try {
                builder.getExtras().putLong("ongoingCancelTime", Long.parseLong(params.getString("ongoingCancelTime").trim()));
            } catch (RuntimeException ignored) {
                // no or unreadable cancel time: the app's default applies
            }
        }
        String tag = params.getString("gcm.n.tag");
        if (TextUtils.isEmpty(tag)) {
            tag = "FCM-Notification:" + SystemClock.uptimeMillis();
        }
        return new DisplayNotificationInfo(builder, tag, 0);
    }

    private static String channel(Context context, String requested) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return requested != null ? requested : FALLBACK_CHANNEL;
        }
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (!TextUtils.isEmpty(requested) && nm.getNotificationChannel(requested) != null) {
            return requested;
        }
        if (nm.getNotificationChannel(FALLBACK_CHANNEL) == null) {
            // FCM names this channel from a string resource an app can override; here the name is
            // fixed.
            nm.createNotificationChannel(new NotificationChannel(FALLBACK_CHANNEL, "Misc", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return FALLBACK_CHANNEL;
    }

    /**
     * FCM also looks the named icon up among mipmaps and reads the manifest's default notification
     * icon before the app icon; this stub does neither.
     */
    private static int smallIcon(Context context, String name) {
        if (!TextUtils.isEmpty(name)) {
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        int appIcon = context.getApplicationInfo().icon;
        return appIcon != 0 ? appIcon : android.R.drawable.sym_def_app_icon;
    }

    /** Opens the message link in this app, or else launches the app, carrying the message's data. */
    private static PendingIntent contentIntent(Context context, NotificationParams params) {
        Uri link = params.getLink();
        Intent intent;
        // FCM first opens a click_action given in the message; this stub never reads one.
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, link).setPackage(context.getPackageName());
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                intent = new Intent().setPackage(context.getPackageName());
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (String key : params.getData().keySet()) {
            if (!key.startsWith("gcm.n.") && !key.startsWith("gcm.notification.")) {
                Object value = params.getData().get(key);
                if (value instanceof String) {
                    intent.putExtra(key, (String) value);
                }
            }
        }
        return PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }
}
