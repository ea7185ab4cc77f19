/*
 * Fills the whole draw area with one color and applies alpha and color filter itself rather than
 * through a layer. It has no intrinsic size, so the caller's size decides the filled area, and two
 * instances are equal when their colors match.
 */
package graphics.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.drawscope.DrawScope

class ColorPainter(private val color: Color) : Painter() {

    private var alpha: Float = DefaultAlpha
    private var colorFilter: ColorFilter? = null
    override val intrinsicSize: Size = Size.Unspecified

    override fun applyAlpha(alpha: Float): Boolean {
        this.alpha = alpha
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        this.colorFilter = colorFilter
        return true
    }

    override fun DrawScope.onDraw() {
        // Without an explicit size, drawRect covers the whole scope, which Painter.draw has
        // already inset to the requested size.
        drawRect(color = color, alpha = alpha, colorFilter = colorFilter)
    }

    override fun toString(): String {
        return "ColorPainter(color=$color)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorPainter) return false

        if (color != other.color) return false

        return true
    }

    override fun hashCode(): Int {
        return color.hashCode()
    }
}
