/*
 * Sends sticker requests to the server: paged list loading, single-sticker lookup, recording user
 * operations, edits, uploads and deletes, with bundled asset JSON as a fallback when a list comes
 * back empty. Paged loads share three synchronized static collections, keyed by the caller's
 * string key. A load first registers its key in the in-flight set. It reads the saved after token
 * and page for that key, then issues an asynchronous GET. Whichever callback or delayed task
 * removes the key first delivers to the ItemListener and stores the next cursor, so the following
 * call with the same key continues from there. All other requests are single calls that hand their
 * Result to an optional ResultCallback or only log it.
 */
package tenor;

import app.listener.ItemListener;
import app.listener.ItemListenerAdapter;

import app.sticker.StickerHelper;
import app.sticker.cloud.PackInfo;
import app.sticker2.PresetAssetsHelper;
import app.storage.PreferenceStore;
import app.analytics2.Analytics;
import app.sticker5.ServiceLocator;

import remoteconfig.AppConfig;
import remoteconfig.RemoteConfigHelper;

import core.AppContext;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import log.Logger2;
import log.ViewUtils;

import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.moudle.maker.Material;
import com.bratelio.sticker.moudle.maker.StickerTemplate;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.SourceClassifier;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ThreadUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.UriUtils;

import com.calrolin.common.data.ModelParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;

/**
 * Has no instance members: everything is static apart from the nested operation enum, so the
 * paging state below is shared by every caller in the process.
 */
public abstract class OnlineStickerApi {

    /**
     * Maps a load key to the Integer page number to request next. It is written only after a page
     * was parsed and handed to the listener, and read by getPagingState only when an after token
     * exists for the same key.
     */
    private static final Map pageIndexes = Collections.synchronizedMap(new HashMap());
    /**
     * Maps a load key to the cursor sent as "after" on the next request. The cursor is the last
     * sticker's id, or "score,dCount" for creator-filtered list loads. The value "end" means no
     * further pages, and the next non-refresh load returns an empty list at once.
     */
    private static final Map afterTokens = Collections.synchronizedMap(new HashMap());
    /**
     * Keys whose load is in progress. add returning false makes a second concurrent load for the
     * same key return silently. Removing the key acts as a claim, so only the first of the
     * success, failure or local-sticker paths to remove it delivers results.
     */
    private static final Set loadingKeys = Collections.synchronizedSet(new HashSet());

    /**
     * These package-level accessors expose the shared maps to the anonymous callbacks below.
     */
    static Map getPageIndexes() {
        return pageIndexes;
    }

    static Map getAfterTokens() {
        return afterTokens;
    }

    static Set getLoadingKeys() {
        return loadingKeys;
    }

    /**
     * Delegates to parseOnlineSticker, which skips the updateTime, author and area fields while
     * parsing.
     */
    static OnlineSticker parseSticker(String content) {
        return parseOnlineSticker(content);
    }

    /**
     * Synchronous: it blocks on HttpApiHelper.fetchSync. It is called from the failure callbacks
     * to fetch a fallback list.
     */
    static List fetchStickerList(String url, Map params, boolean cacheOnly, boolean showLabel, boolean onlyPath) {
        return requestStickerList(url, params, cacheOnly, showLabel, onlyPath);
    }

    /**
     * Loads one page of the list selected by type (see urlForListType) for a given id. The result
     * goes to l.onItemsChanged, or l.onItemsFailed on error. Passing cacheOnly restarts paging
     * from the first page and can also deliver a cached preview first. A second call with a key
     * that is still loading does nothing and never calls the listener.
     */
    public static void loadStickersById(
            final String key,
            final String pullType,
            final int type,
            final String id,
            final boolean showLabel,
            final int downCount,
            final long timeOutMillisecond,
            final boolean cacheOnly,
            final boolean immediately,
            final ItemListener l
    ) {
        if (!loadingKeys.add(key)) return;
        Pair pageInfo = getPagingState(key, cacheOnly);
        // The list for this key is exhausted. It reports an empty list with hasMore false and
        // frees the key so a later refresh can start over.
        if (!cacheOnly && StringUtils.equalsText(((String) pageInfo.first), "end")) {
            if (l != null) l.onItemsChanged(true, false, Collections.emptyList());
            loadingKeys.remove(key);
            return;
        }

        String path = urlForListType(type);
        // Example: the first page for type 4 with showLabel false and downCount 3 gives limit=18,
        // anim=0, page=1, wa_count=3, and no "after", because the token is the empty string.
        Map params = buildStickerIdParams(type, pageInfo, showLabel, downCount);
        Logger2.debug("Api.Http.Sticker", "loadOnlineStickerListById: " + path + "; param=" + params);
        try {
            // This runs on the calling thread: the cached fetch blocks here before the real
            // request is made. Any non-empty result reaches onItemsSelected 100 ms later.
            if (cacheOnly && !immediately) deliverPreview(path, params, cacheOnly, showLabel, l);
            // When bundled stickers are enabled, the delayed task in loadCachedStickers owns the
            // key and delivers the list, and no HTTP request is sent.
            if (loadCachedStickers(key, cacheOnly, l)) return;
            Map headers = new HashMap();
            // The same id is stored under the three names that appear as placeholders in the paths
            // urlForListType returns, so whichever path was chosen finds a value.
            headers.put("stickerId", id);
            headers.put("userId", id);
            headers.put("groupsId", id);
            // The fourth argument is false only when pullType is "onPull". The timeout is passed
            // through unchanged; loadStickersByIdDefault passes 0.
            HttpApiHelper.get(path, params, headers, !StringUtils.equalsText("onPull", pullType),timeOutMillisecond, new ResultCallback() {
                @Override
                public void onSuccess(Result item) {
                    Analytics.logEvent("Api_Sticker_Request_Succ");
                    // Only delivers if this callback still owns the key. Removing it first also
                    // lets the next load for this key start.
                    if (!getLoadingKeys().remove(key)) return;

                    try {
                        List list = parseStickerList(item.getContent());
                        // 18 is the page size requested as "limit". A full page implies there may
                        // be more. Example: 18 items store the 18th item's id as the cursor, while
                        // 7 items store "end".
                        boolean hasMore = CollectionUtils.sizeOf(list) >= 18;
                        String afterToken = hasMore ? ((OnlineSticker) list.get(CollectionUtils.sizeOf(list) - 1)).getId() : "end";
                        getAfterTokens().put(key, afterToken);
                        if (l != null) l.onItemsChanged(cacheOnly, hasMore, list);
                        // The page index advances only after the listener has run. If the listener
                        // throws, the catch below reports a failure, but the after token has
                        // already been stored.
                        int nextPage = ((Integer) pageInfo.second) + 1;
                        getPageIndexes().put(key, nextPage);
                    } catch (Throwable e) {
                        Logger2.error("Api.Http.Sticker", "loadOnlineStickerListById 0: ", e);
                        if (l != null) l.onItemsFailed(Collections.emptyList(), item.getMsg());
                        return;
                    }
                }

                @Override
                public void onFailure(Result item) {
                    Analytics.logEvent("Api_Sticker_Request_Fail");
                    if (!getLoadingKeys().remove(key)) return;
                    // On a refresh, a failed request marks the key as finished and falls back to a
                    // blocking cached fetch. Because that fetch passes cacheOnly true,
                    // requestStickerList does not add bundled stickers when the cache is empty.
                    if (cacheOnly) {
                        getAfterTokens().put(key, "end");
                        if (l != null) l.onItemsChanged(true, false, fetchStickerList(path, params, true, showLabel, false));
                    } else {
                        // A failure during normal paging leaves the stored token and page
                        // unchanged, so the next call retries the same page.
                        Logger2.debug("Api.Http.Sticker", "loadOnlineStickerListById 0: " + item.getMsg());
                        if (l != null) l.onItemsFailed(Collections.emptyList(), item.getMsg());
                    }
                }
            });
        } catch (Throwable e) {
            // This catches errors thrown before the request was handed off, for example from the
            // preview fetch. It frees the key so the load can be retried.
            Logger2.error("Api.Http.Sticker", "loadOnlineStickerListById: ", e);
            loadingKeys.remove(key);
            if (l != null) l.onItemsFailed(Collections.emptyList(), e.getMessage());
        }
    }

    /**
     * Shortcut without labels, without a wa_count value (0) and with a timeout of 0.
     */
    public static void loadStickersByIdDefault(final String key, final String pullType,
                                               final int type,
                                               final String id,
                                               final boolean cacheOnly,
                                               final boolean immediately,
                                               final ItemListener l) {
        loadStickersById(key, pullType,type, id, false, 0,0L, cacheOnly, immediately, l);
    }

    /**
     * Shows cached stickers early while the real request is pending. requestStickerList falls back
     * to bundled stickers only when cacheOnly is false.
     */
    private static void deliverPreview(String url, Map params, boolean cacheOnly, boolean showLabel, ItemListener l) {
        final List list = requestStickerList(url, params, cacheOnly, showLabel, false);
        if (CollectionUtils.isEmptyCollection(list)) return;

        // Any exception thrown while notifying the listener is swallowed. The delivery still
        // counts only as a selection, not as a page result.
        com.calrolin.common.utils.ThreadUtils.runDelayed(() -> {
            try {
                Analytics.logEvent("Api_Sticker_Request_Preview_Succ");
                l.onItemsSelected(list);
            } catch (Throwable ignored) {
            }
        }, 100L);
    }

    /**
     * Sends a PUT that sets allowSearch to 0 for the sticker on behalf of the signed-in user.
     * enableSearch below is identical except that it sends 1.
     */
    public static void disableSearch(String id, ResultCallback callback) {
        Map bodyParams = new HashMap();
        bodyParams.put("allowSearch", 0);
        bodyParams.put("userId", UserCenter.getInstance().getUserId());
        updateSticker(id, bodyParams, callback);

    }

    public static void enableSearch(String id, ResultCallback callback) {
        Map bodyParams = new HashMap();
        bodyParams.put("allowSearch", 1);
        bodyParams.put("userId", UserCenter.getInstance().getUserId());
        updateSticker(id, bodyParams, callback);

    }

    /**
     * Records an operation with no tags, no content and subtype 0.
     */
    public static void recordOperation(OnlineSticker stick, final StickerOperation operation) {
        recordOperationWithTags(stick, operation, null, null);
    }

    public static void recordOperationWithTags(OnlineSticker stick, final StickerOperation operation, List tags, String content) {
        recordOperation(stick, operation, tags, content, 0);
    }

    /**
     * Posts a user action on a sticker as a fire-and-forget request: the result is only logged. A
     * null sticker, an empty id or OTHER sends nothing.
     */
    public static void recordOperation(OnlineSticker stick, final StickerOperation operation, List tags, String content, int subtype) {
        if (stick == null || operation == StickerOperation.OTHER || TextUtils.isEmpty(stick.getId())) {
            return;
        }
        final Map bodyParams = new HashMap();
        bodyParams.put("operation", StickerOperation.getOperationName(operation));
        bodyParams.put("resourceId", stick.getId());
        // getUserOrFake supplies an id and name even when no user is signed in, so these two
        // fields are always present.
        bodyParams.put("userId", UserCenter.getInstance().getUserOrFake().getId());
        bodyParams.put("name", UserCenter.getInstance().getUserOrFake().getName());
        // The subtype is sent only for LIKE and DAMAGE. Other operations omit it, whatever value
        // the caller passes.
        if (operation == StickerOperation.LIKE || operation == StickerOperation.DAMAGE) {
            bodyParams.put("subtype", subtype);
        }
        if (!StringUtils.isEmpty(UserCenter.getInstance().getPhotoUrl())) {
            bodyParams.put("photoUrl", UserCenter.getInstance().getPhotoUrl());
        }
        if (!StringUtils.isEmpty(content)) {
            bodyParams.put("content", content);
        }
        // Tags are sent as a JSON array. Each element is cast to String, so a list holding other
        // types throws here.
        if (!CollectionUtils.isEmptyCollection(tags)) {
            JSONArray array = new JSONArray();
            Iterator iterator = tags.iterator();
            while (iterator.hasNext()) {
                array.put((String) iterator.next());
            }
            bodyParams.put("tags", array);
        }
        String channel = null;
        // Any failure while reading the "source" extra, such as a sticker without extras, is
        // ignored, and the channel field is then left out.
        try {
            channel = SourceClassifier.classify(stick.getExtras().getStringExtra("source"));
        } catch (Throwable ignored) {
        }
        if (!StringUtils.isEmpty(channel)) {
            bodyParams.put("channel", channel);
        }
        Map headers = new LinkedHashMap();
        // The client version goes into the headers only when HttpApiHelper's package-injection
        // flag is off. Every request builder in this class repeats this check.
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            headers.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        // The singleton map supplies the value for the {stickerId} placeholder in the path.
        HttpApiHelper.post("/r/s/stickers/{stickerId}/operation", headers, bodyParams, Collections.singletonMap("stickerId", stick.getId()), false, 0L, new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                Logger2.debug("Api.Http.Sticker", "recordOperation fail:" + result.getMsg());
            }

            @Override
            public void onSuccess(Result result) {
                Logger2.debug("Api.Http.Sticker", "recordOperation success: operate=" + StickerOperation.getOperationName(operation) + " bodyParams=" + bodyParams);
            }
        });
    }

    public static void updateShareLink(OnlineSticker sticker) {
        // The link is sent only when it is non-empty and at most 100 characters. A 101-character
        // link is silently not sent.
        if (sticker != null && !TextUtils.isEmpty(sticker.getShareLink()) && sticker.getShareLink().length() <= 100) {
            Map bodyParams = new ArrayMap();
            bodyParams.put("shareLink", sticker.getShareLink());
            Logger2.debug("Api.Http.Sticker", "updateOnlineStickerShareLink: id=" + sticker.getId() + " shareLink=" + sticker.getShareLink());
            updateStickerFields(sticker.getId(), bodyParams);
        }
    }

    /**
     * Sends a PUT with no callback, so the outcome appears only in the log.
     */
    public static void updateStickerFields(String stickerId, Map bodyParams) {
        updateSticker(stickerId, bodyParams, null);
    }

    /**
     * Sends the given fields as a PUT to the sticker's resource and forwards the Result to
     * callback when one is given. Both outcomes are logged first.
     */
    public static void updateSticker(final String id, final Map bodyParams, final ResultCallback callback) {
        Logger2.debug("Api.Http.Sticker", "updateSticker: id=" + id + "bodyParams=" + bodyParams);
        Map headers = new LinkedHashMap();
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            headers.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        HttpApiHelper.put("/r/s/stickers/{stickerId}", headers, bodyParams, Collections.singletonMap("stickerId", id), false, 0L, new ResultCallback() {
            @Override
            public void onSuccess(Result item) {
                Logger2.debug("Api.Http.Sticker", "updateSticker success: id=" + id + "bodyParams=" + bodyParams);
                if (callback != null) {
                    callback.onSuccess(item);
                }
            }

            @Override
            public void onFailure(Result item) {
                Logger2.debug("Api.Http.Sticker", "updateSticker fail:" + item.getMsg());
                if (callback != null) {
                    callback.onFailure(item);
                }
            }
        });
    }


    /**
     * Uploads a background as a multipart form. It carries the content language, a style template
     * with its text removed, and either a remote url or a local image file. The result is
     * forwarded to resultCallback, which may be null.
     */
    public static void uploadBackground(PackInfo packInfo, long timeoutMillisecond, String originalStyleTemplate, ResultCallback resultCallback) {
        File cacheFile;
        try {
            Map headers = new LinkedHashMap();
            if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
                headers.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
            }
            // This stays 0 when the template cannot be parsed, so the styleCount field is always
            // sent.
            int styleCount = 0;
            MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            requestBody.addFormDataPart("contentLang", String.valueOf(ServiceLocator.getService(AppConfig.class).getContentLang()));
            try {
                // withoutText returns a pair: the first element is sent as styleCount and the
                // second, serialized with Gson, as styleContent. Any failure here is swallowed,
                // which leaves styleContent out and styleCount at 0.
                kotlin.Pair pair = StickerHelper.withoutText(ModelParser.createModel(originalStyleTemplate, StickerTemplate.class));
                styleCount = (Integer) pair.getFirst();
                StickerTemplate styleTemplate = (StickerTemplate) pair.getSecond();
                Logger2.debug("Api.Http.Sticker", " upload bg params no text styleTemplate = " + styleTemplate);
                if (styleTemplate != null) {
                    requestBody.addFormDataPart("styleContent", new Gson().toJson(styleTemplate));
                }
            } catch (Throwable samplingException) {
            }
            requestBody.addFormDataPart("styleCount", String.valueOf(styleCount));
            String stickerId = packInfo.getStickerId();
            // An empty string is sent when there is no id, so the stickerId form field is always
            // present.
            if (TextUtils.isEmpty(stickerId)) {
                requestBody.addFormDataPart("stickerId", "");
            } else {
                requestBody.addFormDataPart("stickerId", stickerId);
            }
            // A remote url takes priority. Otherwise the local path is resolved by its prefix: a
            // "file" URI, a bundled asset, or an image-loader cache entry. When none yields an
            // existing file, the form has no photoFile part and is still posted.
            if (!StringUtils.isEmpty(packInfo.getUrl())) {
                requestBody.addFormDataPart("url", packInfo.getUrl());
            } else if (packInfo.getLocalPath() != null) {
                String localPath = packInfo.getLocalPath();
                File cachFile;
                if (StringUtils.startsWithText(localPath, "file")) {
                    Uri localUri = UriUtils.parseUri(localPath);
                    cachFile = new File(localUri.getPath());
                    Logger2.debug("Api.Http.Sticker", "uploadBg localPath = file exist =" + cachFile.exists());
                    if (cachFile.exists()) {
                        requestBody.addFormDataPart("photoFile", cachFile.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), cachFile));
                    }
                } else if (StringUtils.startsWithText(localPath, "asset:///")) {
                    String assetPath = localPath.replace("asset:///", "");
                    String targetDirPath = AppContext.getContext().getFilesDir() + "/diyResult/";
                    File targetDir = new File(targetDirPath);
                    String targetPath = targetDirPath + assetPath;
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    Logger2.debug("Api.Http.Sticker", "targetPath = " + targetPath);
                    if (FileUtils.copyAssetToFile(assetPath, targetPath)) {
                        File tfile = new File(targetPath);
                        Logger2.debug("Api.Http.Sticker", "targetPath file exist = " + tfile.exists());
                        if (tfile.exists()) {
                            requestBody.addFormDataPart("photoFile", tfile.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), tfile));
                        }
                    }
                } else {
                    // Any other path is treated as an image-loader key. A null or missing cached
                    // file adds no photo part.
                    cacheFile = ImageLoadUtils.getCachedFile(AppContext.getContext(), localPath);
                    Logger2.debug("Api.Http.Sticker", "uploadBg localPath = cacheFile ==null " + (cacheFile == null));
                    if (cacheFile != null) {
                        Logger2.debug("Api.Http.Sticker", "uploadBg localPath = cacheFile exist " + cacheFile.exists());
                        if (cacheFile.exists()) {
                            requestBody.addFormDataPart("photoFile", cacheFile.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), cacheFile));
                        }
                    }
                }
                Logger2.debug("Api.Http.Sticker", "uploadBg localPath = " + localPath);
            }
            Logger2.debug("Api.Http.Sticker", " upload bg params styleCount  = " + styleCount + " original styleTemplate = " + originalStyleTemplate);
            // Unlike the other calls in this class, this one passes an explicit request timeout.
            HttpApiHelper.postBody("/r/s/stickers/create/background", headers, requestBody.build(), null, false, 0L, timeoutMillisecond, new ResultCallback() {
                @Override
                public void onSuccess(Result item) {
                    if (resultCallback != null) {
                        resultCallback.onSuccess(item);
                    }
                }

                @Override
                public void onFailure(Result item) {
                    if (resultCallback != null) {
                        resultCallback.onFailure(item);
                    }
                }
            });
        } catch (Throwable e) {
            // Exceptions while building the form are logged only. resultCallback is not called in
            // that case.
            Logger2.warn("Api.Http.Sticker", "error = " + e);
        }
    }

    /**
     * Publishes a locally made sticker with its author, template, background, style and stored
     * text info. The action decides what the listener receives on success. A null sticker or the
     * "fake_id" author fails immediately and triggers a user refresh instead of a request.
     */
    public static void uploadSticker(final OnlineSticker stick, String category, String templateId, String bgId, String styleTemplateId, boolean
            allowSearch, String pathMd5, final String action, final ItemListenerAdapter l) {
        ViewUtils.trace(stick);
        if (stick == null) {
            if (l != null) {
                l.onItemsFailed(Collections.emptyList(), "online sticker null");
            }
            UserCenter.getInstance().refreshUser();
            return;
        }
        if (StringUtils.equalsText(stick.getAuthorId(), "fake_id")) {
            if (l != null) {
                l.onItemsFailed(Collections.emptyList(), "fake user id");
            }
            UserCenter.getInstance().refreshUser();
            return;
        }

        Map bodyParams = new HashMap();
        bodyParams.put("id", stick.getId());
        bodyParams.put("authorId", stick.getAuthorId());
        bodyParams.put("authorName", stick.getAuthorName());
        bodyParams.put("authorAvatar", stick.getAuthorAvatar());
        // allowSearch is sent as 1 or 0, matching the values enableSearch and disableSearch use.
        bodyParams.put("allowSearch", allowSearch ? 1 : 0);
        bodyParams.put("md5", pathMd5);

        // Any template id marks the upload with isTemplate 3. Without one, neither field is sent.
        if (!StringUtils.isEmpty(templateId)) {
            bodyParams.put("templateId", templateId);
            bodyParams.put("isTemplate", 3);
        }
        if (!StringUtils.isEmpty(bgId)) {
            bodyParams.put("bgId", bgId);
        }
        // The key is always present, with an empty string when no style template id is given.
        bodyParams.put("templateStyleId", styleTemplateId == null ? "" : styleTemplateId);
        bodyParams.put("groupId", UserCenter.getInstance().getRemoteUserGroupId());
        bodyParams.put("clientVer", ServiceLocator.getService(AppConfig.class).getClientVersion());
        bodyParams.put("bucket", ServiceLocator.getService(AppConfig.class).getBucket());
        bodyParams.put("anim", stick.getAnim());
        if (TextUtils.isEmpty(category)) {
            // Without a category, it is derived from the id. Example: "sticker_funny_123" loses
            // "sticker_" to become "funny_123", and splitting on "_" keeps "funny". An id without
            // "_" keeps its whole remainder.
            category = stick.getId().replaceAll("sticker_", "").split("_")[0];
        }

        if (!StringUtils.isEmpty(category)) {
            bodyParams.put("classification", category);
        }
        bodyParams.put("contentLang", ServiceLocator.getService(AppConfig.class).getContentLang());
        // Both values are read from preferences stored under "info_<id>.webp". The text is sent
        // only when present, while "info" is always added, even if it is empty.
        String textField = PreferenceStore.getInstance().getString("info_" + stick.getId() + ".webp:input_text");
        if (!TextUtils.isEmpty(textField)) {
            bodyParams.put("textField", textField);
        }
        String info = PreferenceStore.getInstance().getString("info_" + stick.getId() + ".webp");
        bodyParams.put("info", info);

        // This returns null or empty when no template was stored for the sticker. A null result
        // leaves styleTemplate out.
        String styleTemplate = getFixedTemplateJson(stick);
        if (styleTemplate != null) {
            bodyParams.put("styleTemplate", styleTemplate);
        }
        Logger2.debug("Api.Http.Sticker", "uploadSticker: bodyParams=" + bodyParams);
        Map headers = new LinkedHashMap();
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            headers.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        HttpApiHelper.post("/r/s/stickers", headers, bodyParams, null, false, 0L, new ResultCallback() {
            @Override
            public void onSuccess(Result item) {
                if (item != null && !StringUtils.isEmpty(item.getContent())) {
                    Logger2.debug("Api.Http.Sticker", "upload success content = " + item.getContent());
                }
                // For "download", only a parsed sticker is delivered, and a failed parse calls
                // nothing. For "share", a sticker is delivered only if it has a short id,
                // otherwise an empty list. Any other action gets an empty list.
                if (StringUtils.equalsText(action, "download")) {
                    OnlineSticker onlineSticker = parseSticker(item.getContent());
                    if (l != null && onlineSticker != null) {
                        l.onItemsChanged(false, false, Collections.singletonList(onlineSticker));
                    }
                } else if (StringUtils.equalsText(action, "share")) {
                    OnlineSticker onlineSticker = parseSticker(item.getContent());
                    if (onlineSticker != null && !StringUtils.isEmpty(onlineSticker.getShortId())) {
                        if (l != null) l.onItemsChanged(false, false, Collections.singletonList(onlineSticker));
                    } else {
                        if (l != null) l.onItemsChanged(false, false, Collections.emptyList());
                    }
                } else {
                    if (l != null) l.onItemsChanged(false, false, Collections.emptyList());
                }
            }

            @Override
            public void onFailure(Result item) {
                // Server failures reach the listener with the Result message. The user is not
                // refreshed here.
                if (l != null) l.onItemsFailed(Collections.emptyList(), item.getMsg());
            }
        });
    }

    /**
     * Copies every extra entry into the body, overwriting any built-in parameter with the same
     * key. Keys are cast to String.
     */
    private static void copyParams(Map bodyParams, Map extraParams) {
        Set set = extraParams.keySet();
        if (set.isEmpty()) return;

        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            bodyParams.put(key, extraParams.get(key));
        }
    }

    /**
     * Query parameters for id-based list loads. The limit of 18 must match the hasMore threshold
     * used by the callbacks.
     */
    private static Map buildStickerIdParams(int type, Pair pageInfo, boolean showLabel, int downCount) {
        Map params = new LinkedHashMap();
        params.put("limit", 18);
        params.put("anim", showLabel ? 1 : 0);
        // The first page's token is the empty string, so "after" is sent only on later pages.
        if (!StringUtils.isEmpty((String) pageInfo.first)) {
            params.put("after", pageInfo.first);
        }
        // "page" is omitted only when no index was saved for a key that already has a token.
        if (pageInfo.second != null) {
            params.put("page", pageInfo.second);
        }
        // "wa_count" is sent only for type 4, the related-stickers path.
        if (type == 4) {
            params.put("wa_count", downCount);
        }
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            params.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
            params.put("day", ServiceLocator.getService(AppConfig.class).getDay());
        }
        return params;
    }

    /**
     * Query parameters for path-based list loads, with the same limit, anim and paging fields as
     * above.
     */
    private static Map buildStickerListParams(String tag, String orderType, Pair pageInfo, int downCount, boolean
            showLabel, List tagIncList) {
        Map params = new LinkedHashMap();
        params.put("limit", 18);
        params.put("anim", showLabel ? 1 : 0);
        if (!StringUtils.isEmpty((String) pageInfo.first)) {
            params.put("after", pageInfo.first);
        }
        if (pageInfo.second != null) {
            params.put("page", pageInfo.second);
        }
        // downCount is sent as "order", and only when a tag is given.
        if (!StringUtils.isEmpty(tag)) {
            params.put("tag", tag);
            params.put("order", downCount);
        }
        // The orderType argument is sent as "keyword". loadStickerListFull passes its creator
        // value here.
        if (!StringUtils.isEmpty(orderType)) {
            params.put("keyword", orderType);
        }
        if (!CollectionUtils.isEmptyCollection(tagIncList)) {
            params.put("include", tagIncList);
        }
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            params.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
            params.put("day", ServiceLocator.getService(AppConfig.class).getDay());
        }
        return params;
    }

    /**
     * Gson ignores fields named updateTime, author or area, so those stay at their defaults on the
     * parsed sticker.
     */
    private static OnlineSticker parseOnlineSticker(String content) {
        return ModelParser.createModel(content, OnlineSticker.class, (new GsonBuilder()).setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return StringUtils.equalsAny(field.getName(), "updateTime", "author", "area");
            }

            @Override
            public boolean shouldSkipClass(Class clazz) {
                return false;
            }
        }).create());
    }

    /**
     * Parses a JSON array with the same field exclusions and drops null entries. Callers therefore
     * receive only non-null stickers.
     */
    public static List parseStickerList(String json) {
        List list = ModelParser.createModels(json, OnlineSticker.class, (new GsonBuilder()).setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return StringUtils.equalsAny(field.getName(), "updateTime", "author", "area");
            }

            @Override
            public boolean shouldSkipClass(Class clazz) {
                return false;
            }
        }).create());
        CollectionUtils.removeNulls(list);
        Logger2.debug("Api.Http.Sticker", "buildResults: " + list.size());
        return list;
    }

    /**
     * Posts a photo file with its id and content language as a multipart form, and forwards the
     * Result to resultCallback. Errors thrown while building the request are swallowed, and the
     * callback is not called for them.
     */
    public static void createStickerFromFile(File photoFile, String photoId, long timeoutMillisecond, ResultCallback resultCallback) {
        try {
            Map headers = new LinkedHashMap();
            if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
                headers.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
            }
            MultipartBody.Builder requestBody = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart
                    ("photoFile", photoFile.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), photoFile)).addFormDataPart("id", photoId);
            requestBody.addFormDataPart("contentLang", String.valueOf(ServiceLocator.getService(AppConfig.class).getContentLang()));
            HttpApiHelper.postBody("/r/s/stickers/create/fromFile", headers, requestBody.build(), null, false, 0L, timeoutMillisecond, new ResultCallback() {
                @Override
                public void onSuccess(Result item) {
                    if (resultCallback != null) {
                        resultCallback.onSuccess(item);
                    }
                }

                @Override
                public void onFailure(Result item) {
                    if (resultCallback != null) {
                        resultCallback.onFailure(item);
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }

    // When enabled in the config, bundled stickers are delivered instead of a server request.
    private static boolean loadCachedStickers(final String key, final boolean cacheOnly, final ItemListener l) {
        // Returns false when the feature is off, so the caller sends its HTTP request. Otherwise
        // it schedules delivery 200 ms later and returns true, leaving the key registered until
        // then.
        if (!ServiceLocator.getService(AppConfig.class).isLocalStickersEnabled()) return false;
        com.calrolin.common.utils.ThreadUtils.runDelayed(() -> {
            // A key already removed means another path has delivered, so nothing is sent.
            if (!loadingKeys.remove(key)) return;
            try {
                // The token is set to "end" while the listener is told hasMore is true. The next
                // non-refresh load for this key returns an empty list immediately.
                afterTokens.put(key, "end");
                if (l != null) l.onItemsChanged(cacheOnly, true, loadLocalStickers(false, false));
            } catch (final Throwable e) {
                if (l != null) l.onItemsFailed(Collections.emptyList(), e.getMessage());
            }
        }, 200L);
        return true;
    }

    /**
     * Sends DELETE for the sticker and forwards the outcome to the optional callback after logging
     * it.
     */
    public static void deleteSticker(final String id, final ResultCallback callback) {
        Logger2.debug("Api.Http.Sticker", "deleteSticker: id=" + id);
        Map headers = new LinkedHashMap();
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            headers.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        HttpApiHelper.delete("/r/s/stickers/{stickerId}", headers, null, Collections.singletonMap("stickerId", id), false, 0L, new ResultCallback() {
            @Override
            public void onFailure(Result item) {
                Logger2.debug("Api.Http.Sticker", "deleteSticker fail: id=" + id);
                if (callback != null) {
                    callback.onFailure(item);
                }
            }

            @Override
            public void onSuccess(Result item) {
                Logger2.debug("Api.Http.Sticker", "deleteSticker success: id=" + id);
                if (callback != null) {
                    callback.onSuccess(item);
                }
            }
        });
    }

    /**
     * Blocking fetch that parses the response into stickers. If nothing comes back and cacheOnly
     * is false, bundled stickers are added instead. The immediately flag only chooses which
     * bundled file loadLocalStickers reads.
     */
    private static List requestStickerList(String path, Map params, boolean cacheOnly, boolean showLabel, boolean immediately) {
        String json = HttpApiHelper.fetchSync(path, params, null, true);
        List list = new ArrayList();
        if (!StringUtils.isEmpty(json)) {
            list.addAll(parseStickerList(json));
        }
        if (!cacheOnly && CollectionUtils.isEmptyCollection(list)) {
            list.addAll(loadLocalStickers(showLabel, immediately));
        }
        return list;
    }

    /**
     * Returns the stored style template with every material's null tid replaced by an empty
     * string, then re-serialized. An empty value, or any parse failure, returns the stored string
     * unchanged.
     */
    private static String getFixedTemplateJson(OnlineSticker sticker) {
        String styleTemplateJsonString = PreferenceStore.getInstance().getString("s_tmpl:" + sticker.getId());
        try {
            if (StringUtils.isEmpty(styleTemplateJsonString)) {
                return styleTemplateJsonString;
            }
            Logger2.debug("Api.Http.Sticker", "Material fixed before = " + styleTemplateJsonString);
            StickerTemplate styleTemplate = ModelParser.createModel(styleTemplateJsonString, StickerTemplate.class);
            List<Material> materials = styleTemplate.getMaterials();
            if (materials != null) {
                Iterator<Material> iterator = materials.iterator();
                while (iterator.hasNext()) {
                    Material material = iterator.next();
                    if (material.getTid() == null) {
                        material.setTid("");
                    }
                }
            }
            styleTemplateJsonString = new Gson().toJson(styleTemplate);
            Logger2.debug("Api.Http.Sticker", "Material fixed after = " + styleTemplateJsonString);
        } catch (Throwable throwable) {
            Logger2.error("Api.Http.Sticker", "upload sticker getFixedStickerTemplate error ", throwable);
            return styleTemplateJsonString;
        }
        return styleTemplateJsonString;
    }

    /**
     * Maps list types to request paths: 1 template diys, 2 published, 4 relateds, 44 a path from
     * remote config, 5 downloaded and 6 user stickers. Every other value, including 0, selects the
     * group path.
     */
    private static String urlForListType(int type) {
        if (type == 1) {
            return "/r/s/templates/{stickerId}/diys";
        } else if (type == 2) {
            return "/r/u/users/{userId}/published/stickers";
        } else if (type == 44) {
            return RemoteConfigHelper.INSTANCE.getRelatedsPath();
        } else if (type == 4) {
            return "/r/s/stickers/{stickerId}/relateds";
        } else if (type == 5) {
            return "/r/u/users/{userId}/downloaded/stickers";
        } else {
            return type == 6 ? "/r/u/users/{userId}/stickers" : "/r/g/groups/{groupsId}/stickers";
        }
    }

    // Returns the (after token, page) pair; a refresh starts again from the first page.
    private static Pair getPagingState(String key, boolean cacheOnly) {
        // A refresh (cacheOnly) always gets ("", 1). Example: after a page that ended with id "s9"
        // the stored pair is ("s9", 2), but with cacheOnly set it is still ("", 1).
        if(afterTokens.get(key)!=null && !cacheOnly){
            return new Pair((String)afterTokens.get(key), (Integer) pageIndexes.get(key));
        }
        return new Pair("", 1);
    }

    /**
     * Reads the animated bundled list.
     */
    public static List loadDefaultStickers() {
        return loadLocalStickers(true, false);
    }

    /**
     * Reads a bundled sticker list from assets. The file is "default_show_stickers.json" when
     * immediately is set, otherwise "default_anim_stickers.json" when showLabel is set, otherwise
     * the preset path that PresetAssetsHelper resolves. Any error yields an empty list.
     */
    public static List loadLocalStickers(boolean showLabel, boolean immediately) {
        List list = new ArrayList();
        String localStickerJson = "";

        try {
            String fileName = immediately ? "default_show_stickers.json" : (showLabel ? "default_anim_stickers.json" : PresetAssetsHelper.resolvePresetPath("default_stickers.json"));
            try (InputStream inputStream = AppContext.getContext().getAssets().open(fileName)) {
                // The buffer is sized by available(), and the bytes are read with a single call.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                localStickerJson = new String(buffer);
            }
            list.addAll(parseStickerList(localStickerJson));
        } catch (Throwable throwable) {
        }

        return list;
    }

    /**
     * Always asks with cacheOnly true.
     */
    public static OnlineSticker loadStickerInfo(String stickerId, String scence, long timeout) {
        return loadStickerInfoSync(stickerId, scence, true, timeout);
    }

    /**
     * Fetches one sticker and blocks until the callback counts the latch down or the timeout runs
     * out. It returns null on failure or timeout. Ids containing "/" or "storage" are rejected
     * before any request is made.
     */
    public static OnlineSticker loadStickerInfoSync(String stickerId, String scence, boolean cacheOnly, long timeout) {
        if (StringUtils.containsAny(stickerId, new String[]{"/", "storage"})) {
            Analytics.logEvent("Api_Sticker_Request_Id_Wrong");
            return null;
        } else {
            ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
            final ThreadUtils.ValueHolder vh = new ThreadUtils.ValueHolder();
            Analytics.logEvent("Api_Sticker_Request");
            Map headers = new LinkedHashMap();
            if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
                headers.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
            }
            if(!StringUtils.isEmpty(scence)){
                headers.put("portal", scence);
            }
            HttpApiHelper.get("/r/s/stickers/{stickerId}", headers, Collections.singletonMap("stickerId", stickerId), cacheOnly,0L, new ResultCallback() {
                @Override
                public void onSuccess(Result item) {
                    vh.setValue(parseSticker(item.getContent()));
                    latch.countDown();
                }

                @Override
                public void onFailure(Result item) {
                    Logger2.warn("Api.Http.Sticker", "loadOnlineStickerInfo: " + item.getMsg());
                    latch.countDown();
                }
            });
            // With a timeout of 0 or less it does not wait. It returns whatever the callback has
            // set by then, which is null unless the callback has already run.
            if (timeout > 0L) {
                latch.awaitTimeout(timeout);
            }
            return (OnlineSticker) vh.getValue();
        }
    }

    /**
     * Passes no tag include list to loadStickerListWithTags.
     */
    public static void loadStickerList(String key, String pullType, String path, boolean remoteOnly, String tag, String
            creator, int downCount, boolean showLabel, boolean cacheOnly, boolean immediately, ItemListener l) {
        loadStickerListWithTags(key, pullType, path, remoteOnly, tag, creator, null, downCount, showLabel, cacheOnly, immediately, l);
    }

    /**
     * Passes no extra parameters to loadStickerListFull.
     */
    public static void loadStickerListWithTags(String key, String pullType, String path, boolean remoteOnly, String tag, String
            creator, List tagIncList, int downCount, boolean showLabel, boolean cacheOnly, boolean immediately, ItemListener l) {
        loadStickerListFull(key, pullType, path, remoteOnly, tag, creator, tagIncList, downCount, showLabel, cacheOnly, immediately, null, l);
    }

    /**
     * Same paging flow as loadStickersById, but the caller supplies the path. Filters are passed
     * as query parameters, and extra can override any built-in parameter. remoteOnly only affects
     * the preview fetch.
     */
    public static void loadStickerListFull(final String key, final String pullType, final String path, boolean remoteOnly, String tag, String
            creator, List tagIncList, int downCount, boolean showLabel, boolean cacheOnly, boolean immediately, Map extra, final ItemListener l) {
        if (!loadingKeys.add(key)) return;
        Pair pageInfo = getPagingState(key, cacheOnly);
        // An exhausted list reports an empty page with hasMore false and frees the key. Here
        // cacheOnly is false, and that is the value reported.
        if (!cacheOnly && StringUtils.equalsText(((String) pageInfo.first), "end")) {
            if (l != null) l.onItemsChanged(cacheOnly, false, Collections.emptyList());
            loadingKeys.remove(key);
            return;
        }

        // No path frees the key and returns without notifying the listener.
        if (TextUtils.isEmpty(path)) {
            loadingKeys.remove(key);
            return;
        }
        Map bodyParams = buildStickerListParams(tag, creator, pageInfo, downCount, showLabel, tagIncList);
        if (extra != null) copyParams(bodyParams, extra);
        Logger2.debug("Api.Http.Sticker", "loadOnlineStickerList: " + path + "; param=" + bodyParams);
        try {
            // remoteOnly is used as the preview's cacheOnly flag. When the preview fetch is empty,
            // bundled stickers are added only if remoteOnly is false.
            if (cacheOnly && !immediately) deliverPreview(path, bodyParams, remoteOnly, showLabel, l);
            if (loadCachedStickers(key, cacheOnly, l)) return;

            Map headers = null;
            // Only the following-stickers path gets a userId value, taken from the signed-in user.
            if (TextUtils.equals(path, "/r/u/users/{userId}/following/stickers")) {
                headers = Collections.singletonMap("userId", UserCenter.getInstance().getUserId());
            }
            HttpApiHelper.get(path, bodyParams, headers, !StringUtils.equalsText("onPull", pullType), 0L, new ResultCallback() {
                @Override
                public void onSuccess(Result item) {
                    if (!getLoadingKeys().remove(key)) return;

                    try {
                        List list = parseStickerList(item.getContent());
                        String afterToken;
                        // Without a creator, the cursor is the last sticker's id. With one, it is
                        // the score and download count, e.g. score 42 and dCount 7 give "42,7",
                        // sent as "after" on the next page.
                        boolean hasMore = CollectionUtils.sizeOf(list) >= 18;
                        if (hasMore) {
                            OnlineSticker sticker = (OnlineSticker) list.get(CollectionUtils.sizeOf(list) - 1);
                            if (TextUtils.isEmpty(creator)) {
                                afterToken = sticker.getId();
                            } else {
                                afterToken = sticker.getScore() + "," + sticker.getdCount();
                            }
                        } else {
                            afterToken = "end";
                        }
                        getAfterTokens().put(key, afterToken);
                        if (l != null) l.onItemsChanged(cacheOnly, hasMore, list);
                        int nextPage = ((Integer) pageInfo.second) + 1;
                        getPageIndexes().put(key, nextPage);
                    } catch (Throwable e) {
                        Logger2.error("Api.Http.Sticker", "loadOnlineStickerList 0: ", e);
                        if (l != null) l.onItemsFailed(Collections.emptyList(), item.getMsg());
                        return;
                    }
                }

                @Override
                public void onFailure(Result item) {
                    if (!getLoadingKeys().remove(key)) return;
                    // Unlike loadStickersById, this fallback fetch passes cacheOnly false, so an
                    // empty cache is replaced by bundled stickers.
                    if (cacheOnly) {
                        getAfterTokens().put(key, "end");
                        if (l != null) l.onItemsChanged(true, false, fetchStickerList(path, bodyParams, false, showLabel, false));
                    } else {
                        Logger2.debug("Api.Http.Sticker", "loadOnlineStickerList 0: " + item.getMsg());
                        if (l != null) l.onItemsFailed(Collections.emptyList(), item.getMsg());
                    }
                }
            });
        } catch (Throwable e) {
            Logger2.error("Api.Http.Sticker", "loadOnlineStickerList: ", e);
            loadingKeys.remove(key);
            if (l != null) l.onItemsFailed(Collections.emptyList(), e.getMessage());
        }
    }

    /**
     * User actions on a sticker. Each constant's name is the string sent as "operation" by
     * recordOperation.
     */
    public enum StickerOperation {
        DOWNLOAD("download"),
        LIKE("like"),
        REPORT("report"),
        SHARE("share"),
        UPVOTE("upvote"),
        DOWNVOTE("downvote"),
        LIKEVOTE("likevote"),
        THUMBUP("thumbup"),
        FAVOR("favor"),
        BOOKMARK("bookmark"),
        OTHER("other"),
        REPORT_COPYRIGHT("reportCopyright"),
        DAMAGE("damage");

        private final String operationName;

        private StickerOperation(String n) {
            this.operationName = n;
        }

        /**
         * Gives the wire name, the same string getValue returns.
         */
        static String getOperationName(StickerOperation operate) {
            return operate.operationName;
        }

        /**
         * Maps a wire name back to its constant. null, unknown names and "other" all give OTHER,
         * which recordOperation ignores.
         */
        public static StickerOperation fromName(String n) {
            return TextUtils.equals(n, "download") ? DOWNLOAD : (TextUtils.equals(n, "like") ? LIKE : (TextUtils.equals(n, "report") ? REPORT : (TextUtils.equals(n, "reportCopyright") ? StickerOperation.REPORT_COPYRIGHT : (TextUtils.equals(n, "share") ? SHARE : (TextUtils.equals(n, "upvote") ? StickerOperation.UPVOTE : (TextUtils.equals(n, "downvote") ? StickerOperation.DOWNVOTE : (TextUtils.equals(n, "likevote") ? StickerOperation.LIKEVOTE : (TextUtils.equals(n, "thumbup") ? StickerOperation.THUMBUP : (TextUtils.equals(n, "favor") ? FAVOR : (TextUtils.equals(n, "bookmark") ? StickerOperation.BOOKMARK : (TextUtils.equals(n, "damage") ? StickerOperation.DAMAGE : StickerOperation.OTHER)))))))))));
        }

        public String getValue() {
            return this.operationName;
        }
    }
}
