/*
 * Listener contract notified with the crop rectangle, as an Android RectF, whenever it changes.
 */
package app.crop;

import android.graphics.RectF;

public interface CropRectListener {

    void onCropRectChanged(RectF cropRect);
}
