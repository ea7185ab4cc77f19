package imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.cos
import kotlin.math.sin

/** Outlines the opaque part of a cut-out image (its subject) with a solid stroke. */
object StrokeUtils {

    private const val STEPS = 24

    /**
     * Returns a copy of [bitmap] grown by [strokeWidth] pixels on each side, with the subject's outline
     * drawn in [color] under it. When [cancelled] turns true on the way, the bitmap is returned
     * as it is.
     */
    fun addStroke(cancelled: AtomicBoolean, bitmap: Bitmap, color: Int, strokeWidth: Int): Bitmap {
        val pad = strokeWidth
        if (pad <= 0 || cancelled.get()) return bitmap
        val alpha = bitmap.extractAlpha()
        val result = Bitmap.createBitmap(bitmap.width + pad * 2, bitmap.height + pad * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        // The subject's mask, drawn in the stroke colour at every angle around the centre.
        for (i in 0 until STEPS) {
            if (cancelled.get()) return bitmap
            val angle = 2 * Math.PI * i / STEPS
            val dx = (pad + pad * cos(angle)).toFloat()
            val dy = (pad + pad * sin(angle)).toFloat()
            canvas.drawBitmap(alpha, dx, dy, paint)
        }
        canvas.drawBitmap(alpha, pad.toFloat(), pad.toFloat(), paint)
        canvas.drawBitmap(bitmap, pad.toFloat(), pad.toFloat(), null)
        alpha.recycle()
        return result
    }
}
