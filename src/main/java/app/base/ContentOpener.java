/*
 * Turns requests to open stickers, packs, bookmarks, user pages, deep links and URLs into activity
 * launches. The sticker, pack and deep-link openers move to a background thread with
 * ThreadUtils.runAsync, since they may read cached push data from PreferenceStore or wait on a
 * network lookup. Pack detail launches then return to the main thread with runOnMain. Sticker and
 * pack intents are saved in AppContext as the last intent before launch. Maker intents are saved
 * too when the maker ad config is on. When isInterceptEnabled reports that a page-change ad is
 * showing, the launch is skipped and resumeLastIntent can start the saved intent later.
 */
package app.base;

import tenor.RalmeLorApi;
import tenor.OnlineStickerApi;

import app.sticker2.GifProvider;
import app.sticker2.PageChangeAds;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.ads2.InterstitialAdState;
import app.config2.RemoteConfigLoader;
import core.AppContext;
import app.lifecycle.StickerConstants;
import app.push.PushSource;
import app.storage.PreferenceStore;

import log.Logger2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.calrolin.uc.User;
import com.calrolin.common.data.ModelParser;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.moudle.detail.PackDetail2Activity;
import com.bratelio.sticker.moudle.detail.PackDetailPrivateEnterActivity;
import com.bratelio.sticker.moudle.detail.PackDetailReceivePushActivity;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.detail.StickerPreviewStyle1Activity;
import com.bratelio.sticker.moudle.detail.StylePackDetailsActivity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.style.bookmark.StyleBookmarkDetailActivity;
import com.bratelio.sticker.moudle.maker.pack.connect.PackEditPageActivity;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;
import com.bratelio.sticker.moudle.user.UserDetailActivity;
import com.bratelio.sticker.opener.OpenPackDetailParams;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineBookmark;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerDetailPreLoadData;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.pojo.VirtualSticker;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

public abstract class ContentOpener {

    private static final String TAG = "ContentOpener";

    /**
     * AppContext key for the single pending intent. setLastIntent writes it and getLastIntent
     * reads it back.
     */
    private static final String LAST_INTENT = "last_intent";

    /**
     * The analytics_from value that openStickerDetailWithSource attaches whenever a non-empty
     * analytics type is given.
     */
    private static final String ANALYTICS_FROM_ONLINE_LIST = "OnlineList";

    /**
     * Overload with no analytics type or source, so openSticker adds neither analytics_type nor
     * analytics_from.
     */
    public static void openStickerDetail(Context context, String identifier, String templateId, String docName,
                                         boolean reSearch, String portal, StickerDetailPreLoadData simpleSticker,
                                         int isHd, int isAnim, MixSticker sticker, OpenStickerDetailParams openParams) {
        openStickerDetail(context, identifier, templateId, docName, reSearch, portal, simpleSticker, isHd, isAnim, sticker, openParams, null, null);
    }

    /**
     * Pairs the analytics type with a source. For example, analyticsSticker "hot" sends
     * analytics_from "OnlineList", while an empty analyticsSticker sends a null source and neither
     * extra is added.
     */
    public static void openStickerDetailWithSource(Context context, String identifier, String templateId, String docName,
                                                   boolean reSearch, String portal, StickerDetailPreLoadData simpleSticker,
                                                   int isHd, int isAnim, MixSticker sticker, OpenStickerDetailParams openParams,
                                                   String analyticsSticker) {
        openStickerDetail(context, identifier, templateId, docName, reSearch, portal, simpleSticker, isHd, isAnim, sticker,
                openParams, analyticsSticker, TextUtils.isEmpty(analyticsSticker) ? null : ANALYTICS_FROM_ONLINE_LIST);
    }

    /**
     * Returns at once. The actual work runs on a background thread because openSticker can block
     * for up to 10 seconds on a network request.
     */
    public static void openStickerDetail(Context context, String identifier, String templateId, String docName,
                                         boolean reSearch, String portal, StickerDetailPreLoadData simpleSticker,
                                         int isHd, int isAnim, MixSticker sticker, OpenStickerDetailParams openParams,
                                         String analyticsSticker,
                                         String analyticsFrom) {
        ThreadUtils.runAsync(() -> openSticker(context, identifier, templateId, docName, reSearch, portal, simpleSticker, isHd, isAnim, sticker,
                openParams, analyticsSticker, analyticsFrom));
    }

    /**
     * Steps in order: consume any cached push data, optionally confirm the sticker online, build
     * the detail intent, save it as the last intent, then start it unless an ad intercepts.
     */
    private static void openSticker(Context context, String identifier, String templateId, String docName,
                                    boolean reSearch, String portal, StickerDetailPreLoadData simpleSticker, int isHd, int isAnim, MixSticker sticker,
                                    OpenStickerDetailParams openParams, String analyticsSticker, String analyticsFrom) {
        Logger2.info(TAG, "openSticker. id: " + identifier + ", portal: " + portal);
        if (TextUtils.isEmpty(identifier)) return;
        boolean reSearchStatus = reSearch;
        String fullDataPreviewUrl = null;
        // Push opens may have full sticker data cached under "push:/s/<id>". It is used once: it
        // turns off the online re-search, supplies a preview image, and is removed so a later open
        // takes the normal path.
        if (StringUtils.containsAny(portal, "push")) {
            String fullDataKey = "push:/s/" + identifier;
            final String fulldata = PreferenceStore.getInstance().get(fullDataKey);
            if (!TextUtils.isEmpty(fulldata)) {
                reSearchStatus = false;
                fullDataPreviewUrl = getFulldataPreviewImage(fulldata);
                PreferenceStore.getInstance().remove(fullDataKey);
            }
        }
        // The identifier was already checked as non-empty above, so only reSearchStatus decides
        // here. The lookup times out after 10000 ms, and a null result logs Open_Request_Fail and
        // opens nothing.
        if (!TextUtils.isEmpty(identifier) && reSearchStatus) {
            //需要请求,但是请求失败了,直接return
            if (OnlineStickerApi.loadStickerInfo(identifier, portal, 10000L) == null) {
                Analytics.logEvent("Open_Request_Fail", buildAnalyticsEvent(portal, "sticker", stickerParamsToJson(openParams)));
                return;
            }
            Analytics.logEvent("Open_Request_Succ", buildAnalyticsEvent(portal, "sticker", stickerParamsToJson(openParams)));
        }
        // A null context falls back to the application context. FLAG_ACTIVITY_NEW_TASK, set below,
        // is what lets a non-activity context start the screen.
        if (context == null) context = AppContext.getContext();
        try {
            Intent intent = new Intent(context, getStickerDetailActivity());
            if (openParams != null) {
                Logger2.info(TAG, "open params externalSource = " + openParams.getExternalSource() + " push parent label = " + openParams.getPushParentLabel());
            }

            intent.putExtra("sticker", identifier);
            if (openParams != null && !TextUtils.isEmpty(openParams.getExternalSource())) {
                intent.putExtra("external_source", openParams.getExternalSource());
            }
            // Kept apart from portal because the local-sticker branch rewrites it to "Mine" before
            // it is put in the intent.
            String portalExtra = portal;
            // The branches are exclusive and checked in order: tenor with preload data gets a
            // VirtualSticker, otherwise a MixSticker if one was given, otherwise the local-file
            // case.
            if ("tenor".equals(portalExtra) && simpleSticker != null) {
                VirtualSticker vSticker = new VirtualSticker(simpleSticker.getUrl());
                vSticker.setSecondPath(simpleSticker.getSecondUrl());
                if (GifProvider.isKlipy()) {
                    vSticker.setItemUrl(simpleSticker.getItemUrl());
                }

                vSticker.setTenorId(identifier);
                intent.putExtra("virtualSticker", vSticker);
            } else if (sticker != null) {
                intent.putExtra("mixToolSticker", sticker);
            } else if ("mineLocalSticker".equals(portalExtra)) {
                String url = simpleSticker.getUrl();
                Uri uri = Uri.fromFile(new File(AppContext.getContext().getFilesDir(), url));
                Logger2.info(TAG, "mine local path = " + uri);
                SimpleSticker simpleSticker1 = new SimpleSticker(identifier, uri, false, false);
                intent.putExtra("mineLocalSticker", (Parcelable) simpleSticker1);
                portalExtra = "Mine";
            }

            intent.putExtra("portal", portalExtra);
            if (!TextUtils.isEmpty(analyticsSticker)) {
                intent.putExtra("analytics_type", analyticsSticker);
            }
            if (!TextUtils.isEmpty(analyticsFrom)) {
                intent.putExtra("analytics_from", analyticsFrom);
            }
            intent.putExtra("templateId", templateId);
            intent.putExtra("isHd", isHd);
            intent.putExtra("isAnim", isAnim);
            if (openParams != null) {
                intent.putExtra("openParams", openParams);
            }
            Logger2.info(TAG, "openSticker fulldataImgUrl = " + fullDataPreviewUrl);
            if (fullDataPreviewUrl != null) {
                intent.putExtra("fulldataImgUrl", fullDataPreviewUrl);
            }
            if (!StringUtils.isEmpty(docName)) {
                intent.putExtra("docName", docName);
            }

            // setFlags replaces any flags already on the intent instead of adding to them.
            intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
            // Saved before the intercept check, so the same intent can be replayed through
            // resumeLastIntent if an ad takes over the screen now.
            ContentOpener.setLastIntent(intent);
            if (!isInterceptEnabled()) {
                ContextCompat.startActivity(context, intent, new Bundle());
            }
        } catch (Throwable e) {
            Logger2.info(TAG, e.getMessage());
        }
    }

    public static void openPack(Context context, String packIdentifier, String portal) {
        openPack(context, packIdentifier, portal, null);
    }

    /**
     * Runs off the calling thread because the lookup may read storage or wait on the network.
     */
    public static void openPack(Context context, String packIdentifier, String portal, OpenPackDetailParams openParams) {
        ThreadUtils.runAsync(() -> openPackInternal(context, packIdentifier, portal, openParams));
    }

    /**
     * Sources are tried in order: cached push data, then the local pack loader, then a remote
     * load. The first one that yields a pack opens it.
     */
    private static void openPackInternal(Context context, String packIdentifier, String portal, OpenPackDetailParams openParams) {
        if (TextUtils.isEmpty(packIdentifier)) return;
        Logger2.info(TAG, "openPack " + packIdentifier);
        if (context == null) {
            context = AppContext.getContext();
        }

        // Cached pack JSON under "push:/p/<id>" is parsed into an OnlineStickerPack and removed
        // after reading. A parse failure is ignored and falls through to the local and remote
        // lookups.
        if (StringUtils.containsAny(portal, "push")) {
            try {
                String fullDataKey = "push:/p/" + packIdentifier;
                final String fulldata = PreferenceStore.getInstance().get(fullDataKey);
                if (!TextUtils.isEmpty(fulldata)) {
                    OnlineStickerPack pack = ModelParser.createModel(fulldata, OnlineStickerPack.class);
                    PreferenceStore.getInstance().remove(fullDataKey);
                    if (pack != null) {
                        openPackDetail(context, pack, portal, openParams);
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
        // A locally found pack opens without any network request and without Open_Request
        // analytics.
        StickerPack pack = StickerPackLoader.getStickerPack(context, packIdentifier);

        if (pack != null) {
            openPackDetail(context, pack, portal, openParams);
            return;
        }
        // The remote lookup has the same 10000 ms limit. On failure only the failure event is
        // logged and no screen opens.
        OnlineStickerPack ralmeLor = RalmeLorApi.loadPackInfo(packIdentifier, portal, 10000L);
        if (ralmeLor == null) {
            Analytics.logEvent("Open_Request_Fail", buildAnalyticsEvent(portal, "pack", packParamsToJson(openParams)));
        } else {
            Analytics.logEvent("Open_Request_Succ", buildAnalyticsEvent(portal, "pack", packParamsToJson(openParams)));
            Logger2.info(TAG, "openPack " + ralmeLor.getIdentifier());
            openPackDetail(context, ralmeLor, portal, openParams);
        }
    }

    /**
     * Can be called from any thread. The launch itself is posted to the main thread.
     */
    public static void openPackDetail(Context context, Object pack, String portal, OpenPackDetailParams openParams) {
        ThreadUtils.runOnMain(() -> openPackDetailOnMain(context, pack, portal, openParams));
    }

    private static void openPackDetailOnMain(Context context, Object pack, String portal, OpenPackDetailParams openParams) {
        // Anything other than a StickerPack or an OnlineStickerPack is dropped silently.
        if (!(pack instanceof StickerPack) && !(pack instanceof OnlineStickerPack)) return;
        openPackDetailInternal(context, pack, null, portal, openParams);
    }

    /**
     * A non-empty localId is forwarded as TRANS_OBJ_PRE_LOCAL_ID. openPackDetailOnMain always
     * passes null here.
     */
    public static void openPackDetailInternal(Context context, Object pack, String localId, String portal, OpenPackDetailParams openParams) {
        try {
            if (context == null) {
                context = AppContext.getContext();
            }

            Intent intent;
            // Screen choice in priority order: a style default category always uses
            // StylePackDetailsActivity, then push opens may use the push-receive screen, and
            // everything else uses PackDetail2Activity.
            boolean styleable = StickerConstants.defaultCategory.isStyle();
            if (styleable) {
                intent = new Intent(context, StylePackDetailsActivity.class);
            } else if (shouldUsePushReceive(portal, openParams)) {
                intent = new Intent(context, PackDetailReceivePushActivity.class);
            } else {
                intent = new Intent(context, PackDetail2Activity.class);
            }

            // the pack object is handed over through the app context under this key
            AppContext.put("trans_pack_data", pack);
            // The extra holds only the key name; the pack object itself is stored in AppContext
            // under that key, and each later pack open overwrites it.
            intent.putExtra("trans_pack", "trans_pack_data");
            intent.putExtra("trans_pack_portal", portal);
            intent.putExtra("portal", portal);
            if (openParams != null) {
                intent.putExtra("openParams", openParams);
            }
            intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(localId)) {
                intent.putExtra("TRANS_OBJ_PRE_LOCAL_ID", localId);
            }
            ContentOpener.setLastIntent(intent);
            if (!isInterceptEnabled()) {
                ContextCompat.startActivity(context, intent, new Bundle());
            }
        } catch (Throwable throwable) {
            Logger2.info(TAG, throwable.getMessage());
        }
    }

    /**
     * When the maker ad config is off, the intent starts directly and is not saved as the last
     * intent. When it is on, it follows the same intercept flow as the other openers, and an
     * intercepted launch logs MakePack_CP_Show.
     */
    public static void openMakePack(Context context, String portal, Map extraParams) {
        Intent intent = PackEditPageActivity.createIntent(context, portal, extraParams);
        try {
            boolean enable = RemoteConfigLoader.getInstance().getToolsMakerAdConfig().isEnabled();
            if (!enable) {
                ContextCompat.startActivity(context, intent, new Bundle());
            } else {
                ContentOpener.setLastIntent(intent);
                if (!isInterceptEnabled()) {
                    ContextCompat.startActivity(context, intent, new Bundle());
                } else {
                    Analytics.logEvent("MakePack_CP_Show");
                }
            }
        } catch (Exception e) {
            Logger2.info(TAG, e.getMessage());
        }
    }

    /**
     * A null bookmark opens nothing. The bookmark is passed as JSON under bookmark_info.
     */
    public static void openBookmarkDetail(Context context, OnlineBookmark bookmark, String portal) {
        if (null != bookmark) {
            try {
                Intent intent = new Intent(context, StyleBookmarkDetailActivity.class);
                intent.putExtra("portal", portal);
                intent.putExtra("bookmark_info", bookmark.toJson());
                intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
                ContextCompat.startActivity(context, intent, new Bundle());
            } catch (Throwable throwable) {
                Logger2.info(TAG, "openCollections : " + throwable.getMessage());
            }
        }
    }

    /**
     * Builds a placeholder OnlineBookmark that carries only the id, which also fills one other
     * field, with zero and empty values elsewhere. This lets the detail screen get bookmark_info
     * in the same JSON form that openBookmarkDetail sends.
     */
    public static void openBookmark(Context context, String bookmarkId, String portal) {
        if (StringUtils.isEmpty(bookmarkId)) return;

        try {
            OnlineBookmark bookmark = new OnlineBookmark(bookmarkId, "", null, 0L, 0L, null, null, null,
                    null, new ArrayList(), bookmarkId, 0);
            Intent intent = new Intent(context, StyleBookmarkDetailActivity.class);
            intent.putExtra("portal", portal);
            intent.putExtra("bookmark_info", bookmark.toJson());
            intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
            ContextCompat.startActivity(context, intent, new Bundle());
        } catch (Throwable throwable) {
            Logger2.info(TAG, "openCollections : " + throwable.getMessage());
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, because an
     * Activity can start the screen within its own task.
     */
    public static void openPrivatePackDetail(Context context, String link) {
        try {
            Intent intent = new Intent(context, PackDetailPrivateEnterActivity.class);
            intent.putExtra("link", link);
            if (!(context instanceof Activity)) {
                intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
            }
            ContextCompat.startActivity(context, intent, new Bundle());
        } catch (Exception e) {
            Logger2.info(TAG, e.getMessage());
        }
    }

    /**
     * Returns at once; the checks and the launch happen on a background thread.
     */
    public static void openDeepLink(Context context, Uri deepLink, String portal) {
        ThreadUtils.runAsync(() -> openDeepLinkInternal(context, deepLink, portal));
    }

    /**
     * Does nothing for a null link or when the caller is already MainActivity. Otherwise it starts
     * MainActivity with the Uri in the deep_link extra.
     */
    private static void openDeepLinkInternal(Context context, Uri deepLink, String portal) {
        if (deepLink == null) {
            return;
        }
        if (context instanceof MainActivity) {
            return;
        }

        try {
            deepLink.getQueryParameter("path");
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("deep_link", deepLink);
            if (!(context instanceof Activity)) {
                intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
            }
            ContextCompat.startActivity(context, intent, new Bundle());
        } catch (Exception e) {
            Logger2.info(TAG, e.getMessage());
        }
    }

    /**
     * Sends a User holding only the id, serialized to JSON, with valid set to false. Failures are
     * swallowed without logging.
     */
    public static void openUserDetail(Context context, String userId, String portal) {
        if (TextUtils.isEmpty(userId)) return;
        try {
            User user = new User();
            user.setId(userId);
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("info", ModelParser.model2Json(user));
            intent.putExtra("portal", portal);
            intent.putExtra("valid", false);
            intent.putExtra("portal", portal);
            intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
            ContextCompat.startActivity(context, intent, new Bundle());
        } catch (Throwable throwable) {
        }
    }

    /**
     * An empty url is ignored. Otherwise the url is normalized and parsed, and a chooser lets the
     * user pick an app to view it.
     */
    public static void openWithChooser(Context context, String url, String title) {
        try {
            if (!StringUtils.isEmpty(url)) {
                url = UriUtils.normalizeUrl(url);
                Uri uri = UriUtils.parseUri(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Intent shareIntent = Intent.createChooser(intent, title);
                context.startActivity(shareIntent);
            }
        } catch (Exception e) {
            Logger2.exception(TAG, e);
        }
    }

    /**
     * Hands straight to StickerPreviewStyle1Activity with no pack data, and only logs any
     * exception.
     */
    public static void openStickerPreviewList(Context context, int index,
                                              List list, String portal, boolean hasAD, boolean hasBottomBanner) {
        try {
            StickerPreviewStyle1Activity.startPreview(context, index, list, portal, hasAD, hasBottomBanner, null);
        } catch (Exception e) {
            Logger2.info(TAG, e.getMessage());
        }
    }

    /**
     * Same as openStickerPreviewList, but also forwards pack, type, source and push-source details
     * to the preview screen.
     */
    public static void openStickerPreview(Context context, int index,
                                          List list, String portal, boolean showAd, String analyticsType,
                                          final OnlineStickerPack pack, String type, String from, String pushSource) {
        try {
            StickerPreviewStyle1Activity.startPreviewWithPack(context, index, list, portal, showAd, analyticsType, pack, type, from, pushSource);
        } catch (Exception e) {
            Logger2.info(TAG, e.getMessage());
        }
    }


    /**
     * Returns true only when the remote switch is on and openParams is non-null, and then only if
     * either the external source or the portal equals "push". For example, portal "push" with null
     * openParams gives false.
     */
    private static boolean shouldUsePushReceive(String portal, OpenPackDetailParams openParams) {
        //若push开启，push过来的都会新开一个
        if (RemoteConfigLoader.getInstance().isPushPdReceiveOpen() && openParams != null) {
            String externalSource = openParams.getExternalSource();
            return isPushSource(externalSource) || isPushSource(portal);
        }
        return false;
    }

    /**
     * Unlike the StringUtils.containsAny checks in the openers, this requires the value to equal
     * "push".
     */
    private static boolean isPushSource(String externalSource) {
        return StringUtils.equalsText(externalSource, "push");
    }

    public static void sendText(Context context, String to, String text) {
        if (TextUtils.isEmpty(to)) return;
    }

    public static void shareText(Context context, String to, String text) {
        if (TextUtils.isEmpty(to)) return;
    }

    /**
     * Returns the external source after mapping it through PushSource.mapSource, which becomes the
     * push_source analytics value. Null params return null, so the key is left out.
     */
    private static String packParamsToJson(OpenPackDetailParams openParams) {
        if (openParams == null) return null;
        String externalSource = openParams.getExternalSource();
        externalSource = PushSource.mapSource(externalSource);
        return externalSource;
    }

    /**
     * Sticker version of packParamsToJson, with the same mapping and the same null handling.
     */
    private static String stickerParamsToJson(OpenStickerDetailParams openParams) {
        if (openParams == null) return null;
        String externalSource = openParams.getExternalSource();
        externalSource = PushSource.mapSource(externalSource);
        return externalSource;
    }

    /**
     * Every event carries the portal and the type ("sticker" or "pack"). push_source is added only
     * when non-empty.
     */
    private static AnalyticsParams buildAnalyticsEvent(String portal, String type, String pushSource) {
        AnalyticsParams params = AnalyticsParams.create(portal).put("type", type);
        if (!TextUtils.isEmpty(pushSource)) {
            params.put("push_source", pushSource);
        }
        return params;
    }

    /**
     * There is a single slot, so each call replaces the intent saved before it.
     */
    public static void setLastIntent(Intent intent) {
        AppContext.put(LAST_INTENT, intent);
    }

    /**
     * Starts the saved intent again with FLAG_ACTIVITY_NEW_TASK added. The slot is not cleared
     * afterwards, so a second call starts it again.
     */
    public static void resumeLastIntent(Context context) {
        Intent intent = getLastIntent();
        if (intent != null) {
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
            ContextCompat.startActivity(context, intent, new Bundle());
        }
    }

    /**
     * The type check returns null if nothing, or something other than an Intent, is stored under
     * the key.
     */
    private static Intent getLastIntent() {
        Object stored = AppContext.get(LAST_INTENT);
        if (stored instanceof Intent) {
            return (Intent) stored;
        }
        return null;
    }

    /**
     * Asks the page-change ad controller whether to show an ad over the current page, and returns
     * false when there is no current page. The result is always written to InterstitialAdState,
     * even when false. A true result tells the caller to skip starting its activity.
     */
    private static boolean isInterceptEnabled() {
        BaseActivity activity = DeepLinkRouter.getCurrentPage();
        boolean show = false;
        if (activity != null) {
            show = PageChangeAds.controller.show(activity);
        }
        InterstitialAdState.setInterstitialShowing(show);
        return show;
    }

    /**
     * Prefers the cover field and falls back to original. For example, {"original":"a"} gives "a".
     * With neither field present, optString yields "", so the result is "" rather than null.
     * Invalid JSON is logged and returns null.
     */
    private static String getFulldataPreviewImage(String fulldata) {
        if (!TextUtils.isEmpty(fulldata)) {
            Logger2.info(TAG, "fulldata not null");
            String result = null;
            try {
                JSONObject jsonObject = new JSONObject(fulldata);
                final String original = jsonObject.optString("original");
                result = jsonObject.optString("cover");
                if (TextUtils.isEmpty(result)) {
                    result = original;
                }
            } catch (Throwable e) {
                Logger2.error(TAG, "generateFulldataPreloadImg", e);
            }
            return result;
        }
        return null;
    }

    /**
     * The one place that sets the sticker detail screen used by openSticker.
     */
    public static Class getStickerDetailActivity() {
        return StickerDetailStyle1Activity.class;
    }
}
