package graphics.painter

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.LayoutDirection

/**
 * Remembers the last alpha, color filter and layout direction so the apply hooks run only when a
 * value changes. Values a subclass does not consume are applied through an offscreen layer drawn
 * with paint.
 */
abstract class Painter {
    private var alpha = DefaultAlpha
    private var colorFilter: ColorFilter? = null
    private var layoutDirection: LayoutDirection = LayoutDirection.Ltr

    /**
     * Current [Paint] used when drawing the content of the [Painter] into a layer. Allocated
     * lazily by [ensurePaint].
     */
    private var paint: Paint? = null

    /**
     * True when the alpha or [ColorFilter] could not be consumed by [applyAlpha] or
     * [applyColorFilter] and has to be applied through a layer drawn with [paint].
     */
    private var usePaintLayer = false

    /**
     * Size of the painter content when drawn with no additional scaling or cropping.
     */
    abstract val intrinsicSize: Size

    /**
     * Lambda that runs [onDraw] on the given [DrawScope].
     */
    private val drawBlock: DrawScope.() -> Unit = { onDraw() }

    /**
     * Override to apply the opacity value when drawing. Return true to indicate that this has
     * been applied; returning false makes the alpha be applied through a layer instead.
     * Default implementation returns false.
     */
    protected open fun applyAlpha(alpha: Float): Boolean {
        return false
    }

    /**
     * Override to apply the optional [ColorFilter] value when drawing. Return true to indicate
     * that this has been applied; returning false makes the [ColorFilter] be applied through a
     * layer instead. Default implementation returns false.
     */
    protected open fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        return false
    }

    /**
     * Override to apply the [LayoutDirection] value when drawing. Called when the layout
     * direction changes. Default implementation returns false.
     */
    protected open fun applyLayoutDirection(layoutDirection: LayoutDirection): Boolean {
        return false
    }

    /**
     * Receiver for the draw commands. See [DrawScope].
     */
    protected abstract fun DrawScope.onDraw()

    /**
     * Draw painter into [DrawScope].
     * Optional [alpha] and [colorFilter] can be used.
     * [size] defines the surface to paint.
     */
    fun DrawScope.draw(size: Size, alpha: Float = DefaultAlpha, colorFilter: ColorFilter? = null) {
        setAlpha(alpha)
        setColorFilter(colorFilter)
        setLayoutDirection(layoutDirection)

        // Inset the drawing area by the difference between the scope size and the requested size
        val offsetX = this.size.width - size.width
        val offsetY = this.size.height - size.height
        // Shrinks the drawing area from the right and bottom to the requested size, keeping the
        // top-left corner fixed. For example, a 100x80 scope with size 60x40 gets right and bottom
        // insets of 40.
        drawContext.transform.inset(left = 0.0f, top = 0.0f, right = offsetX, bottom = offsetY)

        // If the alpha is zero or the size is empty we have nothing visible to draw
        if (alpha > 0.0f && size.width > 0.0f && size.height > 0.0f) {
            if (usePaintLayer) {
                val rect = Rect(Offset.Zero, size)
                drawContext.canvas.apply {
                    try {
                        // The layer composites everything onDraw produces with paint's alpha and
                        // color filter in one pass. The finally block keeps save and restore
                        // balanced even if onDraw throws.
                        saveLayer(rect, ensurePaint())
                        onDraw()
                    } finally {
                        restore()
                    }
                }
            } else {
                onDraw()
            }
        }
        // Reverses the earlier inset with negated values so the caller's transform is back as it
        // was. This runs even when nothing was drawn.
        drawContext.transform.inset(
            left = -0.0f, top = -0.0f, right = -offsetX, bottom = -offsetY
        )
    }

    private fun setAlpha(alpha: Float) {
        // Unchanged values return early, so applyAlpha is not called again on every draw.
        if (this.alpha != alpha) {
            if (!applyAlpha(alpha)) {
                // The Painter did not consume the alpha, so apply it to the paint
                // used by saveLayer on subsequent drawing calls
                if (alpha == DefaultAlpha) {
                    paint?.alpha = alpha
                    usePaintLayer = false
                } else {
                    val p = ensurePaint()
                    p.alpha = alpha
                    usePaintLayer = true
                }
            }

            this.alpha = alpha
        }
    }

    private fun setColorFilter(colorFilter: ColorFilter?) {
        // Comparison uses ColorFilter equality, so an equal filter passed on each frame does not
        // trigger applyColorFilter again.
        if (this.colorFilter != colorFilter) {
            if (!applyColorFilter(colorFilter)) {
                // The Painter did not consume the colorFilter, so apply it to the paint
                // used by saveLayer on subsequent drawing calls
                if (colorFilter == null) {
                    paint?.colorFilter = null
                    usePaintLayer = false
                } else {
                    val p = ensurePaint()
                    p.colorFilter = colorFilter
                    usePaintLayer = true
                }
            }

            this.colorFilter = colorFilter
        }
    }

    private fun setLayoutDirection(layoutDirection: LayoutDirection) {
        if (this.layoutDirection != layoutDirection) {
            // The return value is ignored because layout direction is never applied through the
            // layer.
            applyLayoutDirection(layoutDirection)
            this.layoutDirection = layoutDirection
        }
    }

    /**
     * Allocated on first need and then reused for every later layer.
     */
    private fun ensurePaint(): Paint =
        paint ?: Paint().also { paint = it }
}
