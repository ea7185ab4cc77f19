/*
 * Draws a rounded rectangle centred on the point whose size scales linearly with value. The
 * defaults are 500 ms and a decelerating interpolator.
 */
package ui.shape

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

class RoundRectShape(
    private val width: Float,
    private val height: Float,
    private val cornerRadius: Float,
    override val duration: Long = defaultDuration,
    override val interpolator: TimeInterpolator = defaultInterpolator,
) : Shape {

    companion object {
        val defaultDuration = TimeUnit.MILLISECONDS.toMillis(500)
        val defaultInterpolator = DecelerateInterpolator(2f)
    }

    override fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
        // Each offset is half a configured size times value, so value 0 collapses the rectangle to
        // the point and value 1 gives the full size. The corner radius does not scale.
        val offsetW = width / 2 * value
        val offsetH = height / 2 * value
        val rectF = RectF(
            point.x - offsetH, point.y - offsetW,
            point.x + offsetH, point.y + offsetW,
        )
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
    }
}
