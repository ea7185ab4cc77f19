/*
 * Manages user-made sticker packs, which are stored as JSON in PreferenceStore under "ugc_packs",
 * along with cached id lists for uploaded, privately uploaded and downloaded packs. Downloading
 * fetches a zip or uses a preset directory, unzips it and converts each webp so the pack ends up
 * wholly static or wholly animated. It then registers the pack through StickerPackLoader and
 * records the author and the download in preferences. Exporting runs the other way: it checks and
 * normalizes a local pack, writes its stickers, tray image, contents.json, optional
 * classifications.json and stickers_ext into a folder named by the identifier, zips it and hands
 * the zip to uploadPackZip. The static id lists are filled lazily by reloadPackIds and reloaded
 * with force after each successful import or upload, and validDownloadPackIds is rebuilt
 * afterwards on a background task. Results reach callers only through PackDownloadCallback and
 * PackUploadCallback, with numeric error codes.
 */
package app.sticker.cloud;

import app.sticker2.LocalStickerHelper;
import app.sticker2.PackInstallChecker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calrolin.common.data.ModelParser;
import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.libs.stickerpackuser.R;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.OnlineUserInfo;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerExt;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.FingerPrintUtils;
import com.bratelio.sticker.utils.SourceClassifier;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.WebpUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import core.AppContext;
import core.PackStatus;
import files.Base64Utils;
import files.FileBytes;
import app.analytics2.Analytics;
import app.storage.PreferenceStore;
import app.sticker5.ServiceLocator;
import app.tools.StickerClassifier;
import app.upload.UploadCallback;
import events.EventParamsBuilder;
import log.ElapsedTimer;
import log.Logger2;
import remoteconfig.AppConfig;
import tenor.RalmeLorApi;

import kotlin.io.FilesKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static; shared state lives in the static id lists below and in PreferenceStore
 * keys.
 */
public abstract class UgcPackHelper {
    private static final String TAG = "UGCPackHelper";

    /**
     * In-memory copies of the "upload_packs", "upload_private_packs" and "download_packs"
     * preference lists, filled by reloadPackIds and read by getPackStatus. Writes happen under the
     * class lock, but getPackStatus reads them without taking it.
     */
    private static final List<String> uploadPackIds = new ArrayList<>();
    private static final List<String> uploadPrivatePackIds = new ArrayList<>();
    private static final List<String> downloadPackIds = new ArrayList<>();
    /**
     * Subset of downloadPackIds whose packs PackInstallChecker reports as installed; rebuilt by
     * refreshDownloadedPacks and copied out by getDownloadedPacks.
     */
    private static final List<String> validDownloadPackIds = new ArrayList<>();
    /**
     * Set once reloadPackIds has read the lists, so later non-forced calls skip the reload;
     * volatile so the check made outside the lock sees the latest write.
     */
    private static volatile boolean loaded = false;

    /**
     * Entry point used by downloadPack after unzipping; packRootPath must contain a subdirectory
     * named by the pack identifier.
     */
    static void importPack(String packRootPath, OnlineStickerPack packInfo, PackDownloadCallback callback, ElapsedTimer timer) throws Exception {
        importPackFromDir(packRootPath, packInfo, callback, timer);
    }

    /**
     * Copies a downloaded zip to packs/share/<packId>.zip; failures are logged or swallowed and
     * never reach the caller.
     */
    static void sharePackFile(String packFile, String packId) {
        copyFileToShare(packFile, packId);
    }

    /**
     * Upserts one pack into the "ugc_packs" JSON by identifier: each stored entry with the same
     * identifier is replaced by pack.toJson(), and if none matches the pack is appended. Example:
     * stored ids [a, b]; saving b gives [a, b'] and saving c gives [a, b, c]. Any JSON error, such
     * as a stored root without a "sticker_packs" array or an entry without "identifier", is logged
     * and leaves the preference untouched.
     */
    public static void saveUgcPack(StickerPack pack) {
        String ugcPacks = PreferenceStore.getInstance().getString("ugc_packs");

        try {
            JSONObject root;
            JSONArray packs;
            // An empty preference is seeded with an empty array, so the loop below runs zero times
            // and the pack is appended.
            if (StringUtils.isEmpty(ugcPacks)) {
                root = new JSONObject();
                packs = new JSONArray();
                root.put("sticker_packs", packs);
            } else {
                root = new JSONObject(ugcPacks);
            }

            packs = root.getJSONArray("sticker_packs");

            boolean find = false;
            // Building a new array keeps the original order, and a replaced entry stays at its old
            // position.
            final JSONArray result = new JSONArray();
            for (int i = 0; i < packs.length(); i++) {
                JSONObject json = packs.getJSONObject(i);
                String jsonPackId = json.getString("identifier");

                if (TextUtils.equals(pack.getIdentifier(), jsonPackId)) {
                    result.put(pack.toJson());
                    find = true;
                } else {
                    result.put(packs.getJSONObject(i));
                }
            }

            if (!find) {
                result.put(pack.toJson());
            }

            // Only "sticker_packs" is replaced; other top-level keys of the stored root are kept.
            root.put("sticker_packs", result);
            PreferenceStore.getInstance().putString("ugc_packs", root.toString());
        } catch (Exception e) {
            Logger2.exception(TAG, e);
        }
    }

    /**
     * Imports an unpacked pack from packRootPath/<identifier>. It converts the webp files into app
     * storage, parses the pack config and inserts the pack through StickerPackLoader. It then
     * records author, download lists and sticker info in preferences, reports the download to the
     * server and deletes the source directory. Handled failures call onError with 400 (no usable
     * config) or 500 (insert failed) and delete the directory. Exceptions propagate to the caller,
     * which reports 100.
     */
    private static void importPackFromDir(String packRootPath, OnlineStickerPack packInfo, PackDownloadCallback callback, ElapsedTimer timer) throws Exception {
        // Canonical-path containment check: an identifier such as "../x" resolves outside
        // packRootPath and is rejected before any file is read.
        if (!isInsideDir(new File(packRootPath), new File(packRootPath + "/" + packInfo.getIdentifier()))) {
            throw new Exception("invalid pack identifier=" + packInfo.getIdentifier());
        }
        File rootDir = FileBytes.toFile(packRootPath + "/" + packInfo.getIdentifier());

        boolean animPack = false;

        // If the directory does not exist, listFiles returns null and the loop below throws;
        // downloadPack's handler then reports 100.
        File[] files = rootDir.listFiles();
        int staticCount = 0;
        int animCount = 0;
        // First pass only counts webp files by kind, because the second pass handles each file
        // according to whether the pack is static, animated or mixed.
        for (File file : files) {
            if (StringUtils.endsWithText(file.getName(), ".webp")) {
                if (BitmapUtils.isAnimatedPath(file.getPath())) {
                    animCount++;
                } else staticCount++;
            }
        }

        JSONArray packArray = null;
        String stickersExtText = null;

        // Second pass dispatches on the file name: pack config, the stickers_ext side file, webp
        // stickers, and everything else, which is copied unchanged under its own name.
        for (File file : files) {
            // Any name ending in "json" matches, not only ".json", except classifications.json,
            // which is skipped. If several match, the one listed last is the one parsed.
            if (StringUtils.endsWithText(file.getName(), "json")) {
                if (StringUtils.equalsText(file.getName(), "classifications.json")) {
                    continue;
                }
                // Read through Base64Utils.asString, pairing with Base64Utils.writeText used for
                // contents.json in exportPack; the text must parse as a JSON array, or the
                // JSONException propagates.
                String configText = Base64Utils.asString(FileBytes.read(file));
                Logger2.info(TAG, "config=" + configText);

                packArray = new JSONArray(configText);
            } else if (StringUtils.equalsText(file.getName(), "stickers_ext")) {
                try {
                    stickersExtText = Base64Utils.asString(FileBytes.read(file));
                } catch (Throwable ignore) {
                }
            } else if (StringUtils.endsWithText(file.getName(), ".webp")) {
                boolean markAnim = true;

                // Mixed packs become fully animated: copyAnimatedSticker re-encodes animated files
                // and turns static ones into animated webp. Example: 3 static and 2 animated files
                // give five animated stickers and animPack true.
                if (staticCount > 0 && animCount > 0) {
                    // both
                    copyAnimatedSticker(file);
                } else if (staticCount > 0) {
                    // All-static packs go through copyStickerAsWebp and clear markAnim, so they
                    // never set animPack.
                    copyStickerAsWebp(file);
                    markAnim = false;
                } else if (animCount > 0) {
                    // All-animated packs are re-encoded one file at a time by
                    // writeDecryptedSticker.
                    writeDecryptedSticker(file);
                } else {
                    markAnim = false;
                }

                if (markAnim) {
                    animPack = true;
                }
            } else {
                // Any remaining file, such as a tray image, is copied byte for byte under its own
                // name.
                FileUtils.writeStream(file.getName(), new FileInputStream(file));
            }
        }

        // A missing or empty config array is a parse failure: error 400, the unpacked directory is
        // deleted, and a PARSE failure event is logged with the elapsed time.
        if (packArray == null || packArray.length() < 1) {
            Logger2.info(TAG, "failed : PARSE_ERROR");
            callback.onError(400);
            FileUtils.deletePath(rootDir.getPath());
            // elapsedNanos divided by 1,000,000 gives milliseconds; for example, 2,500,000,000 ns
            // becomes 2500 ms before formatMillis.
            Analytics.logEvent("Base_Download_Failed", EventParamsBuilder.create()
                    .put("time", EventParamsBuilder.formatMillis(timer.elapsedNanos() / 1000000))
                    .put("reason", "PARSE")
                    .put("source", packInfo.getExtras().getStringExtra("source"))
                    .build());
            return;
        }

        if (packArray != null && packArray.length() >= 1) {
            // The animated flag is written into the first config object before parsing, so the
            // value computed from the actual files overrides the config; only element 0 is
            // imported.
            packArray.optJSONObject(0).put("animated_sticker_pack", animPack);

            StickerPack importPack = StickerPack.fromJson(packArray.optJSONObject(0));
            // The name comes from the online pack info rather than the config, and the publisher
            // set here is replaced by the author name after insertion.
            importPack.setName(packInfo.getName());
            importPack.setPublisher(AppContext.get().getString(R.string.e));

            // A null return from addStickerPack counts as an insert failure: error 500, directory
            // deleted, INSERT event logged.
            if (StickerPackLoader.addStickerPack(AppContext.get(), importPack) == null) {
                Logger2.info(TAG, "failed : INSERT_ERROR 1");
                callback.onError(500);
                FileUtils.deletePath(rootDir.getPath());

                Analytics.logEvent("Base_Download_Failed", EventParamsBuilder.create()
                        .put("time", EventParamsBuilder.formatMillis(timer.elapsedNanos() / 1000000))
                        .put("reason", "INSERT")
                        .put("source", packInfo.getExtras().getStringExtra("source"))
                        .build());
                return;
            }

            Logger2.info(TAG, "success: " + rootDir.getPath());

            // setup stickers ext
            List<StickerExt> stickersExt = ModelParser.createModels(stickersExtText, StickerExt.class);
            // Each stickers_ext entry maps a sticker file name to an info string, stored as
            // "info_<fileName>", the same key exportPack reads when it rebuilds stickers_ext.
            if (!stickersExt.isEmpty()) {
                for (StickerExt info : stickersExt) {
                    if (!TextUtils.isEmpty(info.getFileName()) && !TextUtils.isEmpty(info.getInfo())) {
                        // not override.
                        if (!PreferenceStore.getInstance().contains("info_" + info.getFileName())) {
                            PreferenceStore.getInstance().putString("info_" + info.getFileName(), info.getInfo());
                        }
                    }
                }
            }

            // These changes come after addStickerPack; updatePackName later passes this same
            // object to updateStickerPack.
            importPack.setPublisher(packInfo.getAuthorInfo().getName());
            importPack.setTotalSize(packInfo.getTotalSize());
            // The id goes into both the download and upload lists, and reloadPackIds(true) then
            // rebuilds the in-memory copies so getPackStatus reflects the import at once.
            PreferenceStore.getInstance().addToList("download_packs", packInfo.getIdentifier());
            PreferenceStore.getInstance().addToList("upload_packs", packInfo.getIdentifier());

            // Author info is stored per pack as JSON; getOnlineUserInfoOrDefault reads this key
            // and removeDownloadedPack deletes it.
            PreferenceStore.getInstance().putString("online_pack_user_" + packInfo.getIdentifier(), ModelParser.model2Json(new OnlineUserInfo(packInfo.getAuthorInfo().getId(),
                    packInfo.getAuthorInfo().getName(), packInfo.getAuthorInfo().getAvartar())));
            reloadPackIds(true);
            // Success is reported before the download-count bookkeeping, the server call and the
            // cleanup below. An exception after this point therefore reaches downloadPack's
            // handler, which calls onError(100) after onSuccess.
            callback.onSuccess(importPack);

            // store download count with an expiry
            Date date = new Date(System.currentTimeMillis());
            // java.util.Date is lenient, so setHours(24) rolls to 00 of the next day, and the
            // minute and second setters make that 00:59:59 local time. Example: at 15:00:00 today,
            // timeLeftMs is 9 h 59 min 59 s, that is 35,999,000 ms.
            date.setHours(24);
            date.setMinutes(59);
            date.setSeconds(59);
            long timeLeftMs = date.getTime() - System.currentTimeMillis();

            // The current "download_count" value is written back with that remaining time as its
            // expiry.
            PreferenceStore.getInstance().putWithExpiry(
                    "download_count",
                    timeLeftMs,
                    PreferenceStore.getInstance().getLong("download_count")
            );

            ServiceLocator.getService(AppConfig.class).removePackDownloadCount();

            // save download action to pack list
            String realSource;
            // Classifying the source tag may fail; any failure passes null as the channel source
            // to operatePackInChannel.
            try {
                realSource = SourceClassifier.classify(packInfo.getExtras().getStringExtra("source"));
            } catch (Throwable ignore) {
                realSource = null;
            }
            RalmeLorApi.operatePackInChannel(packInfo.getIdentifier(), RalmeLorApi.PackOperation.DOWNLOAD, realSource);

            // On success the unpacked directory is removed, then updatePackName reapplies the
            // online name and calls updateStickerPack with the changed pack.
            FileUtils.deletePath(rootDir.getPath());
            updatePackName(packInfo, importPack);

            Analytics.logEvent("Base_Download_SUCC", EventParamsBuilder.create()
                    .put("time", EventParamsBuilder.formatMillis(timer.elapsedNanos() / 1000000))
                    .put("source", packInfo.getExtras().getStringExtra("source"))
                    .build());
        }
    }

    /**
     * Rebuilds validDownloadPackIds from downloadPackIds, keeping only ids PackInstallChecker
     * reports as installed. It holds the class lock, the same lock reloadPackIds and
     * removeDownloadedPack use for the lists; reloadPackIds schedules it after each load.
     */
    public synchronized static void refreshDownloadedPacks() {
        validDownloadPackIds.clear();
        for (String id : downloadPackIds) {
            if (PackInstallChecker.isInstalled(AppContext.get(), id)) {
                validDownloadPackIds.add(id);
            } else {
                // remove from list
                validDownloadPackIds.remove(id);
            }
        }
    }

    /**
     * Copies src to <externalPath>/packs/share/<target>.zip, replacing any earlier copy. The
     * containment check stops a target such as "../x" from writing outside the share directory,
     * and every error is logged or swallowed.
     */
    private static void copyFileToShare(String src, String target) {
        try {
            String dst = FileUtils.externalPath + File.separator + "packs/share/";
            File dst_filePath = new File(dst);
            if (!dst_filePath.exists()) {
                dst_filePath.mkdirs();
            }
            File srcFile = new File(src);
            Logger2.info(TAG, "copyFileToExt from " + srcFile.getAbsolutePath() + " to " + dst);
            File dstFile = new File(dst, target + ".zip");
            if (!isInsideDir(dst_filePath, dstFile)) {
                Logger2.info(TAG, "copyFileToExt skipped, invalid target=" + target);
                return;
            }
            // An existing copy is deleted first; if that delete fails, the exists check below
            // skips the copy and the old file remains.
            if (dstFile.exists()) {
                dstFile.delete();
            }
            if (srcFile.exists() && !dstFile.exists()) {
                try (FileInputStream fis = new FileInputStream(srcFile);
                     InputStream in = new BufferedInputStream(fis);
                     FileOutputStream out = new FileOutputStream(dstFile)) {
                    // Copies in 1 KB chunks until read returns -1; try-with-resources closes all
                    // three streams on both normal and error exit.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    out.flush();
                } catch (Exception e) {
                    Logger2.exception(TAG, e);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * True when target's canonical path lies strictly below baseDir. The separator is appended so
     * sibling names sharing a prefix do not match: base /data/a with target /data/ab/x gives
     * prefix /data/a/ and false, while /data/a/x gives true. baseDir itself does not count as
     * inside, and getCanonicalPath resolves ".." and may throw IOException.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Deletes every "ugc_packs" entry whose identifier equals the identifier argument and rewrites
     * the preference. When stickerPack is given, it also removes some of its sticker names from
     * "used_stickers" and drops its identifier from "download_packs", the stored author info and
     * downloadPackIds. Returns false when the stored JSON cannot be parsed, for example when
     * "ugc_packs" is empty, and true otherwise, even if no entry matched.
     */
    public static boolean removeDownloadedPack(StickerPack stickerPack, String identifier) {
        String packsJsonStr = PreferenceStore.getInstance().getString("ugc_packs");
        try {
            JSONObject jObject = new JSONObject(packsJsonStr);

            JSONArray jarray = jObject.getJSONArray("sticker_packs");
            final JSONArray remvoedPacks = new JSONArray();
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject json = jarray.getJSONObject(i);
                String packId = json.getString("identifier");
                if (TextUtils.equals(identifier, packId)) {
                    // skip this
                    if (null != stickerPack) {
                        // Stickers with a positive "used_" counter are skipped, so the list
                        // collects only names with a counter of zero or less, and those are
                        // removed from "used_stickers".
                        List<String> usedStickers = new ArrayList<>();
                        for (Sticker sticker : stickerPack.getStickers()) {
                            if (PreferenceStore.getInstance().getInt("used_" + sticker.getImageFileName()) > 0) {
                                continue;
                            }
                            usedStickers.add(sticker.getImageFileName());
                        }
                        PreferenceStore.getInstance().removeFromList("used_stickers", usedStickers.toArray());
                    }
                } else {
                    remvoedPacks.put(jarray.getJSONObject(i));
                }
            }

            jObject.put("sticker_packs", remvoedPacks);
            PreferenceStore.getInstance().putString("ugc_packs", jObject.toString());

            // List cleanup keys on stickerPack's identifier, not on the identifier argument; with
            // a null stickerPack only the JSON entry goes. validDownloadPackIds keeps the id until
            // refreshDownloadedPacks next runs.
            if (stickerPack != null && !TextUtils.isEmpty(stickerPack.getIdentifier())) {
                PreferenceStore.getInstance().removeFromList("download_packs", stickerPack.getIdentifier());
                PreferenceStore.getInstance().remove("online_pack_user_" + stickerPack.getIdentifier());
                synchronized (UgcPackHelper.class) {
                    downloadPackIds.remove(stickerPack.getIdentifier());
                }
            }
            return true;
        } catch (Exception e) {
            Logger2.exception(TAG, e);
            return false;
        }
    }

    /**
     * Deletes a sticker's local files, then removes its entry from each stored pack that has more
     * than three stickers. Packs whose JSON text does not contain the file name are kept as they
     * are, and the others are rebuilt key by key. The result is written under a new root holding
     * only "sticker_packs", and StickerPackLoader is notified.
     */
    public static void removeStickerFromPacks(String removeImageFileName) {
        // remove local sticker files
        LocalStickerHelper.deleteLocalSticker(removeImageFileName);
        FileUtils.deleteAppFile(removeImageFileName);

        String fileStr = PreferenceStore.getInstance().getString("ugc_packs");
        // A substring test on the whole JSON text avoids parsing when the name appears nowhere; a
        // match inside any other string still triggers the full scan.
        if (TextUtils.isEmpty(fileStr) || !fileStr.contains(removeImageFileName)) {
            return;
        }

        Logger2.info(TAG, "scan pack...");
        try {
            JSONObject jsonObject = new JSONObject(fileStr);
            JSONObject jsonCampaigns = new JSONObject();

            JSONArray jarray = jsonObject.getJSONArray("sticker_packs");
            final JSONArray newArray = new JSONArray();
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject json = jarray.getJSONObject(i);
                if (!json.toString().contains(removeImageFileName)) {
                    newArray.put(json);
                    continue;
                }

                try {
                    // Copies every key except "sticker"; the "stickers" array is copied too and
                    // then overwritten below.
                    JSONObject newObj = new JSONObject();
                    Iterator<String> keysItr = json.keys();
                    while (keysItr.hasNext()) {
                        String key = keysItr.next();
                        if (TextUtils.equals("sticker", key)) {
                            continue;
                        }
                        newObj.put(key, json.get(key));
                    }

                    JSONArray jsonStickerArray = json.getJSONArray("stickers");
                    // Packs with 3 or fewer stickers keep their array unchanged, so the sticker
                    // stays listed. Example: 5 stickers with one match leave 4; 3 stickers with
                    // one match stay at 3. Every entry whose "image_file" equals the name is
                    // dropped, not only the first.
                    if (jsonStickerArray.length() > 3) {
                        JSONArray newStickerArray = new JSONArray();
                        for (int idx = 0; idx < jsonStickerArray.length(); idx++) {
                            if (!TextUtils.equals(jsonStickerArray.getJSONObject(idx).getString("image_file"), removeImageFileName)) {
                                newStickerArray.put(jsonStickerArray.getJSONObject(idx));
                            }
                        }
                        newObj.put("stickers", newStickerArray);
                    } else {
                        newObj.put("stickers", jsonStickerArray);
                    }

                    newArray.put(newObj);
                } catch (Exception e) {
                    Logger2.exception(TAG, e);
                    continue;
                }
            }
            // Top-level keys other than "sticker_packs" are not carried into the new root.
            jsonCampaigns.put("sticker_packs", newArray);
            PreferenceStore.getInstance().putString("ugc_packs", jsonCampaigns.toString());
            StickerPackLoader.notifyPacksChanged(AppContext.get());
        } catch (Exception e) {
            Logger2.exception(TAG, e);
        }
    }

    /**
     * Obtains and imports one online pack. A pack available as a preset is imported directly from
     * the preset directory in a ThreadUtils.runAsync task. Otherwise PackDownloader fetches the
     * zip, which is copied to the share folder, unzipped into <externalPath>/stickers/import and
     * imported from there. Codes sent to the callback: 200 for missing input or download failure,
     * 300 for unzip failure, 100 for any exception, plus 400 and 500 from importPackFromDir.
     */
    public static void downloadPack(OnlineStickerPack data, PackDownloadCallback callback) {
        // A null pack or an empty download URL fails at once with 200, before the timer starts, so
        // no analytics event is logged.
        if (data == null || TextUtils.isEmpty(data.getDownloadUrl())) {
            callback.onError(200);
            return;
        }

        final ElapsedTimer timer = new ElapsedTimer();
        timer.start();

        final String downloadUrl = data.getUrl();
        Logger2.info(TAG, "downloadPack: url=" + downloadUrl + "; \nsignedUrl=" + data.getSignedUrl());

        // if has preset then use it
        if (PackPresetHelper.hasPresetPack(data)) {
            // Runs through ThreadUtils.runAsync, so results on this path come from that task
            // rather than from this call. An exception becomes onError(100), with the exception
            // message as the logged reason.
            ThreadUtils.runAsync(() -> {
                try {
                    importPackFromDir(PackPresetHelper.getPackPresetDir(), data, callback, timer);
                } catch (Exception e) {
                    Logger2.exception(TAG, e);
                    callback.onError(100);

                    Analytics.logEvent("Base_Download_Failed", EventParamsBuilder.create()
                            .put("time", EventParamsBuilder.formatMillis(timer.elapsedNanos() / 1000000))
                            .put("reason", e.getMessage())
                            .put("source", data.getExtras().getStringExtra("source"))
                            .build());
                }
            });
            return;
        }

        PackDownloader.downloadToFile(downloadUrl, new PackDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                try {
                    Logger2.info(TAG, "success " + filePath);
                    // The zip must hold a top-level folder named by the pack identifier, as
                    // exportPack produces, because importPackFromDir looks for
                    // importRootNode/<identifier>. The share copy is made first, so it exists even
                    // when unzip or import later fails.
                    final String importRootNode = FileUtils.externalPath + File.separator + "stickers/import";

                    String packId = data.getIdentifier();
                    sharePackFile(filePath, packId);

                    // unzip
                    if (!FileUtils.unzip(importRootNode, filePath)) {
                        Logger2.info(TAG, "failed : UNZIP_ERROR");

                        Analytics.logEvent("Base_Download_Failed", EventParamsBuilder.create()
                                .put("time", EventParamsBuilder.formatMillis(timer.elapsedNanos() / 1000000))
                                .put("reason", "UNZIP")
                                .put("source", data.getExtras().getStringExtra("source"))
                                .build());
                        callback.onError(300);
                    } else {
                        importPack(importRootNode, data, callback, timer);
                    }
                } catch (Exception e) {
                    Logger2.exception(TAG, e);
                    callback.onError(100);
                    Analytics.logEvent("Base_Download_Failed", EventParamsBuilder.create()
                            .put("time", EventParamsBuilder.formatMillis(timer.elapsedNanos() / 1000000))
                            .put("reason", e.getMessage())
                            .put("source", data.getExtras().getStringExtra("source"))
                            .build());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Any downloader failure maps to 200; the downloader's own code and message are
                // not passed on.
                callback.onError(200);

                Analytics.logEvent("Base_Download_Failed", EventParamsBuilder.create()
                        .put("time", EventParamsBuilder.formatMillis(timer.elapsedNanos() / 1000000))
                        .put("reason", "TOP_DOWNLOAD")
                        .put("source", data.getExtras().getStringExtra("source"))
                        .build());
            }
        });
    }

    /**
     * Returns a copy of the filtered list; its content reflects the last refreshDownloadedPacks
     * run and is empty before the first reload has finished.
     */
    public static List<String> getDownloadedPacks() {
        return new ArrayList<>(validDownloadPackIds);
    }

    /**
     * Loads the id lists on first use, then answers upload, download and private-upload membership
     * from the in-memory copies as of the last reloadPackIds.
     */
    public static PackStatus getPackStatus(String identifier) {
        reloadPackIds(false);

        final PackStatus status = new PackStatus(uploadPackIds.contains(identifier),
                downloadPackIds.contains(identifier),
                uploadPrivatePackIds.contains(identifier));

        return status;
    }

    public static OnlineUserInfo getOnlineUserInfo(String packIdentifier) {
        return getOnlineUserInfoOrDefault(packIdentifier, null);
    }

    /**
     * Returns the author stored for the pack at import. When none is stored or parsing yields
     * null, it builds one from UserCenter's current or fallback user, using defaultName as the
     * name when it is not empty. Example: no stored info and defaultName "Me" give the user's id
     * and photo URL with the name "Me".
     */
    public static OnlineUserInfo getOnlineUserInfoOrDefault(String packIdentifier, String defaultName) {
        OnlineUserInfo ralmeLorUser = ModelParser.createModel(PreferenceStore.getInstance().getString("online_pack_user_" + packIdentifier), OnlineUserInfo.class);
        if (ralmeLorUser == null) {
            String userName = StringUtils.isEmpty(defaultName) ? UserCenter.getInstance().getUserOrFake().getName() : defaultName;
            ralmeLorUser = new OnlineUserInfo(UserCenter.getInstance().getUserOrFake().getId(), userName, UserCenter.getInstance().getPhotoUrl());
        }
        return ralmeLorUser;
    }

    /**
     * Seeds "ugc_packs" with {"sticker_packs":[]} when it is empty, then returns the stored text;
     * a failure while seeding is printed and the read still happens.
     */
    public static String getUgcPacksJson() {
        try {
            final String ugcPacks = PreferenceStore.getInstance().getString("ugc_packs");

            if (StringUtils.isEmpty(ugcPacks)) {
                final JSONObject root = new JSONObject();
                final JSONArray packs = new JSONArray();
                root.put("sticker_packs", packs);

                PreferenceStore.getInstance().putString("ugc_packs", root.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // just ignore this
        }
        return PreferenceStore.getInstance().getString("ugc_packs");
    }

    /**
     * DOWNLOAD and OTHER give false; other operations are looked up in the preference list named
     * by the operation's getValue followed by "_pack_ids".
     */
    public static boolean isPackInTypeList(String packId, int operateType) {
        RalmeLorApi.PackOperation type = RalmeLorApi.PackOperation.fromCode(operateType);
        if (type == RalmeLorApi.PackOperation.DOWNLOAD || type == RalmeLorApi.PackOperation.OTHER) {
            return false;
        }

        return Arrays.asList(PreferenceStore.getInstance().getStringArray(type.getValue() + "_pack_ids")).contains(packId);
    }

    /**
     * Reads "private_upload_packs", which addPrivateUploadPack fills; this key differs from
     * "upload_private_packs", which uploadPackZip writes and reloadPackIds reads.
     */
    public static boolean isPrivateUploadPack(final String packId) {
        return Arrays.asList(PreferenceStore.getInstance().getStringArray("private_upload_packs")).contains(packId);
    }

    /**
     * Fills the three id lists from preferences. Without force, it does nothing once loaded is
     * true. With force, it clears the lists first, so ids removed from preferences disappear. Each
     * load ends by scheduling refreshDownloadedPacks, so validDownloadPackIds catches up only
     * after that task runs.
     */
    public static void reloadPackIds(boolean force) {
        if (!loaded || force) {
            synchronized (UgcPackHelper.class) {
                if (force) {
                    uploadPackIds.clear();
                    uploadPrivatePackIds.clear();
                    downloadPackIds.clear();

                    loaded = false;
                }

                uploadPackIds.addAll(Arrays.asList(PreferenceStore.getInstance().getStringArray("upload_packs")));
                uploadPrivatePackIds.addAll(Arrays.asList(PreferenceStore.getInstance().getStringArray("upload_private_packs")));
                downloadPackIds.addAll(Arrays.asList(PreferenceStore.getInstance().getStringArray("download_packs")));
                loaded = true;

                ThreadUtils.runAsync(UgcPackHelper::refreshDownloadedPacks);
            }
        }
    }

    /**
     * For LIKE it flips the pack's membership in the "<value>_pack_ids" list, returning false
     * after a removal and true after an addition. Other tracked operations only ever add and
     * return true, and DOWNLOAD and OTHER change nothing and return true. Example: LIKE on an
     * already liked pack removes it and returns false; a second call adds it back and returns
     * true.
     */
    public static boolean togglePackType(String packId, int operateType) {
        RalmeLorApi.PackOperation type = RalmeLorApi.PackOperation.fromCode(operateType);
        if (type == RalmeLorApi.PackOperation.DOWNLOAD || type == RalmeLorApi.PackOperation.OTHER) {
            return true;
        }

        boolean inList = Arrays.asList(PreferenceStore.getInstance().getStringArray(type.getValue() + "_pack_ids"))
                .contains(packId);

        if (inList && type == RalmeLorApi.PackOperation.LIKE) {
            // remove it
            PreferenceStore.getInstance().removeFromList(type.getValue() + "_pack_ids", packId);
            return false;
        } else {
            if (!inList) {
                PreferenceStore.getInstance().addToList(type.getValue() + "_pack_ids", packId);
            }
        }
        return true;
    }

    /**
     * Appends to "private_upload_packs", the list isPrivateUploadPack checks.
     */
    public static void addPrivateUploadPack(final String packId) {
        PreferenceStore.getInstance().addToList("private_upload_packs", packId);
    }

    /******* utils for import pack ***********/

    private static void writeDecryptedSticker(File file) {
        // Re-encodes the source bytes with WebpUtils.encodeAnimWebp, using the app cache directory
        // as its working path, and writes the result under the same file name. A null result
        // writes nothing and any error is swallowed, so no file is produced for that sticker.
        byte[] fileBytes;
        try {
            fileBytes = FileBytes.read(file);
            byte[] finalBytes = WebpUtils.encodeAnimWebp(AppContext.get().getCacheDir().getAbsolutePath(), fileBytes);
            if (finalBytes != null) {
                FileUtils.writeStream(file.getName(), new ByteArrayInputStream(finalBytes));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Decodes a static sticker, scales it with normalizeTo512, recompresses it as webp at quality
     * 100 and saves it under the same name. If any step throws, the original bytes are copied
     * instead and the error is logged; the stream and bitmap cleanup after the try runs on both
     * paths.
     */
    private static void copyStickerAsWebp(File file) {
        Bitmap bmp = null;
        ByteArrayOutputStream baos = null;
        try {
            try (FileInputStream fis = new FileInputStream(file)) {
                bmp = BitmapFactory.decodeStream(fis);
            }
            bmp = BitmapUtils.normalizeTo512(bmp);
            baos = new ByteArrayOutputStream();
            BitmapUtils.compressWebp(bmp, baos, 100);
            FileUtils.writeBytesToFile(file.getName(), baos.toByteArray());
            Logger2.info(TAG, "copy sticker=" + file.getName());
        } catch (Throwable tr) {
            try {
                // failed to encode, copy the original stream
                FileUtils.writeStream(file.getName(), new FileInputStream(file));
                Logger2.error(TAG, "copy sticker: " + file.getName(), tr);
            } catch (Throwable ignore) {
            }
        }
        DisplayUtils.closeQuietly(baos);
        BitmapUtils.recycleAll(bmp);
    }

    /**
     * Used for mixed packs so every output is animated: animated files go through
     * writeDecryptedSticker and static ones through scaleStaticToAnimWebp. If that returns null,
     * the bundled asset stickers/anim_empty_sticker.webp is written in place of the sticker.
     * Errors are swallowed, and both streams are closed afterwards.
     */
    private static void copyAnimatedSticker(File file) {
        InputStream is = null;
        InputStream empty = null;
        try {
            if (BitmapUtils.isAnimatedPath(file.getPath())) {
                writeDecryptedSticker(file);
            } else {
                is = new FileInputStream(file);
                byte[] fileBytes = new byte[is.available()];
                is.read(fileBytes);

                byte[] animBytes = WebpUtils.scaleStaticToAnimWebp(fileBytes);
                if (animBytes == null) {
                    // load empty
                    empty = AppContext.get().getAssets().open("stickers/anim_empty_sticker.webp");
                    animBytes = new byte[empty.available()];
                    empty.read(animBytes);
                }
                FileUtils.writeBytesToFile(file.getName(), animBytes);
            }
        } catch (Throwable ignore) {
        }
        DisplayUtils.closeQuietly(is);
        DisplayUtils.closeQuietly(empty);
    }

    /**
     * The online name wins when it is not empty; otherwise the pack keeps its current name. Either
     * way the pack goes to updateStickerPack, and a null argument returns without changes.
     */
    private static void updatePackName(OnlineStickerPack ralmeLor, StickerPack importPack) {
        if (ralmeLor == null) {
            return;
        }
        if (importPack == null) {
            return;
        }

        String packName = importPack.getName();
        if (!StringUtils.isEmpty(ralmeLor.getName())) {
            packName = ralmeLor.getName();
        }
        importPack.setName(packName);
        StickerPackLoader.updateStickerPack(AppContext.get(), importPack);
        Logger2.info(TAG, "target packName = " + packName);
    }

    /******* utils for export pack ***********/

    public static void exportPack(StickerPack pack, boolean isPrivate, PackUploadCallback callback) {
        // Prepares a local pack, writes it to <externalPath>/stickers/export/<identifier>, zips
        // that folder to <identifier>.zip beside it and calls uploadPackZip. Any rule violation or
        // I/O failure inside the try ends in onError(100). The pack object is changed in place
        // (stickers removed, tray image and animated flag set) even when the export then fails.
        boolean isWaPack = false;
        // Packs whose id starts with "wa_" drop visually duplicate stickers: each decodable image
        // gets a dHash, and a later sticker whose hash was already seen is removed. Example: with
        // stickers A, B, C where hash(C) equals hash(A), A and B remain. Stickers that cannot be
        // decoded or give an empty hash are kept.
        if (pack.getIdentifier().startsWith("wa_")) {
            Set<String> dHashSet = new HashSet<>();
            List<Sticker> stickersToRemove = new ArrayList<>();
            for (Sticker sticker : pack.getStickers()) {
                String imageFilePath = sticker.getImageFileName();
                File file_tmp;
                // Paths containing "sdcard" or the external storage root are taken as absolute;
                // anything else is resolved against the app's files directory.
                if (StringUtils.containsAny(imageFilePath, "sdcard", Environment.getExternalStorageDirectory().toString())) {
                    file_tmp = new File(imageFilePath);
                } else {
                    file_tmp = new File(AppContext.get().getFilesDir(), imageFilePath);
                }
                Bitmap bitmap = BitmapFactory.decodeFile(file_tmp.getAbsolutePath());
                if (bitmap == null) {
                    continue;
                }
                String dHash = FingerPrintUtils.computeBitmapHash(bitmap);
                Logger2.info(TAG, "dHash -> " + dHash);

                if (TextUtils.isEmpty(dHash)) {
                    continue;
                }
                if (dHashSet.contains(dHash)) {
                    stickersToRemove.add(sticker);
                } else {
                    dHashSet.add(dHash);
                }
            }
            Logger2.info(TAG, "remove -> " + stickersToRemove.size());
            // remove duplicated stickers
            pack.getStickers().removeAll(stickersToRemove);
            // isWaPack later lifts the three-sticker minimum when preset brand stickers are
            // removed.
            isWaPack = true;
        }
        Logger2.info(TAG, "size -> " + pack.getStickers().size());

        final String identifierId = pack.getIdentifier();
        Logger2.info(TAG, "id   -> " + identifierId);
        // The folder is named by the identifier, which importPackFromDir expects as the zip's
        // top-level directory; the zip is written next to it.
        final String exportRootNode = FileUtils.externalPath + File.separator + "stickers/export/" + identifierId;
        final String outZipFile = FileUtils.externalPath + File.separator + "stickers/export/" + identifierId + ".zip";
        FileUtils.makeDirs(exportRootNode);

        // save packInfo
        JSONArray exportJsonArray = new JSONArray();
        List<StickerExt> stickersExt = new ArrayList<>();
        try {
            // Packs with the "box_mix_" prefix are refused before any file is written.
            if (StringUtils.startsWithText(pack.getIdentifier(), "box_mix_")) {
                // detect this
                throw new Exception("save error pack=" + pack.getName() + "; try to upload smart pack");
            }

            // Without a tray image, the first sticker is converted to PNG and used; an empty
            // result, or a path equal to the source, counts as a failed conversion. An empty
            // sticker list makes get(0) throw, which also ends in onError(100).
            if (StringUtils.isEmpty(pack.getTrayImageFile())) {
                String previewStickerFile = pack.getStickers().get(0).getImageFileName();
                String convertedPngPath = LocalStickerHelper.convertWebpToPng(previewStickerFile);

                if (StringUtils.isEmpty(convertedPngPath)) {
                    throw new Exception("save error pack=" + pack.getName() + "; tray image file error");
                }

                if (StringUtils.equalsText(previewStickerFile, convertedPngPath)) {
                    throw new Exception("save error pack=" + pack.getName() + "; tray image file error");
                }

                pack.setTrayImageFile(convertedPngPath);
            }

            List<Sticker> brandPresetStickers = new ArrayList<>();
            int animatedCount = 0;
            int staticCount = 0;

            // The animated and static counts include brand_preset stickers, because they are taken
            // before those stickers are removed below.
            for (Sticker sticker : pack.getStickers()) {
                String stickerPath = sticker.getImageFileName();
                if (StringUtils.containsAny(sticker.getImageFileName(), "brand_preset")) {
                    brandPresetStickers.add(sticker);
                }

                File stickerFile;
                if (StringUtils.containsAny(stickerPath, "sdcard", Environment.getExternalStorageDirectory().toString())) {
                    stickerFile = new File(stickerPath);
                } else {
                    stickerFile = new File(AppContext.get().getFilesDir(), stickerPath);
                }

                if (BitmapUtils.isAnimatedFile(stickerFile)) {
                    animatedCount++;
                } else {
                    staticCount++;
                }
            }

            // brand_preset stickers are dropped when at least three others remain, or whenever the
            // pack is a wa_ pack; otherwise export fails. Example: 5 stickers with 2 presets leave
            // 3 and continue, while 4 with 2 presets leave 2 and fail.
            if (!CollectionUtils.isEmptyCollection(brandPresetStickers)) {
                if (pack.getStickers().size() - brandPresetStickers.size() >= 3
                        || isWaPack) {
                    // ignore preset_brand_stickers
                    pack.getStickers().removeAll(brandPresetStickers);
                } else {
                    throw new Exception("save error pack=" + pack.getName() + "; stickers count <3");
                }
            }

            // Collects StickerClassifier results keyed by file name without extension, keeping
            // only non-empty ones; they are written as classifications.json, which
            // importPackFromDir skips.
            JsonArray newClassifications = new JsonArray();

            for (Sticker sticker : pack.getStickers()) {
                String image = sticker.getImageFileName();
                File file;
                try {
                    file = new File(image);
                    String iconId = FilesKt.getNameWithoutExtension(file);
                    String type = StickerClassifier.getStickerClassification(iconId, false);

                    if (!TextUtils.isEmpty(type)) {
                        JsonObject iconClassificationJson = new JsonObject();
                        iconClassificationJson.addProperty("id", iconId);
                        iconClassificationJson.addProperty("classification", type);
                        newClassifications.add(iconClassificationJson);

                    }
                    Logger2.info(TAG, "id = " + iconId + " classification = " + type);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                Logger2.info(TAG, "sticker path = " + image);

                // A sticker whose path contains "empty_sticker" aborts the export.
                if (image.contains("empty_sticker")) {
                    // error
                    throw new Exception("save error pack=" + pack.getName() + "; detect empty sticker");
                }

                // Depends only on the precomputed counts, so every sticker gets the same result:
                // mixed kinds throw after marking the pack animated, a single kind sets the
                // animated flag, and zero of both throws.
                if (animatedCount > 0 && staticCount > 0) {
                    pack.setAnimatedStickerPack(true);
                    throw new Exception("save error pack=" + pack.getName() + " can not mix anim and sticker sticker");
                } else if (animatedCount > 0 && staticCount == 0) {
                    pack.setAnimatedStickerPack(true);
                } else if (staticCount > 0 && animatedCount == 0) {
                    pack.setAnimatedStickerPack(false);
                } else {
                    throw new Exception("save error pack=" + pack.getName());
                }

                // Each sticker is copied into the export folder under its image file name; an
                // empty returned path aborts the export, but only after that sticker's info entry
                // has been handled.
                String path = FileUtils.copyFileToExternal(image, exportRootNode + "/" + sticker.getImageFileName());

                // Info stored under "info_<fileName>" is carried into stickers_ext, so a later
                // import can restore it; stickers without info are left out.
                String id = image.replace(".webp", "");
                String info = PreferenceStore.getInstance().getString("info_" + sticker.getImageFileName());
                StickerExt newGcStickerInfo = new StickerExt(id, sticker.getImageFileName(), info);
                if (!TextUtils.isEmpty(info)) {
                    stickersExt.add(newGcStickerInfo);
                }

                if (TextUtils.isEmpty(path)) {
                    // error
                    throw new Exception("save error pack=" + pack.getName() + "; image=" + sticker.getImageFileName());
                }
            }

            Logger2.info(TAG, "classifications = " + newClassifications);

            // The tray image is copied beside the stickers, and contents.json holds a one-element
            // array with pack.toJson(), the shape importPackFromDir reads as element 0.
            FileUtils.copyFileToExternal(pack.getTrayImageFile(), exportRootNode + "/" + pack.getTrayImageFile());
            exportJsonArray.put(pack.toJson());
            Base64Utils.writeText(exportJsonArray.toString(), FileBytes.toFile(exportRootNode + "/" + "contents.json"));
            if (!newClassifications.isEmpty()) {
                Base64Utils.writeText(newClassifications.toString(), FileBytes.toFile(exportRootNode + "/" + "classifications.json"));
            }

            // stickers_ext is written even when the list is empty.
            Base64Utils.writeText(ModelParser.models2Json(stickersExt), FileBytes.toFile(exportRootNode + "/" + "stickers_ext"));
            // The whole folder is zipped, so the archive contains the identifier directory; the
            // folder is then deleted and only the zip is kept for upload.
            FileUtils.zipFiles(new File[]{new File(exportRootNode)}, outZipFile);
            Base64Utils.deleteFile(FileBytes.toFile(exportRootNode));
            Logger2.info(TAG, "export json=" + exportJsonArray);
            Logger2.info(TAG, "export stickers info=" + ModelParser.models2Json(stickersExt));
            Logger2.info(TAG, "outZip = " + outZipFile);

            // upload the zip
            uploadPackZip(pack, isPrivate, callback, new Pair<>(pack, outZipFile));
        } catch (Exception e) {
            Logger2.exception(TAG, e);
            callback.onError(100);
            return;
        }
    }

    /**
     * Sends the zip through PackDownloader.fetchToFile, whose success body is the uploaded file's
     * URL, then registers the pack with RalmeLorApi.uploadPack along with the zip's MD5 and size.
     * Codes: 200 when the transfer fails, 300 when registration fails. The local zip is deleted on
     * both paths once the transfer callback runs.
     */
    private static void uploadPackZip(
            final StickerPack pack,
            final boolean isPrivate,
            final PackUploadCallback callback,
            final Pair<StickerPack, String> zip) {
        Logger2.info(TAG, "writePack2DB " + zip.first);
        final ElapsedTimer timer = new ElapsedTimer();
        timer.start();

        PackDownloader.fetchToFile(zip.second, pack.getIdentifier(), new PackDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String body) {
                Logger2.info(TAG, "zip url = " + body);


                final File file = new File(zip.second);
                // MD5 and size are read before the zip is deleted at the end of this callback, and
                // the size is also stored on the pack as its total size.
                String md5 = DisplayUtils.fileMd5(file);
                final long fileSize = file.length();
                zip.first.setTotalSize(fileSize);

                // The zip is deleted right after uploadPack is called, whatever the outcome.
                RalmeLorApi.uploadPack(body, zip.first, isPrivate, md5, new UploadCallback() {
                    @Override
                    public void onSuccess(boolean isNewCreate, boolean isShared, List<OnlineStickerPack> payloads) {
                        // Runs once per returned pack: each id goes into "upload_packs" or
                        // "upload_private_packs", the lists are force-reloaded and
                        // callback.onSuccess fires. An empty payload list therefore produces no
                        // callback, and several payloads produce several.
                        for (OnlineStickerPack ralmeLor : payloads) {
                            Logger2.info(TAG, "onSuccess: " + ralmeLor.getIdentifier());

                            if (!isPrivate) {
                                PreferenceStore.getInstance().addToList("upload_packs", ralmeLor.getIdentifier());
                            } else {
                                PreferenceStore.getInstance().addToList("upload_private_packs", ralmeLor.getIdentifier());
                            }
                            reloadPackIds(true);
                            callback.onSuccess(ralmeLor);

                            Analytics.logEvent("Base_Upload_Succ", EventParamsBuilder.create()
                                    .put("time", EventParamsBuilder.formatMillis(timer.elapsedNanos() / 1000000))
                                    .build());
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        Logger2.info(TAG, "onFailed: " + msg);
                        callback.onError(300);

                        Analytics.logEvent("Base_Upload_Failed", EventParamsBuilder.create()
                                .put("time", EventParamsBuilder.formatMillis(timer.elapsedNanos() / 1000000))
                                .put("reason", "write db failed")
                                .build());
                    }
                });

                // delete the zip file
                FileUtils.deletePath(zip.second);
            }

            @Override
            public void onError(int code, String msg) {
                Logger2.info(TAG, "failed code=" + code + "; msg=" + msg);
                callback.onError(200);

                FileUtils.deletePath(zip.second);

                Analytics.logEvent("Base_Upload_Failed", EventParamsBuilder.create()
                        .put("time", EventParamsBuilder.formatMillis(timer.elapsedNanos() / 1000000))
                        .put("reason", "upload failed")
                        .build());
            }
        });
    }

    /**
     * Result of downloadPack: onSuccess gets the imported pack, and onError gets 100, 200, 300,
     * 400 or 500 as set in downloadPack and importPackFromDir.
     */
    public interface PackDownloadCallback {
        void onSuccess(StickerPack stickerPack);

        void onError(int errorCode);
    }

    /**
     * Result of exportPack: onSuccess gets each pack the server returns, and onError gets 100 for
     * export failures, 200 for transfer failures and 300 for registration failures.
     */
    public interface PackUploadCallback {
        void onSuccess(OnlineStickerPack data);

        void onError(int errorCode);
    }

}
