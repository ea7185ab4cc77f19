/*
 * Draws images on a view, mapping their positions from a 512x512 grid to the view's shorter side.
 * Each onDraw sorts a copy of the list by z so higher z paints on top, and skips images that have
 * no bitmap.
 */
package com.bratelio.avatar.ui.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import canvas.CanvasImage
import kotlin.math.min

class CanvasView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    private val images = mutableListOf<CanvasImage>()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val matrix = Matrix()


    /**
     * Copies the references, so later edits to the caller's list don't reach the view.
     */
    fun setImages(images: List<CanvasImage>) {
        this.images.clear()
        this.images.addAll(images)
    }


    private fun drawImages(canvas: Canvas) {
        // Image positions are given on a 512x512 grid
        val scale = min(canvas.width, canvas.height) / 512f
        images.sortedWith(SizeComparator()).forEach { image ->
            val bitmap = image.bitmap ?: return@forEach
            matrix.reset()

            // Example: a 1024x768 canvas gives scale 768/512 = 1.5, so an image at x 100 is drawn
            // at 150 and its bitmap is enlarged 1.5 times.
            matrix.postScale(scale, scale)
            matrix.postTranslate(image.x * scale, image.y * scale)
            canvas.drawBitmap(bitmap, matrix, paint)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawImages(canvas)
    }


    class SizeComparator : Comparator<CanvasImage> {
        override fun compare(o1: CanvasImage, o2: CanvasImage): Int {
            return compareValues(o1.z, o2.z)
        }
    }

    companion object
}
