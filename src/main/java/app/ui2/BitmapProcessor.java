/*
 * Declares bitmap operations implemented elsewhere: resize within bounds, crop, recycle, save to a
 * path, and compress into a byte stream.
 */
package app.ui2;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface BitmapProcessor {
    Bitmap resize(Bitmap src, int maxWidth, int maxHeight);

    Bitmap crop(Bitmap src, int destWidth, int destHeight);

    void recycle(Bitmap... bmps);

    boolean saveToFile(Bitmap b, String dstPath);

    void compress(Bitmap bitmap, ByteArrayOutputStream outputStream, float quality) throws IOException;
}
