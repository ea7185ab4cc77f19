/*
 * Serves sticker pack metadata, per-pack sticker lists and sticker image files through an Android
 * ContentProvider, and uses incoming queries to trigger a rotating push notification. Pack data
 * lives in the lazily built packList: loadPackList reads the bundled contents.json and puts the
 * stored user-made packs from UgcPackHelper in front of it. The query, insert, update and delete
 * paths fill that list through getStickerPackList on first use, and update resets it to null so it
 * is rebuilt. onCreate registers fixed URI patterns plus one exact pattern per pack image, and
 * insert and update add patterns for new packs. openAssetFile tries the APK assets for those
 * images and otherwise falls back to openFile, which copies the asset into internal storage and
 * repairs it before opening it read-only. query filters callers by package and then, for outside
 * callers, runs sendNotification, which picks enabled apps from config and prefs and lets
 * pushToApps rotate among them by last push time.
 */
package com.bratelio.sticker.pack;

import app.analytics2.Analytics;
import core.AppContext;
import app.sticker.cloud.UgcPackHelper;
import app.damage.WebpFixer;
import app.damage.WebpFixer2;
import app.extensions.StickerPackKt;
import app.flavor.FlavorFlags;
import app.sticker5.ServiceLocator;
import log.Logger2;
import app.sticker2.KeyboardProvider;
import packs.PackValidator;
import push.PushPrefs;
import remoteconfig.AppConfig;
import app.storage.PreferenceStore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calrolin.libs.stickerpackuser.R;
import com.bratelio.sticker.pojo.PackOnlineInfo;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerContentProvider extends ContentProvider {

    private static final String TAG = "StickerProvider";
    private static final String TAG_WA_PUSH = "Wa_Push";

    /**
     * Content URI of the full pack list, built once at class load from the configured authority,
     * so ServiceLocator must already supply AppConfig when this class is first touched.
     */
    public static Uri metadataUri = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(ServiceLocator.getService(AppConfig.class).getAuthority())
            .appendPath("metadata")
            .build();

    /**
     * Random on every class load, so wiping everything through delete requires passing this exact
     * string as the selection, which can only be read from inside the same process.
     */
    public static final String deleteAllToken = UUID.randomUUID() + "-DELETE-ALL";
    /**
     * UriMatcher codes.
     */
    private static final int METADATA = 1;
    private static final int METADATA_FOR_ONE_STICKER_PACK = 2;
    private static final int STICKERS = 3;
    /**
     * Matches stickers_file/<name>; it is the only code openFile serves and the code openAssetFile
     * falls back to for asset images.
     */
    private static final int FILE = 6;
    /**
     * 3-links: Sticker pack tray image: stickers_asset/:identifier/:tray_image_file
     */
    private static final int STICKER_ASSET_PACK_TRAY = 5;
    /**
     * 3-links: Sticker asset image: stickers_asset/:identifier/:image_file_name
     */
    private static final int STICKER_ASSET = 4;
    /**
     * Static, so patterns added by onCreate, insert and update stay registered for the rest of the
     * process; asset patterns are exact paths, one per declared image.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static String memeLabel = "meme";
    static String stylePrefix = "sticker.style";

    // Makes sure the WA_Session_Start event is logged only once per process.
    private static final AtomicBoolean sessionStarted = new AtomicBoolean(false);

    /**
     * Cached packs, with user-made packs ahead of bundled ones; null means not loaded yet, and
     * update sets it back to null to force a rebuild on the next access.
     */
    private List packList;

    /**
     * Appends an ellipsis only when the text is cut, so the result can be length + 3 characters;
     * e.g. a 20-character name with length 13 becomes 13 characters plus "..." for 16 in total.
     */
    private String truncate(String text, int length) {
        if (text.length() > length) {
            return text.substring(0, length) + "...";
        }
        return text;
    }

    /**
     * Opens <id>/<fileName> from the APK assets. Returns null for names starting with sticker_ and
     * for missing assets, which makes openAssetFile fall back to the copied-file path.
     */
    private AssetFileDescriptor openAssetFd(Uri uri, AssetManager am, String fileName, String id) {
        AssetFileDescriptor afd = null;

        try {
            if (StringUtils.startsWithText(fileName, "sticker_")) {
                return afd;
            }

            afd = am.openFd(id + "/" + fileName);
        } catch (IOException e) {
            // Missing asset: fall through and return null.
        }

        return afd;
    }

    /**
     * Compares the last path segment with each pack identifier. Returns a one-row cursor for the
     * first match, or an empty cursor with the same columns when nothing matches. Passing true
     * lets buildPackCursor swap in the string resource for the publisher column.
     */
    private Cursor queryPackById(Uri uri) {
        String id = uri.getLastPathSegment();
        List<StickerPack> stickerPackList = this.getStickerPackList();

        for (StickerPack pack : stickerPackList) {
            if (StringUtils.equalsText(id, pack.getIdentifier())) {
                return buildPackCursor(uri, Collections.singletonList(pack), true);
            }
        }

        return buildPackCursor(uri, new ArrayList<>(), true);
    }

    private synchronized AssetFileDescriptor openAssetByUri(Uri uri) {
        AssetManager am = Objects.requireNonNull(getContext()).getAssets();
        List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.size() != 3) {
            throw new IllegalArgumentException("path segments should be " + 3 + ", uri is: " + uri);
        }

        String fileName = pathSegments.get(pathSegments.size() - 1);
        String id = pathSegments.get(pathSegments.size() - 2);

        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("identifier is empty, uri: " + uri);
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("file name is empty, uri: " + uri);
        }

        // Only files declared by the pack reach openAssetFd, so any other asset name under a known
        // id yields null.
        List<StickerPack> stickerPackList = getStickerPackList();
        for (StickerPack pack : stickerPackList) {
            if (id.equals(pack.getIdentifier())) {
                if (fileName.equals(pack.getTrayImageFile())) {
                    return openAssetFd(uri, am, fileName, id);
                } else {
                    for (Sticker sticker : pack.getStickers()) {
                        if (fileName.equals(sticker.getImageFileName())) {
                            return openAssetFd(uri, am, fileName, id);
                        }
                    }
                }
            }
        }

        return null;
    }

    @Keep
    private static class PushApp {
        public PushApp(String app, long lastPushTime) {
            this.app = app;
            this.lastPushTime = lastPushTime;
        }

        /**
         * Package name of the app in the rotation; lastPushTime is in epoch milliseconds, and 0
         * stands for no recorded push.
         */
        String app;
        long lastPushTime;

        @NonNull
        @Override
        public String toString() {
            return "PushApp{" +
                    "app='" + app + '\'' +
                    ", lastPushTime=" + lastPushTime +
                    '}';
        }
    }

    /**
     * Builds one record per enabled app from that app's stored JSON. It uses time 0 when nothing
     * is stored and skips entries that fail to parse. Returns the record with the greatest
     * lastPushTime; e.g. times [0, 500, 300] pick the second app. On equal times the first one in
     * list order wins, because the comparison is strictly greater-than.
     */
    private PushApp findLastPushApp(List enabledApps) {
        List<PushApp> pushApps = new ArrayList<>();
        for (Object app : enabledApps) {
            String pushAppJson = PushPrefs.getString(getContext(), (String) app, "wa_push_last_app");
            if (TextUtils.isEmpty(pushAppJson)) {
                pushApps.add(new PushApp((String) app, 0));
            } else {
                try {
                    PushApp pushApp = new Gson().fromJson(pushAppJson, PushApp.class);
                    pushApps.add(pushApp);
                } catch (Exception ignore) {
                }
            }
        }
        //取最后一个来推
        PushApp lastPushApp = pushApps.get(0);
        for (PushApp pushApp : pushApps) {
            if (pushApp.lastPushTime > lastPushApp.lastPushTime) {
                lastPushApp = pushApp;
            }
        }
        return lastPushApp;
    }

    private Cursor queryAllPacks(Uri uri) {
        return buildPackCursor(uri, getStickerPackList(), false);
    }

    /**
     * Reads a JSON array of package names from config. An app is kept only when it has a stored
     * last-push value, its session-push JSON has enable true, PushPrefs reports its pack as added,
     * and its pack_activated_once string is exactly "true". A JSONException for one app skips that
     * app; any other exception ends the scan and returns the apps collected so far.
     */
    private List getPushEnabledApps() {
        List apps = new ArrayList();
        try {
            String pushApps = ServiceLocator.getService(AppConfig.class).getPushAppsJson();
            JSONArray jsonArray = new JSONArray(pushApps);
            for (int i = 0; i < jsonArray.length(); i++) {
                String app = jsonArray.getString(i);
                if (PushPrefs.getString(getContext(), app, "wa_push_last_app") == null) {
                    continue;
                }
                String sessionPushJson = PushPrefs.getJson(getContext(), app, "wa_session_push");
                boolean addToWa = PushPrefs.isPackAdded(getContext(), app);
                try {
                    JSONObject sessionPush = new JSONObject(sessionPushJson);
                    boolean enable = sessionPush.optBoolean("enable", false);
                    String hadAddToWA = PushPrefs.getString(getContext(), app, "pack_activated_once");
                    Logger2.d(TAG, "pack_activated_once = " + hadAddToWA);
                    boolean isHadAddToWA = false;
                    if (hadAddToWA != null && hadAddToWA.equals("true")) {
                        isHadAddToWA = true;
                    }
                    Logger2.d(TAG, "hadAddToWA = " + isHadAddToWA);
                    if (enable && addToWa && isHadAddToWA) {
                        apps.add(app);
                    }
                } catch (JSONException ignore) {
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, "getPushEnabledApps error.", e);
        }
        return apps;
    }

    /**
     * Emits one row per pack, in the column order listed here. The name is cut to 13 characters
     * and the publisher to 17, store links come from PackOnlineInfo by identifier, and the two
     * boolean flags are written as 1 or 0. If building a row throws, the loop stops, but rows
     * already added are kept and the cursor is still returned.
     */
    private Cursor buildPackCursor(Uri uri, List stickerPackList, boolean needAppName) {
        final MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website", "sticker_pack_pkg_name", "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack"});
        try {
            for (Iterator it = stickerPackList.iterator(); it.hasNext(); ) {
                StickerPack pack = (StickerPack) it.next();
                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(pack.getIdentifier());
                builder.add(truncate(pack.getName(), 13));
                // Only queryPackById passes needAppName true, so the single-pack view is the only
                // one where this config switch replaces the publisher with a string resource.
                if (ServiceLocator.getService(AppConfig.class).isAvoidCacheEnabled() && needAppName) {
                    builder.add(AppContext.get().getString(R.string.e));
                } else {
                    builder.add(truncate(pack.getPublisher(), 17));
                }
                builder.add(pack.getTrayImageFile());
                builder.add(PackOnlineInfo.create(pack.getIdentifier()).getAndroidUrl());
                builder.add(PackOnlineInfo.create(pack.getIdentifier()).getIOSUrl());
                builder.add(pack.getPublisherEmail());
                builder.add(pack.getPublisherWebsite());
                builder.add(pack.getPrivacyPolicyWebsite());
                builder.add(pack.getLicenseAgreementWebsite());
                builder.add(pack.getPkgName());
                builder.add(pack.getImageDataVersion());
                builder.add(pack.isAvoidCache() ? 1 : 0);
                builder.add(pack.isAnimatedStickerPack() ? 1 : 0);
            }
        } catch (Exception e) {
            Logger2.e(TAG, "getStickerPackInfo: ", e);
        }
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);

        return cursor;
    }

    /**
     * PackValidator.checkAccess runs with the calling package and identifier before any rows are
     * built. Each sticker of a pack with that identifier then becomes one row, with its emojis
     * joined by commas, e.g. [a, b] gives "a,b", and the pack's animated flag repeated on every
     * row. An unknown identifier gives an empty cursor.
     */
    private Cursor queryStickers(Uri uri) {
        PackValidator.checkAccess(getCallingPackage(), uri.getLastPathSegment());
        String identifier = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji", "is_animated_sticker"});
        List<StickerPack> stickerPackList = getStickerPackList();
        for (StickerPack pack : stickerPackList) {
            if (StringUtils.equalsText(identifier, pack.getIdentifier())) {
                for (Sticker sticker : pack.getStickers()) {
                    cursor.addRow(new Object[]{sticker.getImageFileName(), TextUtils.join(",", sticker.getEmojis()), pack.isAnimatedStickerPack() ? 1 : 0});
                }
            }
        }

        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);

        return cursor;
    }

    private void registerAssetUris(String authority) {
        List<StickerPack> stickerPackList = getStickerPackList();
        for (StickerPack pack : stickerPackList) {
            uriMatcher.addURI(authority, "stickers_asset/" + pack.getIdentifier() + "/"
                    + pack.getTrayImageFile(), STICKER_ASSET_PACK_TRAY);
            for (Sticker sticker : pack.getStickers()) {
                uriMatcher.addURI(authority, "stickers_asset/" + pack.getIdentifier() + "/"
                        + sticker.getImageFileName(), STICKER_ASSET);
            }
        }
    }

    /**
     * True only when a non-empty calling package equals this app's package name; query uses it to
     * skip the push trigger when the app queries itself.
     */
    private boolean isCallerSelf() {
        Context context = getContext();
        String callingPackage = getCallingPackage();
        String callerPackage = context != null ? context.getPackageName() : null;
        return !TextUtils.isEmpty(callingPackage) && TextUtils.equals(callingPackage, callerPackage);
    }

    /**
     * Accepts only a fixed set of messaging and keyboard package names plus this app itself. A
     * null calling package, or an exception from getCallingPackage, gives false, and query then
     * returns null.
     */
    private boolean isCallerAllowed() {
        List<String> allowedPackages = new ArrayList<>();
        allowedPackages.add("com.whatsapp");
        allowedPackages.add("com.whatsapp.w4b");
        allowedPackages.add("com.gbwhatsapp");
        //Sticker代表keyboard的访问
        allowedPackages.add("com.stickerstudio.keyboard");
        allowedPackages.add(getContext().getPackageName());
        String callingPackage = null;

        boolean isValidCaller = false;
        try {
            callingPackage = getCallingPackage();
            if (callingPackage != null && allowedPackages.contains(callingPackage)) {
                isValidCaller = true;
            }
        } catch (Exception e) {
        }
        Logger2.d(TAG, "Caller: " + callingPackage + ", isValid: " + isValidCaller);
        return isValidCaller;
    }

    /**
     * Bundled packs keep their contents.json order. Stored user packs are reversed and placed in
     * front of them; e.g. stored [u1, u2] and bundled [b1] give [u2, u1, b1]. Clearing first
     * matters because a failed contents.json parse keeps the old list reference, which would
     * otherwise still hold the previous packs.
     */
    private synchronized void loadPackList(Context context) {
        if (!CollectionUtils.isEmptyCollection(packList)) packList.clear();
        AssetManager assetManager = context.getAssets();
        try {
            packList = StickerPackParser.parsePackList(assetManager.open("contents.json"));
        } catch (Exception e) {
            Logger2.w(TAG, "contents.json file has some issues: " + e.getMessage(), e);
        }

        // Null here means contents.json failed to parse on the very first load.
        if (packList == null) {
            packList = new ArrayList();
        }

        try {
            // A failure here leaves only the bundled packs in the list.
            List<StickerPack> ugcPacks = StickerPackParser.parsePackList(new ByteArrayInputStream(UgcPackHelper.getUgcPacksJson().getBytes()));
            Collections.reverse(ugcPacks);
            packList.addAll(0, ugcPacks);
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }

        if (packList == null) {
            packList = new ArrayList();
        }
        // Every pack, bundled or user-made, gets its store links recomputed from PackOnlineInfo by
        // identifier.
        for (StickerPack stickerPack : (List<StickerPack>) packList) {
            stickerPack.setAndroidPlayStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getAndroidUrl());
            stickerPack.setIosAppStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getIOSUrl());
        }
    }

    /**
     * Writes the chosen app and its push time as JSON under wa_push_last_app in the app-wide
     * PreferenceStore.
     */
    private void savePushApp(PushApp pushApp) {
        String pushAppJson = new Gson().toJson(pushApp);
        PreferenceStore store = PreferenceStore.getInstance();
        store.putString("wa_push_last_app", pushAppJson);
    }

    /**
     * Skips calls from this app itself and logs the session start once per process. It then needs
     * at least one enabled app. For the listed personal flavors, and only when a first-enter time
     * is set, a positive delay-hours value can block the push. E.g. with a 24-hour delay, first
     * entry 10 hours ago and protectedState 1, nothing is pushed. Every other combination goes
     * straight to pushToApps.
     */
    private synchronized void sendNotification() {
        Logger2.d(TAG_WA_PUSH, "sendNotification");
        if (TextUtils.equals(getCallingPackage(), AppContext.get().getPackageName()))
            return;//如果是自己访问自己，不处理推送
        if (sessionStarted.compareAndSet(false, true)) {
            // First query in this process: log the session start once.
            Logger2.d(TAG_WA_PUSH, "WA_Session_Start");
            Analytics.logEvent("WA_Session_Start");
        }

        List enabledApps = getPushEnabledApps();
        Logger2.d(TAG_WA_PUSH, "enabledApps: " + enabledApps);
        if (enabledApps.isEmpty()) {
            return;
        }

        long newUserDelayTime = ServiceLocator.getService(AppConfig.class).getNewUserDelayHours();
        boolean isNewExperiment = newUserDelayTime > 0;
        long firstEnterAppTime = ServiceLocator.getService(AppConfig.class).getFirstEnterAppTime();
        // A first-enter time of 0 or less sends the call down the direct-push branch, whatever the
        // flavor.
        boolean isNewUser = firstEnterAppTime > 0;
        long curTime = System.currentTimeMillis();
        // Only consulted when the delay is positive; for example, 25 elapsed hours against a
        // 24-hour delay makes it true.
        boolean isRead = curTime - firstEnterAppTime >= TimeUnit.HOURS.toMillis(newUserDelayTime);
        int protectedState = ServiceLocator.getService(AppConfig.class).getProtectedState();
        Logger2.d(TAG_WA_PUSH, "isNewUser = " + isNewUser + " newUserDelayHours = " + newUserDelayTime
                + " firstEnterAppTime = " + firstEnterAppTime + " curTime = " + curTime
                + " timeCondition = " + isRead + " protectedState = " + protectedState);

        if (isNewUser && (FlavorFlags.isStickerStudioText() || FlavorFlags.isMemePersonal() || FlavorFlags.isStylePersonal() || FlavorFlags.isStyleSticker())) {
            Logger2.d(TAG_WA_PUSH, "new user && personal");
            // Still inside the delay window while the state is 1, so this query produces no push.
            if (isNewExperiment && (!isRead && protectedState == 1)) {
                Logger2.d(TAG_WA_PUSH, "new user wa push return");
                return;
            }
            // Once the delay has passed, the state moves to 2; later calls skip both checks
            // because each tests for state 1.
            if (isNewExperiment && (isRead && protectedState == 1)) {
                Logger2.d(TAG_WA_PUSH, "set new user wa push protect state");
                ServiceLocator.getService(AppConfig.class).setProtectedState(2);
            }
            Logger2.d(TAG_WA_PUSH, "wa push function invoke");
            pushToApps(enabledApps);
        } else {
            //其他情况直接推送
            Logger2.d(TAG_WA_PUSH, "wa push function invoke");
            pushToApps(enabledApps);
        }
    }

    /**
     * Delegates directly, so both branches in query run the same sendNotification.
     */
    private void triggerNotification() {
        sendNotification();
    }

    public StickerContentProvider() {
    }

    /**
     * Handles two selection forms. The process-local deleteAllToken clears the cached list and the
     * stored ugc_packs entry and returns the previous count. A selection starting with ugc_
     * removes the cached pack with that identifier and returns 1 or 0 from
     * UgcPackHelper.removeDownloadedPack. Other selections and any exception return 0; the uri is
     * only logged.
     */
    @Override
    public synchronized int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        Logger2.d(TAG, "delete. uri=" + uri + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs));
        try {
            if (packList == null) {
                packList = this.getStickerPackList();
            }

            // Bundled packs also disappear from the cache; they come back only after packList is
            // reset to null and reloaded.
            if (deleteAllToken.equals(selection)) {
                int count = packList.size();
                packList.clear();
                PreferenceStore.getInstance().remove("ugc_packs");
                return count;
            }

            if (!StringUtils.isEmpty(selection) && StringUtils.startsWithText(selection, "ugc_")) {
                for (StickerPack pack : (List<StickerPack>) packList) {
                    if (StringUtils.equalsText(pack.getIdentifier(), selection)) {
                        // Returning right after the removal keeps the for-each iterator from
                        // advancing over the modified list.
                        packList.remove(pack);
                        return UgcPackHelper.removeDownloadedPack(pack, selection) ? 1 : 0;
                    }
                }
                return 1;
            }
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
        return 0;
    }

    /**
     * 每个uri类型应该都不一样，有的是具体一组图，有的是一张图，通过uri可以反识出来
     *
     * @param uri the Uri to query.
     * @return 对应的MIME类型，图片为 aimage/webp、aimage/png 或 image/webp
     */
    @Override
    public String getType(@NonNull Uri uri) {
        // Metadata and sticker-list URIs get the Android cursor dir/item MIME forms built from the
        // configured authority; a URI with no registered pattern throws.
        switch (uriMatcher.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + ServiceLocator.getService(AppConfig.class).getAuthority() + ".metadata";
            case METADATA_FOR_ONE_STICKER_PACK:
                return "vnd.android.cursor.item/vnd." + ServiceLocator.getService(AppConfig.class).getAuthority() + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + ServiceLocator.getService(AppConfig.class).getAuthority() + ".stickers";
            case STICKER_ASSET:
                return "aimage/webp";
            case STICKER_ASSET_PACK_TRAY:
                return "aimage/png";
            case FILE:
                return "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * The returned list is the live cache, so callers that change it, such as insert and delete,
     * change what later queries see. Any Throwable during loading, including a missing context,
     * leaves an empty list instead of null.
     */
    public synchronized List getStickerPackList() {
        if (packList == null) {
            try {
                loadPackList(Objects.requireNonNull(getContext()));
            } catch (Throwable e) {
                Logger2.w(TAG, "getStickerPackList: ", e);
                packList = new ArrayList();
            }
        }
        return packList;
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
        Logger2.d(TAG, "insert. uri=" + uri + ", values=" + values);
        String json = values.getAsString("pack_json");
        StickerPack stickerPack = null;
        try {
            if (packList == null) {
                packList = this.getStickerPackList();
            }
            stickerPack = StickerPackParser.parsePack(new ByteArrayInputStream(json.getBytes()));
            PackValidator.validatePack(stickerPack);
            stickerPack.setAndroidPlayStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getAndroidUrl());
            stickerPack.setIosAppStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getIOSUrl());
            stickerPack.setImageDataVersion("1");

            // Q is API 29, so from API 30 on the no-cache flag is always cleared. At or below 29,
            // a box identifier prefix or the config switch sets it, and otherwise the parsed value
            // stays.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                stickerPack.setAvoidCache(false);
            } else if (StringUtils.startsWithText(stickerPack.getIdentifier(), "box") || ServiceLocator.getService(AppConfig.class).isAvoidCacheEnabled()) {
                stickerPack.setAvoidCache(true);
            }

            String authority = ServiceLocator.getService(AppConfig.class).getAuthority();
            uriMatcher.addURI(authority, "stickers_asset/" + stickerPack.getIdentifier() + "/"
                    + stickerPack.getTrayImageFile(), STICKER_ASSET_PACK_TRAY);

            for (Sticker sticker : stickerPack.getStickers()) {
                uriMatcher.addURI(authority, "stickers_asset/" + stickerPack.getIdentifier() + "/"
                        + sticker.getImageFileName(), STICKER_ASSET);
            }

            // Putting the pack at the front matches loadPackList, which also lists user packs
            // before bundled ones.
            packList.add(0, stickerPack);

            UgcPackHelper.saveUgcPack(stickerPack);

            Logger2.d(TAG, "insert: " + stickerPack.toString());
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(ServiceLocator.getService(AppConfig.class).getAuthority())
                    .appendPath("metadata")
                    .appendPath(stickerPack.getIdentifier())
                    .build();
        } catch (Exception e) {
            Logger2.logError(TAG, e);
            return null;
        }
    }

    /**
     * The authority must start with the app's package name. registerAssetUris loads the pack list
     * during creation. A mismatch or any other Throwable makes onCreate return false instead of
     * throwing.
     */
    @Override
    public boolean onCreate() {
        try {
            Logger2.d(TAG, "onCreate: ");
            String authority = ServiceLocator.getService(AppConfig.class).getAuthority();
            if (!StringUtils.startsWithText(authority, Objects.requireNonNull(getContext()).getPackageName())) {
                throw new IllegalStateException("your authority (" + authority + ") for the content provider should start with your package name: " + getContext().getPackageName());
            }

            //the call to get the metadata for the sticker packs.
            uriMatcher.addURI(authority, "metadata", METADATA);

            //the call to get the metadata for single sticker pack. * represent the identifier
            uriMatcher.addURI(authority, "metadata/*", METADATA_FOR_ONE_STICKER_PACK);

            //gets the list of stickers for a sticker pack, * represent the identifier.
            uriMatcher.addURI(authority, "stickers/*", STICKERS);

            //添加file,为了方便读取，不用指定路径
            uriMatcher.addURI(authority, "stickers_file/*", FILE);

            registerAssetUris(authority);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * For the two asset codes, the APK assets are tried first. If that gives null, the URI is
     * rebuilt as stickers_file/<last segment> and opened through openFile, and the result is
     * wrapped with unknown length. FILE URIs go straight to openFile. Other codes, and errors from
     * openFile, give null.
     */
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) {
        AssetFileDescriptor ret = null;
        int matchCode = uriMatcher.match(uri);
        if (matchCode == STICKER_ASSET || matchCode == STICKER_ASSET_PACK_TRAY) {
            ret = openAssetByUri(uri);
            if (null == ret) {
                try {
                    ParcelFileDescriptor file = this.openFile(new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_CONTENT)
                            .authority(ServiceLocator.getService(AppConfig.class).getAuthority())
                            .appendPath("stickers_file")
                            .appendPath(uri.getLastPathSegment())
                            .build(), mode);
                    if (file != null) {
                        ret = new AssetFileDescriptor(file, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
                    }
                } catch (Exception e) {
                    Logger2.e(TAG, "openAssetTray: ", e);
                }
            }
        } else if (matchCode == FILE) {
            try {
                ParcelFileDescriptor file = this.openFile(uri, mode);
                if (file != null) {
                    ret = new AssetFileDescriptor(file, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
                }
            } catch (Exception e) {
                Logger2.e(TAG, "openAssetSticker: ", e);
            }
        }
        return ret;
    }

    /**
     * Serves only FILE URIs and returns null for other matches. The file is copied once from the
     * APK assets into the files directory and reused on later calls. Before each open it goes
     * through one of two WebP repair routines, chosen by WebpFixer2.needsFix, and is then opened
     * read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        if (uriMatcher.match(uri) != FILE) return null;

        //取出文件名
        String asset = uri.getPathSegments().get(1);
        // Only plain file names are served; reject anything that could leave the files directory.
        if (asset.contains("/") || asset.contains("\\") || asset.equals("..")) {
            throw new FileNotFoundException("invalid file name: " + asset);
        }
        //判断files目录里是否已有
        File asset_file = new File(getContext().getFilesDir(), asset);
        if (!asset_file.exists()) {
            //没有就把asset的文件复制到files目录
            AssetManager assetManager = getContext().getAssets();
            // try-with-resources closes all three streams. On an IOException the partial file is
            // deleted, so a later call retries the copy instead of reusing a truncated file.
            try (InputStream is = assetManager.open(asset);
                 InputStream bufferedIS = new BufferedInputStream(is);
                 FileOutputStream fo = new FileOutputStream(asset_file)) {
                // Only the num bytes actually read are written, so the last short chunk is copied
                // without padding.
                byte[] b = new byte[1024];
                int num = -1;
                while ((num = bufferedIS.read(b)) != -1) {
                    fo.write(b, 0, num);
                }
                fo.flush();
            } catch (IOException e) {
                Logger2.d(TAG, e.getMessage());
                asset_file.delete();
            }
        }
        if (WebpFixer2.needsFix()) {
            WebpFixer2.fixFile(asset_file);
        } else {
            WebpFixer.repairSticker(asset_file);
        }
        return ParcelFileDescriptor.open(asset_file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Disallowed callers get null before anything else runs. For callers other than this app, the
     * push path runs under the provider lock, and its errors are logged rather than propagated.
     * Only the metadata, single-pack and sticker-list codes are answered here; asset and file URIs
     * throw.
     */
    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger2.d(TAG, "query. uri=" + uri + ", projection=" + Arrays.toString(projection) + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs) + ", sortOrder=" + sortOrder);
        if (!isCallerAllowed()) {
            return null;
        }
        if (!isCallerSelf()) {
            try {
                if (FlavorFlags.isStylePersonal() || FlavorFlags.isStickerStudioText()) {
                    triggerNotification();
                } else {
                    sendNotification();
                }
            } catch (Exception exception) {
                Logger2.e(TAG, "sendNotification error", exception);
            }
        }

        switch (uriMatcher.match(uri)) {
            case METADATA:
                return queryAllPacks(uri);
            case METADATA_FOR_ONE_STICKER_PACK:
                return queryPackById(uri);
            case STICKERS:
                return queryStickers(uri);
        }

        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /**
     * Takes the record with the newest push time and returns if less than the configured interval
     * has passed; e.g. with a 60-minute interval and a push 30 minutes ago, it stops here. After
     * an earlier push, the app following that one in enabledApps is chosen, wrapping to 0; an app
     * no longer listed gives index -1, which becomes 0. With no earlier push the newest record
     * itself is used.
     */
    public void pushToApps(List enabledApps) {
        PushApp lastPushApp = findLastPushApp(enabledApps);

        Logger2.d(TAG, "lastPushApp: " + lastPushApp);

        long currentTime = System.currentTimeMillis();
        long interval = ServiceLocator.getService(AppConfig.class).getPushIntervalMinutes();
        Logger2.d(TAG, "sendNotification interval: " + interval);

        if (currentTime - lastPushApp.lastPushTime < TimeUnit.MINUTES.toMillis(interval)) {
            Logger2.d(TAG, "currentTime - lastPushApp.lastPushTime < TimeUnit.MINUTES.toMillis(interval)");
            return;
        }

        if (lastPushApp.lastPushTime != 0) {
            int index = -1;
            //-1表示lastPushApp没找到，就从头开始找下一个，有就是下一个
            for (int i = 0; i < enabledApps.size(); i++) {
                if (enabledApps.get(i).equals(lastPushApp.app)) {
                    index = i;
                    break;
                }
            }
            index++;
            if (index >= enabledApps.size()) {
                index = 0;
            }
            lastPushApp = new PushApp((String) enabledApps.get(index), currentTime);
        } else {
            lastPushApp.lastPushTime = currentTime;
        }

        // Nothing is sent or saved when another app is chosen, so the stored state only changes
        // when this app pushes while it is not open.
        if (getContext().getPackageName().equals(lastPushApp.app)) {
            boolean isAppOpened = ServiceLocator.getService(AppConfig.class).isAppOpened();
            if (isAppOpened) {
                Logger2.d(TAG, "isAppOpened: " + isAppOpened);
                return;
            }
            ServiceLocator.getService(AppConfig.class).sendWaPushNotifications(getContext());
            savePushApp(lastPushApp);
            Logger2.d(TAG, "pushApp: " + lastPushApp);
        }
    }

    /**
     * Null values only drop the cache and return 0. Otherwise it parses and validates pack_json,
     * refreshes the links and raises a numeric image_data_version by one, e.g. "3" becomes "4",
     * leaving non-numeric values unchanged. It applies the same no-cache rule as insert, registers
     * patterns, trims placeholder stickers, saves the pack and drops the cache. It returns 1 on
     * success and 0 on any exception.
     */
    @Override
    public synchronized int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger2.d(TAG, "update. uri=" + uri + ", values=" + values + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs));
        if (values == null) {
            packList = null;
            return 0;
        }
        String json = values.getAsString("pack_json");
        StickerPack stickerPack = null;
        try {
            if (packList == null) {
                packList = this.getStickerPackList();
            }

            stickerPack = StickerPackParser.parsePack(new ByteArrayInputStream(json.getBytes()));
            PackValidator.validateUpdate(stickerPack);
            stickerPack.setAndroidPlayStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getAndroidUrl());
            stickerPack.setIosAppStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getIOSUrl());
            //版本号 +1
            if (StringUtils.isInteger(stickerPack.getImageDataVersion()))
                stickerPack.setImageDataVersion(String.valueOf(Integer.parseInt(stickerPack.getImageDataVersion()) + 1));

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                stickerPack.setAvoidCache(false);
            } else if (StringUtils.startsWithText(stickerPack.getIdentifier(), "box") || ServiceLocator.getService(AppConfig.class).isAvoidCacheEnabled()) {
                stickerPack.setAvoidCache(true);
            }

            String authority = ServiceLocator.getService(AppConfig.class).getAuthority();
            uriMatcher.addURI(authority, "stickers_asset/" + stickerPack.getIdentifier() + "/"
                    + stickerPack.getTrayImageFile(), STICKER_ASSET_PACK_TRAY);

            // Collects stickers whose file name contains empty_sticker, in pack order, as
            // candidates for trimming.
            List<Sticker> emptyList = new ArrayList<>();

            for (Sticker sticker : stickerPack.getStickers()) {
                if (StringUtils.containsAny(sticker.getImageFileName(), "empty_sticker")) {
                    emptyList.add(sticker);
                }
                uriMatcher.addURI(authority, "stickers_asset/" + stickerPack.getIdentifier() + "/"
                        + sticker.getImageFileName(), STICKER_ASSET);
            }

            int brandCount = 0;
            for (Sticker sticker : stickerPack.getStickers()) {
                if (StringUtils.startsWithText(sticker.getImageFileName(), "brand_preset")) {
                    brandCount++;
                }
            }

            // Removes leading placeholders but keeps at least brandCount + 3 stickers. E.g. 10
            // stickers with 2 brand presets and 4 placeholders give min(5, 4) = 4 removed. With 6
            // stickers, 1 brand and 4 placeholders, min(2, 4) = 2 are removed, leaving 4. Zero or
            // less removes nothing.
            int n = Math.min(stickerPack.getStickers().size() - brandCount - 3, emptyList.size());
            if (n > 0) stickerPack.getStickers().removeAll(emptyList.subList(0, n));

            boolean exists = false;
            for (Object pack : packList) {
                if (TextUtils.equals(((StickerPack) pack).getIdentifier(), stickerPack.getIdentifier())) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                packList.add(0, stickerPack);
            }

            UgcPackHelper.saveUgcPack(stickerPack);

            Logger2.d(TAG, "update: " + stickerPack.toJson());
            // Dropping the cache makes the next getStickerPackList call reload from contents.json
            // and UgcPackHelper instead of reusing the in-memory list.
            packList = null;
            // Runs only after a successful save and the cache reset, and only when both flavor and
            // pack checks hold.
            if (FlavorFlags.isDalveroKeyboard() && StickerPackKt.isBoxSeparatePack(stickerPack)) {
                KeyboardProvider.INSTANCE.updateSmartPack(stickerPack);
            }
        } catch (Exception e) {
            Logger2.logError(TAG, e);
            return 0;
        }

        return 1;
    }
}
