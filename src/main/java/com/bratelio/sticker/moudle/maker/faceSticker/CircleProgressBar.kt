/*
 * A custom View that draws a ring whose arc grows clockwise from the top in proportion to a
 * progress fraction between 0 and 1. The paints are built once during construction. setProgress
 * stores an accepted value and invalidates the view, so onDraw repaints with the new sweep. Below
 * one third the arc uses the grey hint paint, and from one third up it uses the accent colour.
 */
package com.bratelio.sticker.moudle.maker.faceSticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.calrolin.common.utils.DisplayUtils
import com.dratetia.personal.R
import kotlin.math.min

class CircleProgressBar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private lateinit var progressPaint: Paint
    private lateinit var backgroundPaint: Paint
    private lateinit var progressHintPaint: Paint
    /**
     * Fraction of the ring to fill, from 0 to 1; only setProgress changes it.
     */
    private var progress: Float = 0f

    init {
        initPaints()
    }

    private fun initPaints() {
        backgroundPaint = Paint().apply {
            color = Color.parseColor("#00000000")
            style = Paint.Style.STROKE
            strokeWidth = DisplayUtils.dp2px(4f).toFloat()
        }
        progressPaint = Paint().apply {
            color = context.resources.getColor(R.color.colorAccent)
            style = Paint.Style.STROKE
            strokeWidth = DisplayUtils.dp2px(4f).toFloat()
        }
        progressHintPaint = Paint().apply {
            color = Color.parseColor("#CCCCCC")
            style = Paint.Style.STROKE
            strokeWidth = DisplayUtils.dp2px(4f).toFloat()
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width / 2
        val height = height / 2
        // Half the smaller side minus 10 pixels, so the 4dp stroke stays inside the view; for a
        // 200x120 view the centre is (100, 60) and the radius is 50.
        val radius = min(width, height) - 10

        canvas.drawCircle(width.toFloat(), height.toFloat(), radius.toFloat(), backgroundPaint)

        // Maps the fraction to degrees; for example, 0.5 gives a 180 degree arc.
        val sweepAngle = 360 * progress
        // 0.32 draws in grey, while 0.33 and above draws in the accent colour.
        val paint = if (progress < 0.33f) progressHintPaint else progressPaint
        // Starts at -90 degrees, which is twelve o'clock; a positive sweep runs clockwise on an
        // Android canvas.
        canvas.drawArc(
            (width - radius).toFloat(), (height - radius).toFloat(),
            (width + radius).toFloat(), (height + radius).toFloat(),
            -90f, sweepAngle, false, paint
        )
    }

    fun setProgress(progress: Float) {
        // Values outside 0..1, including NaN, are ignored, so the previous progress stays and no
        // redraw is requested.
        if (progress.toDouble() in 0.0..1.0) {
            this.progress = progress
            invalidate()
        }
    }
}
