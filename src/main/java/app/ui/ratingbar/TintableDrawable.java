/*
 * Base drawable that tracks alpha, an explicit color filter, and a tint list with mode, turning
 * the tint into a PorterDuff filter for the current state. draw translates to the bounds and
 * passes width and height to the subclass's drawContent, which prefers the explicit filter over
 * the tint filter. Alpha and tint setters invalidate only when the drawn result may change.
 */
package app.ui.ratingbar;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Base class for {@link Tintable} {@link Drawable}s.
 *
 * Subclasses implement {@link #drawContent(Canvas, int, int)}, which takes the width and height for easier scaling.
 */
/* package */ abstract class TintableDrawable extends Drawable implements Tintable {

    protected int mAlpha = 255;
    protected ColorStateList mTintList;
    protected PorterDuff.Mode mTintMode = PorterDuff.Mode.SRC_IN;
    protected ColorFilter mColorFilter;
    protected PorterDuffColorFilter mTintFilter;
    private TintConstantState mConstantState = new TintConstantState();

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // Zero-size bounds draw nothing, which also keeps subclasses from dividing by a zero
        // height.
        if ((width == 0) || (height == 0)) {
            return;
        }
        // Saving and restoring keeps the translate and any subclass scaling from leaking into
        // later drawing.
        int restoreToCount = canvas.save();
        {
            canvas.translate(bounds.left, bounds.top);
            drawContent(canvas, width, height);
        }
        canvas.restoreToCount(restoreToCount);
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public ColorFilter getColorFilter() {
        return mColorFilter;
    }

    @Override
    public ConstantState getConstantState() {
        return mConstantState;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Only a stateful tint list makes this drawable react to state changes.
        return (mTintList != null) && mTintList.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Any non-null tint rebuilds the filter and reports a change, so every state change with a
        // tint redraws.
        return updateTintFilter();
    }

    @Override
    public void setAlpha(int alpha) {
        if (mAlpha != alpha) {
            mAlpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public void setTint(int tintColor) {
        setTintList(ColorStateList.valueOf(tintColor));
    }

    @Override
    public void setTintList(ColorStateList tintList) {
        mTintList = tintList;
        if (updateTintFilter()) {
            invalidateSelf();
        }
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mTintMode = tintMode;
        if (updateTintFilter()) {
            invalidateSelf();
        }
    }

    private boolean updateTintFilter() {
        if ((mTintList == null) || (mTintMode == null)) {
            boolean changed = mTintFilter != null;
            mTintFilter = null;
            return changed;
        }
        // Colors missing for the current state fall back to transparent.
        int color = mTintList.getColorForState(getState(), Color.TRANSPARENT);
        mTintFilter = new PorterDuffColorFilter(color, mTintMode);
        // A new filter is always reported as a change, even when the color is unchanged.
        return true;
    }

    /**
     * Returns a {@link ColorFilter} to apply when drawing the content.
     */
    protected ColorFilter getActiveColorFilter() {
        // An explicit color filter takes priority; the tint applies only when none is set.
        return mColorFilter != null ? mColorFilter
                : mTintFilter;
    }

    /**
     * Draws the content.
     *
     * @param canvas Canvas on which to draw.
     */
    protected abstract void drawContent(Canvas canvas, int width, int height);

    private class TintConstantState extends ConstantState {

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @Override
        public Drawable newDrawable() {
            // Returns this same instance, not a copy, so drawables created from the constant state
            // share all settings.
            return TintableDrawable.this;
        }
    }
}
