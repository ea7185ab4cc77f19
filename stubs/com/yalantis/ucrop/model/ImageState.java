// Stand-in for uCrop (com.github.yalantis:ucrop, the maker's fork), which no registry serves. The crop is
// done with android.graphics by a minimal UCropActivity.
package com.yalantis.ucrop.model;

import android.graphics.RectF;

/** Where the crop frame lies on the image: both rects in the same space, and the image's scale and rotation. */
public class ImageState {
    private final RectF cropRect;
    private final RectF currentImageRect;
    private final float currentScale;
    private final float currentAngle;

    public ImageState(RectF cropRect, RectF currentImageRect, float currentScale, float currentAngle) {
        this.cropRect = cropRect;
        this.currentImageRect = currentImageRect;
        this.currentScale = currentScale;
        this.currentAngle = currentAngle;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public RectF getCurrentImageRect() {
        return currentImageRect;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public float getCurrentAngle() {
        return currentAngle;
    }
}
