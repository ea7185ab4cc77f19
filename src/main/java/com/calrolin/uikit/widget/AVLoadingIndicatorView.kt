/*
 * Shows a looping Indicator drawable, by default the clip-rotate-pulse one, with a default size of
 * 30, 40 or 56 dp plus padding. The view is the indicator's callback, so the indicator's
 * invalidations redraw it, and the indicator's bounds follow the view size minus padding. The
 * animation runs only while the view is attached and shown. Attach, visibility changes and show
 * all go through updateAnimation.
 */
package com.calrolin.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.calrolin.uikit.R
import com.calrolin.uikit.widget.indicators.BallClipRotatePulseIndicator
import com.calrolin.uikit.widget.indicators.Indicator

/**
 * A loading indicator view: it draws an Indicator and runs its animation while shown. The colour
 * and size come from the LoadingView attributes (indicatorColor; indicatorSize 0, 1 or 2 for 30,
 * 40 or 56 dp when the size is wrap_content).
 */
class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var indicator: Indicator = BallClipRotatePulseIndicator()

    private var indicatorColor: Int

    private val defaultSize: Int

    init {
        var color = ContextCompat.getColor(context, R.color.loading_indicator_color)
        var sizeIndex = 1
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView)
            // Without attributes, or when one is unset, the colour resource and size index 1 (40
            // dp) stand.
            color = a.getColor(R.styleable.LoadingView_indicatorColor, color)
            sizeIndex = a.getInt(R.styleable.LoadingView_indicatorSize, sizeIndex)
            a.recycle()
        }
        indicatorColor = color
        val dp = when (sizeIndex) {
            0 -> 30f
            2 -> 56f
            else -> 40f
        }
        // For example, index 2 gives 56 dp, which at a density of 3 is 168 px. toInt drops any
        // fraction.
        defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
        attach(indicator)
    }

    fun setIndicator(indicator: Indicator) {
        if (this.indicator === indicator) return
        // The old indicator is stopped and unhooked so it no longer animates or invalidates this
        // view.
        this.indicator.stop()
        this.indicator.callback = null
        this.indicator = indicator
        // attach gives the new indicator this view as its callback, along with the current colour
        // and bounds, and starts it if the view is shown.
        attach(indicator)
        requestLayout()
        invalidate()
    }

    fun setIndicatorColor(color: Int) {
        indicatorColor = color
        indicator.setColor(color)
    }

    /** Makes the view visible; the animation runs while it is shown. */
    fun show() {
        visibility = VISIBLE
        updateAnimation()
    }

    private fun attach(indicator: Indicator) {
        indicator.callback = this
        indicator.setColor(indicatorColor)
        // Before the first layout the width and height are 0; onSizeChanged sets the real bounds
        // later.
        updateBounds(width, height)
        updateAnimation()
    }

    private fun updateBounds(w: Int, h: Int) {
        indicator.setBounds(paddingLeft, paddingTop, w - paddingRight, h - paddingBottom)
    }

    private fun updateAnimation() {
        // isShown needs this view and every ancestor to be visible, so a hidden parent also stops
        // the animation.
        if (isAttachedToWindow && isShown) indicator.start() else indicator.stop()
    }

    /**
     * Indicator.invalidateSelf reaches invalidateDrawable on this view, which redraws only for
     * drawables this check accepts.
     */
    override fun verifyDrawable(who: Drawable): Boolean = who === indicator || super.verifyDrawable(who)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The wanted size is the default plus padding: 40 dp at density 2 with 8 px padding on
        // each side asks for 96 px. resolveSize keeps that under wrap_content, within the limit,
        // and takes the given size when the spec is exact.
        val w = resolveSize(defaultSize + paddingLeft + paddingRight, widthMeasureSpec)
        val h = resolveSize(defaultSize + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBounds(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        indicator.draw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAnimation()
    }

    override fun onDetachedFromWindow() {
        indicator.stop()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Also called while the View constructor applies android:visibility, before the
        // indicator exists; a detached view has nothing to start or stop.
        if (isAttachedToWindow) updateAnimation()
    }
}
