package app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.analytics2.Analytics;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.DownloadUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import events.EventParamsBuilder;
import log.Logger2;

/**
 * Static helpers for posting push notifications; the class holds no state.
 */
public abstract class NotificationHelper {

    /** Pins a posted notification (it cannot be swiped away) or releases it. */
    public static void setOngoing(android.app.Notification notification, boolean ongoing) {
        if (ongoing) {
            notification.flags |= android.app.Notification.FLAG_ONGOING_EVENT;
        } else {
            notification.flags &= ~android.app.Notification.FLAG_ONGOING_EVENT;
        }
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Returns null below API 26, where channels do not exist; callers only pass the result to the
     * manager on API 26 and up.
     */
    public static NotificationChannel createChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(true);
            return channel;
        }
        return null;
    }

    /**
     * Returns null for an empty url, a stream that cannot be opened, or a failed decode, and each
     * caller then falls back to the launcher icon.
     */
    private static Bitmap loadBitmap(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        InputStream is = DownloadUtils.openStreamCached(url, true);
        if (is == null) {
            return null;
        }

        try {
            return BitmapFactory.decodeStream(is);
        } catch (Throwable e) {
            Logger2.error("NotificationHelper", "getNotificationBitmap: ", e);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    public static NotificationCompat.Builder createBuilder(Context context, String channel) {
        return new NotificationCompat.Builder(context, channel);
    }

    /**
     * Styled notifications may load images, so they are built on a background thread; cb then runs
     * on that thread, after notify.
     */
    public static void showStyledNotificationAsync(Context context, int style, String title, String desc,
                                                   String titleIcon, String bigIcon, String channel, int id,
                                                   Intent clickIntent, String channelName, Runnable cb) {
        ThreadUtils.runInBackground(() ->
                showStyledNotification(context, style, title, desc, titleIcon, bigIcon, channel, id, clickIntent, channelName, cb));
    }

    public static void showStyledNotification(Context context, int style, String title, String desc,
                                              String titleIcon, String bigIcon, String channel, int id,
                                              Intent clickIntent, String channelName, Runnable cb) {
        NotificationCompat.Builder builder = createBuilder(context, channel);

        // FLAG_CANCEL_CURRENT cancels an earlier pending intent that matches this one (same
        // request code 0 and equal intent), so an older notification built with it no longer
        // fires. API 31 and up require a mutability flag, hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Style 1 uses titleIcon and makes R.id.layout clickable; style 2 uses bigIcon. Any other
        // non-zero style gets no custom views and shows only the title.
        if (style == 1) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notif_style_top);
            remoteViews.setTextViewText(R.id.notif_title, title);
            remoteViews.setTextViewText(R.id.notif_desc, desc);

            Bitmap bm = loadBitmap(titleIcon);
            if (bm == null) {
                remoteViews.setImageViewResource(R.id.notif_cover, R.mipmap.ic_launcher);
            } else {
                remoteViews.setImageViewBitmap(R.id.notif_cover, bm);
            }
            remoteViews.setOnClickPendingIntent(R.id.layout, pendingIntent);
            builder.setCustomContentView(remoteViews);
        } else if (style == 2) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notif_style_bottom);
            remoteViews.setTextViewText(R.id.notif_title, title);
            remoteViews.setTextViewText(R.id.notif_desc, desc);

            Bitmap bm = loadBitmap(bigIcon);
            if (bm == null) {
                remoteViews.setImageViewResource(R.id.notif_cover, R.mipmap.ic_launcher);
            } else {
                remoteViews.setImageViewBitmap(R.id.notif_cover, bm);
            }
            builder.setCustomBigContentView(remoteViews);
            builder.setCustomContentView(remoteViews);
        }

        builder.setDefaults(0xFFFFFFFF)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.stat_default_notification);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every post. Creating a channel id that already exists does not reset settings
        // the user has changed, such as importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(createChannel(channel, channelName));
        }

        // Posting again with the same id replaces the notification already shown under that id.
        manager.notify(id, builder.build());
        // Logged only when notify returned without throwing.
        Analytics.logEvent("Noti_Show", EventParamsBuilder.create().put("style", String.valueOf(style)).build());

        if (cb != null) {
            cb.run();
        }
    }

    /**
     * Runs on the caller's thread and loads no images; it is logged as style "0".
     */
    public static void showSimpleNotification(Context context, String title, String desc, String channel, int id, Intent clickIntent, String channelName, Runnable cb) {
        NotificationCompat.Builder builder = createBuilder(context, channel);

        builder.setSmallIcon(R.drawable.stat_default_notification);
        builder.setContentTitle(title);
        builder.setContentText(desc);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        // 发送消息
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationHelper.createChannel(channel, channelName);

            manager.createNotificationChannel(notificationChannel);
        }

        manager.notify(id, builder.build());
        Analytics.logEvent("Noti_Show", EventParamsBuilder.create().put("style", "0").build());

        if (cb != null) {
            cb.run();
        }
    }

    /**
     * Style 0 posts synchronously. Any other style posts later on a background thread, so cb may
     * run on a different thread depending on style.
     */
    public static void showNotification(Context context, int style, String title, String desc,
                                        String titleIcon, String bigIcon, String channel, int id,
                                        Intent clickIntent, String channelName, Runnable cb) {
        Logger2.debug("NotificationHelper", "showNotification: channelId=" + channel);
        if (style == 0) {
            showSimpleNotification(context, title, desc, channel, id, clickIntent, channelName, cb);
        } else {
            showStyledNotificationAsync(context, style, title, desc, titleIcon, bigIcon, channel, id, clickIntent, channelName, cb);
        }
    }
}
