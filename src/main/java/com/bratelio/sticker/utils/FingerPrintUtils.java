/*
 * Computes image fingerprints in two ways. The file fingerprint first tries to write an EXIF-free
 * copy to a temporary WebP file and fingerprint that, so metadata-only differences do not matter.
 * On any error it falls back to fingerprinting the path's contents directly. computeBitmapHash
 * instead builds a 64-bit difference hash of a bitmap and returns it as 16 hex characters.
 */
package com.bratelio.sticker.utils;

import android.graphics.Bitmap;
import com.calrolin.common.utils.DisplayUtils;
import log.Logger2;

import java.io.File;
import java.util.UUID;

public abstract class FingerPrintUtils {
    /**
     * Any Throwable becomes a logged error and a null result.
     */
    public static String calculateFingerPrint(String filePath) {
        String fStr = null;

        try {
            fStr = computeFileFingerPrint(filePath);
        } catch (Throwable e) {
            Logger2.errorWithCause("FingerPrint", "FingerPrint: ", e);
        }

        Logger2.debug("FingerPrint", "calculateFingerPrintStrByPath: " + fStr);
        return fStr;
    }

    // Difference hash: compares horizontally adjacent pixels of a 9x8 grayscale copy.
    public static String computeBitmapHash(Bitmap source) {
        Bitmap bm = BitmapUtils.toGrayscale(source);
        // The source bitmap is recycled here, so callers must not use it after this call.
        BitmapUtils.recycleAll(source);
        Bitmap small = BitmapUtils.scaleBitmapWithFlag(bm, 9, 8, true);
        StringBuilder hashBuilder = new StringBuilder();

        int i;
        for (i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                // Each row of 9 gray pixels gives 8 bits, 1 where a pixel is darker than its right
                // neighbour. That makes 64 bits over 8 rows.
                hashBuilder.append(small.getPixel(j, i) < small.getPixel(j + 1, i) ? 1 : 0);
            }
        }

        StringBuilder builder = new StringBuilder();

        String bitsStr;
        // Every 4 bits become one hex digit, for example "1010" becomes "a", so the hash is always
        // 16 characters.
        for (i = 0; i < hashBuilder.length(); i += 4) {
            bitsStr = hashBuilder.substring(i, i + 4);
            int hexInt = Integer.parseInt(bitsStr, 2);
            String hexStr = String.format("%x", new Object[]{hexInt});
            builder.append(hexStr);
        }

        hashBuilder.delete(0, hashBuilder.length());
        bitsStr = builder.toString();
        BitmapUtils.recycleAll(small);
        return bitsStr;
    }

    private static String computeFileFingerPrint(String filePath) {
        File file = null;

        String fingerPrint;
        try {
            File srcFile = new File(filePath);
            file = File.createTempFile(UUID.randomUUID().toString(), ".webp");
            // When trimExif reports false, the original file is fingerprinted instead of the
            // temporary copy.
            fingerPrint = DisplayUtils.fingerprintOfFile(WebpUtils.trimExif(srcFile, file) ? file : srcFile);
        } catch (Throwable e) {
            if (file != null) {
                try {
                    FileUtils.deleteFile(file.getAbsolutePath());
                } catch (Throwable ignored) {
                }
            }

            // The temporary file is deleted before the fallback fingerprint of the original path
            // is returned.
            return DisplayUtils.fingerprintOfPath(filePath);
        }

        if (file != null) {
            try {
                FileUtils.deleteFile(file.getAbsolutePath());
            } catch (Throwable ignored) {
            }
        }

        return fingerPrint;
    }
}
