/*
 * Image view whose stroke, fill, ripple and background image come from an ImageStateHelper. The
 * helper loads styled attributes when they are given, and each layout is forwarded to it after the
 * base layout.
 */
package com.calrolin.widget.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.calrolin.uikit.R

open class CalrolinStateImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val stateHelper: ImageStateHelper = ImageStateHelper(this)

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CalrolinStateImageView)
            stateHelper.loadAttributes(array)
            array.recycle()
        }
        // Runs even with no attrs, so the helper's defaults still form the background.
        stateHelper.refresh()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        stateHelper.onLayout(changed, left, top, right, bottom)
    }
}
