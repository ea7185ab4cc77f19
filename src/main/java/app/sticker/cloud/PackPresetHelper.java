/*
 * Unpacks the bundled pack_preset.zip asset into a preset folder in the app cache and moves the
 * webp and png stickers from each preset pack folder into a DayOne cache folder. It also answers
 * whether a pack has a preset folder. A marker file written as the last step lets preparation run
 * once. clearPackPresetCache deletes the whole preset tree, marker included, so the next
 * preparation starts over.
 */
package app.sticker.cloud;

import core.AppContext;

import app.sticker2.PresetAssetsHelper;

import files.FileBytes;

import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;

import log.Logger2;

public abstract class PackPresetHelper {

    public static void preparePackPresetData() {
        try {
            String packPresetPath = getPresetDir();
            // The marker is created only after every step succeeds, so an early return or
            // exception leaves it absent and the next call retries from the start.
            File packPresetOkFile = new File(packPresetPath, "preparePackPresetData.ok");
            //已经准备好了就不用准备了
            if (packPresetOkFile.exists()) {
                return;
            }

            File packPresetDir = new File(packPresetPath);
            if(!packPresetDir.exists()) {
                // mkdir creates only the last path level, so the cache directory above it must
                // already exist.
                boolean packPresetDirResult = packPresetDir.mkdir();
                if(!packPresetDirResult) {
                    Logger2.info("PackPresetHelper", "preparePackPresetData: create cache dir failed");
                    return;
                }
            }

            String packPresetZipPath = packPresetPath + "/pack_preset.zip";
            String packPresetZipAssetsPath = PresetAssetsHelper.resolvePresetPath("pack_preset.zip");
            boolean copyResult = FileUtils.copyAssetToFile(packPresetZipAssetsPath, packPresetZipPath);
            if(!copyResult) {
                Logger2.info("PackPresetHelper", "preparePackPresetData: copy pack_preset.zip failed");
                return;
            }

            Logger2.info("PackPresetHelper", "preparePackPresetData: result=" + FileUtils.unzip(packPresetPath, packPresetZipPath));

            // Prepare day one data
            String dayOneStickersDir = AppContext.getContext().getCacheDir().getAbsolutePath() + "/DayOne/stickers/dayones";
            File dayOneDir = new File(dayOneStickersDir);
            boolean dayOneDirResult;
            if(!dayOneDir.exists()) {
                dayOneDirResult = dayOneDir.mkdirs();
                if(!dayOneDirResult) {
                    Logger2.info("PackPresetHelper", "prepareDayOneData: create cache dir failed");
                    return;
                }
            }

            // Each subdirectory of pack_preset is one pack. Its webp and png files are copied into
            // the DayOne folder under the same file name, then deleted; other files stay in place.
            File[] dayOneFiles = FileBytes.toFile(getPackPresetDir()).listFiles(File::isDirectory);
            for (int i = 0; i < dayOneFiles.length; i++) {
                File[] stickers = dayOneFiles[i].listFiles(sticker -> {
                    String filename = sticker.getName();
                    return StringUtils.endsWithText(filename, ".webp") || StringUtils.endsWithText(filename, ".png");
                });
                for (File fb : stickers) {
                    FileUtils.writeStream(dayOneStickersDir + File.separator + fb.getName(), new FileInputStream(fb));
                    fb.delete();
                }
            }

            packPresetOkFile.createNewFile();
        } catch (Throwable e) {
            Logger2.error("PackPresetHelper", e);
        }

    }

    public static void clearPackPresetCache() {
        try {
            // Deleting the preset tree also removes the marker file, so preparation will redo the
            // copy, unzip and move.
            FileUtils.deleteDirectory(getPresetDir());
        } catch (Throwable e) {
            Logger2.error("PackPresetHelper", e);
        }

    }

    public static String getPresetDir() {
        return AppContext.getContext().getCacheDir().getAbsolutePath() + "/preset";
    }

    public static String getPackPresetDir() {
        return getPresetDir() + "/pack_preset";
    }

    public static boolean hasPresetPack(OnlineStickerPack pack) {
        // A pack counts as preset when a pack_preset subdirectory is named exactly as its
        // identifier. A missing directory gives a null listing and so false.
        File[] dayOnesDirs = FileBytes.toFile(PackPresetHelper.getPackPresetDir()).listFiles(File::isDirectory);
        if (dayOnesDirs == null) {
            return false;
        }

        for (File dayOnesDir : dayOnesDirs) {
            if (dayOnesDir.getName().equals(pack.getIdentifier())) {
                return true;
            }
        }

        return false;
    }
}
