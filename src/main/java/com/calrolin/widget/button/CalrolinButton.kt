/*
 * Builds a text view whose attribute parsing, icons and measure-time updates all go through one
 * CalrolinButtonHelper created with the view itself. The constructor loads the CalrolinButton
 * styleable into the helper, sets font padding and gravity from it, then applies the helper's
 * defaults.
 */
package com.calrolin.widget.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.calrolin.uikit.R

/**
 * Text view that hands attribute parsing, icons and measuring to CalrolinButtonHelper. With no
 * attrs, only the helper's defaults are applied.
 */
open class CalrolinButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val helper: CalrolinButtonHelper = CalrolinButtonHelper(this)

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CalrolinButton)
            helper.loadAttributes(array)
            // The array is recycled right after loading, so the helper has to copy what it needs
            // during loadAttributes.
            array.recycle()
        }
        includeFontPadding = helper.isIncludeFontPadding()
        gravity = if (helper.isGravityCenter()) Gravity.CENTER else (Gravity.CENTER_VERTICAL)
        // Runs last in init, after font padding and gravity have been set.
        helper.applyDefaults()
    }

    @JvmOverloads
    fun setIcon1(
        resId: Int,
        width: Int = 0,
        height: Int = 0,
        tint: ColorStateList? = null,
        gravity: Int? = null
    ) {
        helper.setIcon1(helper.getDrawable(resId), width, height, tint, gravity)
    }

    /**
     * Every parameter has a default, so a call with no arguments lands here and passes a null
     * drawable.
     */
    @JvmOverloads
    fun setIcon1(
        drawable: Drawable? = null,
        width: Int = 0,
        height: Int = 0,
        tint: ColorStateList? = null,
        gravity: Int? = null
    ) {
        helper.setIcon1(drawable, width, height, tint, gravity)
    }

    @JvmOverloads
    fun setIcon2(
        resId: Int,
        width: Int = 0,
        height: Int = 0,
        tint: ColorStateList? = null,
        gravity: Int? = null
    ) {
        helper.setIcon2(helper.getDrawable(resId), width, height, tint, gravity)
    }

    @JvmOverloads
    fun setIcon2(
        drawable: Drawable? = null,
        width: Int = 0,
        height: Int = 0,
        tint: ColorStateList? = null,
        gravity: Int? = null
    ) {
        helper.setIcon2(drawable, width, height, tint, gravity)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Called after super.onMeasure so the helper sees this pass's measured size.
        helper.updateOnMeasure()
    }
}
