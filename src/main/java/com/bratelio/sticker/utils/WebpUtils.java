/*
 * Converts WebP images into animated stickers within fixed limits: at most 500 KB, a total
 * duration of at most 10000 ms, every frame at least 8 ms, and 512 by 512 pixels by default.
 * scaleAnimWebp does the work. It inspects the source with WebPImage and returns it unchanged when
 * it already fits. Otherwise it dumps the frames into a temporary directory with the native
 * libwebp binding, redraws each kept frame onto a canvas of the target size, re-encodes them at a
 * quality estimated from their total size, and checks the result with verifyAnimWebp. Rule
 * violations surface as the checked WebpException; other failures are logged and give null.
 */
package com.bratelio.sticker.utils;

import files.Base64Utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import com.facebook.animated.webp.WebPImage;
import com.google.webp.libwebp;

import com.calrolin.common.utils.DisplayUtils;

import com.facebook.imagepipeline.animated.base.AnimatedImage;
import app.analytics2.Analytics;
import log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class WebpUtils {

    private static final String[] STICKER_PACK_KEYS = new String[]{
            "sticker-pack-id",
            "sticker-pack-name",
            "sticker-pack-publisher"
    };

    private static int ANIM_FLAGS = 115343360;
    private static List tempFiles = new ArrayList<>();
    private static List tempDirs = new ArrayList<>();


    /**
     * Returns true only when the native call returns 0; any Throwable, including a failure to load
     * the library, gives false.
     */
    public static boolean trimExif(File src, File dest) {
        try {
            BitmapUtils.loadWebpLibrary();
            int ret = libwebp.WebPTrimExif(src.getAbsolutePath(), dest.getAbsolutePath());
            if (ret == 0) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Logged each time verifyAnimWebp rejects data.
     */
    private static void reportBaseEncodeError() {
        Analytics.logEvent("Base_Webp_Encode_Error");
    }

    public static byte[] encodeAnimWebp(String targetDir, byte[] source) throws WebpException {
        return encodeAnimWebpNoBitmap(targetDir, source, null);
    }

    public static byte[] encodeAnimWebpWithSize(String targetDir, byte[] source, Bitmap bitmap, int targetWidth, int tartgetHeight, libwebp.Callback listener) throws WebpException {
        return scaleAnimWebp(targetDir, source, bitmap, null, targetWidth, tartgetHeight, listener);
    }

    public static byte[] scaleAnimWebp(String targetDir, byte[] source, Bitmap bitmap, Bitmap background, int targetWidth, int tartgetHeight, libwebp.Callback listener) throws WebpException {
        OutputStream sourceStream = null;
        File sourceFile = null;
        File frameDir = null;
        try {
            boolean framesValid = true;
            // The scan stops at the first frame shorter than 8 ms; its result decides both the
            // fast path and whether frames are skipped below.
            AnimatedImage image = WebPImage.createFromByteArray(source, null);

            for (int frameIndex = 0; frameIndex < image.getFrameCount(); ++frameIndex) {
                if (image.getFrame(frameIndex).getDurationMs() < 8) {
                    framesValid = false;
                    break;
                }
            }

            // already a valid sticker of the target size: use it as it is
            if (framesValid && bitmap == null && image.getWidth() == targetWidth && image.getHeight() == tartgetHeight && source.length <= 500 * 1024 && image.getDuration() <= 10000 && (float) image.getDuration() / image.getFrameCount() >= 8.0F) {
                image.dispose();
                return source;
            }

            // The total duration is capped at 10000 ms. Frames beyond that are not dropped here. A
            // still WebP (one frame, no duration) becomes one 8 ms frame.
            int duration = image.getDuration() > 10000 ? 10000 : Math.max(image.getDuration(), 8);
            // A step of n keeps only dumped frames 0, n, 2n and so on, and the same duration value
            // is still passed to the encoder.
            int frameStep = 1;
            if (!framesValid || (float) duration / image.getFrameCount() < 8.0F) {
                // duration is at least 8 here, so maxFrameNum is at least 1 and the division below
                // is never by zero. For 200 frames in 1000 ms, 1000 / 200 = 5 is under 8, so
                // maxFrameNum is 125 and the step is 200 / 125 + 1 = 2, which keeps 100 frames.
                int maxFrameNum = duration / 8;
                if (image.getFrameCount() > maxFrameNum) {
                    frameStep = image.getFrameCount() / maxFrameNum + 1;
                    // The source is rejected when the step is more than half the frame count: 3
                    // frames in 10 ms give maxFrameNum 1 and step 4, and 8 > 3 throws.
                    if (frameStep * 2 > image.getFrameCount()) {
                        Logger2.warn("WebpCopyUtils", "Animated stickers must have frames with minimum duration of 8ms");
                        throw new WebpException("Animated stickers must have frames with minimum duration of 8ms");
                    }
                }
            }

            image.dispose();
            // Each call gets its own directory under targetDir, named by a random UUID, so two
            // calls never write frames into the same place; the directory is passed to
            // Base64Utils.deleteFile in the finally block.
            frameDir = new File(targetDir + "/frame/" + UuidUtils.randomUuid());
            if (!frameDir.exists()) {
                frameDir.mkdirs();
            }

            // The native dump reads from a path, so the source bytes are first written to a
            // temporary file.
            sourceFile = File.createTempFile(UuidUtils.randomUuidWithoutDashes(), ".webp");
            sourceStream = new FileOutputStream(sourceFile);
            sourceStream.write(source);
            BitmapUtils.loadWebpLibrary();
            // Holds the latest dump progress so the encode callback can add its own progress on
            // top. It is an array because the anonymous classes can only capture effectively final
            // locals.
            final int[] lastProgress = new int[]{0};
            libwebp.WebPDumpAnim(sourceFile.getAbsolutePath(), frameDir.getAbsolutePath() + "/", new libwebp.Callback() {
                @Override
                public void onStart() {
                    if (listener != null) {
                        listener.onStart();
                    }

                }

                @Override
                public void onProcess(int frameNum, int progress) {
                    lastProgress[0] = progress;
                    if (listener != null) {
                        // During the dump the listener receives twice the reported progress.
                        listener.onProcess(frameNum, progress * 2);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    if (listener != null) {
                        listener.onError(errorCode);
                    }
                }

                @Override
                public void onFinished() {
                }
            });
            // Only files ending in webp are taken, sorted by file name so frames are read in name
            // order; frameStep then walks this sorted array.
            File[] frameFiles = frameDir.listFiles((pathname) -> {
                return pathname.getName().endsWith("webp");
            });
            Arrays.sort(frameFiles, (o1, o2) -> {
                return o1.getName().compareTo(o2.getName());
            });
            List framePaths = new ArrayList<>();
            Canvas canvas = null;
            Paint paint = new Paint();
            // Recomposed frames are written to an after subdirectory and named by their index in
            // the sorted listing, for example 4.webp when frameStep is 2.
            File afterDir = new File(frameDir.getAbsolutePath() + "/after");
            if (!afterDir.exists()) {
                afterDir.mkdirs();
            }

            long sizeTotal = 0L;

            for (int i = 0; i < frameFiles.length; i += frameStep) {
                Bitmap frameBitmap = BitmapFactory.decodeFile(frameFiles[i].getAbsolutePath());
                Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, tartgetHeight, Bitmap.Config.ARGB_8888);
                // Layers are drawn in order: a copy of the background, then a copy of the frame,
                // both passed to BitmapUtils.scaleBitmap with the target size, then the overlay
                // bitmap unchanged at the top-left corner.
                if (background != null) {
                    canvas = new Canvas(targetBitmap);
                    canvas.drawBitmap(BitmapUtils.scaleBitmap(background.copy(Bitmap.Config.ARGB_8888, true), targetWidth, tartgetHeight), 0.0F, 0.0F, paint);
                } else {
                    canvas = new Canvas(targetBitmap);
                }

                canvas.drawBitmap(BitmapUtils.scaleBitmap(frameBitmap.copy(Bitmap.Config.ARGB_8888, true), targetWidth, tartgetHeight), 0.0F, 0.0F, paint);
                BitmapUtils.recycleAll(frameBitmap);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
                }

                File frameFile = new File(afterDir.getAbsolutePath(), i + ".webp");
                FileOutputStream frameStream = null;
                ByteArrayOutputStream frameBytes = null;

                // A frame that fails to compress or write is logged and left out of framePaths,
                // and the loop carries on with the next kept frame; sizeTotal grows only for
                // frames that were written.
                try {
                    frameStream = new FileOutputStream(frameFile);
                    frameBytes = new ByteArrayOutputStream();
                    BitmapUtils.compressWebp(targetBitmap, frameBytes, 100.0F);
                    frameStream.write(frameBytes.toByteArray());
                    framePaths.add(frameFile.getAbsolutePath());
                    sizeTotal += frameFile.length();
                    BitmapUtils.recycleAll(targetBitmap);
                } catch (Throwable frameError) {
                    frameError.printStackTrace();
                } finally {
                    DisplayUtils.closeQuietly(frameStream);
                    DisplayUtils.closeQuietly(frameBytes);
                }
            }

            // Quality falls as the recompressed frames grow: a total of 921600 bytes gives 460800
            // / 9216 = 50, and any total up to 460800 bytes gives 100 or more, which is capped to
            // 100. With no frame written, sizeTotal is 0, the float division gives infinity, and
            // the cast gives Integer.MAX_VALUE, which is also capped. A total above 46080000 bytes
            // gives 0 and so null.
            int quality = (int) (460800 / ((float) sizeTotal / 100.0F));
            if (quality <= 0) {
                Logger2.warn("WebpCopyUtils", "failed to adjust quality num");
                return null;
            } else {
                if (quality > 100) {
                    quality = 100;
                }

                Logger2.debug("WebpCopyUtils", "quality:" + quality + " totalFrameFileSize:" + sizeTotal);
                BitmapUtils.loadWebpLibrary();
                libwebp.Callback encodeCallback = new libwebp.Callback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProcess(int frameNum, int progress) {
                        // Encode progress is added on top of the last dump progress, and the frame
                        // number is shifted by that same progress value.
                        int dumpProgress = lastProgress[0];
                        progress += dumpProgress;
                        if (listener != null) {
                            listener.onProcess(frameNum + dumpProgress, progress);
                        }

                    }

                    @Override
                    public void onError(int errorCode) {
                        if (listener != null) {
                            listener.onError(errorCode);
                        }

                    }

                    @Override
                    public void onFinished() {
                    }
                };
                // The native encoder takes an Object array of paths, in the order the frames were
                // written.
                Object[] framePathArray = new Object[framePaths.size()];
                framePaths.toArray(framePathArray);
                byte[] encoded = libwebp.WebPEncodeAnim(framePathArray, duration, targetWidth, tartgetHeight, (float) quality, encodeCallback);
                Logger2.debug("WebpCopyUtils", "total WebPEncodeAnim size:" + encoded.length);
                int loopCount = 0;

                // Allows up to three re-encodes, each 5 quality points lower, so quality 50 is
                // retried at 45, 40 and 35. The method returns null if quality reaches 0 first,
                // and a result still over 500 KB after the retries is rejected by verifyAnimWebp.
                while (encoded.length > 500 * 1024 && loopCount < 3) {
                    quality -= 5;
                    Logger2.debug("WebpCopyUtils", "next quality:" + quality);
                    if (quality <= 0) {
                        Logger2.warn("WebpCopyUtils", "failed to adjust quality num");
                        return null;
                    }

                    encoded = libwebp.WebPEncodeAnim(framePathArray, duration, targetWidth, tartgetHeight, (float) quality, encodeCallback);
                    Logger2.debug("WebpCopyUtils", "total WebPEncodeAnim size:" + encoded.length + "; loopCount:" + loopCount);
                    ++loopCount;
                }

                verifyAnimWebp(encoded);
                return encoded;
            }
        } catch (Throwable e) {
            // A WebpException from the frame-step check or from verifyAnimWebp reaches the caller;
            // any other Throwable, including an out-of-memory error, is logged and turns into
            // null.
            if (e instanceof WebpException) {
                throw (WebpException) e;
            }

            Logger2.error("WebpCopyUtils", "scaleAnimWebp: ", e);
        } finally {
            // Runs on every exit; on the fast path nothing has been created yet, so all three are
            // still null.
            DisplayUtils.closeQuietly(sourceStream);
            Base64Utils.deleteFile(sourceFile);
            Base64Utils.deleteFile(frameDir);
        }

        return null;
    }

    public static byte[] encodeAnimWebpDefaultSize(String targetDir, byte[] source, Bitmap bitmap, libwebp.Callback listener) throws WebpException {
        return WebpUtils.encodeAnimWebpWithSize(targetDir, source, bitmap, 512, 512, listener);
    }

    public static byte[] encodeAnimWebpNoBitmap(String targetDir, byte[] source, libwebp.Callback listener) throws WebpException {
        return WebpUtils.encodeAnimWebpWithSize(targetDir, source, null, 512, 512, listener);
    }

    /**
     * Turns a still image into a two-frame animation: the source file exactly as written is the
     * first frame, and the redrawn 512 by 512 image built below is the second. The two are encoded
     * at quality 100 with 16 passed as the duration. Unlike scaleAnimWebp, this method never
     * throws: any failure, including a WebpException from verifyAnimWebp, is logged and gives
     * null.
     */
    public static byte[] scaleStaticToAnimWebp(byte[] source) {
        FileOutputStream sourceStream = null;
        OutputStream frameStream = null;
        ByteArrayOutputStream frameBytes = null;
        Bitmap decoded = null;
        Bitmap canvasBitmap = null;
        File sourceFile = null;
        File frameFile = null;

        try {
            sourceFile = File.createTempFile(UuidUtils.randomUuidWithoutDashes(), ".webp");
            sourceStream = new FileOutputStream(sourceFile);
            sourceStream.write(source);
            sourceStream.flush();
            String sourcePath = sourceFile.getAbsolutePath();
            frameFile = File.createTempFile(UuidUtils.randomUuidWithoutDashes(), ".webp");
            decoded = BitmapFactory.decodeByteArray(source, 0, source.length);
            decoded = BitmapUtils.normalizeTo512(decoded);
            canvasBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);

            // second frame: the image with a translucent point drawn at the origin
            Canvas canvas = new Canvas(canvasBitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(decoded, 0.0F, 0.0F, paint);
            paint.setAlpha(98);
            canvas.drawPoint(0.0F, 0.0F, paint);
            frameStream = new FileOutputStream(frameFile);
            frameBytes = new ByteArrayOutputStream();
            BitmapUtils.compressWebp(canvasBitmap, frameBytes, 100.0F);
            frameStream.write(frameBytes.toByteArray());
            frameStream.flush();
            Object[] forDump = new Object[]{sourcePath, frameFile.getAbsolutePath()};
            BitmapUtils.loadWebpLibrary();
            byte[] encoded = libwebp.WebPEncodeAnim(forDump, 16, 512, 512, 100.0F);
            Logger2.debug("WebpCopyUtils", " scaleStaticStickerToAnimWebp size:" + encoded.length);
            verifyAnimWebp(encoded);
            return encoded;
        } catch (Throwable e) {
            Logger2.error("WebpCopyUtils", "scaleStaticStickerToAnimWebp: ", e);
            return null;
        } finally {
            // All streams, both bitmaps and both temporary files are released whatever the
            // outcome.
            DisplayUtils.closeQuietly(sourceStream);
            DisplayUtils.closeQuietly(frameStream);
            DisplayUtils.closeQuietly(frameBytes);
            BitmapUtils.recycleAll(decoded, canvasBitmap);
            Base64Utils.deleteFile(sourceFile);
            Base64Utils.deleteFile(frameFile);
        }
    }

    public static void verifyAnimWebp(byte[] animData) throws WebpException {
        // Size is checked on the raw bytes before decoding, then the total duration, then each
        // frame, then the average. Each failed rule is logged, counted with an analytics event and
        // thrown as a WebpException, and the decoded image is disposed of in every case.
        if (animData.length > 500 * 1024) {
            Logger2.warn("WebpCopyUtils", "Animated sticker should be less than 500KB");
            reportBaseEncodeError();
            throw new WebpException("Animated sticker should be less than 500KB");
        }
        AnimatedImage image = WebPImage.createFromByteArray(animData, null);

        try {
            Logger2.debug("WebpCopyUtils", "verifyAnimWebp: duration=" + image.getDuration() + "; frameCount=" + image.getFrameCount());
            if (image.getDuration() > 10000) {
                Logger2.warn("WebpCopyUtils", "Total duration should be under 10000ms");
                reportBaseEncodeError();
                throw new WebpException("total duration should be under 10000ms");
            }

            for (int frameIndex = 0; frameIndex < image.getFrameCount(); ++frameIndex) {
                if (image.getFrame(frameIndex).getDurationMs() < 8) {
                    Logger2.warn("WebpCopyUtils", "Animated stickers must have frames with minimum duration of 8ms; duration=" + image.getDuration() + "; frameCount=" + image.getFrameCount());
                    reportBaseEncodeError();
                    throw new WebpException("Animated stickers must have frames with minimum duration of 8ms");
                }
            }

            if ((float) image.getDuration() / image.getFrameCount() < 8.0F) {
                Logger2.warn("WebpCopyUtils", "Animated stickers must have frames with minimum duration of 8ms; duration=" + image.getDuration() + "; frameCount=" + image.getFrameCount());
                reportBaseEncodeError();
                throw new WebpException("Animated stickers must have frames with minimum duration of 8ms");
            }
        } finally {
            image.dispose();
        }

    }


    /**
     * Scales a bitmap down so its longer side is at most maxSize, keeping its ratio; a bitmap
     * already within the limit is returned as it is.
     */
    public static android.graphics.Bitmap scaleToLimit(android.graphics.Bitmap bitmap, int maxSize) {
        // For a 2048 by 1024 bitmap and a maxSize of 512, the ratio is 0.25, giving 512 by 256.
        // Math.max keeps a very thin side from rounding to 0, so 5000 by 1 becomes 512 by 1.
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        float ratio = (float) maxSize / longer;
        return android.graphics.Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /** Opens a local uri (content, file) through the content resolver; null when it cannot be opened. */
    public static InputStream openStream(Context context, Uri uri) {
        try {
            // The caller owns the returned stream and has to close it, for example by passing it
            // to readExifRotation.
            return context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            return null;
        }
    }

    /** The rotation in degrees that the stream's EXIF orientation asks for, 0 without one; closes the stream. */
    public static int readExifRotation(InputStream in) {
        if (in == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; mirrored and transposed orientations
            // give 0, as unreadable data does.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            DisplayUtils.closeQuietly(in);
        }
    }

    /**
     * Checked exception for a sticker that breaks a size, duration or frame-timing rule.
     */
    public static class WebpException extends Exception {
        public WebpException(String msg) {
            super(msg);
        }
    }
}
