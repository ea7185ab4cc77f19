/*
 * Turns a linear 0 to 1 ValueAnimator, repeated without end, into frames. Each update stores the
 * fraction and invalidates the drawable, and draw hands that fraction, with the shared paint, to
 * the subclass. setColor, setAlpha and setColorFilter all change that paint and invalidate.
 */
package com.calrolin.uikit.widget.indicators

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/**
 * A looping loading animation drawn as a Drawable. Subclasses draw one frame for a fraction of
 * the loop (0 to 1) with the shared paint, whose colour setColor sets.
 */
abstract class Indicator : Drawable(), Animatable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private var fraction = 0f

    private var animator: ValueAnimator? = null

    /** Length of one loop in milliseconds. */
    protected open val loopDuration = 1000L

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    fun getColor(): Int = paint.color

    override fun draw(canvas: Canvas) {
        draw(canvas, paint, fraction)
    }

    protected abstract fun draw(canvas: Canvas, paint: Paint, fraction: Float)

    override fun start() {
        // A second start while running is ignored. After stop, a new animator starts again from 0,
        // and loopDuration is read here, so a subclass override applies.
        if (animator?.isStarted == true) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = loopDuration
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                // The stored fraction survives stop, so a stopped indicator keeps drawing its last
                // frame.
                fraction = it.animatedValue as Float
                invalidateSelf()
            }
            start()
        }
    }

    override fun stop() {
        animator?.cancel()
        animator = null
    }

    override fun isRunning(): Boolean = animator?.isRunning == true

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = paint.alpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
