/*
 * Builds view backgrounds. A solid color is used when one is given and is not transparent;
 * otherwise a gradient is parsed from a comma-separated color list. Either result can be wrapped
 * in a pressed-state ripple.
 */
package app.ui.outline

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.StateSet
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import app.ui.outline.GradientHelper.toOrientation

object BackgroundFactory {
    private fun wrapWithRipple(drawable: Drawable?, @ColorInt rippleColor: Int?): Drawable? {
        return if (drawable != null && rippleColor != null && rippleColor != Color.TRANSPARENT) {
            // Ripple alpha is doubled and capped at 255, so alpha 100 becomes 200 and 200 becomes
            // 255.
            val alpha = (2 * Color.alpha(rippleColor)).coerceAtMost(255)
            val withAlpha = ColorUtils.setAlphaComponent(rippleColor, alpha)
            // The white ColorDrawable is the ripple mask, so the ripple covers the drawable's
            // whole bounds; pressed and all other states use the same color.
            RippleDrawable(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING),
                    intArrayOf(withAlpha, withAlpha)
                ),
                drawable,
                ColorDrawable(Color.WHITE)
            )
        } else {
            drawable
        }
    }

    fun createBackground(
        @ColorInt solidColor: Int?,
        gradientColors: String?,
        gradientOrientation: Int,
        @ColorInt rippleColor: Int?,
    ): Drawable? {
        // A null or transparent solid color falls through to the gradient; an exception while
        // parsing colors or building the gradient yields null instead of propagating.
        if (solidColor == null || solidColor == Color.TRANSPARENT) {
            return if (gradientColors.isNullOrEmpty()) {
                null
            } else {
                try {
                    val colors = gradientColors.split(",").map { Color.parseColor(it) }.toIntArray()
                    val base = GradientDrawable(gradientOrientation.toOrientation(), colors)
                    wrapWithRipple(base, rippleColor)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }

        return wrapWithRipple(ColorDrawable(solidColor), rippleColor)
    }
}
