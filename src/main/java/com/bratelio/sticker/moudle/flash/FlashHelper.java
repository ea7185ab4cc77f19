/*
 * Builds the Intent for the activity that follows the splash screen from whatever Intent opened
 * the app. The constructor picks the target activity, and parseIntent logs the entry portal and
 * copies push source, type, label and animation extras onto that target. It then tries short or
 * dynamic links, then a deep-link extra, then shared content, reporting the portal through
 * LaunchCallback. addPushParams and resolvePushStyle read back extras that parseIntent wrote, so
 * their results depend on parseIntent having run first. Two static flags live for the whole
 * process, and the permission checks combine them with counters kept in PreferenceStore.
 */
package com.bratelio.sticker.moudle.flash;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.base.DeepLinkRouter;
import app.config2.RemoteConfigLoader;
import app.deeplink.DeepLinkApi;
import app.deeplink.ResultCallback;
import app.flavor.AppFlavor;
import app.lifecycle.StickerConstants;
import app.push.PushSource;
import app.push.PushSourceMapper;
import app.push.PushType;
import app.push.WaPushNotifier;
import app.sticker.cloud.GlobalSettingsHelper;
import app.storage.PreferenceStore;
import core.LocalScenesController;
import app.sticker2.NotificationUtils;
import app.ui.LaunchCallback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.MarketActivity;
import com.bratelio.sticker.moudle.main.StyleActivity;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ThreadUtils;
import com.bratelio.sticker.utils.UriUtils;

import events.EventParams;
import events.EventParamsBuilder;

import log.Logger2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FlashHelper {

    private final FlashActivity activity;
    /**
     * Target Intent returned by parseIntent; every branch writes its extras here, so repeated
     * parses on one helper add to the same object.
     */
    private final Intent intent;

    /**
     * Static, so the value is shared by all helper instances until the process ends;
     * clearFirstLaunch sets it to false.
     */
    private static boolean firstLaunch = true;
    /**
     * Process-wide guard: once markNotificationRequested sets it,
     * shouldRequestNotificationPermission returns false for the rest of the process, even if the
     * stored count is still below the limit.
     */
    private static boolean notificationRequested = false;

    /**
     * Target activity in priority order: a style default category wins over the plain flavor,
     * which wins over MainActivity.
     */
    FlashHelper(FlashActivity activity, Handler mainHandle) {
        this.activity = activity;
        if (StickerConstants.defaultCategory.isStyle()) {
            intent  = new Intent(activity, StyleActivity.class);
        } else if (AppFlavor.isPlainFlavor()) {
            intent = new Intent(activity, MarketActivity.class);
        } else {
            intent  = new Intent(activity, MainActivity.class);
        }
    }

    /**
     * Lets the anonymous dynamic-link callback reach the target Intent of the enclosing helper.
     */
    static Intent getIntent(FlashHelper helper) {
        return helper.intent;
    }

    public static void clearFirstLaunch() {
        firstLaunch = false;
    }

    /**
     * Adds push label, style, source and type to an event builder from extras already copied onto
     * the target Intent; empty values are skipped, and push_type is added only when a push source
     * exists, matching parseIntent, which sets the type only for a non-empty source.
     */
    private EventParamsBuilder.ParamMap addPushParams(EventParamsBuilder.ParamMap params, String portal) {
        String parentLabel = intent.getStringExtra("push_parent_label");
        if (!StringUtils.isEmpty(parentLabel)) {
            params.put("push_label", parentLabel);
        }

        String pushStyle = resolvePushStyle(portal);
        if (!StringUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }

        String pushSource = PushSource.getPushSource(intent);
        if (!StringUtils.isEmpty(pushSource)) {
            params.put("push_source", pushSource);

            String pushType = PushType.getPushType(intent);
            if (!StringUtils.isEmpty(pushType)) {
                params.put("push_type", pushType);
            }
        }
        return params;
    }

    /**
     * Logs Flash_Tool_Open only when both extras are present and the link type ends in "_t"; for
     * example "dynamic_t" with source "link" logs, while "dynamic_p" does not.
     */
    private void trackToolOpen(Intent intent) {
        String linkType = intent.getStringExtra("link_type");
        String linkSource = intent.getStringExtra("external_source");

        if (!TextUtils.isEmpty(linkType) && !TextUtils.isEmpty(linkSource) && linkType.endsWith("_t")) {
            Analytics.logEvent("Flash_Tool_Open", new EventParams().withSource(linkSource));
        }
    }

    /**
     * Returns true when the data Uri is applied as a short link or resolved remotely as a dynamic
     * link. Remote resolution is asynchronous, so the calling thread waits on a one-count latch,
     * and the callback stores its result in an AtomicBoolean because it may run on another thread.
     */
    private boolean handleDynamicLink(Intent linkIntent) {
        Uri uri = linkIntent.getData();
        Logger2.d("FlashHelper", "uri = " + uri);

        // Short links are tried first and need no remote lookup.
        if (DeepLinkRouter.applyShortLinkExtras(this.intent, uri, "link")) {
            return true;
        }

        // Only paths shaped like /l/<id> or /nl/<id> go to remote resolution; anything else
        // returns false without blocking.
        if(!isValidDeepLink(uri)) {
            return false;
        }

        final ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        final AtomicBoolean handled = new AtomicBoolean(false);

        DeepLinkApi.instance.resolveDeepLink(uri, new ResultCallback() {
            @Override
            public void onSuccess(Pair pair) {
                Logger2.d("FlashHelper", "parseDynamicLink onResponse pair = " + pair);

                // pair.first carries the success flag and pair.second the resolved Uri; both are
                // cast without checks.
                Uri data = (Uri) pair.second;
                if ((Boolean) pair.first && data != null) {
                    List<String> list = data.getPathSegments();
                    // A resolved path such as /p/abc reports the segments "p" and "abc" as the
                    // external source.
                    if (list.size() >= 2 && TextUtils.equals(list.get(0), "p") && !TextUtils.isEmpty(list.get(1))) {
                        DeepLinkRouter.reportExternalSource(list.get(0), list.get(1));
                    }

                    getIntent(FlashHelper.this).putExtra("external_source", "link");
                    getIntent(FlashHelper.this).putExtra("deep_link", data);
                    // link_type is "dynamic_" plus the first segment, so /p/abc gives "dynamic_p"
                    // and an empty path gives "dynamic_".
                    getIntent(FlashHelper.this).putExtra("link_type", "dynamic_" + (list.isEmpty() ? "" : list.get(0)));
                    Logger2.d("FlashHelper", "parseDynamicLink: " + data);
                    handled.set(true);
                } else {
                    handled.set(false);
                }

                // Counting down on every outcome releases the waiting thread as soon as a result
                // arrives instead of at the timeout.
                latch.countDown();
            }

            @Override
            public void onFailure(Throwable t) {
                Logger2.d("FlashHelper", "parseDynamicLink onFail");
                handled.set(false);
                latch.countDown();
            }
        });

        // Block until the link is resolved or the configured timeout passes.
        latch.awaitTimeout(RemoteConfigLoader.getInstance().getDynamicLinkTimeout());
        Logger2.d("FlashHelper", "parseDynamicLink result = " + handled.get());

        // If the timeout passes before either callback runs, handled still holds its initial false
        // and the link counts as unhandled.
        return handled.get();
    }

    /**
     * Accepts only a Uri whose first segment is exactly "l" or "nl" and whose second is non-empty:
     * /l/xyz passes, while /l, /x/xyz and null fail.
     */
    private static boolean isValidDeepLink(Uri uri) {
        if (uri == null) {
            return false;
        }

        List<String> pathSegmentList = uri.getPathSegments();
        return !CollectionUtils.isEmptyCollection(pathSegmentList)
                && pathSegmentList.size() >= 2
                && (TextUtils.equals(pathSegmentList.get(0), "l") || TextUtils.equals(pathSegmentList
                .get(0), "nl"))
                && !TextUtils.isEmpty(pathSegmentList.get(1));
    }

    /**
     * Maps the style extra to a label: "4" gives "anim" and any other value, including an absent
     * one, gives "static"; only a null bundle yields null.
     */
    private String getPushStyleFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        String style = bundle.getString("style");
        return "4".equals(style) ? "anim" : "static";
    }

    /**
     * Classifies the entry and logs it as Flash_Portal. MAIN is push when extras hold a message id
     * or push key (which also resets the local scenes controller), launcher_other for other
     * extras, and launcher without extras. VIEW is split by URI prefix into http, meme or
     * view_other, and any other action is other; a null intent or empty action logs nothing.
     */
    private void trackPortal(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        String portal = "";
        if (StringUtils.containsAny(action, "android.intent.action.MAIN")) {
            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                if (CollectionUtils.containsItem(bundle.keySet(), "google.message_id")
                        || CollectionUtils.containsItem(bundle.keySet(), "push")) {
                    portal = "push";
                    LocalScenesController.controller.reset();
                } else {
                    portal = "launcher_other";
                }
            } else {
                portal = "launcher";
            }
        } else if (StringUtils.containsAny(action, "android.intent.action.VIEW")) {
            // A VIEW intent without data is compared as "unknown", which matches no prefix and
            // falls to view_other.
            String uri = intent.getData() != null ? intent.getData().toString() : "unknown";
            if (StringUtils.startsWithText(uri, "https://host-one.example")
                    || StringUtils.startsWithText(uri, "http://host-one.example")
                    || StringUtils.startsWithText(uri, "https://host-two.example")
                    || StringUtils.startsWithText(uri, "http://host-two.example")) {
                portal = "http";
            } else if (StringUtils.startsWithText(uri, "meme://host-one.example")
                    || StringUtils.startsWithText(uri, "meme://host-two.example")) {
                portal = "meme";
            } else {
                portal = "view_other";
            }
        } else {
            portal = "other";
        }

        Analytics.logEvent("Flash_Portal", EventParamsBuilder.create().put("portal", portal).build());
    }

    /**
     * Deletes stickers/export and stickers/import under external storage, only when the first-time
     * check for "clean_dir" passes and storage permission is held; any Throwable is caught and
     * ignored.
     */
    void cleanExportDirs() {
        try {
            if (GlobalSettingsHelper.isFirstTimeFor("clean_dir")) {
                if (NotificationUtils.hasStoragePermission()) {
                    FileUtils.deletePath(Environment.getExternalStorageDirectory() + File.separator + "stickers/export");
                    FileUtils.deletePath(Environment.getExternalStorageDirectory() + File.separator + "stickers/import");
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Sets the in-process guard and increments the stored count that
     * shouldRequestNotificationPermission compares against the remote maximum.
     */
    void markNotificationRequested() {
        notificationRequested = true;
        PreferenceStore.getInstance().increment("notification_permission_requested_count");
    }

    /**
     * Once stored, this flag makes shouldRequestPermission return false on every later launch.
     */
    void markFlashPermissionRequested() {
        PreferenceStore.getInstance().put("flash_request_permission", true);
    }

    /**
     * Every condition must hold: flag unset, no request yet in this process, stored count below
     * the remote maximum, Android 13 or newer, and POST_NOTIFICATIONS not granted. With a maximum
     * of 2, counts 0 and 1 allow a request and 2 blocks it.
     */
    boolean shouldRequestNotificationPermission() {
        boolean shouldRequest =
                !PreferenceStore.getInstance().getBoolean("flash_notif_request_permission")
                && !notificationRequested
                && PreferenceStore.getInstance().getInt("notification_permission_requested_count")
                < RemoteConfigLoader.getInstance().getMaxNotificationPermissionRequests()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !NotificationUtils.hasPermission(android.Manifest.permission.POST_NOTIFICATIONS);

        return shouldRequest;
    }

    /**
     * True only while the request flag has never been stored and storage permission is still
     * missing.
     */
    boolean shouldRequestPermission() {
        return !PreferenceStore.getInstance().getBoolean("flash_request_permission")
                && !NotificationUtils.hasStoragePermission();
    }

    /**
     * Turns the incoming Intent into extras on the target Intent and returns the target. Push
     * source, type, label and animation flag are copied first because addPushParams reads them
     * when each Flash_Open event is built. Early returns follow a fixed priority: a handled short
     * or dynamic link, then an applied deep-link extra, then shared content or a plain launch.
     */
    Intent parseIntent(Intent intent, final LaunchCallback callback) {
        trackPortal(intent);

        if (intent != null) {
            BaseBundle bundle = intent.getExtras();
            if (DebugUtils.isDebugMode() && bundle != null) {
                for (String key : bundle.keySet()) {
                    Logger2.d("FlashHelper", "extra data key = " + key + " value = " + bundle.get(key));
                }
            }
        }

        // Ads start enabled; the link, deep-link and share branches switch them off.
        this.intent.putExtra("enable_ad", true);

        // With no incoming Intent, only the portal tracking and the ad flag take effect.
        if (intent == null) {
            return this.intent;
        }

        String portal = intent.getStringExtra("portal");
        // The preload runs in the background and does not change the returned Intent.
        preloadFullDataAsync(activity, intent, portal);

        // WASession pushes log their label (defaulting to "No label"), dismiss their notification
        // and pass on push_is_anim only when it is an Integer.
        if ("WASession".equals(portal)) {
            String label = intent.getStringExtra("label");

            if (TextUtils.isEmpty(label)) {
                label = "No label";
            }

            Map<String, String> params = new HashMap<>();
            params.put("portal", label);
            Analytics.logEvent("WA_Session_Push_Click", params);
            WaPushNotifier.dismissNotification(activity);

            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                Object waIsAnim = bundle.get("push_is_anim");
                Logger2.d("FlashHelper", "waIsAnim = " + waIsAnim);
                if (waIsAnim instanceof Integer) {
                    this.intent.putExtra("push_is_anim", (Integer) waIsAnim);
                }
            }
        }

        Bundle extraData = intent.getExtras();
        String source = PushSource.getSourceFromIntent(intent);

        // The source is copied even when empty, while the push type is resolved and copied only
        // for a non-empty source.
        PushSource.setPushSource(this.intent, source);

        String pushType = null;
        if (!StringUtils.isEmpty(source)) {
            pushType = PushType.getLinkType(intent);
            PushType.setPushType(this.intent, pushType);
        }

        // FCM clicks log Noti_Click; the parent label falls back to google.c.a.m_l and is also
        // stored as push_parent_label so later Flash_Open events carry it.
        if (extraData != null && TextUtils.equals("fcm", source)) {
            String childLabel = extraData.getString("child_label");
            String parentLabel = extraData.getString("parent_label");

            if (StringUtils.isEmpty(parentLabel)) {
                parentLabel = extraData.getString("google.c.a.m_l");
            }

            Logger2.d("FlashHelper", "parent_label = " + parentLabel + " child_label = " + childLabel);
            Map<String, String> params = new HashMap<>();

            if (!StringUtils.isEmpty(parentLabel)) {
                params.put("parent_label", parentLabel);
                params.put("push_label", parentLabel);
                this.intent.putExtra("push_parent_label", parentLabel);
            }

            if (!StringUtils.isEmpty(childLabel)) {
                params.put("child_label", childLabel);
            }

            if (!StringUtils.isEmpty(pushType)) {
                params.put("push_type", pushType);
            }

            String pushStyle = getPushStyleFromBundle(extraData);
            if (!StringUtils.isEmpty(pushStyle)) {
                params.put("push_style", pushStyle);
            }

            params.put("push_source", source);
            Analytics.logEventWithParams("Noti_Click", AnalyticsParams.fromMap(params));
        }

        // Outside WASession, push_is_anim becomes 1 for style "4" and 0 otherwise whenever a style
        // exists or the source is fcm, so an fcm push without a style gets 0.
        if (extraData != null && !"WASession".equals(portal)) {
            String style = extraData.getString("style");
            if (!TextUtils.isEmpty(style) || TextUtils.equals("fcm", source)) {
                boolean isAnim = "4".equals(style);
                this.intent.putExtra("push_is_anim", isAnim ? 1 : 0);
            }
        }

        // Link handling takes precedence over push and deep-link extras; a copy of the incoming
        // Intent is passed, and on success the open is logged with portal dynamic_link and ads are
        // disabled.
        if (handleDynamicLink(new Intent(intent))) {
            Analytics.logEvent("Flash_Open",
                    addPushParams(EventParamsBuilder.create(), "dynamic_link").put("portal", "dynamic_link").build());

            trackToolOpen(this.intent);
            this.intent.putExtra("enable_ad", false);

            return this.intent;
        }

        // Any extras at all take this path; only an Intent without extras reaches the plain launch
        // event at the end.
        if (intent.getExtras() != null && intent.getExtras().keySet() != null) {
            // Recall opens log their Flash_Open here, so the deep-link, share and launch branches
            // below skip Flash_Open when isRecall is true.
            boolean isRecall = PushSource.isPushRecall(source);
            if (isRecall) {
                Analytics.logEvent("Noti_Recall_Open");
                this.intent.putExtra("external_source", "push_recall");
                Analytics.logEvent("Flash_Open",
                        addPushParams(EventParamsBuilder.create(), "recall").put("portal", "recall").build());
            }

            if (intent.getExtras().keySet().contains("deep_link")) {
                try {
                    String uri = intent.getExtras().getString("deep_link");
                    Logger2.d("FlashHelper", "parseIntent: " + uri);

                    // push_recall for recalls, else the incoming portal, else "push"; for example
                    // a non-recall push with no portal extra reports "push".
                    String finalPortal = isRecall ? "push_recall"
                            : (TextUtils.isEmpty(portal) ? "push" : portal);

                    // The deep link returns early only if DeepLinkRouter applies it; otherwise, or
                    // on any exception, control falls through to the share and launch handling.
                    if (DeepLinkRouter.applyShortLinkExtras(this.intent, UriUtils.parseUri(intent.getExtras().getString("deep_link")), finalPortal)) {
                        // external_source becomes push_recall for recalls, push for fcm, and stays
                        // unchanged for other sources.
                        if (isRecall) {
                            this.intent.putExtra("external_source", "push_recall");
                        } else if (TextUtils.equals("fcm", source)) {
                            this.intent.putExtra("external_source", "push");
                        }

                        trackToolOpen(this.intent);

                        if (!isRecall) {
                            Analytics.logEvent("Flash_Deep_Link_Open");
                            Analytics.logEvent("Flash_Open",
                                    addPushParams(EventParamsBuilder.create(), finalPortal).put("portal", finalPortal).build());
                        }

                        callback.onPortal(isRecall ? "push_recall" : finalPortal);
                        this.intent.putExtra("enable_ad", false);
                        return this.intent;
                    }
                } catch (Exception err) {
                    // ignore
                }
            }

            // Shared content is forwarded as the shareFromOther Uri; if the key is present but the
            // Uri is null, nothing is set and no Flash_Open is logged.
            if (intent.getExtras() != null && intent.getExtras().keySet().contains("shareFromOther")) {
                Uri uri = (Uri) intent.getParcelableExtra("shareFromOther");
                if (uri != null) {
                    this.intent.putExtra("enable_ad", false);
                    this.intent.putExtra("shareFromOther", uri);
                    this.intent.putExtra("external_source", "share_from_other");
                    if (!isRecall) {
                        Analytics.logEvent("Flash_Open",
                                addPushParams(EventParamsBuilder.create(), "Share").put("portal", "Share").build());
                    }
                }
            } else if (!isRecall) {
                Analytics.logEvent("Flash_Open",
                        addPushParams(EventParamsBuilder.create(), portal)
                                .put("portal", TextUtils.isEmpty(portal) ? "launch" : portal).build());
            }

            // The callback gets "launch" whenever the portal extra is empty, including share and
            // recall opens that reach this point.
            callback.onPortal(TextUtils.isEmpty(portal) ? "launch" : portal);
            Logger2.d("FlashHelper", "push is anim = " + this.intent.getIntExtra("push_is_anim", -1));

        } else {
            // An Intent without extras is logged as a plain launch.
            Analytics.logEvent("Flash_Open",
                    addPushParams(EventParamsBuilder.create(), "launch").put("portal", "launch").build());
        }

        return this.intent;
    }

    /**
     * Runs preloadFullData on a background thread so fetching does not delay parseIntent.
     */
    public void preloadFullDataAsync(Context context, Intent intent, String portal) {
        Logger2.d("FlashHelper", "preloadFulldata");
        com.calrolin.common.utils.ThreadUtils.runInBackground(() -> preloadFullData(intent, portal, context));
    }

    /**
     * Warms the image pipeline for push deep links. It proceeds only for portal "push" (an empty
     * portal counts as push) with a non-empty deep_link extra, and every other case logs and
     * returns. The second path segment keys a stored JSON string, whose cover URL, or original
     * when cover is empty, is fetched and decoded; errors are logged, not rethrown.
     */
    private void preloadFullData(Intent intent, String portal, Context context) {
        try {
            if (intent == null) {
                Logger2.d("FlashHelper", "preloadFulldata intent null");
                return;
            }
            if (intent.getExtras() == null) {
                Logger2.d("FlashHelper", "preloadFulldata intent.getExtras null");
                return;
            }
            String deeplink = intent.getExtras().getString("deep_link");
            if (TextUtils.isEmpty(portal)) {
                portal = "push";
            }
            Logger2.d("FlashHelper", "preloadFulldata deeplink = " + deeplink + " source = " + portal);
            if (TextUtils.isEmpty(deeplink)) {
                Logger2.d("FlashHelper", "preloadFulldata deeplink null");
                return;
            }
            if (!TextUtils.equals(portal, "push")) {
                Logger2.d("FlashHelper", "preloadFulldata source not push");
                return;
            }
            Uri uri = Uri.parse(deeplink);
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments == null) {
                Logger2.d("FlashHelper", "preloadFulldata pathSegments null");
                return;
            }

            String sticker = pathSegments.get(1);
            if (TextUtils.isEmpty(sticker)) {
                Logger2.d("FlashHelper", "preloadFulldata resourceId null");
                return;
            }
            // For a deep link with path /s/abc, the sticker is "abc" and the lookup key is
            // "push:/s/abc".
            String fulldata = PreferenceStore.getInstance().getString("push:/s/" + sticker, null);
            Logger2.d("FlashHelper", "preloadFulldata fulldata = " + fulldata);
            if (TextUtils.isEmpty(fulldata)) {
                Logger2.d("FlashHelper", "preloadFulldata fulldata is null");
                return;
            }
            JSONObject json = new JSONObject(fulldata);
            String cover = json.optString("cover");
            String original = json.optString("original");
            boolean useCover = false;
            if (!TextUtils.isEmpty(cover)) {
                useCover = true;
            } else {
                cover = original;
            }
            if (TextUtils.isEmpty(cover)) {
                Logger2.d("FlashHelper", "preloadFulldata imgUrl null");
                return;
            }
            // Fresco must be initialised before getImagePipeline is used, so it is initialised
            // here before the request is built.
            ImageLoadUtils.initFresco(context);
            Uri imagUri = Uri.parse(cover);
            Logger2.d("FlashHelper", "preloadFulldata imgUrl  = " + cover + " useCover = " + useCover);
            // FULL_FETCH permits every level, so the image may come from the network as well as
            // the caches.
            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(imagUri)
                    .setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            // The decoded result is handed only to PreloadSubscriber, which logs it; its callbacks
            // run on the thread that delivers the result.
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline()
                    .fetchDecodedImage(request, null)
                    .subscribe(new PreloadSubscriber(this), com.facebook.common.executors.CallerThreadExecutor.getInstance());
        } catch (Throwable t) {
            Logger2.e("FlashHelper", "preloadFulldata", t);
        }

    }

    /**
     * PushSourceMapper's answer for the portal and stored push_is_anim wins. Otherwise, with a
     * push source present and push_is_anim set, 1 gives "anim" and any other set value "static";
     * -1 means unset and yields null.
     */
    public String resolvePushStyle(String portal) {
        int pushIsAnim = intent.getIntExtra("push_is_anim", -1);

        String source = PushSourceMapper.resolveSourceType(portal, pushIsAnim);
        if (!StringUtils.isEmpty(source)) {
            return source;
        }

        if (!StringUtils.isEmpty(PushSource.getPushSource(intent)) && pushIsAnim != -1) {
            return pushIsAnim == 1 ? "anim" : "static";
        }

        return null;
    }
}
