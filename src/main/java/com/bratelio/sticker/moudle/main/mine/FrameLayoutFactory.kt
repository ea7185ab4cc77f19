/*
 * Builds a plain FrameLayout for AndroidView, and the companion keeps one shared factory instance.
 */
package com.bratelio.sticker.moudle.main.mine

import android.content.Context
import android.widget.FrameLayout

class FrameLayoutFactory : (Context) -> FrameLayout {
    override fun invoke(context: Context): FrameLayout {
        return FrameLayout(context)
    }

    companion object {
        val factory = FrameLayoutFactory()
    }
}
