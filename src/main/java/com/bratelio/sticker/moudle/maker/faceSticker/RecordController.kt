package com.bratelio.sticker.moudle.maker.faceSticker

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleCoroutineScope
import com.bratelio.sticker.utils.UuidUtils
import com.google.webp.libwebp
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

/**
 * Records the face-sticker camera: while recording it takes the preview picture with the overlay
 * drawn on it every FRAME_MS (the centre square, as a webp frame in the cache), and on stop encodes
 * the frames into one animated webp, as the animated-text recorder does.
 * States: 0 idle, 2 recording, 3 stopped (encoding, then recorded until reset).
 * onRecordEnd codes: 0 done (info is the webp's path), 1 shorter than MIN_MS, 2 no frame, 3 encode error.
 */
class RecordController(
    private val previewView: PreviewView,
    private val overlay: GraphicOverlay,
    private val scope: LifecycleCoroutineScope
) {
    interface Listener {
        fun onRecordStart()
        fun onRecordProgress(progress: Float)
        fun onRecordStop(path: String)
        fun onRecordEnd(state: Int, info: String?)
    }

    private var listener: Listener? = null
    private var state = 0
    private var startTime = 0L
    private val frames = arrayListOf<String>()
    private val cacheDir = File(AppContext.getContext().cacheDir, "face_sticker")

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun currentState() = state

    fun startRecord() {
        if (state != 0) return
        state = 2
        startTime = System.currentTimeMillis()
        frames.clear()
        cacheDir.mkdirs()
        listener?.onRecordStart()
        captureFrame()
    }

    private fun captureFrame() {
        if (state != 2) return
        val elapsed = System.currentTimeMillis() - startTime
        listener?.onRecordProgress(min(1f, elapsed * 1f / MAX_MS))
        if (elapsed >= MAX_MS) {
            stopRecord()
            return
        }
        saveFrame()
        previewView.postDelayed({ captureFrame() }, FRAME_MS)
    }

    private fun saveFrame() {
        val whole = previewView.bitmap?.copy(Bitmap.Config.ARGB_8888, true) ?: return
        overlay.draw(Canvas(whole))
        val side = min(whole.width, whole.height)
        val square = Bitmap.createBitmap(whole, (whole.width - side) / 2, (whole.height - side) / 2, side, side)
        val file = File(cacheDir, UuidUtils.randomUuidWithoutDashes() + ".webp")
        FileOutputStream(file).use { square.compress(Bitmap.CompressFormat.WEBP, 100, it) }
        frames.add(file.absolutePath)
    }

    fun stopRecord() {
        if (state != 2) return
        state = 3
        val duration = System.currentTimeMillis() - startTime
        val paths = frames.toTypedArray<Any>()
        if (paths.isEmpty()) {
            end(2, null)
            return
        }
        listener?.onRecordStop(frames.first())
        if (duration < MIN_MS) {
            end(1, null)
            return
        }
        scope.launch {
            val out = withContext(Dispatchers.IO) {
                try {
                    val data = libwebp.WebPEncodeAnim(paths, duration.toInt(), SIZE, SIZE, 100f)
                    File(cacheDir, "face_${UuidUtils.randomUuidWithoutDashes()}.webp").also { it.writeBytes(data) }
                } catch (e: Exception) {
                    null
                }
            }
            if (state != 3) return@launch
            if (out == null) end(3, null) else listener?.onRecordEnd(0, out.absolutePath)
        }
    }

    private fun end(code: Int, info: String?) {
        state = 0
        listener?.onRecordEnd(code, info)
    }

    fun reset() {
        state = 0
        frames.clear()
    }

    private companion object {
        const val FRAME_MS = 100L
        const val MIN_MS = 1000L
        const val MAX_MS = 3000L
        const val SIZE = 512
    }
}
