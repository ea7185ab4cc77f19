/*
 * Static helpers around sticker bitmaps, with several methods that only forward to another
 * (recycle, compress, save, scale, normalizeTo512, isAnimated). Encoding keeps lowering WebP
 * quality until the output fits MAX_STATIC_STICKER_BYTES; saveBitmap picks the format from the
 * path and uses that WebP path for anything not PNG or JPEG. Animation checks read at most 32
 * header bytes from a file, path or content URI and test them in isAnimatedBytes. webpLoaded is
 * the only shared state and is touched only under the class lock.
 */
package com.bratelio.sticker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.calrolin.common.utils.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import core.AppContext;

/**
 * Bitmap scaling, cropping, rotation and saving, WebP encoding within WhatsApp's static sticker
 * limit, and animated-image detection from the file header (GIF, animated WebP).
 */
public abstract class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /** WhatsApp stickers are 512x512. */
    public static final int STICKER_SIZE = 512;
    /** WhatsApp's limit for a static sticker file. */
    public static final int MAX_STATIC_STICKER_BYTES = 100 * 1024;

    /**
     * Read and written only inside the synchronized loadWebpLibrary and release.
     */
    private static boolean webpLoaded;

    // ---- recycling ----

    public static void recycleAll(Bitmap... bitmaps) {
        // A null array is a no-op; null and already-recycled entries are skipped, so a bitmap may
        // be passed more than once.
        if (bitmaps == null) return;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void recycle(Bitmap... bitmaps) {
        recycleAll(bitmaps);
    }

    // ---- native WebP encoder ----

    /** Loads the native WebP encoder library once. */
    public static synchronized void loadWebpLibrary() {
        if (webpLoaded) return;
        try {
            // On failure the error is logged and the flag stays false, so the next call tries to
            // load again.
            System.loadLibrary("webp");
            webpLoaded = true;
        } catch (Throwable e) {
            Log.w(TAG, "loadWebpLibrary: " + e);
        }
    }

    /** Lets the next loadWebpLibrary call load the library again. */
    public static synchronized void release() {
        webpLoaded = false;
    }

    // ---- encoding ----

    /**
     * Encodes lossy WebP at quality, lowering it by 10 while the result is over 100 KB (down to 10).
     */
    public static void compressWebp(Bitmap bitmap, ByteArrayOutputStream out, float quality) {
        compressBitmap(bitmap, out, quality, true);
    }

    public static void compress(Bitmap bitmap, ByteArrayOutputStream out, float quality) throws IOException {
        compressWebp(bitmap, out, quality);
    }

    /** limitSize: keep lowering the quality while the WebP is over 100 KB. */
    @SuppressWarnings("deprecation")
    public static void compressBitmap(Bitmap bitmap, ByteArrayOutputStream out, float quality, boolean limitSize) {
        // The float is truncated then clamped, so 150.7 becomes 100 and -5 becomes 0; out is reset
        // so earlier content is not kept.
        int q = Math.max(0, Math.min(100, (int) quality));
        out.reset();
        bitmap.compress(Bitmap.CompressFormat.WEBP, q, out);
        // Starting at 100 with a 180 KB result, the bitmap is re-encoded at 90, 80 and so on until
        // it fits or the loop has run at q 10 or lower; the last output may still be over the
        // limit.
        while (limitSize && out.size() > MAX_STATIC_STICKER_BYTES && q > 10) {
            q -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.WEBP, q, out);
        }
    }

    /** Saves as PNG or JPEG by the path's extension, else as WebP within the sticker limit. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Missing parent directories are created first; a null bitmap or path returns false
        // without touching the disk.
        if (bitmap == null || path == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // The extension check ignores case, so "A.PNG" is saved as PNG.
        String lower = path.toLowerCase();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (lower.endsWith(".png")) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            }
            // Any other name, including ".webp" or no extension, is encoded in memory first so the
            // quality loop can retry before writing.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            compressWebp(bitmap, baos, 100f);
            baos.writeTo(fos);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveBitmap: " + path, e);
            return false;
        } finally {
            // Runs for the early PNG and JPEG returns as well as on failure.
            DisplayUtils.closeQuietly(fos);
        }
    }

    public static boolean save(Bitmap bitmap, String destPath) {
        return saveBitmap(bitmap, destPath);
    }

    /** Fits into 512x512 and saves as WebP under the app's files dir, at the given relative name. */
    public static boolean saveNormalizedBitmap(Bitmap bitmap, String fileName) {
        Bitmap normalized = normalizeTo512(bitmap);
        boolean saved = saveBitmap(normalized, new File(AppContext.getContext().getFilesDir(), fileName).getAbsolutePath());
        // fitTo512Square returns its input unchanged when it is already 512x512, so only a new
        // copy is recycled and the caller's bitmap is left alone.
        if (normalized != bitmap) recycleAll(normalized);
        return saved;
    }

    // ---- sizes ----

    /** Draws the bitmap, scaled to fit and centred, on a transparent 512x512 canvas. */
    public static Bitmap fitTo512Square(Bitmap src) {
        if (src == null) return null;
        // Returns the same instance here; callers compare identity to know whether a copy was
        // made.
        if (src.getWidth() == STICKER_SIZE && src.getHeight() == STICKER_SIZE) return src;
        Bitmap out = Bitmap.createBitmap(STICKER_SIZE, STICKER_SIZE, Bitmap.Config.ARGB_8888);
        // A 1024x768 source gives scale 0.5, a 512x384 image, left 0 and top 64, leaving
        // transparent bands above and below.
        float scale = Math.min((float) STICKER_SIZE / src.getWidth(), (float) STICKER_SIZE / src.getHeight());
        int w = Math.round(src.getWidth() * scale);
        int h = Math.round(src.getHeight() * scale);
        int left = (STICKER_SIZE - w) / 2;
        int top = (STICKER_SIZE - h) / 2;
        new Canvas(out).drawBitmap(src, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    public static Bitmap normalizeTo512(Bitmap src) {
        return fitTo512Square(src);
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        return scaleBitmapWithFlag(src, width, height, true);
    }

    public static Bitmap scale(Bitmap src, int width, int height) {
        return scaleBitmap(src, width, height);
    }

    public static Bitmap scaleBitmapWithFlag(Bitmap src, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(src, width, height, filter);
    }

    public static Bitmap resizeBitmapForced(Bitmap src, int width, int height) {
        return scaleBitmap(src, width, height);
    }

    public static Bitmap resizeBitmap(Bitmap src, int width, int height) {
        return scaleBitmap(src, width, height);
    }

    /**
     * Scales down to fit within maxWidth x maxHeight, keeping the aspect ratio; a bitmap that
     * already fits is returned as it is, unless allowUpscale lets it grow to fit.
     */
    public static Bitmap resizeBitmap(Bitmap src, int maxWidth, int maxHeight, boolean allowUpscale) {
        if (src == null || maxWidth <= 0 || maxHeight <= 0) return src;
        // Fitting 2000x1000 into 512x512 gives scale 0.256 and 512x256; a 200x100 source is
        // returned as is unless allowUpscale, which gives scale 2.56 and the same 512x256.
        float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        if (scale >= 1f && !allowUpscale) return src;
        // max(1, ...) keeps at least one pixel for very thin sources.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    /** Centre crop to the aspect of width x height, then scale to exactly that size. */
    public static Bitmap crop(Bitmap src, int width, int height) {
        // Cropping 1000x500 to 512x512: scale is max(0.512, 1.024) = 1.024, the crop is 500x500 at
        // x 250, y 0, and is then scaled to 512x512.
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        int cropW = Math.min(src.getWidth(), Math.round(width / scale));
        int cropH = Math.min(src.getHeight(), Math.round(height / scale));
        int x = (src.getWidth() - cropW) / 2;
        int y = (src.getHeight() - cropH) / 2;
        Bitmap cropped = Bitmap.createBitmap(src, x, y, cropW, cropH);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap src) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap.
        if (src == null || degrees % 360 == 0) return src;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /** Rotates the bitmap decoded from uri by the orientation its EXIF data gives. */
    public static Bitmap rotateByExif(Uri uri, Bitmap bitmap) {
        InputStream in = null;
        try {
            in = AppContext.getContext().getContentResolver().openInputStream(uri);
            if (in == null) return bitmap;
            // Only the three pure rotations are handled; mirrored and other orientations fall to
            // default and return the bitmap unchanged.
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateBitmap(90, bitmap);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateBitmap(180, bitmap);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateBitmap(270, bitmap);
                default:
                    return bitmap;
            }
        } catch (Exception e) {
            // Any failure to open or parse leaves the bitmap unrotated.
            return bitmap;
        } finally {
            DisplayUtils.closeQuietly(in);
        }
    }

    public static Bitmap toGrayscale(Bitmap src) {
        // Always a new ARGB_8888 bitmap; zero saturation draws the source with its colours removed
        // and alpha kept.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0f, 0f, paint);
        return out;
    }

    /** Width and height from the file's header, without decoding the pixels. */
    public static Pair<Integer, Integer> getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Only the bounds are read; for a file that cannot be decoded BitmapFactory leaves both
        // values at -1.
        return new Pair<>(options.outWidth, options.outHeight);
    }

    // ---- format detection from the header ----

    public static boolean isAnimatedBytes(byte[] bytes) {
        // Below 21 bytes the WebP flags byte cannot be reached, so only the GIF check runs, and
        // that needs 4 bytes; null gives false.
        if (bytes == null || bytes.length < 21) {
            return bytes != null && bytes.length >= 4 && isGifHeader(bytes);
        }
        if (isGifHeader(bytes)) return true;
        // RIFF....WEBPVP8X, then a flags byte whose bit 1 marks an animation.
        return isWebpHeader(bytes)
                && bytes[12] == 'V' && bytes[13] == 'P' && bytes[14] == '8' && bytes[15] == 'X'
                && (bytes[20] & 0x02) != 0;
    }

    private static boolean isGifHeader(byte[] b) {
        return b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8';
    }

    private static boolean isWebpHeader(byte[] b) {
        return b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P';
    }

    private static byte[] readHeader(InputStream in) throws IOException {
        // 32 bytes cover every index the checks read, the highest being 20.
        byte[] header = new byte[32];
        int total = 0;
        int n;
        // read may return fewer bytes than asked, so the loop continues until 32 bytes or end of
        // stream.
        while (total < header.length && (n = in.read(header, total, header.length - total)) > 0) {
            total += n;
        }
        // Trimmed to the bytes actually read, so the length checks in isAnimatedBytes see a short
        // file as short.
        byte[] result = new byte[total];
        System.arraycopy(header, 0, result, 0, total);
        return result;
    }

    private static byte[] readHeader(File file) {
        // A directory or missing file gives null, which isAnimatedBytes and isWebp both treat as
        // false.
        if (file == null || !file.isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readHeader(in);
        } catch (IOException e) {
            return null;
        } finally {
            DisplayUtils.closeQuietly(in);
        }
    }

    public static boolean isAnimatedFile(File file) {
        return isAnimatedBytes(readHeader(file));
    }

    public static boolean isAnimatedPath(String path) {
        return path != null && isAnimatedFile(new File(path));
    }

    public static boolean isAnimatedUri(Uri uri) {
        if (uri == null) return false;
        // Plain paths and file URIs are read from disk; other schemes go through the content
        // resolver, where any failure gives false.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return isAnimatedPath(uri.getPath());
        }
        InputStream in = null;
        try {
            in = AppContext.getContext().getContentResolver().openInputStream(uri);
            return in != null && isAnimatedBytes(readHeader(in));
        } catch (Exception e) {
            return false;
        } finally {
            DisplayUtils.closeQuietly(in);
        }
    }

    public static boolean isAnimated(Uri uri) {
        return isAnimatedUri(uri);
    }

    public static boolean isWebp(String path) {
        byte[] header = readHeader(path == null ? null : new File(path));
        return header != null && isWebpHeader(header);
    }
}
