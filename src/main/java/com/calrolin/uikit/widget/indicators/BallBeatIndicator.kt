package com.calrolin.uikit.widget.indicators

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.abs
import kotlin.math.min

/**
 * Three balls in a row that beat: the middle one shrinks and fades while the outer two grow,
 * then the other way round.
 */
class BallBeatIndicator : Indicator() {

    override val loopDuration = 700L

    override fun draw(canvas: Canvas, paint: Paint, fraction: Float) {
        val spacing = 4f
        val radius = (min(bounds.width(), bounds.height()) - spacing * 2) / 6f
        if (radius <= 0f) return
        val cy = bounds.exactCenterY()
        val alpha = paint.alpha
        // 1 at the start and end of the loop, 0 half way.
        val beat = abs(1f - 2f * fraction)
        for (i in 0..2) {
            val scale = if (i == 1) 0.75f + 0.25f * beat else 1f - 0.25f * beat
            val cx = bounds.exactCenterX() + (i - 1) * (radius * 2 + spacing)
            paint.alpha = (alpha * (if (i == 1) 0.2f + 0.8f * beat else 1f)).toInt()
            canvas.drawCircle(cx, cy, radius * scale, paint)
        }
        paint.alpha = alpha
    }
}
