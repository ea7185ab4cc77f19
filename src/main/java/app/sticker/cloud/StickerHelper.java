/*
 * Creates, syncs and tracks user stickers against the online sticker API. Per-operation id lists
 * live in PreferenceStore under "<operation value>_sticker_ids" keys; saveStickerIdToType and
 * toggleStickerInList edit them, and isStickerInList reads them. The create and sync entry points
 * copy a source file to an encoded name, derive a sticker id and hand off to operateSticker.
 * operateSticker returns existing remote info when it finds it; otherwise it builds an own sticker
 * and uploads it, blocking the caller on a latch. In these paths, failures yield null rather than
 * exceptions.
 */
package app.sticker.cloud;

import core.AppContext;

import tenor.OnlineStickerApi;

import app.collection.data.StickerManager;
import app.event.EventBus;
import app.event.MsgEvent;
import app.listener.ItemListenerAdapter;
import app.sticker2.LocalStickerHelper;
import app.sticker5.ServiceLocator;
import app.storage.PreferenceStore;

import files.Base64Utils;
import files.FileBytes;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.DalveRo;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ThreadUtils;
import com.bratelio.sticker.utils.UriUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import log.Logger2;

import org.json.JSONObject;

import remoteconfig.AppConfig;

/**
 * Manages sticker lifecycle operations including creation, syncing,
 * uploading, downloading, and action tracking.
 */
public abstract class StickerHelper {

    /**
     * Builds a sticker owned by the current user. Author fields come from UserCenter, the action
     * is applied as a "self" operation and the source is stored as portal. anim is set to 1 or 0,
     * and a non-empty template id also sets the template marker to 3.
     */
    private static OnlineSticker createOwnSticker(String stickerId, String action, String templateId, boolean isAnimated, String source) {
        OnlineSticker sticker = new OnlineSticker();
        sticker.setId(stickerId);
        sticker.setAuthorName(UserCenter.getInstance().getUser().getName());
        sticker.setAuthorId(UserCenter.getInstance().getUser().getId());
        sticker.setAuthorAvatar(UserCenter.getInstance().getPhotoUrl());
        sticker.operate(OnlineStickerApi.StickerOperation.fromName(action), "self");
        sticker.setPortal(source);
        sticker.setAnim(isAnimated ? 1 : 0);
        if (!StringUtils.isEmpty(templateId)) {
            sticker.setIsTemplate(3);
            sticker.setTemplateId(templateId);
        }
        return sticker;
    }

    public static boolean isStickerDownloaded(String stickerId) {
        return StickerManager.getInstance().hasSticker(stickerId);
    }

    /**
     * List keys have the form "<value>_sticker_ids", matching saveStickerIdToType and
     * toggleStickerInList.
     */
    public static boolean isStickerInList(OnlineStickerApi.StickerOperation operation, String stickerId) {
        String key = operation.getValue() + "_" + "sticker_ids";
        String[] ids = PreferenceStore.getInstance().getStringArray(key);
        return Arrays.asList(ids).contains(stickerId);
    }

    /**
     * Updates the local id list before reporting the same operation to the remote API.
     */
    public static void markStickerAction(OnlineSticker sticker, String action) {
        saveStickerIdToType(sticker.getId(), action);
        OnlineStickerApi.recordOperation(sticker, OnlineStickerApi.StickerOperation.fromName(action));
    }

    /**
     * Maps the action name to an operation and ignores OTHER. An absent id is appended. A present
     * id is removed only for LIKE, so liking twice toggles, while repeating any other operation
     * leaves the list unchanged.
     */
    private static void saveStickerIdToType(String stickerId, String action) {
        OnlineStickerApi.StickerOperation operation = OnlineStickerApi.StickerOperation.fromName(action);
        if (operation != OnlineStickerApi.StickerOperation.OTHER) {
            String key = operation.getValue() + "_" + "sticker_ids";
            String[] ids = PreferenceStore.getInstance().getStringArray(key);
            List<String> idList = Arrays.asList(ids);
            if (!idList.contains(stickerId)) {
                PreferenceStore.getInstance().addToList(operation.getValue() + "_" + "sticker_ids", stickerId);
            } else if (operation == OnlineStickerApi.StickerOperation.LIKE) {
                PreferenceStore.getInstance().removeFromList(operation.getValue() + "_" + "sticker_ids", stickerId);
            }
        }
    }

    /**
     * Returns false without recording anything when PackDownloader rejects the sticker. Otherwise
     * the id joins the download list and the download is reported.
     */
    public static boolean downloadSticker(OnlineSticker sticker) {
        if (!PackDownloader.isStickerDownloadable(sticker)) {
            return false;
        }
        markStickerAction(sticker, "download");
        return true;
    }

    public static OnlineSticker createStickerFromFile(String filePath, String stickerTemplateId, String packIdentifier) {
        try {
            File sourceFile = new File(filePath);
            if (!sourceFile.exists()) {
                return null;
            }
            // The encoded name is both the copy target and, with ".webp" stripped, the sticker id;
            // for example, a target "abc.webp" gives the id "abc".
            String destName = Base64Utils.encodeFileName(filePath);
            boolean copySuccess = FileUtils.copyFileTo(sourceFile, destName);
            if (!copySuccess) {
                return null;
            }
            String stickerId = destName.replace(".webp", "");
            String templateId = null;
            try {
                // Only ids starting with sticker_emotion look up a stored JSON entry keyed by
                // "emotion_info_" plus the target name. A missing entry, bad JSON or an absent
                // templateId leaves templateId null instead of failing the whole creation.
                if (StringUtils.startsWithText(stickerId, "sticker_emotion")) {
                    String emotionData = PreferenceStore.getInstance().getString("emotion_info_" + destName);
                    JSONObject json = new JSONObject(emotionData);
                    templateId = json.getString("templateId");
                }
            } catch (Throwable t) {
                // Ignore JSON parsing errors
            }
            // An upload is always requested here. The packIdentifier argument goes in
            // operateSticker's source position, and "whatsapp" goes in its pack identifier
            // position.
            return operateSticker(destName, stickerTemplateId, stickerId, templateId, null, null, true, packIdentifier, "whatsapp");
        } catch (Throwable t) {
            return null;
        }
    }

    public static OnlineSticker syncSticker(String filePath, String stickerTemplateId, String stickerId, String templateId, String resourceId, String userId, boolean shouldUpload, String source, String packIdentifier, boolean shouldCopy) {
        try {
            String destName = Base64Utils.encodeFileName(filePath);
            Logger2.debug("StickerHelper", "sync fileName = " + destName);
            // With shouldCopy false, neither the existence check nor the copy runs; only the
            // encoded name is passed on.
            if (shouldCopy) {
                File sourceFile = new File(filePath);
                if (!sourceFile.exists()) {
                    return null;
                }
                boolean copySuccess = FileUtils.copyFileTo(sourceFile, destName);
                if (!copySuccess) {
                    return null;
                }
            }
            // resourceId and userId fill operateSticker's emotion and stickerUrl positions.
            return operateSticker(destName, stickerTemplateId, stickerId, templateId, resourceId, userId, shouldUpload, source, packIdentifier);
        } catch (Throwable t) {
            return null;
        }
    }

    public static OnlineSticker operateSticker(String stickerPath, String templateId, String stickerId, String emotionTemplateId, String emotion, String stickerUrl, boolean shouldUpload, String source, String packIdentifier) {
        // Both path and id are required; if either is empty, nothing is recorded and null is
        // returned.
        if (StringUtils.isEmpty(stickerPath) || StringUtils.isEmpty(stickerId)) {
            return null;
        }

        try {
            Logger2.debug("StickerHelper", "operate sticker id=" + stickerId + "; path=" + stickerPath);
            // The source doubles as the operation name, so the id is filed in that operation's
            // list before any network call, even if later steps fail.
            saveStickerIdToType(stickerId, source);

            // An existing remote record, fetched with an 8000 ms timeout, skips the upload. For
            // any source other than "upload", the operation is first reported against that record.
            OnlineSticker remoteSticker = OnlineStickerApi.loadStickerInfo(stickerId, packIdentifier, 8000L);
            if (remoteSticker != null) {
                if (StringUtils.equalsText(source, "upload")) {
                    return remoteSticker;
                }
                OnlineStickerApi.recordOperation(remoteSticker, OnlineStickerApi.StickerOperation.fromName(source));
                return remoteSticker;
            }

            FileBytes stickerFile;
            // Paths on local storage or starting with /data are read as given; any other path is
            // treated as a name relative to the app files directory.
            if (UriUtils.isLocalStoragePath(stickerPath) || StringUtils.startsWithText(stickerPath, "/data")) {
                stickerFile = FileBytes.fromPath(stickerPath);
            } else {
                stickerFile = FileBytes.fromFile(new File(AppContext.getContext().getFilesDir(), stickerPath));
            }

            if (!PackDownloader.checkPack(stickerFile, stickerId)) {
                return null;
            }

            // The hash of the file bytes is sent as the upload file name, so identical content
            // gives the same name.
            String fileName = DisplayUtils.hash(stickerFile.readBytes());
            boolean isAnimated = BitmapUtils.isAnimatedPath(stickerFile.getPath());
            OnlineSticker sticker = createOwnSticker(stickerId, source, emotionTemplateId, isAnimated, packIdentifier);

            // The upload runs asynchronously. The holder carries the result from the callback to
            // this thread, and the one-count latch lets this thread wait for it.
            ThreadUtils.ValueHolder latch = new ThreadUtils.ValueHolder();
            ThreadUtils.Latch countDownLatch = ThreadUtils.newLatch(1);
            OnlineStickerApi.uploadSticker(sticker, templateId, emotionTemplateId, emotion, stickerUrl, shouldUpload, fileName, source, new ItemListenerAdapter() {
                @Override
                public void onItemsChanged(boolean empty, boolean hasMore, List items) {
                    AppConfig configService = ServiceLocator.getService(AppConfig.class);
                    EventBus.getInstance().post(new MsgEvent(configService.getUploadErrorCode(), String.valueOf(false)));
                    // An empty result returns without counting down, so the caller waits out the
                    // full timeout and then gets null.
                    if (CollectionUtils.isEmptyCollection(items)) {
                        return;
                    }
                    OnlineSticker result = (OnlineSticker) items.get(0);
                    if (result != null && !StringUtils.isEmpty(result.getId())) {
                        LocalStickerHelper.markStickerUploaded(result.getId());
                    }
                    // The value is stored before the count down, so the waiting thread finds it
                    // set once released.
                    latch.setValue(result);
                    countDownLatch.countDown();
                }

                @Override
                public void onItemsFailed(List fallback, String error) {
                    Logger2.debug("StickerHelper", error);
                    // Failure releases the waiter at once with the holder still empty, so null is
                    // returned.
                    countDownLatch.countDown();
                }
            });
            // Waits at most 8000 ms, then returns whatever the holder has, possibly null. Together
            // with the lookup above, a call can block for about 16 seconds.
            countDownLatch.awaitTimeout(8000L);
            return (OnlineSticker) latch.getValue();
        } catch (Throwable t) {
            Logger2.error("StickerHelper", t);
            return null;
        }
    }

    public static OnlineSticker createStickerFromWa(DalveRo dalveRo, String source) {
        if (dalveRo == null) {
            return null;
        }
        String stickerId;
        // Template stickers take their id from the encoded path, and others from the internal file
        // name. In both cases only the last path segment without ".webp" is kept, so "dir/x.webp"
        // becomes "x".
        if (!StringUtils.isEmpty(dalveRo.getTemplateId())) {
            stickerId = Base64Utils.encodeFileName(dalveRo.getPath());
        } else {
            stickerId = dalveRo.getInternalFileName();
        }
        stickerId = FileBytes.fromPath(stickerId).getName().replace(".webp", "");
        return operateSticker(dalveRo.getPath(), "", stickerId, dalveRo.getTemplateId(), null, null, true, source, "whatsapp");
    }

    public static String createShareUrl(String stickerIdentifier, String entityId, String entityType, String source) {
        if (StringUtils.isEmpty(stickerIdentifier)) {
            return "";
        }
        PackInfo info = new PackInfo();
        // Values starting with http are carried as the pack name rather than as the identifier; a
        // null source becomes an empty string.
        if (StringUtils.startsWithText(stickerIdentifier, "http")) {
            info.setName(stickerIdentifier);
        } else {
            info.setIdentifier(stickerIdentifier);
        }
        info.setSource(source == null ? "" : source);
        return PackDownloader.resolvePath(info, entityType);
    }

    /**
     * Unlike saveStickerIdToType, this flips membership for every operation, OTHER included:
     * present ids are removed and absent ones are added.
     */
    public static void toggleStickerInList(OnlineStickerApi.StickerOperation operation, String stickerId) {
        String key = operation.getValue() + "_" + "sticker_ids";
        String[] ids = PreferenceStore.getInstance().getStringArray(key);
        if (Arrays.asList(ids).contains(stickerId)) {
            PreferenceStore.getInstance().removeFromList(key, stickerId);
        } else {
            PreferenceStore.getInstance().addToList(key, stickerId);
        }
    }
}
