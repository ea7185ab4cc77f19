package com.calrolin.widget.cardlayout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ui.outline.CardOutlineHelper

/**
 * A FrameLayout drawn as a card: rounded outline, background and stroke come from the
 * CardViewLayout attributes, read and drawn by CardOutlineHelper.
 */
open class CardFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val outlineHelper = CardOutlineHelper(this)

    init {
        outlineHelper.initAttributes(context, attrs)
        outlineHelper.applyBackground()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        outlineHelper.updateBounds(w, h)
    }

    // The stroke is drawn over the children so they cannot cover it.
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        outlineHelper.draw(canvas)
    }
}
