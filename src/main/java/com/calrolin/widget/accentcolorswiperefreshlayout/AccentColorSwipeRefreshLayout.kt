package com.calrolin.widget.accentcolorswiperefreshlayout

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A SwipeRefreshLayout whose spinner takes the theme's accent colour (android:colorAccent). A
 * theme without an accent keeps the default spinner colours.
 */
open class AccentColorSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    init {
        val value = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true) &&
            value.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
            value.type <= TypedValue.TYPE_LAST_COLOR_INT
        ) {
            setColorSchemeColors(value.data)
        }
    }
}
