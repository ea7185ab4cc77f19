/*
 * Draws a fixed-size square loading indicator around a Lottie animation view. It tints every layer
 * with one color and plays or pauses the animation as visibility changes. show() posts
 * mDelayedShow after a delay, and that runnable records mStartTime and makes the view visible
 * unless hide() ran in between. hide() cancels any pending show, then either hides at once or
 * posts mDelayedHide for whatever remains of MIN_SHOW_TIME. The mPosted* flags keep each runnable
 * queued at most once, and both setVisibility and onVisibilityChanged route into startAnimation
 * and stopAnimation.
 */
package com.calrolin.uikit.widget.loading

import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import databinding.ViewLoadingBinding
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.calrolin.uikit.R

class LoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Default delay in milliseconds before show() makes the view visible; a hide() within this
         * window cancels the show entirely.
         */
        private const val MIN_DELAY = 500

        /**
         * Minimum show time before being hidden
         */
        private const val MIN_SHOW_TIME = 500
        /**
         * Values of the indicatorSize XML enum attribute, which processSize maps to 30, 40 and 56
         * dp.
         */
        private const val SIZE_30 = 0
        private const val SIZE_40 = 1
        private const val SIZE_56 = 2
    }

    private lateinit var binding: ViewLoadingBinding

    private var indicatorColor = 0

    /**
     * True once onAttachedToWindow or startAnimation has applied the tint, so startAnimation
     * applies it only once.
     */
    private var loadingColorSet = false
    /**
     * Wall-clock time in ms when mDelayedShow made the view visible; -1 means not shown through
     * show(), which makes hide() skip the minimum-show wait.
     */
    private var mStartTime: Long = -1

    private var mPostedHide = false

    private var mPostedShow = false

    /**
     * Set by hide() and cleared by show(); mDelayedShow checks it so it does not reveal the view
     * after a hide().
     */
    private var mDismissed = false

    private val mDelayedHide = Runnable {
        mPostedHide = false
        mStartTime = -1
        visibility = INVISIBLE
    }

    private val mDelayedShow = Runnable {
        mPostedShow = false
        if (!mDismissed) {
            mStartTime = System.currentTimeMillis()
            visibility = VISIBLE
        }
    }

    private var targetSize = 0

    /**
     * Converts dp to pixels with the system display metrics rather than the view's context,
     * rounding half away from zero; at density 2.75, dp(30) is 82.5 and becomes 83.
     */
    private fun dp(dp: Int): Int {
        val value =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics)
        return if (value > 0) {
            (value + 0.5f).toInt()
        } else if (value < 0) {
            (value - 0.5f).toInt()
        } else {
            value.toInt()
        }
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val defColor = ContextCompat.getColor(context, R.color.loading_indicator_color)
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingView)
            indicatorColor = ta.getColor(R.styleable.LoadingView_indicatorColor, defColor)
            // Unknown enum values fall back to 40 dp in processSize.
            targetSize = processSize(ta.getInt(R.styleable.LoadingView_indicatorSize, SIZE_40))
            ta.recycle()
        } else {
            targetSize = processSize(SIZE_40)
            indicatorColor = defColor
        }
        // Inflated with attachToParent true, so the layout becomes this FrameLayout's child;
        // binding must exist before setIndicatorColor below dereferences it.
        binding = ViewLoadingBinding.inflate(LayoutInflater.from(context), this, true)
        setIndicatorColor(indicatorColor)
    }

    private fun processSize(value: Int): Int {
        return when (value) {
            SIZE_30 -> {
                dp(30)
            }

            SIZE_40 -> {
                dp(40)
            }

            SIZE_56 -> {
                dp(56)
            }

            else -> {
                dp(40)
            }
        }
    }

    /**
     * 延迟隐藏 Loading 页面
     * mStartTime 是开始显示时的时间，通过这个计算显示的时长
     * mDelayedHide 是延迟调用，通过计算时差动态设置延迟时间
     */
    fun hide() {
        mDismissed = true
        removeCallbacks(mDelayedShow)
        mPostedShow = false
        val diff = System.currentTimeMillis() - mStartTime
        // Example: shown at 1000 ms and hidden at 1200 ms gives a diff of 200, so the hide is
        // posted 300 ms later; when mStartTime is -1 the view hides at once.
        if (diff < MIN_SHOW_TIME && mStartTime != -1L) {
            // A hide that is already queued keeps its original time, so repeated hide() calls do
            // not push it back.
            if (!mPostedHide) {
                postDelayed(mDelayedHide, MIN_SHOW_TIME - diff)
                mPostedHide = true
            }
        } else {
            visibility = INVISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-applies the tint when attached while visible and marks it done, so the next
        // startAnimation does not post it again.
        if (visibility == VISIBLE) {
            loadingColorSet = true
            setIndicatorColor(indicatorColor)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's constraints and forces both dimensions to exactly targetSize
        // pixels, so layout_width and layout_height have no effect.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(targetSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(targetSize, MeasureSpec.EXACTLY)
        )
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Also fires when an ancestor's visibility changes, so the animation pauses while a parent
        // is hidden even though this view's own visibility is unchanged.
        if (visibility == INVISIBLE || visibility == GONE) {
            stopAnimation()
        } else {
            startAnimation()
        }
    }

    fun setIndicatorColor(indicatorColor: Int) {
        this.indicatorColor = indicatorColor
        // Posted to the view's message queue; the "**" key path matches every layer, and the
        // callback returns the same color filter for each.
        binding.root.post {
            binding.root.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER
            ) { _ -> SimpleColorFilter(indicatorColor) }
        }
    }

    override fun setVisibility(v: Int) {
        // Acts only on a real change, so setting the same visibility again neither restarts nor
        // pauses the animation.
        if (visibility != v) {
            super.setVisibility(v)
            if (v == INVISIBLE || v == GONE) {
                stopAnimation()
            } else {
                startAnimation()
            }
        }
    }

    /**
     * 延迟显示 Loading 页面
     * 通过 mPostedShow 防止重复调用
     * mDelayedShow 是延迟调用，如果调用过 hide(),那么会隐藏
     */
    fun show() {
        // Resetting mStartTime means that a hide() before mDelayedShow runs hides immediately
        // instead of waiting for MIN_SHOW_TIME.
        mStartTime = -1
        mDismissed = false
        removeCallbacks(mDelayedHide)
        mPostedHide = false
        if (!mPostedShow) {
            postDelayed(mDelayedShow, MIN_DELAY.toLong())
            mPostedShow = true
        }
    }

    fun smoothToHide() {
        // Calls View.startAnimation(Animation) to fade the whole view, not the no-argument
        // overload below that plays the Lottie animation.
        startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
        visibility = INVISIBLE
    }

    fun smoothToShow() {
        startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
        visibility = VISIBLE
    }

    fun startAnimation() {
        if (visibility != VISIBLE) {
            return
        }
        if (!loadingColorSet) {
            setIndicatorColor(indicatorColor)
            loadingColorSet = true
        }
        binding.root.playAnimation()
    }

    fun stopAnimation() {
        binding.root.pauseAnimation()
    }

    /**
     * Same as show() but with a caller-chosen delay in ms; if a show is already posted, it keeps
     * its own delay because the flag blocks a second post.
     */
    fun show(delay: Long) {
        mStartTime = -1
        mDismissed = false
        removeCallbacks(mDelayedHide)
        mPostedHide = false
        if (!mPostedShow) {
            postDelayed(mDelayedShow, delay)
            mPostedShow = true
        }
    }

    /**
     * Placed after all property initializers, so the values init assigns to targetSize and
     * indicatorColor are not reset to 0 by their declarations.
     */
    init {
        init(context, attrs)
    }
}
