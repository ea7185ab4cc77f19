package com.bratelio.sticker.widgets.waterripple

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

/**
 * An image with water ripples: rings spread from the centre and fade out, over and over, while
 * the view is attached and visible.
 */
class WaterRippleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val ripplePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    // 0..1, how far the first ring has spread; the other rings follow at equal steps.
    private var phase = 0f

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2000L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isShown) animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: android.view.View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (!isAttachedToWindow) return
        if (isShown) {
            if (!animator.isStarted) animator.start()
        } else {
            animator.cancel()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val maxRadius = min(width, height) / 2f
        if (maxRadius <= 0f) return
        ripplePaint.strokeWidth = maxRadius / 20f
        for (i in 0 until RINGS) {
            val progress = (phase + i.toFloat() / RINGS) % 1f
            // A ring is opaque at the centre and gone when it reaches the edge.
            ripplePaint.alpha = ((1f - progress) * 160).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * progress, ripplePaint)
        }
    }

    private companion object {
        const val RINGS = 3
    }
}
