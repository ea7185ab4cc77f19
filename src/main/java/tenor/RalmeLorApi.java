/*
 * Static client for the sticker-pack HTTP endpoints. It loads a single pack and paged pack lists,
 * registers and uploads packs and their zip archives, updates or deletes packs, and reports user
 * operations on them. List loads go through loadUserPacks or loadRalmeLorList, which share the
 * cursors, pages and loadingPortals tables, so each portal has one load in flight and resumes from
 * its stored cursor. A failed pull-refresh falls back to a direct fetch and, for non-user lists,
 * to bundled asset JSON from loadDefaultPacks. Blocking helpers wait on a one-count latch released
 * by the asynchronous callback. exportAndUploadPack builds a zip from a local pack and hands it to
 * uploadPackZip.
 */
package tenor;

import core.AppContext;
import kotlin.Triple;
import events.EventParams;
import core.PackStatus;
import app.analytics2.Analytics;
import app.flavor.FlavorFlags;
import app.listener.ItemListener;
import app.sticker.cloud.UgcPackHelper;
import app.sticker2.LocalStickerHelper;
import app.sticker2.PresetAssetsHelper;
import app.storage.PreferenceStore;
import app.sticker5.ServiceLocator;
import app.tools.StickerClassifier;
import app.upload.UploadCallback;
import files.Base64Utils;
import files.FileBytes;
import remoteconfig.AppConfig;
import tenor.request.PackRequest;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calrolin.common.data.ModelParser;
import com.calrolin.uc.User;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.RequestBodies;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerExt;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.FingerPrintUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ThreadUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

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

import org.json.JSONArray;
import org.json.JSONObject;

import log.Logger2;

/**
 * Declared abstract and holding only static members, so it is used as a namespace of request
 * helpers rather than instantiated.
 */
public abstract class RalmeLorApi {
    /**
     * Paging state is keyed by portalUrl and shared by loadUserPacks and loadRalmeLorList. A
     * cursor of "end" means the last page was reached. Any other non-empty cursor is sent as
     * "after" on the next request.
     */
    private static final Map cursors = Collections.synchronizedMap(new HashMap());
    /**
     * Page number per portalUrl, read together with the cursor by getCursorAndPage and advanced by
     * one after a successful list load; a pull-refresh restarts from page 1 without clearing this
     * entry.
     */
    private static final Map pages = Collections.synchronizedMap(new HashMap());
    /**
     * Portals with a list load in flight. Set.add returning false makes a second concurrent call
     * for the same portal return at once with no callback. Result handlers check the outcome of
     * remove or contains, so a load already ended by another path, such as the delayed task in
     * tryLoadCachedPacks, delivers nothing.
     */
    private static final Set loadingPortals = Collections.synchronizedSet(new HashSet());

    /**
     * 移除 IP Pack
     */
    private static List removeIpPacks(List packs) {
        // With the isHideIpPacks remote flag off, the same list object comes back unchanged;
        // otherwise a copy is filtered, so the caller's list is never modified here.
        if (!ServiceLocator.getService(AppConfig.class).isHideIpPacks()) {
            return packs;
        }
        List resultList = new ArrayList(packs);
        // A pack counts as an IP pack when getRalreLin() is non-empty; removal goes through the
        // iterator so the copy can be changed while it is walked.
        Iterator it = resultList.iterator();
        while (it.hasNext()) {
            OnlineStickerPack onlineStickerPack = (OnlineStickerPack)it.next();
            if (!TextUtils.isEmpty(onlineStickerPack.getRalreLin())) {
                it.remove();
            }
        }
        return resultList;
    }

    /**
     * Reads a bundled JSON asset and parses it into packs. The path "/r/p/tabs/hds/best" selects
     * default_featured_packs.json; any other path, including null as passed by tryLoadCachedPacks,
     * selects the preset-resolved default_packs.json. Any error is logged and the list is returned
     * empty, so callers get an empty list rather than null.
     */
    public static List loadDefaultPacks(String path) {
        ArrayList list;
        InputStream assetFile = null;
        byte[] buffer;
        String assetFileName;
        List parsedPackList;
        list = new ArrayList();
        try {
            if ("/r/p/tabs/hds/best".equals(path)) {
                assetFileName = "default_featured_packs.json";
                Logger2.info("Api.Http.Pack", (new StringBuilder("function hds best filename = ")).append(assetFileName).toString());
                assetFile = AppContext.getContext().getAssets().open(assetFileName);
            } else {
                assetFileName = PresetAssetsHelper.resolvePresetPath("default_packs.json");
                Logger2.info("Api.Http.Pack", (new StringBuilder("function loadDefaultPacks filename = ")).append(assetFileName).toString());
                assetFile = AppContext.getContext().getAssets().open(assetFileName);
            }
            // The buffer is sized from available() and filled by one read, then decoded with the
            // platform default charset before Gson parsing.
            buffer = new byte[assetFile.available()];
            assetFile.read(buffer);
            parsedPackList = parsePackList(new String(buffer));
            // In the personal style flavor each parsed pack is tagged through markPresetPacks
            // before it is added to the result.
            if (FlavorFlags.isStylePersonal())
                markPresetPacks(parsedPackList);
            list.addAll(parsedPackList);
            return list;
        } catch (Throwable throwable) {
            Logger2.error("Api.Http.Pack", throwable);
            FlavorFlags.isFacetoon();
        } finally {
            // The asset stream is closed on both the success and the error path; errors from close
            // are ignored.
            if (assetFile != null) {
                try {
                    assetFile.close();
                } catch (Throwable ignored) {}
            }
        }
        return list;
    }

    /**
     * 加载单个 Pack 信息
     */
    public static OnlineStickerPack loadPackInfo(String packId, String portal, long timeoutMs) {
        // Delegates with useAbTest set to true, so the caller blocks for up to timeoutMs.
        return loadPackInfoFromPortal(packId, portal, true, timeoutMs);
    }

    /**
     * Synchronous single-pack lookup. Empty ids and ids containing "/" return null without a
     * request, because the id is substituted into the {packId} path segment. The success handler
     * parses the body into the holder; the failure handler only logs. Both release the latch, so
     * the wait ends as soon as either one runs.
     */
    public static OnlineStickerPack loadPackInfoFromPortal(String packId, String portal, boolean useAbTest, long timeoutMs) {
        if (StringUtils.isEmpty(packId) || StringUtils.containsAny(packId, "/"))
            return null;
        ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        ThreadUtils.ValueHolder holder = new ThreadUtils.ValueHolder();
        Map params = new LinkedHashMap();
        // client_ver is added to the query unless HttpApiHelper reports package injection enabled;
        // the same rule precedes every request built in this class.
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            params.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        if (!StringUtils.isEmpty(portal))
            params.put("portal", portal);
        HttpApiHelper.get("/r/p/packs/{packId}", params, Collections.singletonMap("packId", packId), true, 0L, new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                Logger2.warn("Api.Http.Pack", (new StringBuilder("loadRalmeLorInfo: ")).append(result.getMsg()).toString());
                latch.countDown();
            }

            @Override
            public void onSuccess(Result result) {
                holder.setValue(parsePackResponse(result.getContent()));
                latch.countDown();
            }
        });
        // A timeout of zero or less skips the wait, so the holder is read right after the request
        // is queued and usually has no result yet.
        if (timeoutMs > 0L)
            latch.awaitTimeout(timeoutMs);
        return (OnlineStickerPack)holder.getValue();
    }

    /**
     * 上传 Pack
     */
    public static void uploadPack(String downloadUrl, StickerPack stickerPack, boolean isPrivate, String zipMd5, final UploadCallback callback) {
        // Registers a pack on the server after its zip is available at downloadUrl. A null pack
        // fails at once with the message "pack null"; a null callback is allowed throughout.
        if (stickerPack == null) {
            if (callback != null) {
                callback.onFailed("pack null");
            }
            return;
        }
        Map bodyParams = new HashMap();
        bodyParams.put("identifier", stickerPack.getIdentifier());
        bodyParams.put("name", stickerPack.getName());
        bodyParams.put("privacyPolicyWebsite", stickerPack.getPrivacyPolicyWebsite());
        bodyParams.put("licenseAgreementWebsite", stickerPack.getLicenseAgreementWebsite());
        bodyParams.put("totalSize", stickerPack.getTotalSize());
        // The tray image path is built from the remote tray format string, filled in order with
        // the user id (from getUserOrFake), the pack identifier and the tray file name.
        bodyParams.put("trayImageFile", String.format(ServiceLocator.getService(AppConfig.class).getTrayImageFormat(), new Object[] {
            UserCenter.getInstance().getUserOrFake().getId(), stickerPack.getIdentifier(), stickerPack.getTrayImageFile()
        }));
        // If building the author preview JSON throws, the error is swallowed and the upload
        // continues without a preview entry.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("authorId", UserCenter.getInstance().getUserId());
            jsonObject.put("authorAvartar", UserCenter.getInstance().getPhotoUrl());
            jsonObject.put("author", UserCenter.getInstance().getUserOrFake().getName());
            bodyParams.put("preview", jsonObject);
        } catch (Exception exception) {}
        bodyParams.put("groupId", UserCenter.getInstance().getRemoteUserGroupId());
        bodyParams.put("downloadUrl", downloadUrl);
        bodyParams.put("contentLang", ServiceLocator.getService(AppConfig.class).getContentLang());
        bodyParams.put("zipMd5", zipMd5);
        bodyParams.put("clientVer", ServiceLocator.getService(AppConfig.class).getClientVersion());
        bodyParams.put("bucket", ServiceLocator.getService(AppConfig.class).getBucket());
        // allowSearch is the inverse of isPrivate, so private packs send 0. Identifiers starting
        // with "wa_" are posted under portal "wa", all others under "ugc".
        bodyParams.put("allowSearch", Integer.valueOf(isPrivate ? 0 : 1));
        bodyParams.put("portal", StringUtils.startsWithText(stickerPack.getIdentifier(), "wa_") ? "wa" : "ugc");
        bodyParams.put("anim", Integer.valueOf(stickerPack.isAnimatedStickerPack() ? 1 : 0));
        // A template id stored under "pack_recreate_id_" plus the identifier is sent as templateId
        // only when it is non-empty.
        String recreateId = PreferenceStore.getInstance().getString(new StringBuilder("pack_recreate_id_").append(stickerPack.getIdentifier()).toString());
        if (!StringUtils.isEmpty(recreateId))
            bodyParams.put("templateId", recreateId);
        Logger2.info("Api.Http.Pack", (new StringBuilder("uploadPack: bodyParams=")).append(bodyParams).toString());
        Map params = new LinkedHashMap();
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            params.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        HttpApiHelper.post("/r/p/packs", params, bodyParams, null, false, 0L, new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                if (callback != null)
                    callback.onFailed(result.getMsg());
            }

            @Override
            public void onSuccess(Result result) {
                Logger2.info("Api.Http.Pack", (new StringBuilder("uploadPack added with ID: ")).append(stickerPack.getIdentifier()).toString());
                // The server's reply is parsed into the returned pack; private uploads are
                // recorded in UgcPackHelper under the identifier from that reply, not the local
                // one. When parsing yields null, neither UgcPackHelper nor the callback is called.
                OnlineStickerPack onlineStickerPack = parsePackResponse(result.getContent());
                if (onlineStickerPack != null) {
                    if (isPrivate)
                        UgcPackHelper.addPrivateUploadPack(onlineStickerPack.getIdentifier());
                    // On success the callback receives false, false and a list holding only the
                    // parsed pack.
                    if (callback != null)
                        callback.onSuccess(false, false, Collections.singletonList(onlineStickerPack));
                }
            }
        });
    }

    /**
     * Blocking search-visibility toggle: sends allowSearch 1 or 0 with the current user id through
     * updatePackParams and waits up to 10 seconds. An empty packId returns null without a request;
     * otherwise the holder's value is returned after success, failure or timeout.
     */
    public static OnlineStickerPack changePackAllowSearch(final String packId, final boolean allowed) {
        if (StringUtils.isEmpty(packId))
            return null;
        Logger2.info("Api.Http.Pack", (new StringBuilder("changePackAllowSearch: ")).append("loadRalmeLorInfo").toString());
        final ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        final ThreadUtils.ValueHolder holder = new ThreadUtils.ValueHolder();
        Map bodyParams = new ArrayMap();
        bodyParams.put("allowSearch", Integer.valueOf(allowed ? 1 : 0));
        bodyParams.put("userId", UserCenter.getInstance().getUserId());
        Logger2.info("Api.Http.Pack", "changePackAllowSearch");
        updatePackParams(packId, bodyParams, new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Result result) {
                OnlineStickerPack stickerPack = parsePackResponse(result.getContent());
                holder.setValue(stickerPack);
                // Only a parsed pack with a non-empty identifier updates local state: the
                // identifier is stored under the "upload_packs" preference key and UgcPackHelper
                // reloads its pack ids with forceLoad true.
                if (stickerPack != null && !StringUtils.isEmpty(stickerPack.getIdentifier())) {
                    PreferenceStore preferenceStore = PreferenceStore.getInstance();
                    String value = "upload_packs";
                    preferenceStore.putString(value, stickerPack.getIdentifier());
                    boolean forceLoad = true;
                    UgcPackHelper.reloadPackIds(forceLoad);
                }
                latch.countDown();
            }
        });
        // The bound is fixed at 10 seconds; since both handlers release the latch, any response
        // ends the wait early.
        latch.awaitTimeout(10000L);
        return (OnlineStickerPack)holder.getValue();
    }

    /**
     * 从文件创建在线 Pack
     */
    public static void createPackFromFile(File file, String packId, long timeoutMs, final ResultCallback callback) {
        // Creates a pack from a zip file via multipart POST with the parts zipFile, id,
        // contentLang and author, forwarding both outcomes to the callback when it is non-null.
        // Any exception while building or sending becomes a failure Result with code 400 instead
        // of propagating.
        try {
            MultipartBody.Builder builder = (new MultipartBody.Builder()).setType(MultipartBody.FORM)
                    .addFormDataPart("zipFile", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .addFormDataPart("id", packId)
                    .addFormDataPart("contentLang", String.valueOf(ServiceLocator.getService(AppConfig.class).getContentLang()))
                    .addFormDataPart("author", UserCenter.getInstance().getUserId());
            Map params = new LinkedHashMap();
            if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
                params.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
            }
            HttpApiHelper.postBody("/r/p/packs/create/fromFile", params, builder.build(), null, false, 0L, timeoutMs, new ResultCallback() {
                @Override
                public void onFailure(Result result) {
                    if (callback != null)
                        callback.onFailure(result);
                }

                @Override
                public void onSuccess(Result result) {
                    if (callback != null)
                        callback.onSuccess(result);
                }
            });
        } catch (Throwable throwable) {
            if (callback != null) {
                Result result = new Result();
                result.setCode(400);
                callback.onFailure(result);
            }
        }
    }

    /**
     * 加载用户在线 Pack 列表
     */
    public static void loadUserPacks(final String portalUrl, String action, final String userId, final boolean isPullRefresh, final boolean isFirstPage, final int packType, final boolean isAnimated, final ItemListener callback) {
        // Claiming the portal first means a second call for the same portal while one is loading
        // returns silently, with no callback.
        if (!loadingPortals.add(portalUrl))
            return;
        final Pair cursorAndPage = getCursorAndPage(portalUrl, isPullRefresh);
        // A non-refresh call whose stored cursor is "end" reports an empty list with hasMore false
        // and frees the portal without a request. A pull-refresh never takes this branch, because
        // getCursorAndPage resets it to ("", 1).
        if (!isPullRefresh && StringUtils.equalsText((String)cursorAndPage.first, "end")) {
            if (callback != null)
                callback.onItemsChanged(isPullRefresh, false, Collections.emptyList());
            loadingPortals.remove(portalUrl);
            return;
        }
        // packType 0, 1 and 2 pick the published, downloaded and all-packs paths; {userId} is
        // filled from the path map passed to HttpApiHelper.get.
        final String urlPath = getUserPackPath(packType);
        // The user list never sends wa_count or keyword, since hasUser is false and keyword is
        // null here.
        final Map params = buildPackQuery(false, cursorAndPage, null, isAnimated, 0L);
        Logger2.info("Api.Http.Pack", (new StringBuilder("loadUserRalmeLorList: ")).append(urlPath).append("; param=").append(params).toString());
        try {
            // When async pull is enabled the network request is replaced by delayed default packs
            // and the method returns; the portal stays claimed until that delayed task runs.
            if (tryLoadCachedPacks(portalUrl, isPullRefresh, callback))
                return;
            // A pull-refresh with isFirstPage false first fetches the same query through
            // HttpApiHelper.fetchSync on this thread and posts it to onItemsSelected, and then
            // still issues the paged request.
            if (isPullRefresh && !isFirstPage)
                loadPreviewPacks(urlPath, params, true, callback);
            // The fourth argument is false only when action is "onPull".
            HttpApiHelper.get(urlPath, params, Collections.singletonMap("userId", userId), !StringUtils.equalsText("onPull", action), 0L, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    // If remove returns false, the load was already ended elsewhere and this
                    // response is dropped.
                    if (loadingPortals.remove(portalUrl)) {
                        try {
                            List list = parsePackList(result.getContent());
                            // A full page of 12, the limit set in buildPackQuery, means more may
                            // follow: the last pack's identifier becomes the next "after" cursor.
                            // For example, 12 packs ending in "abc" store "abc", while 7 packs
                            // store "end".
                            boolean hasMore = (CollectionUtils.sizeOf(list) >= 12);
                            getCursors().put(portalUrl, hasMore ? ((OnlineStickerPack)list.get(CollectionUtils.sizeOf(list) - 1)).getIdentifier() : "end");
                            if (callback != null)
                                callback.onItemsChanged(isPullRefresh, hasMore, list);
                            // The page advances from the value this request was built with, so
                            // page 1 becomes 2. If the callback throws, the cursor is already
                            // stored but the page is not advanced, and onItemsFailed follows.
                            getPages().put(portalUrl, Integer.valueOf(((Integer)cursorAndPage.second).intValue() + 1));
                        } catch (Throwable throwable) {
                            Logger2.error("Api.Http.Pack", "loadUserRalmeLorList 0: ", throwable);
                            if (callback != null)
                                callback.onItemsFailed(Collections.emptyList(), throwable.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Result result) {
                    // A failed refresh marks the portal "end" and, when a callback exists,
                    // delivers a direct fetch of the same query as a refresh with no more pages;
                    // as a user list it gets no asset fallback. A failed next-page load reports
                    // onItemsFailed with the server message.
                    if (loadingPortals.remove(portalUrl))
                        if (isPullRefresh) {
                            getCursors().put(portalUrl, "end");
                            if (callback != null) {
                                List list = fetchPackList(urlPath, params, true);
                                callback.onItemsChanged(true, false, list);
                            }
                        } else {
                            Logger2.warn("Api.Http.Pack", (new StringBuilder("loadUserRalmeLorList 1: ")).append(result.getMsg()).toString());
                            if (callback != null)
                                callback.onItemsFailed(Collections.emptyList(), result.getMsg());
                        }
                }
            });
        } catch (Throwable throwable) {
            // Exceptions thrown before a callback is registered free the portal here, so later
            // loads for the same portal are not blocked.
            Logger2.error("Api.Http.Pack", "loadUserRalmeLorList: ", throwable);
            loadingPortals.remove(portalUrl);
            if (callback != null)
                callback.onItemsFailed(Collections.emptyList(), throwable.getMessage());
        }
    }

    /**
     * 对在线 Pack 执行操作
     */
    public static void operatePack(String packId, PackOperation operation) {
        // Sends the operation with no tags, no content, score 0, no channel and no sticker ids.
        operatePackWithTags(packId, operation, null, null, 0);
    }

    public static void operatePackInChannel(String packId, PackOperation operation, String channel) {
        // Same defaults as operatePack, but carries a channel.
        operateRalmeLor(packId, operation, null, null, 0, channel);
    }

    public static void operatePackWithTags(String packId, PackOperation operation, List tags, String content, int score) {
        // Adds tags, content and score but no channel; the score is sent only for STAR.
        operateRalmeLor(packId, operation, tags, content, score, null);
    }

    public static void operateRalmeLor(String packId, PackOperation operation, List tags, String content, int score, String channel) {
        // Passes null sticker ids, so ACTIVE and DAMAGE reports from here go through the local
        // validity checks below.
        operateRalmeLor(packId, operation, tags, content, score, channel, null);
    }

    public static void operateRalmeLor(final String packId, final PackOperation operation, List tags, String content, int score, String channel, List stickerIds) {
        // Empty ids and the OTHER operation are never sent.
        if (StringUtils.isEmpty(packId) || operation == PackOperation.OTHER)
            return;
        // 激活/损坏上报：已确认有效或本地状态全部为否时不上报
        if ((stickerIds == null || stickerIds.isEmpty()) && (operation == PackOperation.ACTIVE || operation == PackOperation.DAMAGE)) {
            // These checks apply only to pack-level reports without sticker ids. The AppContext
            // value under "pack_" plus the id plus "_valid" counts only when it is a Boolean true,
            // and a PackStatus whose three flags are all false also suppresses the report.
            Object validFlag = AppContext.getValue("pack_" + packId + "_valid");
            if (validFlag instanceof Boolean && (Boolean) validFlag)
                return;
            PackStatus packState = UgcPackHelper.getPackStatus(packId);
            if (!packState.first && !packState.second && !packState.third)
                return;
        }
        final Map bodyParams = new ArrayMap();
        bodyParams.put("operation", PackOperation.getOperationName(operation));
        bodyParams.put("resourceId", packId);
        // The user id and name come from getUserOrFake; photoUrl and content are added only when
        // non-empty.
        bodyParams.put("userId", UserCenter.getInstance().getUserOrFake().getId());
        bodyParams.put("name", UserCenter.getInstance().getUserOrFake().getName());
        if (!StringUtils.isEmpty(UserCenter.getInstance().getPhotoUrl()))
            bodyParams.put("photoUrl", UserCenter.getInstance().getPhotoUrl());
        if (!StringUtils.isEmpty(content))
            bodyParams.put("content", content);
        // Tags and sticker ids go out as JSON arrays only when their lists are non-empty; channel
        // only when non-empty.
        if (!CollectionUtils.isEmptyCollection(tags)) {
            JSONArray tagArray = new JSONArray();
            for (String tag : (List<String>) tags)
                tagArray.put(tag);
            bodyParams.put("tags", tagArray);
        }
        if (operation == PackOperation.STAR)
            bodyParams.put("score", Integer.valueOf(score));
        if (!StringUtils.isEmpty(channel))
            bodyParams.put("channel", channel);
        if (!CollectionUtils.isEmptyCollection(stickerIds)) {
            JSONArray stickerIdArray = new JSONArray();
            for (String stickerId : (List<String>) stickerIds)
                stickerIdArray.put(stickerId);
            bodyParams.put("stickerIds", stickerIdArray);
        }
        Logger2.info("Api.Http.Pack", "operateRalmeLor: id=" + packId + " operate=" + PackOperation.getOperationName(operation) + " bodyParams=" + bodyParams);
        Map params = new LinkedHashMap();
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            params.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        // The pack id fills {resourceId}. Both outcomes are only logged, so callers of the operate
        // methods get no result.
        HttpApiHelper.post("/r/p/packs/{resourceId}/operation", params, bodyParams, Collections.singletonMap("resourceId", packId), false, 0L, new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                Logger2.info("Api.Http.Pack", "fail operateRalmeLor msg=" + result.getMsg() + " id=" + packId + " operate=" + PackOperation.getOperationName(operation) + " bodyParams=" + String.valueOf(bodyParams));
            }

            @Override
            public void onSuccess(Result result) {
                Logger2.info("Api.Http.Pack", "success operateRalmeLor: id=" + packId + " operate=" + PackOperation.getOperationName(operation) + " bodyParams=" + String.valueOf(bodyParams));
            }
        });
    }

    /**
     * 关闭 Pack 的搜索可见
     */
    public static void disallowPackSearch(String packId, ResultCallback callback) {
        // Asynchronous counterpart of changePackAllowSearch with allowSearch 0; the callback
        // reaches updatePackParams unchanged and must be non-null.
        HashMap bodyParams = new HashMap();
        bodyParams.put("allowSearch", Integer.valueOf(0));
        bodyParams.put("userId", UserCenter.getInstance().getUserId());
        updatePackParams(packId, bodyParams, callback);
    }

    /**
     * 开启 Pack 的搜索可见
     */
    public static void allowPackSearch(String packId, ResultCallback callback) {
        // Same as disallowPackSearch but with allowSearch 1.
        HashMap bodyParams = new HashMap();
        bodyParams.put("allowSearch", Integer.valueOf(1));
        bodyParams.put("userId", UserCenter.getInstance().getUserId());
        updatePackParams(packId, bodyParams, callback);
    }

    /**
     * 补充 Pack 信息（名称、社交信息、标签）
     */
    public static void supplyPackInfo(OnlineStickerPack stickerPack, String name, List tags, User.SNSInfo snsInfo) {
        // Returns without effect for a null pack, an empty identifier or an empty name. A local
        // copy found by StickerPackLoader is renamed and saved before the server update, so the
        // local name changes even if the request later fails.
        if (stickerPack == null || TextUtils.isEmpty(stickerPack.getIdentifier()) || StringUtils.isEmpty(name))
            return;
        StickerPack localPack = StickerPackLoader.getStickerPack(AppContext.getContext(), stickerPack.getIdentifier());
        if (localPack != null) {
            localPack.setName(name);
            StickerPackLoader.updateStickerPack(AppContext.getContext(), localPack);
        }
        final Map bodyParams = new HashMap();
        bodyParams.put("name", name);
        // SNS info is merged into the body by User.addSnsInfoToMap. tagList is filled from tags
        // through CollectionUtils.addAll and sent as a JSON array only when non-empty.
        User.addSnsInfoToMap(bodyParams, snsInfo);
        List tagList = new ArrayList();
        CollectionUtils.addAll(tags, tagList);
        if (!tagList.isEmpty()) {
            JSONArray tagArray = new JSONArray();
            for (String tag : (List<String>) tagList)
                tagArray.put(tag);
            bodyParams.put("tags", tagArray);
        }
        Logger2.info("Api.Http.Pack", "supplyPackInfo: params=" + bodyParams);
        updatePackParams(stickerPack.getIdentifier(), bodyParams, new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                Logger2.info("Api.Http.Pack", "fail supplyPackInfo: msg=" + result.getMsg());
            }

            @Override
            public void onSuccess(Result result) {
                Logger2.info("Api.Http.Pack", "success supplyPackInfo: params=" + String.valueOf(bodyParams));
            }
        });
    }

    /**
     * 删除在线 Pack
     */
    public static void deletePack(final String packId, final ResultCallback callback) {
        // Issues a DELETE on the pack path, applying the client_ver rule, and forwards both
        // outcomes to the callback when it is non-null.
        Logger2.info("Api.Http.Pack", (new StringBuilder("deleteSticker: id=")).append(packId).toString());
        Map params = new LinkedHashMap();
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            params.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        HttpApiHelper.deleteWithPathParams("/r/p/packs/{packId}", params, Collections.singletonMap("packId", packId), new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                Logger2.info("Api.Http.Pack", (new StringBuilder("deletePack fail: id=")).append(packId).toString());
                if (callback != null)
                    callback.onFailure(result);
            }

            @Override
            public void onSuccess(Result result) {
                Logger2.info("Api.Http.Pack", (new StringBuilder("deletePack success: id=")).append(packId).toString());
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
    }

    /**
     * 更新在线 Pack 分享链接
     */
    public static void updateRalmeLorShareLink(final OnlineStickerPack stickerPack) {
        // Share links that are empty or longer than 100 characters are not sent; the outcome is
        // only logged.
        if (stickerPack == null || TextUtils.isEmpty(stickerPack.getShareLink()) || stickerPack.getShareLink().length() > 100)
            return;
        Map bodyParams = new HashMap();
        bodyParams.put("shareLink", stickerPack.getShareLink());
        Logger2.info("Api.Http.Pack", (new StringBuilder("updateRalmeLorShareLink: shareLink=")).append(stickerPack.getShareLink()).toString());
        updatePackParams(stickerPack.getIdentifier(), bodyParams, new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                Logger2.info("Api.Http.Pack", (new StringBuilder("fail updateRalmeLorShareLink: msg=")).append(result.getMsg()).append(" shareLink=").append(stickerPack.getShareLink()).toString());
            }

            @Override
            public void onSuccess(Result result) {
                Logger2.info("Api.Http.Pack", (new StringBuilder("success updateRalmeLorShareLink: shareLink=")).append(stickerPack.getShareLink()).toString());
            }
        });
    }

    /**
     * 更新 Pack 参数
     */
    public static void updatePackParams(String packId, Map bodyParams, final ResultCallback callback) {
        // Shared PUT on /r/p/packs/{packId} used by the search toggles, supplyPackInfo and
        // updateRalmeLorShareLink, with bodyParams sent as given. Both handlers call the callback
        // without a null check, so every caller must supply one.
        Map params = new LinkedHashMap();
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            params.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        HttpApiHelper.put("/r/p/packs/{packId}", params, bodyParams, Collections.singletonMap("packId", packId), false, 0L, new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                callback.onFailure(result);
            }

            @Override
            public void onSuccess(Result result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 上传 Pack ZIP
     */
    public static void uploadPackZip(File zipFile, String packId, final ResultCallback callback) {
        try {
            // Replaces a pack's resource with a zip through a multipart PUT carrying the same
            // parts as createPackFromFile, with 10000L passed to putBody. Any exception becomes a
            // failure Result with code 400.
            String path = "/r/p/packs/{resourceId}/resource";
            Map params = new LinkedHashMap();
            if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
                params.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
            }
            HttpApiHelper.putBody(path, params, new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("zipFile", zipFile.getName(), RequestBodies.fromFile(zipFile))
                    .addFormDataPart("id", packId)
                    .addFormDataPart("contentLang", String.valueOf(ServiceLocator.getService(AppConfig.class).getContentLang()))
                    .addFormDataPart("author", UserCenter.getInstance().getUserId())
                    .build(), Collections.singletonMap("resourceId", packId), 10000L, new ResultCallback() {
                @Override
                public void onFailure(Result result) {
                    if (callback != null)
                        callback.onFailure(result);
                }

                @Override
                public void onSuccess(Result result) {
                    if (callback != null)
                        callback.onSuccess(result);
                }
            });
        } catch (Throwable throwable) {
            if (callback != null) {
                Result result = new Result();
                result.setCode(400);
                callback.onFailure(result);
            }
        }
    }

    /**
     * 导出并上传 Pack
     */
    public static void exportAndUploadPack(StickerPack stickerPack, String source) {
        // Builds the folder externalPath/stickers/export/<id> with sticker images, the tray image
        // and JSON metadata, zips it to <id>.zip, deletes the folder and uploads the zip through
        // uploadPackZip. Every validation failure is thrown inside the try, logged, and ends the
        // export without an upload. The identifier must be non-null.
        boolean isWaFile = stickerPack.getIdentifier().startsWith("wa_");
        if (isWaFile) {
            // 按图片指纹去除重复贴纸
            Set hashSet = new HashSet();
            List duplicateStickers = new ArrayList();
            for (Sticker sticker : stickerPack.getStickers()) {
                String externalRoot;
                String imageFileName = sticker.getImageFileName();
                // Paths containing "sdcard" or the external storage root are used as absolute
                // paths; other names resolve under the app files directory.
                if (StringUtils.containsAny(imageFileName, new String[]{"sdcard", Environment.getExternalStorageDirectory().toString()})) {
                    externalRoot = (new File(imageFileName)).getAbsolutePath();
                } else {
                    externalRoot = (new File(AppContext.getContext().getFilesDir(), imageFileName)).getAbsolutePath();
                }
                Bitmap bitmap = BitmapFactory.decodeFile(externalRoot);
                if (bitmap != null) {
                    // The first sticker with a given hash is kept and later ones are queued, so
                    // hashes A, B, A drop only the third sticker. Stickers that fail to decode or
                    // give an empty hash are always kept.
                    String oldFileMd5 = FingerPrintUtils.computeBitmapHash(bitmap);
                    Logger2.info("Api.Http.Pack", (new StringBuilder("dHash -> ")).append(oldFileMd5).toString());
                    if (!TextUtils.isEmpty(oldFileMd5))
                        if (hashSet.contains(oldFileMd5)) {
                            duplicateStickers.add(sticker);
                        } else {
                            hashSet.add(oldFileMd5);
                        }
                }
            }
            Logger2.info("Api.Http.Pack", (new StringBuilder("remove -> ")).append(duplicateStickers.size()).toString());
            stickerPack.getStickers().removeAll(duplicateStickers);
        }
        Logger2.info("Api.Http.Pack", (new StringBuilder("size -> ")).append(stickerPack.getStickers().size()).toString());
        String id = stickerPack.getIdentifier();
        Logger2.info("Api.Http.Pack", (new StringBuilder("id   -> ")).append(id).toString());
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtils.externalPath).append(File.separator).append("stickers/export/").append(id);
        String path = sb.toString();
        String zipPathString = FileUtils.externalPath + File.separator + "stickers/export/" + id + ".zip";
        FileUtils.makeDirs(path);
        JSONArray packsArray = new JSONArray();
        List stickersExt = new ArrayList();
        try {
            // Identifiers starting with "box_mix_" are rejected before any file is copied into the
            // export folder.
            if (StringUtils.startsWithText(stickerPack.getIdentifier(), "box_mix_"))
                throw new Exception("save error pack=" + stickerPack.getName() + "; try to upload smart pack");
            // Without a tray image, the first sticker converted to PNG becomes the tray; an empty
            // or unchanged name aborts. An empty sticker list makes get(0) throw, and the catch
            // below logs it.
            boolean usePngIcon = (StringUtils.isEmpty(stickerPack.getTrayImageFile()));
            if (usePngIcon) {
                String oldIcon = stickerPack.getStickers().get(0).getImageFileName();
                String newIcon = LocalStickerHelper.convertWebpToPng(oldIcon);
                if (StringUtils.isEmpty(newIcon) || StringUtils.equalsText(oldIcon, newIcon))
                    throw new Exception("save error pack=" + stickerPack.getName() + "; tray image file error");
                stickerPack.setTrayImageFile(newIcon);
            }
            List presetStickers = new ArrayList();
            // Each sticker is counted as animated or static, with paths resolved as in the dedupe
            // loop. Stickers named with brand_preset are collected and still counted.
            int staticCount = 0;
            int animCount = 0;
            for (Sticker sticker : stickerPack.getStickers()) {
                String imageFile = sticker.getImageFileName();
                if (StringUtils.containsAny(sticker.getImageFileName(), new String[]{"brand_preset"}))
                    presetStickers.add(sticker);
                String externalRoot = Environment.getExternalStorageDirectory().toString();
                String filePath = imageFile;
                if (!StringUtils.containsAny(imageFile, new String[]{"sdcard", externalRoot})) {
                    filePath = (new File(AppContext.getContext().getFilesDir(), imageFile)).getAbsolutePath();
                    if (BitmapUtils.isAnimatedFile(new File(filePath))) {
                        animCount++;
                        continue;
                    }
                    staticCount++;
                    continue;
                }
                if (BitmapUtils.isAnimatedFile(new File(filePath))) {
                    animCount++;
                    continue;
                }
                staticCount++;
            }
            if (!CollectionUtils.isEmptyCollection(presetStickers)) {
                // Preset stickers are dropped from the upload. A non-wa pack must keep at least 3
                // other stickers, so 4 stickers with 2 presets leave 2 and abort.
                if (stickerPack.getStickers().size() - presetStickers.size() < 3 && !isWaFile)
                    throw new Exception("save error pack=" + stickerPack.getName() + "; stickers count <3");
                stickerPack.getStickers().removeAll(presetStickers);
            }
            JsonArray classifications = new JsonArray();
            for (Sticker sticker : stickerPack.getStickers()) {
                String imageFile = sticker.getImageFileName();
                // The counts include the preset stickers removed above and do not change inside
                // the loop, so every iteration reaches the same verdict: a mix aborts, and a pure
                // set fixes the animated flag.
                if (animCount > 0 && staticCount > 0)
                    throw new Exception("save error pack=" + stickerPack.getName() + " can not mix anim sticker with static sticker");
                if (animCount > 0 && staticCount == 0) {
                    stickerPack.setAnimatedStickerPack(true);
                } else if (staticCount > 0 && animCount == 0) {
                    stickerPack.setAnimatedStickerPack(false);
                } else {
                    throw new Exception("save error pack=" + stickerPack.getName());
                }
                // Each image is copied under the export folder by its file name; the copy result
                // is checked only at the end of the iteration.
                String stickerFile = FileUtils.copyFileToExternal(imageFile, path + "/" + sticker.getImageFileName());
                // The sticker id is the file name with ".webp" removed, so "abc.webp" gives "abc".
                String stickerId = imageFile.replace(".webp", "");

                // Extra info stored under "info_" plus the file name is exported in stickers_ext
                // only when it is non-empty.
                String ext = PreferenceStore.getInstance().getString("info_" + sticker.getImageFileName());
                try {
                    // A classification failure is printed and skipped so one sticker does not stop
                    // the export; only non-empty results go into classifications.json.
                    String classification = StickerClassifier.getStickerClassification(stickerId, Boolean.FALSE);
                    if (!TextUtils.isEmpty(classification)) {
                        JsonObject jo = new JsonObject();
                        jo.addProperty("id", stickerId);
                        jo.addProperty("classification", classification);
                        classifications.add(jo);
                    }
                    Logger2.info("Api.Http.Pack", "id = " + stickerId + " classification = " + classification);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                StickerExt stickerExt = new StickerExt(stickerId, sticker.getImageFileName(), ext);
                if (!TextUtils.isEmpty(ext)) {
                    stickersExt.add(stickerExt);
                }
                // A failed copy still records this sticker's classification and ext before the
                // export aborts.
                if (TextUtils.isEmpty(stickerFile))
                    throw new Exception("save error pack=" + stickerPack.getName() + "; image=" + sticker.getImageFileName());
            }
            Logger2.info("Api.Http.Pack", "classifications = " + classifications);
            // The tray image is copied beside the stickers. contents.json holds a one-element
            // array with the pack JSON, classifications.json is written only when it has entries,
            // and stickers_ext is always written, even as an empty list.
            FileUtils.copyFileToExternal(stickerPack.getTrayImageFile(), path + "/" + stickerPack.getTrayImageFile());
            packsArray.put(stickerPack.toJson());
            if (!classifications.isEmpty()) {
                Base64Utils.writeText(classifications.toString(), FileBytes.toFile(path + "/classifications.json"));
            }
            Base64Utils.writeText(packsArray.toString(), FileBytes.toFile(path + "/contents.json"));
            Base64Utils.writeText(ModelParser.models2Json(stickersExt), FileBytes.toFile(path + "/stickers_ext"));
            // The folder is zipped and then deleted, so only the zip file remains for the upload.
            FileUtils.zipFiles(new File[]{new File(path)}, zipPathString);
            Base64Utils.deleteFile(FileBytes.toFile(path));
            Logger2.info("Api.Http.Pack", (new StringBuilder("export json=")).append(packsArray).toString());
            Logger2.info("Api.Http.Pack", (new StringBuilder("export stickers info=")).append(ModelParser.models2Json(stickersExt)).toString());
            Logger2.info("Api.Http.Pack", (new StringBuilder("CreatePackZip: ")).append(zipPathString).toString());
            // A failed upload is only logged; success logs and records a Pack_Update_Succ event
            // carrying source.
            uploadPackZip(new File(zipPathString), stickerPack.getIdentifier(), new ResultCallback() {
                @Override
                public void onFailure(Result result) {
                    Logger2.info("Api.Http.Pack", (new StringBuilder("update Fail: ")).append(result.toString()).toString());
                }

                @Override
                public void onSuccess(Result result) {
                    Logger2.info("Api.Http.Pack", (new StringBuilder("update onSuccess: ")).append(result.toString()).toString());
                    Analytics.logEvent("Pack_Update_Succ", (new EventParams()).withSource(source));
                }
            });
        } catch (Exception exception) {
            Logger2.error("Api.Http.Pack", exception);
        }
    }

    /**
     * 加载在线 Pack 列表
     */
    public static void loadRalmeLorListWithParams(PackRequest request, ItemListener callback) {
        // The request's noPreview value is passed as isFirstPage, so a true value suppresses the
        // preview fetch on refresh.
        loadRalmeLorList(request.getPortal(), request.getAction(), request.isRefresh(), request.isNoPreview(), request.getUrl(), request.getKeyword(), request.getUserId(), request.getWaCount(), request.isAnim(), callback);
    }

    /**
     * Same paging and locking rules as loadUserPacks, except that a success frees the portal only
     * once its cursor is stored. On success, IP packs are also filtered before delivery.
     */
    public static void loadRalmeLorList(final String portalUrl, String action, final boolean isPullRefresh, final boolean isFirstPage, final String urlPath, String keyword, String userId, long waCount, final boolean isAnimated, final ItemListener callback) {
        Logger2.info("Api.Http.Pack", (new StringBuilder("portal = ")).append(portalUrl).append(" url = ").append(urlPath).toString());
        if (!loadingPortals.add(portalUrl))
            return;
        final Pair cursorAndPage = getCursorAndPage(portalUrl, isPullRefresh);
        if (!isPullRefresh && StringUtils.equalsText((String)cursorAndPage.first, "end")) {
            if (callback != null)
                callback.onItemsChanged(isPullRefresh, false, Collections.emptyList());
            loadingPortals.remove(portalUrl);
            return;
        }
        // wa_count is sent only when userId is non-empty; a non-empty keyword is sent and also
        // switches the cursor format on success.
        final Map params = buildPackQuery(!TextUtils.isEmpty(userId), cursorAndPage, keyword, isAnimated, waCount);
        Logger2.info("Api.Http.Pack", (new StringBuilder("loadRalmeLorList: ")).append(urlPath).append("; param=").append(params).toString());
        try {
            if (tryLoadCachedPacks(portalUrl, isPullRefresh, callback))
                return;
            if (isPullRefresh && !isFirstPage)
                loadPreviewPacks(urlPath, params, false, callback);
            // The map in the path-parameter position gives userId for both the userId and packId
            // placeholders.
            HashMap headerParams = new HashMap();
            headerParams.put("userId", userId);
            headerParams.put("packId", userId);
            HttpApiHelper.get(urlPath, params, headerParams, !StringUtils.equalsText("onPull", action), 0L, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    // The portal stays taken until its cursor is stored, so a load started meanwhile
                    // (the search All tab shares the Pack tab's portal) does not fetch this page again.
                    if (loadingPortals.contains(portalUrl)) {
                        try {
                            List packs = parsePackList(result.getContent());
                            // With a keyword, the cursor is the last pack's score and dCount
                            // joined by a comma, so score 87 and dCount 5 give "87,5"; without a
                            // keyword it is the last identifier, and fewer than 12 packs give
                            // "end".
                            boolean hasMore = (CollectionUtils.sizeOf(packs) >= 12);
                            String cursor = "end";
                            if (hasMore) {
                                OnlineStickerPack lastPack = (OnlineStickerPack)packs.get(CollectionUtils.sizeOf(packs) - 1);
                                cursor = TextUtils.isEmpty(keyword) ? lastPack.getIdentifier() : (lastPack.getScore() + "," + lastPack.getdCount());
                            }
                            getCursors().put(portalUrl, cursor);
                            getPages().put(portalUrl, Integer.valueOf(((Integer)cursorAndPage.second).intValue() + 1));
                            // Cursor and page are stored before the portal is freed and before
                            // delivery. If the callback throws, both stay advanced and
                            // onItemsFailed follows.
                            loadingPortals.remove(portalUrl);
                            // Delivery goes through filterPacks, so IP packs can be hidden while
                            // hasMore still reflects the unfiltered count of 12.
                            if (callback != null)
                                callback.onItemsChanged(isPullRefresh, hasMore, filterPacks(packs));
                        } catch (Throwable throwable) {
                            loadingPortals.remove(portalUrl);
                            Logger2.error("Api.Http.Pack", "loadRalmeLorList 0: ", throwable);
                            if (callback != null)
                                callback.onItemsFailed(Collections.emptyList(), throwable.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Result result) {
                    if (loadingPortals.remove(portalUrl))
                        if (isPullRefresh) {
                            getCursors().put(portalUrl, "end");
                            if (callback != null) {
                                // This refresh fallback passes isUserList false, so an empty fetch
                                // is replaced by loadDefaultPacks(urlPath) before delivery.
                                List list = fetchPackList(urlPath, params, false);
                                callback.onItemsChanged(true, false, list);
                            }
                        } else {
                            Logger2.warn("Api.Http.Pack", (new StringBuilder("loadRalmeLorList 1: ")).append(result.getMsg()).toString());
                            if (callback != null)
                                callback.onItemsFailed(Collections.emptyList(), result.getMsg());
                        }
                }
            });
        } catch (Throwable throwable) {
            Logger2.error("Api.Http.Pack", "loadRalmeLorList: ", throwable);
            loadingPortals.remove(portalUrl);
            if (callback != null)
                callback.onItemsFailed(Collections.emptyList(), throwable.getMessage());
        }
    }

    private static void loadPreviewPacks(final String urlPath, final Map params, final boolean isUserList, final ItemListener callback) {
        // Fetches on the calling thread, then posts the non-empty result to onItemsSelected after
        // 20 ms; an empty fetch posts nothing. Exceptions from the listener, including a null
        // callback, are caught and logged inside the task.
        final List previewPacks = fetchPackListWithDefaults(urlPath, params, isUserList);
        if (CollectionUtils.isEmptyCollection(previewPacks))
            return;
        com.calrolin.common.utils.ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onItemsSelected(previewPacks);
                } catch (Throwable throwable) {
                    Logger2.error("Api.Http.Pack", "loadPreviewPacks: ", throwable);
                }
            }
        }, 20L);
    }

    static OnlineStickerPack parsePackResponse(String json) {
        // Package-level entry used by the request handlers to parse a single-pack response.
        return parsePackModel(json);
    }

    private static OnlineStickerPack parsePackModel(String json) {
        // Gson skips fields named updateTime, author, timestamp and stickers in every class, so
        // parsed packs never carry them. parsePackList applies the same rule to arrays.
        return ModelParser.createModel(json, OnlineStickerPack.class, (new GsonBuilder())
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fa) {
                        return StringUtils.equalsAny(fa.getName(), "updateTime", "author", "timestamp", "stickers");
                    }

                    @Override
                    public boolean shouldSkipClass(Class cls) {
                        return false;
                    }
                }).create());
    }

    public static List parsePackList(String json) {
        return ModelParser.createModels(json, OnlineStickerPack.class, (new GsonBuilder())
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fa) {
                        return StringUtils.equalsAny(fa.getName(), "updateTime", "author", "timestamp", "stickers");
                    }

                    @Override
                    public boolean shouldSkipClass(Class cls) {
                        return false;
                    }
                }).create());
    }

    private static void markPresetPacks(List packs) {
        // Each pack's extras get PRESET_PACK_KEY set to true; any error is swallowed and leaves
        // the remaining packs unmarked.
        try {
            for (OnlineStickerPack pack : (List<OnlineStickerPack>) packs)
                pack.getExtras().putExtra("PRESET_PACK_KEY", true);
        } catch (Throwable throwable) {}
    }

    private static List fetchPackListWithDefaults(String urlPath, Map params, boolean isUserList) {
        // A null or empty body yields no parsed packs. For non-user lists, an empty result falls
        // back to the bundled assets chosen by urlPath. IP packs are removed last, including from
        // that fallback.
        String content = HttpApiHelper.fetchSync(urlPath, params, null, true);
        List list = new ArrayList();
        if (!StringUtils.isEmpty(content))
            list.addAll(parsePackList(content));
        if (!isUserList && CollectionUtils.isEmptyCollection(list))
            list.addAll(loadDefaultPacks(urlPath));
        return removeIpPacks(list);
    }

    static List fetchPackList(String urlPath, Map params, boolean isUserList) {
        // Package-level alias used by the refresh-failure fallbacks.
        return fetchPackListWithDefaults(urlPath, params, isUserList);
    }

    private static boolean tryLoadCachedPacks(String portalUrl, final boolean isPullRefresh, final ItemListener callback) {
        // With async pull off, it returns false and the caller proceeds to the network.
        if (!ServiceLocator.getService(AppConfig.class).isAsyncPullEnabled())
            return false;
        // After 200 ms the task loads default_packs through loadDefaultPacks(null), marks the
        // portal "end" and reports hasMore true. It acts only if it can still remove the portal,
        // and the next non-refresh call then gets the empty end result.
        com.calrolin.common.utils.ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingPortals.remove(portalUrl)) {
                    try {
                        List list = loadDefaultPacks(null);
                        cursors.put(portalUrl, "end");
                        if (callback != null)
                            callback.onItemsChanged(isPullRefresh, true, list);
                    } catch (Throwable throwable) {
                        if (callback != null)
                            callback.onItemsFailed(Collections.emptyList(), throwable.getMessage());
                    }
                }
            }
        }, 200L);
        // Returning true right away tells the caller to skip its request while the delayed task
        // owns the portal.
        return true;
    }

    private static Map buildPackQuery(boolean hasUser, Pair cursorAndPage, String keyword, boolean isAnimated, long waCount) {
        // Keys are kept in insertion order: limit 12, anim, after for a non-empty cursor, page
        // when non-null, wa_count, keyword, then client_ver and day unless package injection is
        // enabled. A first refresh of a static list gives limit=12, anim=0, page=1.
        Map query = new LinkedHashMap();
        query.put("limit", Integer.valueOf(12));
        query.put("anim", Integer.valueOf(isAnimated ? 1 : 0));
        if (!StringUtils.isEmpty((String)cursorAndPage.first))
            query.put("after", cursorAndPage.first);
        if (cursorAndPage.second != null)
            query.put("page", cursorAndPage.second);
        if (hasUser)
            query.put("wa_count", Long.valueOf(waCount));
        if (!StringUtils.isEmpty(keyword))
            query.put("keyword", keyword);
        if (!HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            query.put("client_ver", ServiceLocator.getService(AppConfig.class).getClientVersion());
            query.put("day", ServiceLocator.getService(AppConfig.class).getDay());
        }
        return query;
    }

    static List filterPacks(List packs) {
        // Package-level filter applied to successful general-list results before delivery.
        return removeIpPacks(packs);
    }

    private static Pair getCursorAndPage(String portalUrl, boolean isPullRefresh) {
        // Refreshes and portals with no stored cursor start at ("", 1). Otherwise the stored
        // cursor comes back with the stored page, which is null when a cursor was stored without a
        // page; buildPackQuery then omits page.
        if (cursors.get(portalUrl) != null && !isPullRefresh)
            return new Pair(cursors.get(portalUrl), pages.get(portalUrl));
        return new Pair("", Integer.valueOf(1));
    }

    private static String getUserPackPath(int packType) {
        switch (packType) {
            case 0:
                return "/r/u/users/{userId}/published/packs";
            case 1:
                return "/r/u/users/{userId}/downloaded/packs";
            case 2:
                return "/r/u/users/{userId}/packs";
        }
        // Any packType other than 0, 1 or 2 falls back to the downloaded-packs path.
        return "/r/u/users/{userId}/downloaded/packs";
    }

    /**
     * These accessors return the shared synchronized collections themselves, not copies, so
     * callers read and change the live paging state.
     */
    static Map getPages() {
        return pages;
    }

    static Map getCursors() {
        return cursors;
    }

    static Set getLoadingPortals() {
        return loadingPortals;
    }

    /**
     * Operations reported to the pack operation endpoint; each constant's value is the string sent
     * as operation.
     */
    public static enum PackOperation {
        DOWNLOAD("download"), LIKE("like"), REPORT("report"), SHARE("share"), ACTIVE("active"), DAMAGE("damage"), STAR("star"), OTHER("other"), REPORT_COPYRIGHT("reportCopyright"), VIEW("view");

        private final String value;

        PackOperation(String value) {
            this.value = value;
        }

        /**
         * Code 6 and every unlisted code map to OTHER, which operateRalmeLor never sends.
         */
        public static PackOperation fromCode(int code) {
            // For example, 11 gives VIEW, 8 gives STAR, and 0 or 12 give OTHER.
            switch (code) {
                case 11:
                    return VIEW;
                case 1:
                    return DOWNLOAD;
                case 2:
                    return LIKE;
                case 3:
                    return REPORT;
                case 4:
                    return SHARE;
                case 5:
                    return ACTIVE;
                case 7:
                    return DAMAGE;
                case 8:
                    return STAR;
                case 9:
                    return OTHER;
                case 10:
                    return REPORT_COPYRIGHT;
            }
            return OTHER;
        }

        /**
         * Package-level accessor equal to getValue, used when building and logging operation
         * requests.
         */
        static String getOperationName(PackOperation operation) {
            return operation.value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
