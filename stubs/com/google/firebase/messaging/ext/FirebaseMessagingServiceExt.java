// Stand-in for the Firebase Cloud Messaging display extension (com.google.firebase.messaging.ext), which no
// registry serves. Message intents delivered to the service are handled as FCM handles them.
package com.google.firebase.messaging.ext;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A messaging service: each start intent is one delivery, handled off the main thread. Action
 * NEW_TOKEN brings extra "token"; message_type "deleted_messages" reports dropped messages; a
 * notification message (gcm.n.e = "1") is built and shown through onShowNotification; any other
 * intent's extras are a data message for onMessageReceived.
 */
public abstract class FirebaseMessagingServiceExt extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {
            try {
                handle(intent);
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if ("deleted_messages".equals(extras.getString("message_type"))) {
            onDeletedMessages();
        } else if (NotificationParams.isNotification(extras)) {
            onNotificationDataReceived(extras);
            NotificationParams params = new NotificationParams(extras);
            CommonNotificationBuilder.DisplayNotificationInfo info = CommonNotificationBuilder.createNotificationInfo(this, params);
            String image = params.getString("gcm.n.image");
            Bitmap bitmap = TextUtils.isEmpty(image) ? null : GlideImageDownloader.download(this, image);
            onShowNotification(params, info, bitmap);
        } else {
            onMessageReceived(new RemoteMessage(extras));
        }
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNotificationDataReceived(Bundle data) {
    }

    public void onShowNotification(NotificationParams params, CommonNotificationBuilder.DisplayNotificationInfo info, Bitmap bitmap) {
        if (bitmap != null) {
            info.notificationBuilder.setLargeIcon(bitmap);
        }
        getSystemService(NotificationManager.class).notify(info.tag, info.id, info.notificationBuilder.build());
    }
}
