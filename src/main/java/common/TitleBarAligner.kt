package common

import android.view.View
import android.widget.TextView

/** Keeps a title bar's title centred when its two sides hold views of different widths. */
object TitleBarAligner {

    /** Gives [title] the same room on both sides: the width of the wider of [start] and [end]. */
    fun align(start: View, title: TextView, end: View) {
        title.post {
            val side = maxOf(start.width, end.width)
            title.setPadding(side, title.paddingTop, side, title.paddingBottom)
        }
    }
}
