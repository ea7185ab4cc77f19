package app.ui.ratingbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Without a repeat count the drawable is tiled at its intrinsic width across the bar. With a repeat count of
 * {@code N}, the bar's width is split into {@code N} equal steps and one copy is centered in each.
 */
/* package */ class TiledDrawable extends TintableDrawable {

    private Drawable mDrawable;
    /**
     * Negative means tiling at intrinsic width; otherwise it is the fixed number of centered
     * copies.
     */
    private int mRepeatCount = -1;

    public TiledDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    protected void drawContent(Canvas canvas, int width, int height) {
        mDrawable.setAlpha(mAlpha);
        ColorFilter activeColorFilter = getActiveColorFilter();
        if (activeColorFilter != null) {
            mDrawable.setColorFilter(activeColorFilter);
        }
        int intrinsicHeight = mDrawable.getIntrinsicHeight();
        // Scales so one tile fills the height; e.g. height 48 over intrinsic 24 gives scale 2, and
        // width 240 becomes 120 unscaled units.
        float scale = ((float) height) / intrinsicHeight;
        canvas.scale(scale, scale);
        float scaledWidth = ((float) width) / scale;
        if (mRepeatCount < 0) {
            int intrinsicWidth = mDrawable.getIntrinsicWidth();
            // With intrinsic width 24 across 120 units, tiles start at 0, 24, 48, 72, 96.
            for (int x = 0; x < scaledWidth; x += intrinsicWidth) {
                mDrawable.setBounds(x, 0, x + intrinsicWidth, intrinsicHeight);
                mDrawable.draw(canvas);
            }
            return;
        }
        // e.g. 5 repeats over 120 units give 24-unit steps centered at 12, 36, 60, 84, 108. A
        // count of 0 draws nothing.
        float stepWidth = scaledWidth / mRepeatCount;
        for (int i = 0; i < mRepeatCount; ++i) {
            int intrinsicWidth = mDrawable.getIntrinsicWidth();
            float centerX = (i + 0.5f) * stepWidth;
            mDrawable.setBounds(Math.round(centerX - intrinsicWidth / 2f), 0,
                    Math.round(centerX + intrinsicWidth / 2f), intrinsicHeight);
            mDrawable.draw(canvas);
        }
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setRepeatCount(int repeatCount) {
        this.mRepeatCount = repeatCount;
        invalidateSelf();
    }

    @Override
    public Drawable mutate() {
        // Mutating the wrapped drawable keeps alpha and filter changes from reaching other users
        // of the same resource.
        mDrawable = mDrawable.mutate();
        return this;
    }
}
