/*
 * Builds uCrop requests that crop an image from a Uri into a 512-pixel-bounded output file with a
 * fixed black toolbar and the bottom controls hidden. Two builders do the work, and the short
 * entry points only fill in defaults. createCropInPictures writes to the public Pictures
 * directory, locks the aspect ratio to the caller's width and height, and passes a save flag.
 * createCropInCache writes to the app cache, locks a square ratio and passes classification, entry
 * point and round-radius values. It also registers an image processor that rescales animated WebP
 * data or converts other formats to WebP.
 */
package com.bratelio.sticker.utils;

import core.AppContext;
import app.config2.RemoteConfigLoader;
import app.webp.GifWebpConverter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Objects;

public abstract class CropUtils {
    public static UCrop createCrop(Uri uri) {
        // Defaults mean no segmentation, no output extension, no prefix and a round radius of -1.
        return createCropInCache(uri, false, null, null, -1);
    }

    public static UCrop createCropWithSize(Uri uri, int outWidth, int outHeight, boolean needSegment) {
        // A round radius of -1 is passed, and the save flag is always true here.
        return createCropInPictures(uri, outWidth, outHeight, needSegment, true, -1);
    }

    public static UCrop createCropInPictures(Uri uri, int outWidth, int outHeight, boolean needSegment, boolean needSave, int roundRadius) {
        // A caller's request for segmentation survives only when the remote config also enables
        // it; otherwise it is forced to false.
        needSegment = needSegment && RemoteConfigLoader.getInstance().isUcropSegmentEnabled();
        File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The destination name is the current time in milliseconds plus ".webp", so each call aims
        // at a new file in Pictures.
        File destFile = new File(pictureDir, System.currentTimeMillis() + ".webp");
        UCrop options = UCrop.of(uri, Uri.fromFile(destFile));
        UCrop.Options builder = new UCrop.Options();
        builder.setAllowedGestures(3, 3, 3);
        builder.setHideBottomControls(true);
        builder.setFreeStyleCropEnabled(false);
        builder.setProcessKind(roundRadius);
        // Both the decoded bitmap and the result are capped at 512 pixels, whatever outWidth and
        // outHeight are.
        builder.setMaxBitmapSize(512);
        builder.withMaxResultSize(512, 512);
        builder.setStatusBarColor(Color.parseColor("#000000"));
        builder.setToolbarColor(Color.parseColor("#000000"));
        builder.setToolbarTitle("");
        builder.setToolbarWidgetColor(Color.parseColor("#FFFFFF"));
        builder.setNeedSegment(needSegment);
        builder.setNeedSave(needSave);
        options.withOptions(builder);
        // The two sizes only set the ratio, so 1024 by 512 gives a 2:1 crop that is still held to
        // 512 pixels wide by the cap above.
        options.withAspectRatio(outWidth, outHeight);
        return options;
    }

    public static UCrop createCropInCache(Uri uri, boolean needSegment, String outputExt, String prefixStr, int roundRadius) {
        needSegment = needSegment && RemoteConfigLoader.getInstance().isUcropSegmentEnabled();
        File pictureDir = AppContext.getContext().getCacheDir();
        File destFile = new File(pictureDir, System.currentTimeMillis() + ".webp");
        UCrop options = UCrop.of(uri, Uri.fromFile(destFile));
        UCrop.Options builder = new UCrop.Options();
        builder.setAllowedGestures(3, 3, 3);
        builder.setHideBottomControls(true);
        builder.setFreeStyleCropEnabled(false);
        builder.setMaxBitmapSize(512);
        builder.withMaxResultSize(512, 512);
        builder.setCompressionFormat(Bitmap.CompressFormat.PNG);
        builder.setStatusBarColor(Color.parseColor("#000000"));
        builder.setToolbarColor(Color.parseColor("#000000"));
        builder.setToolbarTitle("");
        builder.setToolbarWidgetColor(Color.parseColor("#FFFFFF"));
        builder.setClassification(prefixStr);
        builder.setProcessKind(roundRadius);
        builder.setEntryPoint(outputExt);
        builder.setNeedSegment(needSegment);
        options.withOptions(builder);
        // The processor goes through a static UCrop call, not through this request's options. It
        // reads the whole input and returns the processed bytes, or null when any Throwable is
        // thrown.
        UCrop.setImageProcessor((filePath, method, format, params) -> {
            try {
                // The buffer size comes from available(), and one read call fills it.
                byte[] imgData = new byte[filePath.available()];
                filePath.read(imgData);
                // Only a format exactly equal to "webp" takes the animated-WebP scaler; any other
                // value, null included, is treated as GIF input.
                return Objects.equals(format, "webp") ? WebpAnimUtils.INSTANCE.scaleAnimatedWebp(imgData, method, params) : GifWebpConverter.INSTANCE.convertGifToWebp(imgData, method, params);
            } catch (Throwable e) {
                return null;
            }
        });
        // 512 by 512 fixes a 1:1 ratio for every crop made in the cache.
        options.withAspectRatio(512.0F, 512.0F);
        return options;
    }
}
