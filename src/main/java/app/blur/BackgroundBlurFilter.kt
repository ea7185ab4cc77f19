/*
 * Fills a bitmap in place with a solid color behind its own pixels and then, when the radius is
 * positive, blurs the result. transform snapshots the bitmap, erases it to the color, draws the
 * snapshot back on top and blurs it. If the snapshot or any later step throws, it falls back to a
 * plain color fill. On both paths the snapshot is recycled.
 */
package app.blur

import android.graphics.Bitmap
import android.graphics.Canvas
import app.transform.BitmapTransformation
import com.bratelio.sticker.utils.BlurUtils
import kotlin.math.min
import kotlin.math.roundToInt

class BackgroundBlurFilter(
    radius: Int,
    private val color: Int,
    sampling: Int,
) : BitmapTransformation() {
    /**
     * A negative radius is clamped to 0, which skips the blur. Sampling is kept at 1 or more, so
     * scaledRadius never divides by zero.
     */
    private val radius: Int = radius.coerceAtLeast(0)
    private val sampling: Int = sampling.coerceAtLeast(1)

    override fun transform(
        bitmap: Bitmap,
    ) {
        var fillFailed = false
        var backup: Bitmap? = null
        try {
            backup = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        } catch (t: Throwable) {
            fillFailed = true
        }

        if (!fillFailed) {
            try {
                bitmap.eraseColor(color)
                val canvas = Canvas(bitmap)
                // The snapshot is needed because eraseColor has just overwritten the pixels being
                // redrawn.
                canvas.drawBitmap(backup!!, 0f, 0f, null)
                if (radius > 0) {
                    BlurUtils.stackBlur(bitmap, scaledRadius(bitmap), true)
                }
            } catch (t: Throwable) {
                fillFailed = true
            }
        }

        if (!fillFailed) {
            if (backup != null && !backup.isRecycled) {
                backup.recycle()
            }
            return
        }

        // Fall back to a plain color fill
        try {
            fillColor(bitmap)
        } finally {
            if (backup != null && !backup.isRecycled) {
                backup.recycle()
            }
        }
    }

    override fun getName(): String {
        return "background_blur_${radius}_${color}_$sampling"
    }

    private fun fillColor(bitmap: Bitmap) {
        try {
            bitmap.eraseColor(color)
        } catch (t: Throwable) {
        }
    }

    private fun scaledRadius(bitmap: Bitmap): Int {
        // Example: radius 2 on a 100x50 bitmap with sampling 4 gives 2*50/4 = 25. A result below 1
        // is raised to 1.
        val scaled = (radius.toFloat() * min(bitmap.width, bitmap.height)) / sampling
        return scaled.roundToInt().coerceAtLeast(1)
    }
}
