/*
 * Wraps a TextView in a clickable, focusable CardView; text comes from XML at inflation and from
 * either setText overload afterwards, both writing to the same label.
 */
package com.bratelio.sticker.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView

/**
 * A button drawn as a card: a CardView holding one centred label. The label starts with the
 * layout's android:text and changes through setText.
 */
class CardBtn @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    private val label = TextView(context)

    init {
        isClickable = true
        isFocusable = true
        label.gravity = Gravity.CENTER
        if (attrs != null) {
            // Only android:text is requested, so index 0 is that attribute; getText keeps styling
            // and gives null when it is absent. The array must be recycled after reading.
            val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
            label.text = a.getText(0)
            a.recycle()
        }
        // MATCH_PARENT with centre gravity makes the whole card the label's area, so the text
        // stays centred at any card size.
        addView(
            label,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        )
    }

    fun setText(@StringRes resId: Int) {
        label.setText(resId)
    }

    fun setText(text: CharSequence?) {
        label.text = text
    }
}
