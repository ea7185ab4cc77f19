package crop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import com.yalantis.ucrop.model.CropParameters
import com.yalantis.ucrop.model.ImageState
import java.io.File
import java.io.FileOutputStream

/**
 * Crops one frame the way the crop screen left the image: the crop frame of [imageState] over
 * the image as shown (scaled and rotated), kept within the parameters' maximum size, and writes
 * it to [outputPath] in the parameters' format.
 */
class FrameCropper(
    private val bitmap: Bitmap,
    private val inputPath: String,
    private val outputPath: String,
    private val imageState: ImageState,
    private val cropParameters: CropParameters,
) {

    /** The cropped frame (also written to outputPath), or null when it cannot be made. */
    fun crop(): Bitmap? {
        val source = bitmap.takeUnless { it.isRecycled } ?: return null
        val cropRect = imageState.cropRect
        val imageRect = imageState.currentImageRect
        val scale = imageState.currentScale.takeIf { it > 0f } ?: 1f
        // The crop frame in the source bitmap's pixels.
        val left = (cropRect.left - imageRect.left) / scale
        val top = (cropRect.top - imageRect.top) / scale
        var width = cropRect.width() / scale
        var height = cropRect.height() / scale
        if (width < 1f || height < 1f) return null
        val maxX = cropParameters.maxResultImageSizeX
        val maxY = cropParameters.maxResultImageSizeY
        val resize = if (maxX > 0 && maxY > 0) minOf(1f, maxX / width, maxY / height) else 1f
        width *= resize
        height *= resize

        val result = Bitmap.createBitmap(width.toInt().coerceAtLeast(1), height.toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val matrix = Matrix().apply {
            // The image turns around its centre as it did on screen; the turned image's bounding
            // corner (where currentImageRect starts), then the frame's corner, moves to the origin.
            postRotate(imageState.currentAngle, source.width / 2f, source.height / 2f)
            val turned = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()).also { mapRect(it) }
            postTranslate(-turned.left - left, -turned.top - top)
            postScale(resize, resize)
        }
        Canvas(result).drawBitmap(source, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return try {
            File(outputPath).parentFile?.mkdirs()
            FileOutputStream(outputPath).use {
                result.compress(cropParameters.compressFormat ?: Bitmap.CompressFormat.PNG, cropParameters.compressQuality, it)
            }
            result
        } catch (e: Exception) {
            null
        }
    }
}
