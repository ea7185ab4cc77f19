/*
 * Listener contract receiving the cropped image URI and the four edge coordinates of the crop.
 */
package app.crop;

import android.net.Uri;

public interface CropResultListener {
    void onImageCropped(Uri uri, int top, int left, int right, int bottom);
}
