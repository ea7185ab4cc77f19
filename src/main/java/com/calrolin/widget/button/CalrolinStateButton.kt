package com.calrolin.widget.button

import android.content.Context
import android.util.AttributeSet
import com.calrolin.uikit.R

open class CalrolinStateButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : CalrolinButton(context, attrs, defStyleAttr) {
    /**
     * This is built after CalrolinButton's init has run, so the text colors it captures already
     * include the base attributes.
     */
    protected val stateHelper: TextStateHelper = TextStateHelper(this)

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CalrolinStateButton)
            stateHelper.loadAttributes(array)
            array.recycle()
        }
        // This runs even without attrs, so the background is always replaced.
        stateHelper.refresh()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        stateHelper.onLayout(changed, left, top, right, bottom)
    }
}
