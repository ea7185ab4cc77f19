package app.dalvero;

import android.os.Environment;

import com.calrolin.common.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import log.Logger2;

/**
 * Counts the WhatsApp stickers on shared storage (the "imported" tab before Android 11 shows them
 * from 10 on). startScan counts in the background; getDalveRoCount gives the last count.
 */
public final class WAScanner {

    private static final String[] FOLDERS = {
            "WhatsApp/Media/WhatsApp Stickers",
            "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Stickers",
    };

    private static volatile int dalveRoCount;

    private WAScanner() {
    }

    public static void startScan() {
        ThreadUtils.execute(WAScanner::scan);
    }

    public static int getDalveRoCount() {
        return dalveRoCount;
    }

    private static void scan() {
        dalveRoCount = listStickerFiles().size();
    }

    /**
     * The WebP files in WhatsApp's sticker folders, newest first. Empty when the folders cannot be
     * read (no storage permission, scoped storage).
     */
    public static List<File> listStickerFiles() {
        List<File> result = new ArrayList<>();
        try {
            File root = Environment.getExternalStorageDirectory();
            for (String folder : FOLDERS) {
                File[] files = new File(root, folder).listFiles();
                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    if (f.isFile() && f.getName().toLowerCase().endsWith(".webp")) {
                        result.add(f);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.e("WAScanner", "scan", e);
        }
        Collections.sort(result, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return result;
    }
}
