package app.sylatia

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.animation.DecelerateInterpolator
import ui.shape.Shape

/**
 * A rounded rectangle at a fixed place on the screen (top, left, height, width), not around the
 * target's centre; it grows from its own centre as value goes to 1.
 */
class RectShape(
    private val top: Float,
    private val left: Float,
    private val height: Float,
    private val width: Float,
    private val cornerRadius: Float,
    override val duration: Long = 500L,
    override val interpolator: TimeInterpolator = DecelerateInterpolator(2f),
) : Shape {

    override fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
        val cx = left + width / 2
        val cy = top + height / 2
        val rect = RectF(cx - width / 2 * value, cy - height / 2 * value, cx + width / 2 * value, cy + height / 2 * value)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }
}
