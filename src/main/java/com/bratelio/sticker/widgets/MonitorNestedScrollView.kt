/*
 * Reports each scroll position change of a NestedScrollView to one optional listener and logs
 * every change before forwarding it.
 */
package com.bratelio.sticker.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import log.Logger

class MonitorNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    var scrollChangedListener: ScrollChangedListener? = null
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Parent handling runs before the change is logged and passed on.
        super.onScrollChanged(l, t, oldl, oldt)
        Logger.log("MonitorNestedScrollView", "l = $l t = $t oldLeft = $oldl oldTop = $oldt")
        // Nothing is notified when no listener is set, and assigning a new listener replaces the
        // old one.
        scrollChangedListener?.onScrollChanged(l, t, oldl, oldt)
    }

    /**
     * Notified on every scroll position change of the view.
     */
    interface ScrollChangedListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }
}
