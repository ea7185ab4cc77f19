/*
 * Draws a rectangular region of an ImageBitmap as a Painter, scaled to the size the draw scope
 * gives it. The constructor validates the source region once and exposes its size as the intrinsic
 * size. Alpha and color filter are stored by the apply hooks and used on the next onDraw, so the
 * base class draws without a layer for them. Equality and hashing cover the image, region and
 * filter quality but not alpha or color filter.
 */
package graphics.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import kotlin.math.roundToInt

class BitmapPainter(
    private val image: ImageBitmap,
    private val srcOffset: IntOffset = IntOffset.Zero,
    private val srcSize: IntSize = IntSize(image.width, image.height)
) : Painter() {

    private var alpha: Float = DefaultAlpha
    private var colorFilter: ColorFilter? = null

    var filterQuality: FilterQuality = FilterQuality.Low

    /**
     * The check runs during construction, so an invalid region throws IllegalArgumentException
     * before the painter is used; for a 200 by 100 image, a srcSize of 250 by 50 fails.
     */
    private val validatedSize: IntSize = setIntrinsicSize(srcOffset, srcSize)

    override val intrinsicSize: Size get() = validatedSize.toSize()

    // Requires the source region to be non-negative and within the image bounds
    private fun setIntrinsicSize(srcOffset: IntOffset, srcSize: IntSize): IntSize {
        require(
            srcOffset.x >= 0 &&
                srcOffset.y >= 0 &&
                srcSize.width >= 0 &&
                srcSize.height >= 0 &&
                srcSize.width <= image.width &&
                srcSize.height <= image.height
        )
        return srcSize
    }

    /**
     * Returning true tells Painter the alpha is consumed here, so Painter.draw skips the saveLayer
     * path for it.
     */
    override fun applyAlpha(alpha: Float): Boolean {
        this.alpha = alpha
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        this.colorFilter = colorFilter
        return true
    }

    override fun DrawScope.onDraw() {
        // The destination is the scope size rounded to whole pixels, so 100.6 by 50.4 draws into
        // 101 by 50.
        drawImage(
            image = image,
            srcOffset = srcOffset,
            srcSize = srcSize,
            dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()),
            alpha = alpha,
            colorFilter = colorFilter,
            filterQuality = filterQuality
        )
    }

    override fun toString(): String {
        return "BitmapPainter(image=$image, srcOffset=$srcOffset, srcSize=$srcSize, " +
            "filterQuality=$filterQuality)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BitmapPainter) return false

        if (image != other.image) return false
        if (srcOffset != other.srcOffset) return false
        if (srcSize != other.srcSize) return false
        if (filterQuality != other.filterQuality) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same four fields that equals compares with the usual 31 multiplier, keeping
        // hashCode consistent with equals.
        var result = image.hashCode()
        result = 31 * result + srcOffset.hashCode()
        result = 31 * result + srcSize.hashCode()
        result = 31 * result + filterQuality.hashCode()
        return result
    }
}
