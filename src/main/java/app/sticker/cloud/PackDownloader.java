/*
 * Helpers for moving sticker pack data. Each static helper other than downloadToFile delegates to
 * CloudStorageManager. downloadToFile fetches a path into a temporary file inside a
 * ThreadUtils.runInBackground task and reports either the file path or an error code through
 * DownloadCallback.
 */
package app.sticker.cloud;

import files.FileBytes;
import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.DownloadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public abstract class PackDownloader {
    /**
     * Callback for downloadToFile, called from inside the background task rather than on the
     * caller's thread.
     */
    public interface DownloadCallback {
        void onSuccess(String path);

        void onError(int code, String message);
    }

    public static boolean checkPack(FileBytes bytes, String identifier) {
        return CloudStorageManager.submitSticker(bytes, identifier);
    }

    public static void fetchToFile(String path, String identifier, DownloadCallback callback) {
        CloudStorageManager.uploadFile(path, identifier, callback);
    }

    public static String resolvePath(PackInfo pack, String identifier) {
        return CloudStorageManager.uploadBackground(pack, identifier);
    }

    /**
     * True only when downloadStickerToCache returns a non-null result.
     */
    public static boolean isDownloadable(String identifier, String url) {
        return CloudStorageManager.downloadStickerToCache(identifier, url) != null;
    }

    public static boolean isStickerDownloadable(OnlineSticker sticker) {
        return isDownloadable(sticker.getId(), sticker.getUrl());
    }

    /**
     * Reads the whole stream into memory in 100-byte chunks, then writes it to a new temp file
     * with one write call.
     */
    public static void downloadToFile(String path, DownloadCallback callback) {
        ThreadUtils.runInBackground(() -> {
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = DownloadUtils.openStream(path);
                if (inputStream != null) {
                    // createTempFile uses "zip" exactly as given, so the file name ends in zip
                    // with no dot before it; the random UUID is the name prefix.
                    File tempFile = File.createTempFile(UUID.randomUUID().toString(), "zip");
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[100];
                    while (true) {
                        int read = inputStream.read(buffer, 0, 100);
                        // With a non-zero length, read blocks until at least one byte arrives, so
                        // this loop stops only at end of stream, when read returns -1.
                        if (read <= 0) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    byte[] bytes = byteArrayOutputStream.toByteArray();
                    fileOutputStream = new FileOutputStream(tempFile);
                    fileOutputStream.write(bytes);
                    // onSuccess runs inside the try, so an exception it throws is caught and also
                    // reported as onError code 2.
                    if (callback != null) {
                        callback.onSuccess(tempFile.getAbsolutePath());
                    }
                } else if (callback != null) {
                    // Code 1 means openStream returned null. Code 2 below covers any Throwable,
                    // I/O errors included, and passes its message, which can be null.
                    callback.onError(1, "download failed 1");
                }
            } catch (Throwable error) {
                if (callback != null) {
                    callback.onError(2, error.getMessage());
                }
            } finally {
                // All three streams are closed only after the callback has already run.
                DisplayUtils.closeQuietly(inputStream);
                DisplayUtils.closeQuietly(byteArrayOutputStream);
                DisplayUtils.closeQuietly(fileOutputStream);
            }
        });
    }
}
