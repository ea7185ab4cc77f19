/*
 * Crop callback that reports a loaded image URI, the cropped result with size and offsets, or an
 * error.
 */
package app.crop;

import android.net.Uri;

public interface CropCallback {
    void onLoadComplete(Uri uri);
    void onCropComplete(Uri uri, int width, int height, int offsetX, int offsetY);
    void onError(Throwable error);
}
