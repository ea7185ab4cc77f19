package ui.anim;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Interface for point position animator.
 */
public interface PointAnimator {
    /**
     * Draw point on canvas using specified animator.
     *
     * @param canvas The canvas to draw on.
     * @param pos    The point position.
     * @param radius The radius of the point.
     * @param paint  The paint to draw with.
     */
    void draw(Canvas canvas, PointF pos, float radius, Paint paint);

    /**
     * Duration of point animation when its position changes.
     *
     * @return Duration in milliseconds.
     */
    long getDuration();

    /**
     * Time interpolator of point animation when its position changes.
     *
     * @return Time interpolator.
     */
    TimeInterpolator getInterpolator();

    /**
     * repeat mode of point animation when its position changes.
     *
     * @return repeat mode.
     */
    int getRepeatMode();
}
