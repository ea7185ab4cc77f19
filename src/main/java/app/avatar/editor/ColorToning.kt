/*
 * Tints a bitmap through a colour gradient. applyToning sorts the stops and pads them to span 0 to
 * 1, then turns each pixel into a weighted gray. It renders the stops into a 256-entry lookup
 * table and swaps each pixel's RGB for the entry at its gray level, keeping its alpha. The helpers
 * rewrite the pixel array they are given and return that same array.
 */
package app.avatar.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.bratelio.avatar.data.ToningColor

object ColorToning {

    /**
     * Row y holds the gradient sampled at y, so the 256 rows give one colour per gray level.
     * LinearGradient needs ascending offsets, which applyToning provides by sorting first.
     * Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
     */
    private fun createGradientBitmap(colors: List<ToningColor.Color>): Bitmap {
        // A 1px wide vertical gradient with 256 rows, used as a lookup table
        val bitmap = Bitmap.createBitmap(1, 256, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val gradientShader = LinearGradient(
            0f,
            0f,
            0f,
            256f,
            colors.map { Color.parseColor(it.color) }.toIntArray(),
            colors.map { it.offset }.toFloatArray(),
            Shader.TileMode.CLAMP
        )
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = gradientShader
        canvas.drawRect(0f, 0f, 1f, 256f, paint)
        return bitmap
    }

    private fun buildToningLut(colors: List<ToningColor.Color>): IntArray {
        val lutBitmap = createGradientBitmap(colors)
        // For the 1x256 bitmap this is 256 entries, and with stride equal to the width, entry i is
        // row i.
        val lut = IntArray(lutBitmap.height * lutBitmap.width)
        lutBitmap.getPixels(
            lut, 0, lutBitmap.width,
            0, 0, lutBitmap.width, lutBitmap.height
        )
        return lut
    }

    // apply LUT in linear time complexity to original image.
    private fun applyToningMap(pixels: IntArray, lut: IntArray): IntArray {
        for (i in pixels.indices) {
            val srcColor = pixels[i]
            val r = Color.red(srcColor)
            val g = Color.green(srcColor)
            val b = Color.blue(srcColor)
            val alpha = Color.alpha(srcColor)
            // HSL lightness, always 0 to 255, so it is a valid index; for the gray input r, g and
            // b are equal, e.g. all 118 gives index 118.
            val index = (maxOf(r, g, b) + minOf(r, g, b)) / 2
            // Only the table's RGB is used; the source alpha is kept, so transparent areas stay
            // transparent.
            val destColor = Color.argb(
                alpha,
                Color.red(lut[index]),
                Color.green(lut[index]),
                Color.blue(lut[index])
            )
            pixels[i] = destColor
        }
        return pixels
    }

    /**
     * Luma精度: 0.34 0.5 0.16
     */
    private fun toGrayscale(pixels: IntArray): IntArray {
        for (i in pixels.indices) {
            val srcColor = pixels[i]
            val r = Color.red(srcColor)
            val g = Color.green(srcColor)
            val b = Color.blue(srcColor)
            val alpha = Color.alpha(srcColor)
            // Weights sum to 1; e.g. r=200, g=100, b=0 gives 68 + 50 + 0 = 118, truncated by
            // toInt.
            val avg = (r * 0.34 + g * 0.5 + b * 0.16).toInt()
            val destColor = Color.argb(alpha, avg, avg, avg)
            pixels[i] = destColor
        }
        return pixels
    }

    /**
     * Shadows the standard maxOf inside this object; values[0] throws when called with no
     * arguments.
     */
    private fun maxOf(vararg values: Int): Int {
        var max = values[0]
        for (value in values) if (value > max) max = value
        return max
    }

    private fun minOf(vararg values: Int): Int {
        var min = values[0]
        for (value in values) if (value < min) min = value
        return min
    }

    /**
     * Orders stops by ascending offset, as the gradient positions require.
     */
    private class ToningColorComparator: Comparator<ToningColor.Color> {
        override fun compare(o1: ToningColor.Color, o2: ToningColor.Color): Int {
            return compareValues(o1.offset, o2.offset)
        }
    }

    fun applyToning(
        src: Bitmap,
        toningColor: ToningColor
    ): Bitmap {
        // With no stops, the same src instance is returned, not a copy.
        if (toningColor.colors.isEmpty()) return src
        val colors = toningColor.colors.sortedWith(ToningColorComparator()).toMutableList()
        val first = colors.first()
        val last = colors.last()
        // Repeating the end colours at 0 and 1 keeps the gradient flat outside the given range,
        // e.g. stops at 0.2 and 0.8 become 0, 0.2, 0.8, 1.
        if (first.offset > 0F) {
            colors.add(0, first.copy(offset = 0F))
        }
        if (last.offset < 1F) {
            colors.add(last.copy(offset = 1F))
        }
        val pixels = IntArray(src.height * src.width)
        src.getPixels(pixels, 0, src.width, 0, 0, src.width, src.height)
        // toGrayscale overwrites pixels, so pixels, grayPixels and destPixels are one array.
        val grayPixels = toGrayscale(pixels)
        val lut = buildToningLut(colors)
        val destPixels = applyToningMap(grayPixels, lut)
        // A new bitmap is always built, and src is left unchanged.
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        result.setPixels(destPixels, 0, result.width, 0, 0, result.width, result.height)
        return result
    }
}
