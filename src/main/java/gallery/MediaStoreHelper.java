package gallery;

import android.database.Cursor;
import android.provider.MediaStore;

import core.AppContext;

/** Queries of the device's shared images. */
public final class MediaStoreHelper {
    private MediaStoreHelper() {
    }

    /**
     * All images, newest first, with their file path ("_data") and "width"; null when the query
     * cannot run. The caller closes the cursor.
     */
    public static Cursor queryImages() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH};
        return AppContext.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
