/*
 * Draws a circle centred on the point with a radius of value times scale. The defaults are 500 ms
 * and a decelerating interpolator.
 */
package ui.shape

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

class CircleShape(
    private val scale: Float,
    override val duration: Long = DEFAULT_DURATION,
    override val interpolator: TimeInterpolator = DEFAULT_INTERPOLATOR,
) : Shape {

    companion object {
        private val DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500)
        private val DEFAULT_INTERPOLATOR = DecelerateInterpolator(2f)
    }

    override fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
        // For example, value 0.5 with scale 40 gives a radius of 20.
        canvas.drawCircle(point.x, point.y, value * scale, paint)
    }
}
