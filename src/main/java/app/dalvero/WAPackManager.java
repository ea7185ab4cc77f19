package app.dalvero;

import com.bratelio.sticker.utils.BitmapUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import log.Logger2;
import wamodel.SingleWaPack;
import wapack.LocalSticker;
import wapack.WaPack;

/**
 * The sticker packs WhatsApp has on the device. WhatsApp keeps every sticker it has received or
 * added as a WebP file in its sticker folder (WAScanner); a sticker from a pack carries the pack's
 * id, name and publisher as JSON in the file's EXIF chunk ("sticker-pack-id",
 * "sticker-pack-name", "sticker-pack-publisher"). Files are grouped by that id into packs, newest
 * pack first. The packs are read on first use and again by syncPacks.
 */
public final class WAPackManager {

    private static final String TAG = "WAPackManager";

    private static List<WaPack> packs;

    private WAPackManager() {
    }

    /** Reads the sticker folder again and replaces the packs held. */
    public static synchronized void syncPacks() {
        packs = scanPacks();
        Logger2.info(TAG, "syncPacks: " + packs.size());
    }

    public static long getPackCount() {
        return getPacks().size();
    }

    /**
     * The next count packs after the given one in newest-first order; the first count packs when
     * last is null. Empty when last is no longer among the packs.
     */
    public static List<WaPack> loadPacksBefore(WaPack last, int count) {
        List<WaPack> all = getPacks();
        int from = 0;
        if (last != null) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getId().equals(last.getId())) {
                    from = i + 1;
                    break;
                }
            }
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    /**
     * Up to count packs picked at random; the same seed picks the same packs. animated: 1 keeps
     * animated packs only, 0 static ones only, any other value (-1) keeps all. A pack counts as
     * animated when its first sticker is.
     */
    public static List<SingleWaPack> loadRandomPacks(int count, String seed, int animated) {
        List<WaPack> candidates = new ArrayList<>();
        for (WaPack pack : getPacks()) {
            if (animated == 0 || animated == 1) {
                boolean anim = BitmapUtils.isAnimatedPath(pack.getStickers().get(0).getPath());
                if (anim != (animated == 1)) {
                    continue;
                }
            }
            candidates.add(pack);
        }
        Collections.shuffle(candidates, new Random(seed == null ? 0 : seed.hashCode()));
        List<SingleWaPack> result = new ArrayList<>();
        for (WaPack pack : candidates.subList(0, Math.min(count, candidates.size()))) {
            result.add(new SingleWaPack(pack));
        }
        return result;
    }

    private static synchronized List<WaPack> getPacks() {
        if (packs == null) {
            packs = scanPacks();
        }
        return packs;
    }

    private static List<WaPack> scanPacks() {
        // Files come newest first, so each pack lands where its newest sticker is.
        Map<String, List<File>> files = new LinkedHashMap<>();
        Map<String, JSONObject> infos = new LinkedHashMap<>();
        for (File file : WAScanner.listStickerFiles()) {
            JSONObject info = readPackInfo(file);
            String id = info == null ? "" : info.optString("sticker-pack-id");
            if (id.isEmpty()) {
                continue;
            }
            if (!files.containsKey(id)) {
                files.put(id, new ArrayList<>());
                infos.put(id, info);
            }
            files.get(id).add(file);
        }
        List<WaPack> result = new ArrayList<>();
        for (Map.Entry<String, List<File>> entry : files.entrySet()) {
            List<LocalSticker> stickers = new ArrayList<>();
            long size = 0;
            for (File file : entry.getValue()) {
                stickers.add(new LocalSticker(file.getName(), file.getAbsolutePath()));
                size += file.length();
            }
            JSONObject info = infos.get(entry.getKey());
            result.add(new WaPack(entry.getKey(), info.optString("sticker-pack-name"),
                    info.optString("sticker-pack-publisher"), stickers, size));
        }
        return result;
    }

    /**
     * The JSON in the EXIF chunk of a WebP file (RIFF container: 12-byte header, then chunks of a
     * 4-byte tag, a little-endian size and the payload padded to even length), or null.
     */
    private static JSONObject readPackInfo(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] tag = new byte[4];
            in.readFully(tag);
            if (!"RIFF".equals(new String(tag, StandardCharsets.US_ASCII))) {
                return null;
            }
            in.seek(12);
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(tag);
                long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                if ("EXIF".equals(new String(tag, StandardCharsets.US_ASCII))) {
                    if (size > in.length() - in.getFilePointer()) {
                        return null;
                    }
                    byte[] payload = new byte[(int) size];
                    in.readFully(payload);
                    // The JSON follows the TIFF header and its single entry.
                    String text = new String(payload, StandardCharsets.UTF_8);
                    int start = text.indexOf('{');
                    int end = text.lastIndexOf('}');
                    return start < 0 || end < start ? null : new JSONObject(text.substring(start, end + 1));
                }
                in.seek(in.getFilePointer() + size + (size & 1));
            }
        } catch (Exception e) {
            Logger2.e(TAG, "readPackInfo " + file.getName(), e);
        }
        return null;
    }
}
