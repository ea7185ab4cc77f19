package app.image;

import android.graphics.Bitmap;

/**
 * Result of loading an image as a Bitmap: onLoaded with the bitmap, or onError when it could not
 * be loaded.
 */
public interface BitmapCallback {
    void onLoaded(Bitmap bitmap);

    void onError();
}
