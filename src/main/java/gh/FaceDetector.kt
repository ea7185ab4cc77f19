package gh

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import com.bratelio.sticker.moudle.maker.faceSticker.GraphicOverlay

/** The face-sticker camera's detector: fed each analysed camera frame, stopped when the screen pauses. */
interface FaceDetector {
    fun setFrame(frame: Bitmap?)

    fun process(image: ImageProxy, overlay: GraphicOverlay)

    fun stop()
}
