package ih

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.camera.core.ImageProxy
import androidx.core.content.ContextCompat
import com.bratelio.sticker.moudle.maker.faceSticker.FaceStickerStyle
import com.bratelio.sticker.moudle.maker.faceSticker.GraphicOverlay
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import gh.FaceDetector

/**
 * Runs ML Kit face detection on the analysed camera frames and reports how many faces each frame
 * holds. Drawing the style's materials and frame picture on the found faces is not written: the
 * code gives no trace of how a material's contour points are placed on a face (the frame is kept).
 */
class FaceDetectorProcessor(
    context: Context,
    lensFacing: Int,
    style: FaceStickerStyle,
    options: FaceDetectorOptions,
    private val onFaces: (Int) -> Unit
) : FaceDetector {
    private val detector = FaceDetection.getClient(options)
    private val mainExecutor = ContextCompat.getMainExecutor(context)
    private var frame: Bitmap? = null
    private var stopped = false

    override fun setFrame(frame: Bitmap?) {
        this.frame = frame
    }

    override fun process(image: ImageProxy, overlay: GraphicOverlay) {
        // The frame is copied out and handed back at once, so the camera can deliver the next one.
        val bitmap = image.toBitmap()
        val rotation = image.imageInfo.rotationDegrees
        image.close()
        if (stopped) return
        detector.process(InputImage.fromBitmap(bitmap, rotation))
            .addOnSuccessListener(mainExecutor) { faces -> if (!stopped) onFaces(faces.size) }
            .addOnFailureListener(mainExecutor) { e -> Log.e("FaceDetectorProcessor", "Face detection failed", e) }
    }

    override fun stop() {
        stopped = true
        detector.close()
    }
}
