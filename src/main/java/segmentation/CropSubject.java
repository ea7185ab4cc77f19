package segmentation;

import android.graphics.Bitmap;

/** One subject cut out of the picture, transparent around it. */
public class CropSubject {
    private final Bitmap bitmap;

    public CropSubject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
