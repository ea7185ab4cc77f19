/*
 * Callback contract for bitmap loading: it receives the bitmap with its uCrop EXIF info and image
 * and result paths, or the exception on failure.
 */
package app.crop;

import android.graphics.Bitmap;

import com.yalantis.ucrop.model.ExifInfo;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap, ExifInfo exifInfo, String imagePath, String resultPath);
    void onFailure(Exception exception);
}
