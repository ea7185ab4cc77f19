/*
 * Keeps the user's local sticker records, mostly as keyed lists and JSON strings in
 * PreferenceStore, and mirrors created stickers into LocalPackRepository. Save methods write an
 * "info_<id>" JSON entry, record the sticker, then append its id to the "LocalStickerKey" order
 * list through updateLocalStickerKey. Deletion undoes those entries key by key. A separate "new
 * sticker" list is read newest-first. Reported sticker ids are kept in two preference lists, and
 * one of them is backed up to a Base64 file under the external sticker folder on a worker thread
 * so it can be restored later. A few helpers also convert or re-encode sticker images in
 * app-private storage.
 */
package app.sticker2;

import app.mine.loader.LocalPackRepository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineLocalSticker;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.utils.WebpUtils;

import files.Base64Utils;
import files.FileBytes;
import core.AppContext;
import app.flavor.FlavorFlags;
import app.storage.PreferenceStore;
import log.Logger2;
import remoteconfig.AppConfig;
import app.sticker5.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocalStickerHelper {
    /**
     * Path of the report backup; backupReportStickers and restoreReportStickers use it as a file,
     * not as a directory.
     */
    private static final String reportDir;

    static {
        final StringBuilder sb = new StringBuilder();
        // Uses the first entry returned by getExternalFilesDirs, the primary external storage of
        // the app.
        sb.append(ContextCompat.getExternalFilesDirs(AppContext.get(), null)[0].getAbsolutePath());
        sb.append(File.separator);
        sb.append("dratetia");
        stickerDir = sb.toString();
        // stickerDir is declared further down, so it is read here through the class name; Java
        // does not allow reading a field by its simple name before its declaration.
        reportDir = LocalStickerHelper.stickerDir + File.separator + ".report";
    }

    /**
     * Removes every trace of a local sticker: the order list, per-sticker preference keys, usage
     * and download lists, DIY records, and the repository row keyed by the id without ".webp".
     */
    public static void deleteLocalSticker(final String s) {
        final String remaining;
        // Takes a mutable copy now, but writes it back only after the per-key removals below.
        final List<String> list = new ArrayList<String>(Arrays.asList(PreferenceStore.getInstance().getStringArray("LocalStickerKey")));
        list.remove(s);
        // The value stored under the sticker's own key is itself used as a key, so the entry it
        // points to is removed first.
        remaining = PreferenceStore.getInstance().getString(s);
        if (!TextUtils.isEmpty(remaining)) {
            PreferenceStore.getInstance().remove(remaining);
        }

        PreferenceStore.getInstance().remove(s);

        String remaining2 = s;
        PreferenceStore.getInstance().remove("page_url_" + remaining2);
        PreferenceStore.getInstance().remove("keyword_" + remaining2);
        PreferenceStore.getInstance().remove("info_" + remaining2);

        PreferenceStore.getInstance().putArray("LocalStickerKey", list.toArray());
        PreferenceStore.getInstance().remove("used_" + remaining2);
        PreferenceStore.getInstance().removeFromList("used_stickers", remaining2);
        PreferenceStore.getInstance().removeFromList("OnlineStickersDownloaded", remaining2);
        deleteOnlineDiy(remaining2);
        PreferenceStore.getInstance().removeFromList("CreateStickerKey", remaining2);
        LocalPackRepository.deleteSticker(remaining2.replace(".webp", ""));
    }

    /**
     * Null or empty ids are ignored; any failure while removing is swallowed so that
     * deleteLocalSticker still finishes.
     */
    public static void deleteOnlineDiy(String id) {
        if (!StringUtils.isEmpty(id)) {
            try {
                PreferenceStore.getInstance().removeFromList("OnlineDIYDownloaded", id);
                PreferenceStore.getInstance().remove("online_info_" + id);
            } catch (Throwable ignored) {
            }
        }
    }

    public static void deleteEmotionSticker(String sticker) {
        Logger2.debug("LocalStickerHelper", "deleteEmotionSticker: " + sticker);
        PreferenceStore.getInstance().removeFromList("EmotionStickerKey", sticker);
    }

    public static void deleteTextSticker(String sticker) {
        Logger2.debug("LocalStickerHelper", "deleteTextSticker: " + sticker);
        PreferenceStore.getInstance().removeFromList("TextStickerKey", sticker);
    }

    /**
     * Returns up to 30 new sticker ids, newest first, as an array; an empty list yields a
     * zero-length array.
     */
    public static String[] getNewStickerIds() {
        List<String> defaultNewStickers = getDefaultNewStickers();
        if (defaultNewStickers.isEmpty()) {
            return new String[0];
        }
        String[] items = new String[defaultNewStickers.size()];
        defaultNewStickers.toArray(items);
        return items;
    }

    public static List<String> getDefaultNewStickers() {
        return getNewStickers(30);
    }

    /**
     * Reverses the stored list so the last stored entry comes first, then keeps at most i items.
     * Values below 1 are raised to 1. Example: stored [a, b, c] with i = 2 gives [c, b]; i = 0
     * gives [c]. The result may be a subList view of a fresh copy.
     */
    public static List<String> getNewStickers(int i) {
        if (i < 1) {
            i = 1;
        }

        List<String> list = new ArrayList<>(Arrays.asList(PreferenceStore.getInstance().getStringArray("NewStickerKey")));
        Collections.reverse(list);
        return list.size() > i ? list.subList(0, i) : list;
    }

    /**
     * Reads an app-private WebP, scales it to 96 by 96 and writes it as a PNG whose name has
     * ".webp" replaced by ".png"; "tray.webp" becomes "tray.png". On failure before the rename the
     * input name is returned; on a later failure the PNG name is returned even though it may not
     * have been written.
     */
    public static String convertWebpToPng(String path) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        ByteArrayOutputStream bos = null;
        String resultPath = path;
        FileOutputStream fos = null;
        try {
            fis = AppContext.get().openFileInput(path);
            bitmap = BitmapFactory.decodeStream(fis);
            bitmap = BitmapUtils.scaleBitmap(bitmap, 96, 96);
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            resultPath = resultPath.replace(".webp", ".png");
            fos = AppContext.get().openFileOutput(resultPath, Context.MODE_PRIVATE);
            fos.write(bos.toByteArray());
        } catch (Exception e) {
            Logger2.error("LocalStickerHelper", e);
        } finally {
            DisplayUtils.closeQuietly(fis);
            // The scaled bitmap is recycled here; the decoded one is replaced by the call above.
            BitmapUtils.recycleAll(bitmap);
            DisplayUtils.closeQuietly(bos);
            DisplayUtils.closeQuietly(fos);
        }
        return resultPath;
    }

    /**
     * Counts the filtered local ids. When the gallery feature is off, ids containing
     * "sticker_photo_" are left out. Example: ["sticker_photo_1", "abc"] counts 1 with the gallery
     * off and 2 with it on.
     */
    public static int countLocalStickers() {
        String[] localStickerIds = LocalStickerHelper.getLocalStickerIds();
        int n = localStickerIds.length;
        if (!ServiceLocator.getService(AppConfig.class).isStickerGalleryEnabled()) {
            for (int i = localStickerIds.length - 1; i >= 0; --i) {
                if (localStickerIds[i].contains("sticker_photo_")) {
                    --n;
                }
            }
        }
        return n;
    }

    /**
     * True when the new list holds any id or the gallery "new" flag is set; clearNewStickerMarks
     * resets both.
     */
    public static boolean hasNewStickers() {
        return !getDefaultNewStickers().isEmpty()
                || PreferenceStore.getInstance().getBoolean("new_gallery_sticker", false);
    }

    public static void insertEmotionSticker(String sticker) {
        Logger2.debug("LocalStickerHelper", "insertEmotionSticker: " + sticker);
        PreferenceStore.getInstance().addToList("EmotionStickerKey", sticker);
    }

    /**
     * In the personal-style flavor the ActionHolder callback is also run; any error it throws is
     * dropped so that the insert still counts.
     */
    public static void insertNewSticker(String sticker) {
        Logger2.debug("LocalStickerHelper", "insertNewSticker: " + sticker);
        PreferenceStore.getInstance().addToList("NewStickerKey", sticker);
        if (FlavorFlags.isStylePersonal()) {
            try {
                ActionHolder.instance.invokeCallback();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void insertTextSticker(String sticker) {
        Logger2.debug("LocalStickerHelper", "insertTextSticker: " + sticker);
        PreferenceStore.getInstance().addToList("TextStickerKey", sticker);
    }

    public static boolean isLocalSticker(String sticker) {
        return PreferenceStore.getInstance().contains("LocalStickerKey", sticker);
    }

    /**
     * The raw order list passes through StickerFilter.filterDefaultStickers, so this may return
     * fewer ids than isLocalSticker would accept.
     */
    public static String[] getLocalStickerIds() {
        return StickerFilter.filterDefaultStickers(
                PreferenceStore.getInstance().getStringArray("LocalStickerKey"));
    }

    /**
     * Union of both report lists; duplicates collapse in the set, and its order is unspecified.
     */
    public static Set<String> getReportedStickerIds() {
        String[] reportStickers = PreferenceStore.getInstance().getStringArray("ReportStickers");
        String[] report_sticker_ids = PreferenceStore.getInstance().getStringArray("report_sticker_ids");

        List<String> stickers = new ArrayList<>();
        stickers.addAll(Arrays.asList(reportStickers));
        stickers.addAll(Arrays.asList(report_sticker_ids));

        return new HashSet<>(stickers);
    }

    /**
     * Copies the Base64 backup file back into "ReportStickers" and overwrites the current value.
     * An empty or unreadable file leaves the preference untouched. It is synchronized with
     * backupReportStickers so that a read never overlaps a rewrite.
     */
    private static synchronized void restoreReportStickers() {
        try {
            String text = Base64Utils.asString(FileBytes.read(FileBytes.toFile(reportDir)));
            if (StringUtils.isEmpty(text)) {
                return;
            }
            PreferenceStore.getInstance().put("ReportStickers", text);
        } catch (Throwable ignored) {
        }
    }

    public static void restoreReportStickersAsync() {
        ThreadUtils.execute(LocalStickerHelper::restoreReportStickers);
    }

    /**
     * Replaces the backup file with the current "ReportStickers" value. Only this list is backed
     * up; "report_sticker_ids" is not.
     */
    private static synchronized void backupReportStickers() {
        try {
            String v = PreferenceStore.getInstance().getString("ReportStickers");
            Base64Utils.deleteFile(FileBytes.toFile(reportDir));
            Base64Utils.writeText(v, FileBytes.toFile(reportDir));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds the id to both report lists and schedules a backup. Empty ids are ignored.
     */
    public static void reportStickers(String id) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        PreferenceStore.getInstance().addToList("ReportStickers", id);
        PreferenceStore.getInstance().addToList("report_sticker_ids", id);
        ThreadUtils.execute(LocalStickerHelper::backupReportStickers);
    }

    /**
     * The "info_" entry is written before templateId is added, so only "emotion_info_" carries
     * templateId. Example: text "hi", emotion "sad" stores
     * {"text":"hi","tags":["hi"],"emotion":"sad"} under both keys, plus the template id in the
     * second when one is given. The sticker is added to the local list even when JSON building
     * fails.
     */
    public static void saveEmotionSticker(String sticker, String text, String emotion, String templateId) {
        try {
            JSONObject object = new JSONObject();
            object.put("text", text);
            JSONArray array = new JSONArray();
            array.put(text);
            object.put("tags", array);
            object.put("emotion", emotion);
            Logger2.debug("LocalStickerHelper", "sticker info = " + object.toString());
            PreferenceStore.getInstance().put("info_" + sticker, object.toString());
            if (!StringUtils.isEmpty(templateId)) {
                object.put("templateId", templateId);
            }
            PreferenceStore.getInstance().put("emotion_info_" + sticker, object.toString());
            recordSticker(sticker, "emotion", templateId, null, null);
        } catch (Exception e) {
            Logger2.error("LocalStickerHelper", e);
        }
        addLocalSticker(sticker);
    }

    /**
     * Stores the placeholder {"info":""} and lists the sticker, without recording it in
     * LocalPackRepository.
     */
    public static void saveEmptyInfo(String sticker) {
        try {
            JSONObject object = new JSONObject();
            object.put("info", "");
            Logger2.debug("LocalStickerHelper", "sticker info = " + object.toString());
            PreferenceStore.getInstance().put("info_" + sticker, object.toString());
        } catch (Exception e) {
            Logger2.error("LocalStickerHelper", e);
        }
        addLocalSticker(sticker);
    }

    /**
     * The repository id is the file name without ".webp". The animation check reads the file from
     * the app files dir, and any error there counts as static. Created and updated times are both
     * set to now.
     */
    public static void recordSticker(String sticker, String type, String pack, String posId, String feature) {
        if (StringUtils.isEmpty(sticker)) {
            return;
        }
        Logger2.debug("LocalStickerHelper", "recordCreateSticker: " + sticker);
        String id = sticker.replace(".webp", "");

        boolean animated = false;
        try {
            animated = BitmapUtils.isAnimatedPath(new File(AppContext.get().getFilesDir(), sticker).getAbsolutePath());
        } catch (Exception ignored) {}

        LocalPackRepository.addSticker(new MineLocalSticker(
                id,
                sticker,
                animated ? 1 : 0,
                type, pack, posId, feature, System.currentTimeMillis(), System.currentTimeMillis()
        ));
    }

    public static void markStickerUploaded(String sticker) {
        PreferenceStore.getInstance().addToList("StickerUploaded", sticker);
    }

    /**
     * Unlike the other save methods, this one stores only the info JSON and does not add the
     * sticker to the local list.
     */
    public static void saveTextPair(String sticker, String textA, String textB) {
        try {
            JSONObject object = new JSONObject();
            object.put("text1", textA);
            object.put("text2", textB);
            Logger2.debug("LocalStickerHelper", "sticker info = " + object.toString());
            PreferenceStore.getInstance().put("info_" + sticker, object.toString());
        } catch (Exception e) {
            Logger2.error("LocalStickerHelper", e);
        }
    }

    /**
     * The raw input text is also stored under "info_<id>:input_text", but only when it is
     * non-empty.
     */
    public static void saveTextSticker(String sticker, String text, String templateId) {
        try {
            JSONObject object = new JSONObject();
            object.put("text", text);
            Logger2.debug("LocalStickerHelper", "sticker info = " + object.toString());
            PreferenceStore.getInstance().put("info_" + sticker, object.toString());
            if (!TextUtils.isEmpty(text)) {
                PreferenceStore.getInstance().put("info_" + sticker + ":input_text", text);
            }
            recordSticker(sticker, "text", null, null, null);
        } catch (Exception e) {
            Logger2.error("LocalStickerHelper", e);
        }
        addLocalSticker(sticker);
    }

    /**
     * Records where the source image came from and its md5, then lists the sticker.
     * cacheStickerImage calls this when asked to validate.
     */
    public static void saveOnlineStickerInfo(String sticker, String md5, String waPath) {
        try {
            JSONObject object = new JSONObject();
            object.put("wa_path", waPath);
            object.put("md5", md5);
            Logger2.debug("LocalStickerHelper", "sticker info = " + object.toString());
            PreferenceStore.getInstance().put("info_" + sticker, object.toString());
        } catch (Exception exception) {
            Logger2.error("LocalStickerHelper", exception);
        }
        addLocalSticker(sticker);
    }

    /**
     * Merges tags into the existing info JSON and replaces any previous "tags" array. Info that
     * cannot be parsed is dropped and replaced by an object with only the tags. A null or empty
     * list changes nothing.
     */
    public static void addTagsToSticker(String sticker, ArrayList<String> list) {
        if (CollectionUtils.isEmptyCollection(list)) {
            return;
        }

        JSONObject object;
        String v = PreferenceStore.getInstance().getString("info_" + sticker);
        if (!TextUtils.isEmpty(v)) {
            try {
                object = new JSONObject(v);
            } catch (JSONException jsonException) {
                object = new JSONObject();
            }
        } else {
            object = new JSONObject();
        }

        if (list != null) {
            JSONArray array = new JSONArray();
            for (String tag : list) {
                array.put(tag);
            }
            try {
                object.put("tags", array);
            } catch (JSONException ignored) {
            }
        }
        PreferenceStore.getInstance().put("info_" + sticker, object.toString());
    }

    /**
     * Appends the sticker at the end of the order list, moving it there if it was already listed.
     */
    public static void addLocalSticker(String s) {
        updateLocalStickerKey(s, false, false);
    }

    public static void markOnlineStickersDownloaded(String s) {
        PreferenceStore.getInstance().addToList("OnlineStickersDownloaded", s);
    }

    /**
     * Only ids starting with "sticker_emotion_" and having an "emotion_info_" entry qualify. The
     * mood string is first mapped to an index, and the index to a fixed emoji string. An unknown
     * mood, a missing "emotion" field or bad JSON returns null.
     */
    public static String getEmotionEmoji(String s) {
        if (!StringUtils.startsWithText(s, "sticker_emotion_")) {
            return null;
        }
        String emotionInfo = PreferenceStore.getInstance().getString("emotion_info_" + s);
        if (StringUtils.isEmpty(emotionInfo)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(emotionInfo);
            if (object.has("emotion")) {
                String emotion = object.getString("emotion");
                int n = -1;
                switch (emotion) {
                    case "sad":
                        n = 2;
                        break;
                    case "love":
                        n = 3;
                        break;
                    case "angry":
                        n = 0;
                        break;
                    case "happy":
                        n = 1;
                        break;
                }
                switch (n) {
                    case 0: {
                        return "\ud83d\udca2";
                    }
                    case 1: {
                        return "\ud83d\ude00";
                    }
                    case 2: {
                        return "\u2639";
                    }
                    case 3: {
                        return "\u2764";
                    }
                }
                return null;
            }
        } catch (Throwable throwable) {
        }
        return null;
    }

    /**
     * Caches an external image as app file "sticker_wa_<md5>.webp". When that file already exists,
     * encoding is skipped but validation still runs. Animated sources have their raw bytes
     * re-encoded, while static ones are decoded, scaled to 512 and compressed to WebP at quality
     * 100. Any error returns false.
     */
    public static boolean cacheStickerImage(final String filePath, final String md5,
            final boolean validate) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        Bitmap bitmap = null;
        FileInputStream fis = null;

        try {
            String name = "sticker_wa_" + md5 + ".webp";
            if (!FileUtils.isAppFileExists(name)) {
                byte[] write;
                if (BitmapUtils.isAnimatedPath(filePath)) {
                    File file = new File(filePath);
                    fis = new FileInputStream(file);

                    // The buffer size is taken from available() and filled with a single read
                    // call.
                    write = new byte[fis.available()];
                    fis.read(write);

                    write = WebpUtils.encodeAnimWebp(AppContext.get().getCacheDir().getAbsolutePath(), write);
                } else {
                    bitmap = BitmapFactory.decodeFile(filePath);
                    bitmap = BitmapUtils.normalizeTo512(bitmap);

                    byteArrayOutputStream = new ByteArrayOutputStream();
                    BitmapUtils.compressWebp(bitmap, byteArrayOutputStream, 100.0f);

                    write = byteArrayOutputStream.toByteArray();
                }

                FileUtils.writeBytesToFile(name, write);
            }

            if (validate) {
                saveOnlineStickerInfo(name, md5, filePath);
            }
            return true;
        } catch (Throwable throwable) {
            Logger2.error("LocalStickerHelper", throwable);
            return false;
        } finally {
            DisplayUtils.closeQuietly(byteArrayOutputStream);
            DisplayUtils.closeQuietly(fis);
            BitmapUtils.recycleAll(bitmap);
        }
    }

    /**
     * Root folder for sticker data on external storage; it is assigned in the static block above.
     */
    static final String stickerDir;

    public static void clearNewStickerMarks() {
        PreferenceStore.getInstance().remove("NewStickerKey");
        PreferenceStore.getInstance().remove("new_gallery_sticker");
    }

    /**
     * Takes the last URI path segment and strips "stickers/" and ".webp"; a segment "abc.webp"
     * yields "abc". Parse errors, including a URI with no path segment, are logged and give an
     * empty string.
     */
    public static String extractStickerId(String s) {
        try {
            return UriUtils.parseUri(s).getLastPathSegment().replace("stickers/", "").replace(".webp", "");
        } catch (Exception e) {
            Logger2.error("LocalStickerHelper", e);
        }
        return "";
    }

    /**
     * Removing first keeps each id in the list at most once, so the call moves an existing entry.
     * Example: [a, b, c] with b and addToStart gives [b, a, c]; otherwise it gives [a, c, b].
     * addToEnd and the default branch both append.
     */
    public static void updateLocalStickerKey(String localSticker, boolean addToStart, boolean addToEnd) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, PreferenceStore.getInstance().getStringArray("LocalStickerKey"));

        list.remove(localSticker);
        if (addToStart) {
            list.add(0, localSticker);
        } else if (addToEnd) {
            list.add(localSticker);
        } else {
            list.add(localSticker);
        }
        PreferenceStore.getInstance().putArray("LocalStickerKey", list.toArray());
    }
}
