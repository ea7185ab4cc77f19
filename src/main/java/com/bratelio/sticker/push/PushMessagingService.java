/*
 * Receives Firebase Cloud Messaging events and turns them into notifications, analytics events and
 * cached deep-link data. Data messages enter through onMessageReceived. Those carrying a pushType
 * go to PushCompetition, and those carrying notification and intent JSON are built into a
 * FlashActivity notification through NotificationHelper. Notifications rendered by the base class
 * arrive in onShowNotification, which picks a layout from the style parameter, posts the
 * notification, logs show and image-download events and schedules cancellation of an ongoing task.
 * onNotificationDataReceived prefetches deep-link content on a background thread into
 * PreferenceStore under "push:/p/" or "push:/s/" keys.
 */
package com.bratelio.sticker.push;

import app.config2.RemoteConfigLoader;
import app.icon.AppIconChanger;
import app.ongoing.PushTaskManager;
import app.push.NotificationHelper;
import app.push.PushType;
import app.push2.PushCompetition;
import app.push2.UserMessageHelper;
import app.push3.PushApi;
import app.storage.PreferenceStore;
import core.AppContext;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import log.Logger2;
import notification.NotificationToolsKt;
import tenor.RalmeLorApi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.ext.CommonNotificationBuilder;
import com.google.firebase.messaging.ext.FirebaseMessagingServiceExt;
import com.google.firebase.messaging.ext.GlideImageDownloader;
import com.google.firebase.messaging.ext.NotificationParams;
import com.calrolin.common.data.ModelParser;
import com.calrolin.common.utils.RandomUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.flash.FlashActivity;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.utils.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushMessagingService extends FirebaseMessagingServiceExt {
    
    /**
     * Changes the app icon to "PushRe" only when neither flag in AppContext is a true Boolean and
     * notifications are disabled for the app. A missing or non-Boolean flag leaves the default of
     * true. For example, flash_entered=false, main_actived absent and notifications off give
     * needChangeIcon=true. Every error is logged and reported, never thrown to the caller.
     */
    private void changeIconIfNeeded() {
        try {
            Object mainActived = AppContext.get("main_actived");
            Object flashEntered = AppContext.get("flash_entered");
            boolean needChangeIcon = true;
            if (flashEntered instanceof Boolean) {
                needChangeIcon = !(boolean) (flashEntered);
                Logger2.d("PushMessagingService", "flashEntered = " + flashEntered);
            }
            if (mainActived instanceof Boolean) {
                boolean isMainActived = (boolean) mainActived;
                if (isMainActived) {
                    needChangeIcon = false;
                }
                Logger2.d("PushMessagingService", "mainActived = " + mainActived);
            }
            boolean ableToPush = NotificationManagerCompat.from(this).areNotificationsEnabled();
            Logger2.d("PushMessagingService", "ableToPush = " + ableToPush);
            // Enabled notifications always cancel the icon change, whatever the two flags say.
            needChangeIcon = (!ableToPush) && needChangeIcon;
            Logger2.d("PushMessagingService", "needChangeIcon = " + needChangeIcon);
            if (needChangeIcon) {
                AppIconChanger.INSTANCE.changeIcon("PushRe");
            }
        } catch (Throwable e) {
            Logger2.e("PushMessagingService", "err:", e);
            // Nested so that a failure inside Crashlytics reporting cannot escape this method
            // either.
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Throwable ignore) {
            }
        }
    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger2.d("PushMessagingService", "onNewToken: " + token);
        // The refreshed token is forwarded to the backend after the base class has handled it.
        PushApi.refreshUserToken(token);
    }
    
    @Override
    public void onDeletedMessages() {
        Logger2.d("PushMessagingService", "onDeletedMessages: ");
        super.onDeletedMessages();
    }
    
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            Logger2.d("PushMessagingService", "onMessageReceived: " + remoteMessage.getData());
            // The user's in-app push setting is checked before the payload is even inspected, so a
            // disabled user gets neither competition handling nor a notification.
            if (!UserMessageHelper.isPushEnabled()) {
                Logger2.d("PushMessagingService", "onMessageReceived: user not allow noti by settings!");
                return;
            }
            Map<String, String> data = remoteMessage.getData();
            if (data.isEmpty()) {
                return;
            }
            // pushType takes precedence: a message with both pushType and notification/intent keys
            // goes only to PushCompetition. A message matching neither branch is dropped without
            // logging.
            if (data.containsKey("pushType")) {
                PushCompetition.onPushReceived(data);
            } else if (data.containsKey("notification") && data.containsKey("intent")) {
                buildAndShowNotification(data);
            }
        } catch (Throwable e) {
            Logger2.e("PushMessagingService", "onMessageReceived: ", e);
        }
    }
    
    /**
     * Prefers parent_label and falls back to google.c.a.m_l, the opposite order to
     * trackShownFromParams. push_style is "anim" only for style 4, so styles 0 to 3 all log as
     * "static".
     */
    private void trackShownFromIntent(Intent intent, int style) {
        Map<String, String> values = new HashMap<>();
        String label = intent.getStringExtra("parent_label");
        if (TextUtils.isEmpty(label)) {
            label = intent.getStringExtra("google.c.a.m_l");
        }
        if (!TextUtils.isEmpty(label)) {
            values.put("push_label", label);
        }
        String type = PushType.getLinkType(intent);
        if (!TextUtils.isEmpty(type)) {
            values.put("push_type", type);
        }
        values.put("push_source", "fcm");
        values.put("push_style", style == 4 ? "anim" : "static");
        
        Analytics.logEvent("Noti_FCM_Show", AnalyticsParams.fromMap(values));
    }
    
    /**
     * Logs nothing when notifications are disabled. The link type is resolved in order from the
     * params link, then the deep_link string, then the link_type value, and the first non-empty
     * result is used.
     */
    private void trackShownFromParams(NotificationParams params, int style) {
        if (!NotificationHelper.areNotificationsEnabled(this)) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        String label = params.getString("google.c.a.m_l");
        if (TextUtils.isEmpty(label)) {
            label = params.getString("parent_label");
        }
        if (!TextUtils.isEmpty(label)) {
            values.put("push_label", label);
        }
        String type = PushType.parseLinkUri(params.getLink());
        if (TextUtils.isEmpty(type)) {
            type = PushType.parseLinkUri(params.getString("deep_link"));
        }
        if (TextUtils.isEmpty(type)) {
            type = PushType.getLinkTypeFromString(params.getString("link_type"));
        }
        if (!TextUtils.isEmpty(type)) {
            values.put("push_type", type);
        }
        values.put("push_source", "fcm");
        values.put("push_style", style == 4 ? "anim" : "static");
        Analytics.logEvent("Noti_FCM_Show", AnalyticsParams.fromMap(values));
    }
    
    @Override
    public void onShowNotification(NotificationParams params, CommonNotificationBuilder.DisplayNotificationInfo info, @Nullable Bitmap bitmap) {
        if (DebugUtils.isDebugMode()) {
            Logger2.d("PushMessagingService", "staticUrl = " + params.getString("large_icon_static"));
        }
        changeIconIfNeeded();
        
        
        // A missing style becomes 0, which has no layout, so the base class's notification is
        // posted as built.
        Integer stylePara = params.getInteger("style");
        int style = 0;
        if (stylePara != null) {
            style = stylePara;
        }
        // Resolved before the style branch because both the style 4 builder and the custom-view
        // path use the same large icon.
        Icon bigLargeIcon = loadLargeIcon(params);
        trackImageDownload(params, bitmap);
        
        // Style 4 is built by createPushStyleNotification and posted under its own tag and id. The
        // early return keeps the layout path below from posting a second notification.
        if (style == 4) {
            CommonNotificationBuilder.DisplayNotificationInfo createdInfo = NotificationToolsKt.createPushStyleNotification(this, params, info, bigLargeIcon);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = createdInfo.notificationBuilder.build();
            notificationManager.notify(createdInfo.tag, createdInfo.id, notification);
            trackShownFromParams(params, style);
            cancelOngoingTask(createdInfo.notificationBuilder, notification);
            return;
        }
        
        // Styles 1 to 3 map to custom collapsed layouts. Any other value returns -1, which skips
        // customization.
        int layoutId = getLayoutForStyle(style);
        if (layoutId != -1) {
            if (bitmap != null) {
                try {
                    // Built once only to read the title and text back out of the builder, so the
                    // custom views show the same strings the default notification would.
                    Notification notification = info.notificationBuilder.build();
                    RemoteViews remoteViews = new RemoteViews(getPackageName(), layoutId);
                    remoteViews.setTextViewText(R.id.notification_title, NotificationCompat.getContentTitle(notification));
                    remoteViews.setTextViewText(R.id.notification_content, NotificationCompat.getContentText(notification));
                    remoteViews.setImageViewBitmap(R.id.notification_image, bitmap);
                    
                    // The expanded view always uses notification_expand, whichever collapsed
                    // layout style 1 to 3 chose.
                    RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_expand);
                    expandedView.setTextViewText(R.id.notification_title, NotificationCompat.getContentTitle(notification));
                    expandedView.setTextViewText(R.id.notification_content, NotificationCompat.getContentText(notification));
                    expandedView.setImageViewBitmap(R.id.notification_image, bitmap);
                    info.notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    info.notificationBuilder.setLargeIcon(bigLargeIcon);
                    info.notificationBuilder.setCustomBigContentView(expandedView);
                    // Any exception during this setup is ignored, and the notification is still
                    // posted with whatever the builder holds at that point.
                    info.notificationBuilder.setCustomContentView(remoteViews);
                } catch (Exception ignored) {
                }
            }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        info.notificationBuilder.getExtras().getInt("pushTaskId");
        Notification notification = info.notificationBuilder.build();
        // Posting with the info's tag and id means a later notification with the same pair
        // replaces this one.
        notificationManager.notify(info.tag, info.id, notification);
        trackShownFromParams(params, style);
        // Runs after notify so the cancellation is scheduled only for a notification that was
        // actually posted.
        cancelOngoingTask(info.notificationBuilder, notification);
    }
    
    /**
     * Logs success or failure of the main image purely from whether the bitmap is null, tagged
     * with the campaign label when present.
     */
    private void trackImageDownload(NotificationParams params, @Nullable Bitmap bitmap) {
        boolean downloaded = bitmap != null;
        String label = params.getString("google.c.a.m_l");
        Map<String, String> valueMap = new HashMap<>();
        if (!TextUtils.isEmpty(label)) {
            valueMap.put("label", label);
        }
        AnalyticsParams values = AnalyticsParams.fromMap(valueMap);
        if (downloaded) {
            Analytics.logEvent("Noti_Image_Download_Succ", values);
        } else {
            Analytics.logEvent("Noti_Image_Download_Fail", values);
        }
    }
    
    /**
     * Reads pushTaskId and ongoingCancelTime from the builder extras, each defaulting to -1, and
     * schedules only when a task id exists. For example, pushTaskId 7 with no time calls
     * scheduleCancel(7, -1). Errors are printed and not rethrown.
     */
    private void cancelOngoingTask(NotificationCompat.Builder builder, Notification notification) {
        try {
            int pushTaskId = builder.getExtras().getInt("pushTaskId", -1);
            long ongoingCancelTime = builder.getExtras().getLong("ongoingCancelTime", -1);
            Logger2.d("PushMessagingService", "pushTaskId = " + pushTaskId);
            if (pushTaskId != -1) {
                PushTaskManager.INSTANCE.scheduleCancel(pushTaskId, ongoingCancelTime);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onNotificationDataReceived(Bundle data) {
        Logger2.d("PushMessagingService", "onNotificationDataReceived: " + data);
        // The preload does lookups and storage writes, so it is moved off the calling thread.
        preloadDeepLinkInBackground(data);
    }
    
    /**
     * Reached from loadLargeIcon only when large_icon_static is set. It separates cached-icon hits
     * from misses in analytics.
     */
    public void trackLargeIconDownload(boolean download, NotificationParams params) {
        String label = params.getString("google.c.a.m_l");
        Map<String, String> valueMap = new HashMap<>();
        if (!TextUtils.isEmpty(label)) {
            valueMap.put("label", label);
        }
        AnalyticsParams values = AnalyticsParams.fromMap(valueMap);
        if (download) {
            Analytics.logEvent("Noti_Large_Icon_Static_Download_Succ", values);
        } else {
            Analytics.logEvent("Noti_Large_Icon_Static_Download_Fail", values);
        }
    }
    
    /**
     * For example, style 2 gives notification_top, while 0, 4 and negative values give -1.
     */
    private int getLayoutForStyle(int style) {
        switch (style) {
            case 1:
                return R.layout.notification_base;
            case 2:
                return R.layout.notification_top;
            case 3:
                return R.layout.notification_top_expand;
            default:
                return -1;
        }
    }
    
    /**
     * Tries the large_icon_static URL through GlideImageDownloader.getCacheBitmap first, then a
     * drawable resource named by large_icon, and returns null when neither yields an icon. A
     * static URL with no cached bitmap logs a download failure and falls through to large_icon.
     */
    private Icon loadLargeIcon(NotificationParams params) {
        if (params == null) {
            return null;
        }
        String staticIconPath = params.getString("large_icon_static");
        if (!TextUtils.isEmpty(staticIconPath)) {
            Bitmap bitmap = GlideImageDownloader.getCacheBitmap(AppContext.getContext(), staticIconPath);
            Logger2.d("PushMessagingService", "bitmap is null = " + (bitmap == null));
            trackLargeIconDownload(bitmap != null, params);
            if (bitmap != null) {
                return Icon.createWithBitmap(bitmap);
            }
        }
        String iconPath = params.getString("large_icon");
        
        if (TextUtils.isEmpty(iconPath)) {
            return null;
        }
        
        try {
            // A name with no matching drawable gives id 0. The icon is returned only if its
            // drawable actually loads, and otherwise, or on any exception, the method returns
            // null.
            int largeIconId = AppContext.getContext().getResources().getIdentifier(iconPath, "drawable", AppContext.getContext().getPackageName());
            Icon icon = Icon.createWithResource(AppContext.getContext(), largeIconId);
            Drawable drawable = icon.loadDrawable(AppContext.getContext());
            if (drawable != null) {
                return icon;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Builds a FlashActivity launch intent from the "intent" JSON and shows it through
     * NotificationHelper. Title and body default to a resource string, the channel defaults to
     * "default" and the style to 0. Malformed JSON in either field throws, and the error is caught
     * and logged below, so nothing is shown.
     */
    private void buildAndShowNotification(Map<String, String> data) {
        try {
            JSONObject notificationJSON = new JSONObject(data.get("notification"));
            String title = notificationJSON.optString("title", getString(R.string.notification_default_title));
            String content = notificationJSON.optString("body", getString(R.string.notification_default_title));
            String icon = notificationJSON.optString("icon");
            String image = notificationJSON.optString("image");
            String channelId = notificationJSON.optString("channel", "default");
            int style = notificationJSON.optInt("style", 0);
            // push=true is set before the JSON keys are copied, so an intent JSON key named "push"
            // overwrites it.
            Intent intent = new Intent(PushMessagingService.this, FlashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("push", true);
            JSONObject intentData = new JSONObject(data.get("intent"));
            Iterator<String> keys = intentData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every intent JSON value is stored as a String extra, so numbers and booleans
                // reach the activity as text.
                intent.putExtra(key, intentData.getString(key));
            }
            // Written after the JSON keys, so any "style" key in the intent JSON is overridden by
            // the notification's style.
            intent.putExtra("style", String.valueOf(style));
            // Top-level labels fill in only when the intent JSON did not already supply them,
            // which keeps trackShownFromIntent able to find a label.
            if (!intent.hasExtra("google.c.a.m_l") && data.containsKey("google.c.a.m_l")) {
                intent.putExtra("google.c.a.m_l", data.get("google.c.a.m_l"));
            }
            if (!intent.hasExtra("parent_label") && data.containsKey("parent_label")) {
                intent.putExtra("parent_label", data.get("parent_label"));
            }
            Analytics.logEvent("Noti_Recv");
            // The random id comes from RandomUtils.getRandomInt(0, 1000), so separate messages
            // seldom share an id. The callback logs the show event after NotificationHelper calls
            // it.
            NotificationHelper.showNotification(PushMessagingService.this, style, title, content, icon, image, channelId, RandomUtils.getRandomInt(0, 1000), intent, "firebase", () -> trackShownIfAllowed(intent, style));
        } catch (Throwable e) {
            Logger2.e("PushMessagingService", "parseNotification: ", e);
        }
    }
    
    /**
     * Skips the show event when the user has disabled notifications, because a notification posted
     * in that state is not seen.
     */
    private void trackShownIfAllowed(Intent intent, int style) {
        if (NotificationHelper.areNotificationsEnabled(this)) {
            trackShownFromIntent(intent, style);
        }
    }
    
    /**
     * Expects a deep_link path such as /p/123, which splits into type "p" and id "123". Pack info
     * for "p" is saved as JSON under "push:/p/123", and fullData for "s" is saved verbatim under
     * "push:/s/<id>". Both writes happen only when remote config enables push prefetch. Paths with
     * fewer than two segments and other types store nothing.
     */
    private void preloadDeepLink(Bundle data) {
        try {
            Uri uri = UriUtils.parseUri(data.getString("deep_link"));
            if (uri.getPathSegments() != null) {
                List<String> segments = new ArrayList<String>(uri.getPathSegments());
                if (segments.size() < 2) {
                    return;
                }
                String linkType = segments.get(0);
                String linkId = segments.get(1);
                boolean enable = (RemoteConfigLoader.getInstance().isPushPrefetchEnabled());
                String fullData = data.getString("fullData");
                if (TextUtils.equals(linkType, "p") && !TextUtils.isEmpty(linkId)) {
                    if (enable) {
                        // Runs a blocking load, which is acceptable only because this method is
                        // reached through preloadDeepLinkInBackground. A null parser stores
                        // nothing.
                        ModelParser parser = RalmeLorApi.loadPackInfo(linkId, linkType, 20000L);
                        if (parser != null) {
                            String json = ModelParser.model2Json(parser);
                            PreferenceStore.getInstance().putString("push:/p/" + linkId, json);
                        }
                    }
                } else if (TextUtils.equals(linkType, "s")) {
                    if (!TextUtils.isEmpty(linkId) && !TextUtils.isEmpty(fullData)) {
                        if (enable) {
                            PreferenceStore.getInstance().putString("push:/s/" + linkId, fullData);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.e("PushMessagingService", "preload deeplink failed", e);
        }
    }
    
    private void preloadDeepLinkInBackground(Bundle data) {
        // The Bundle is captured by the lambda and read later on the background thread.
        ThreadUtils.runInBackground(()->runPreloadDeepLink(data));
    }
    
    private void runPreloadDeepLink(Bundle data) {
        preloadDeepLink(data);
    }
}
