/*
 * Turns GIF bytes into cropped animated WebP bytes. Each frame is composed onto a full-size
 * canvas, written as a PNG, cropped by FrameCropper into a second PNG and re-encoded as a still
 * WebP. The list of those files is then handed to libwebp to build the animation. Intermediate
 * files live in a per-call directory under the cache dir, which is deleted along with the decoded
 * GIF whatever the outcome. Any throwable ends the conversion with null.
 */
package app.webp

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.Log
import com.facebook.common.references.CloseableReference
import com.facebook.common.references.ResourceReleaser
import com.facebook.imagepipeline.animated.base.AnimatedImageResult
import com.facebook.imagepipeline.animated.impl.AnimatedDrawableBackendImpl
import com.facebook.imagepipeline.animated.impl.AnimatedImageCompositor
import com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil
import core.AppContext
import crop.FrameCropper
import com.facebook.animated.gif.GifImage
import com.google.webp.libwebp
import com.yalantis.ucrop.model.CropParameters
import com.yalantis.ucrop.model.ImageState
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.UuidUtils
import java.io.File
import java.io.FileOutputStream
import log.Logger2

object GifWebpConverter {
    private const val TAG = "uCrop.GifUtil"

    fun convertGifToWebp(srcBytes: ByteArray, imageState: ImageState, cropParameters: CropParameters): ByteArray? {
        var decodedGif: GifImage? = null
        var frameDir: File? = null
        try {
            val gifImage = GifImage.createFromByteArray(srcBytes)
            decodedGif = gifImage
            val frameSource = AnimatedDrawableBackendImpl(
                AnimatedDrawableUtil(),
                AnimatedImageResult.forAnimatedImage(gifImage),
                Rect(0, 0, gifImage.width, gifImage.height),
                false)
            // Each frame is composed over the frames before it (offsets and disposal), starting
            // from the last composed frame.
            var lastIndex = -1
            var lastFrame: Bitmap? = null
            val frameCache = object : AnimatedImageCompositor.Callback {
                override fun onIntermediateResult(frameNumber: Int, bitmap: Bitmap) {}
                // Hands back the previously composed frame so the compositor can build on it
                // instead of re-rendering earlier frames. The no-op releaser keeps the closing of
                // the reference from touching the bitmap.
                override fun getCachedBitmap(frameNumber: Int): CloseableReference<Bitmap>? =
                    if (frameNumber == lastIndex) CloseableReference.of(lastFrame!!, ResourceReleaser<Bitmap> {}) else null
            }
            val animDecoder = AnimatedImageCompositor(frameSource, false, frameCache)
            var durationMs = gifImage.duration
            // Longer GIFs are capped before the duration reaches the encoder, for example 15000 ms
            // becomes 10000 ms.
            if (durationMs > 10000) durationMs = 10000

            val cacheDir = AppContext.getContext().cacheDir.absolutePath + "/webp_anim_ucrop"
            // A random subdirectory keeps concurrent conversions from overwriting each other's
            // frame files.
            val frameRootDir = "$cacheDir/frame/${UuidUtils.randomUuid()}"
            // Assigned before the directory is created so the finally block removes it even if a
            // later step throws.
            frameDir = File(frameRootDir)
            File(frameRootDir).let { if (!it.exists()) it.mkdirs() }

            val paths = mutableListOf<String>()
            // Overwritten by every cropped frame, so the animation takes the size of the last
            // frame. With no frames, the size stays that of the GIF.
            var scaleFinalWebpWidth = gifImage.width
            var scaleFinalWebpHeight = gifImage.height

            for (index in 0 until gifImage.getFrameCount()) {
                val frame = gifImage.getFrame(index)
                val bitmap = Bitmap.createBitmap(gifImage.width, gifImage.height, Bitmap.Config.ARGB_8888)
                val temp = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
                try {
                    animDecoder.renderFrame(index, bitmap)
                    // Recorded right after composing so that the next index can reuse this canvas
                    // as its base through getCachedBitmap.
                    lastFrame = bitmap
                    lastIndex = index
                    frame.renderFrame(frame.width, frame.height, temp)
                } finally {
                    frame.dispose()
                }

                val frameFile = File(frameRootDir, "${index}.png")
                FileOutputStream(frameFile).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

                val afterFile = File(frameRootDir, "after_${index}.png")
                // A null crop result throws here and lands in the catch, which returns null.
                checkNotNull(FrameCropper(bitmap, frameFile.absolutePath, afterFile.absolutePath,
                    imageState, cropParameters
                ).crop())

                val finalWebpFile = File(frameRootDir, "final_$index.webp")
                val afterBitmap = BitmapFactory.decodeFile(afterFile.absolutePath)
                scaleFinalWebpWidth = afterBitmap.width
                scaleFinalWebpHeight = afterBitmap.height
                FileOutputStream(finalWebpFile).use { afterBitmap.compress(Bitmap.CompressFormat.WEBP, 100, it) }
                paths += finalWebpFile.absolutePath
            }

            BitmapUtils.loadWebpLibrary()
            val callback = object : libwebp.Callback {
                override fun onStart() {}
                override fun onProcess(progress: Int, total: Int) {}
                override fun onFinished() {}
                override fun onError(code: Int) {}
            }
            Log.d(TAG, "scaleAnimWebp: $scaleFinalWebpWidth $scaleFinalWebpHeight")
            // The frame paths go to the encoder in frame order, together with the capped duration,
            // the last cropped size and quality 100.
            return libwebp.WebPEncodeAnim(
                Array(paths.size) { paths[it] }, durationMs,
                scaleFinalWebpWidth, scaleFinalWebpHeight,
                100f, callback)
        } catch (e: Throwable) {
            Logger2.e(TAG, "effectGifToWebpByteArray", e)
            return null
        } finally {
            // Runs on success and on failure alike. The returned array has already been built, so
            // deleting the frame files does not affect it.
            frameDir?.deleteRecursively()
            decodedGif?.dispose()
        }
    }
}
