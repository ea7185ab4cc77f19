package com.calrolin.widget.cornerlayout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.outline.CardOutlineHelper

/**
 * A ConstraintLayout that clips itself and its children to rounded corners. The corner radius,
 * background and stroke come from the CardViewLayout attributes (card_cornerRadius, ...).
 */
open class CornerConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val outlineHelper = CardOutlineHelper(this)

    init {
        outlineHelper.initAttributes(context, attrs)
        outlineHelper.applyBackground()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        outlineHelper.updateBounds(w, h)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        outlineHelper.draw(canvas)
    }
}
