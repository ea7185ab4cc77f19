/*
 * Converts orientation indexes 0 to 7 into GradientDrawable orientations and into start and end
 * points for a LinearGradient over a view, so fill and stroke gradients share one direction
 * scheme. Indexes step clockwise from top-to-bottom in 45-degree turns.
 */
package app.ui.outline

import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.GradientDrawable.Orientation.BL_TR
import android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP
import android.graphics.drawable.GradientDrawable.Orientation.BR_TL
import android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT
import android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT
import android.graphics.drawable.GradientDrawable.Orientation.TL_BR
import android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM
import android.graphics.drawable.GradientDrawable.Orientation.TR_BL
import android.view.View

object GradientHelper {
    fun Int.toOrientation(): GradientDrawable.Orientation {
        // Any index outside 0 to 7, negatives included, falls back to TOP_BOTTOM.
        return when (this) {
            0 -> TOP_BOTTOM
            1 -> TR_BL
            2 -> RIGHT_LEFT
            3 -> BR_TL
            4 -> BOTTOM_TOP
            5 -> BL_TR
            6 -> LEFT_RIGHT
            7 -> TL_BR
            else -> TOP_BOTTOM
        }
    }

    fun Int.toRectForOrientation(view: View): RectF {
        val w = view.width.toFloat()
        val h = view.height.toFloat()
        // Each RectF holds a start point (left, top) and an end point (right, bottom), so left may
        // exceed right; index 1 on a 200x100 view runs from (200,0) to (0,100).
        return when (this) {
            0 -> RectF(0f, 0f, 0f, h)
            1 -> RectF(w, 0f, 0f, h)
            2 -> RectF(w, 0f, 0f, 0f)
            3 -> RectF(w, h, 0f, 0f)
            4 -> RectF(0f, h, 0f, 0f)
            5 -> RectF(0f, h, w, 0f)
            6 -> RectF(0f, 0f, w, 0f)
            7 -> RectF(0f, 0f, w, h)
            else -> RectF(0f, 0f, 0f, h)
        }
    }
}
