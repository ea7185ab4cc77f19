package com.calrolin.uikit.widget.indicators

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.min

/**
 * A ball that pulses in the centre inside two arcs that turn around it and breathe with it.
 */
class BallClipRotatePulseIndicator : Indicator() {

    private val arcBounds = RectF()

    override fun draw(canvas: Canvas, paint: Paint, fraction: Float) {
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        val size = min(bounds.width(), bounds.height()) / 2f
        if (size <= 0f) return
        // 1 at the start and end of the loop, 0.3 half way.
        val pulse = 0.3f + 0.7f * abs(1f - 2f * fraction)

        val style = paint.style
        val strokeWidth = paint.strokeWidth
        paint.style = Paint.Style.FILL
        canvas.drawCircle(cx, cy, size / 3f * pulse, paint)

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = size / 8f
        val radius = (size - paint.strokeWidth) * (0.6f + 0.4f * pulse)
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)
        val start = 360f * fraction
        canvas.drawArc(arcBounds, start + 45f, 90f, false, paint)
        canvas.drawArc(arcBounds, start + 225f, 90f, false, paint)

        paint.style = style
        paint.strokeWidth = strokeWidth
    }
}
