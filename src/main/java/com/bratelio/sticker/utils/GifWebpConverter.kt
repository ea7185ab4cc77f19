/*
 * Turns GIF bytes into a 512x512 animated WebP sticker. encodeGifToWebp decodes the GIF and
 * composes every step-th frame over the frames before it. It draws each frame between an optional
 * background and overlay, then writes it as a WebP file in a fresh cache folder. From the total
 * size of those files it picks an encode quality and joins the files into one animation with
 * libwebp, lowering the quality up to three times while the result is over 512000 bytes. The
 * folder and the decoded GIF are released on every path, and any failure returns null.
 */
package com.bratelio.sticker.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.facebook.animated.gif.GifImage
import com.facebook.common.references.CloseableReference
import com.facebook.common.references.ResourceReleaser
import com.facebook.imagepipeline.animated.base.AnimatedImageResult
import com.facebook.imagepipeline.animated.impl.AnimatedDrawableBackendImpl
import com.facebook.imagepipeline.animated.impl.AnimatedImageCompositor
import com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil
import com.google.webp.libwebp
import core.AppContext
import log.Logger2
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import kotlin.math.max
import kotlin.math.min

object GifWebpConverter {
    @JvmStatic
    fun encodeGifToWebp(
        overlayImage: Bitmap?,
        backgroundImage: Bitmap?,
        srcBytes: ByteArray,
        callback: libwebp.Callback?
    ): ByteArray? {
        var decodedGif: GifImage? = null
        var frameDir: File? = null
        try {
            val gifImage = GifImage.createFromByteArray(srcBytes)
            decodedGif = gifImage
            Logger2.debug("GifUtil", "effectGifToWebpSticker: " + gifImage.sizeInBytes)

            // Duration is capped at 10000 ms, and minFrameDuration is one eighth of it; for
            // example, 4000 gives 500.
            val maxDuration = min(gifImage.duration, 10_000)
            val minFrameDuration = maxDuration / 8
            var skipStep = 1
            val avgFrameDuration = maxDuration.toFloat() / gifImage.frameCount
            // Frames that average under 8 ms are thinned. For example, 1000 ms over 200 frames
            // averages 5 ms, and 200 > 125, so skipStep = 200/125 + 1 = 2. The call throws when
            // skipStep is more than half the frame count; the outer catch turns that into null.
            if (avgFrameDuration < 8 && gifImage.frameCount > minFrameDuration) {
                skipStep = gifImage.frameCount / minFrameDuration + 1
                if (skipStep * 2 > gifImage.frameCount) {
                    Logger2.error("GifUtil", "Animated stickers must have frames with minimum duration of 8ms")
                    throw WebpUtils.WebpException("Animated stickers must have frames with minimum duration of 8ms")
                }
            }

            val width = 512
            val height = 512
            // Large GIFs are thinned further. For example, 9000000 bytes gives 9000000/4096000 + 1
            // = 3, so every third frame is kept. The loop below uses this step, not skipStep.
            val step = max(skipStep, gifImage.sizeInBytes / 4096000 + 1)
            // A random subfolder per call keeps the frame files of separate conversions apart.
            val cachePath = "${AppContext.getContext().cacheDir}/frame/${UuidUtils.randomUuid()}"
            val tempFrameFileDir = File(cachePath)
            frameDir = tempFrameFileDir
            if (!tempFrameFileDir.exists()) {
                tempFrameFileDir.mkdirs()
            }

            val paths: MutableList<String> = ArrayList()
            var totalFrameFileSize: Long = 0
            val paint = Paint()
            // Optimized GIFs keep only the changed part of a frame, at an offset, so each frame is
            // composed over the frames before it. The last composed frame is handed back as the
            // start for the next one.
            var lastIndex = -1
            var lastFrame: Bitmap? = null
            val compositor = AnimatedImageCompositor(
                AnimatedDrawableBackendImpl(AnimatedDrawableUtil(), AnimatedImageResult.forAnimatedImage(gifImage), Rect(0, 0, gifImage.width, gifImage.height), false),
                false,
                object : AnimatedImageCompositor.Callback {
                    override fun onIntermediateResult(frameNumber: Int, bitmap: Bitmap) {}
                    // The compositor gets the saved copy only when it asks for the frame just
                    // rendered. The releaser does nothing, so closing the reference leaves
                    // lastFrame intact.
                    override fun getCachedBitmap(frameNumber: Int): CloseableReference<Bitmap>? =
                        if (frameNumber == lastIndex) CloseableReference.of(lastFrame!!, ResourceReleaser<Bitmap> {}) else null
                })
            // 处理每帧
            for (i in 0 until gifImage.frameCount step step) {
                // Each output frame starts as a fresh 512x512 canvas, with the background
                // stretched to fill it.
                val nextBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(nextBitmap)
                if (backgroundImage != null) {
                    val back = backgroundImage.copy(Bitmap.Config.ARGB_8888, true)
                    canvas.drawBitmap(BitmapUtils.resizeBitmap(back, nextBitmap.width, nextBitmap.height), 0f, 0f, paint)
                }

                val tempBitmap = Bitmap.createBitmap(gifImage.width, gifImage.height, Bitmap.Config.ARGB_8888)
                // The frame is composed into a bitmap the size of the GIF canvas and is then scaled
                // to the output size.
                compositor.renderFrame(i, tempBitmap)
                // The copy is taken before tempBitmap is recycled below, because it serves as the
                // base when the next frame is composed.
                lastFrame = tempBitmap.copy(Bitmap.Config.ARGB_8888, false)
                lastIndex = i
                val scaledBitmap = BitmapUtils.scaleBitmap(tempBitmap, width, height)
                canvas.drawBitmap(scaledBitmap, 0f, 0f, paint)
                BitmapUtils.recycle(tempBitmap)
                BitmapUtils.recycle(scaledBitmap)

                if (overlayImage != null) {
                    val back = overlayImage.copy(Bitmap.Config.ARGB_8888, true)
                    canvas.drawBitmap(BitmapUtils.resizeBitmap(back, nextBitmap.width, nextBitmap.height), 0f, 0f, paint)
                }

                // a frame that fails to be written is skipped
                try {
                    // Files are named by source frame index and added in loop order, so paths
                    // follows frame order. A frame that fails adds neither a path nor its size.
                    val file = File(tempFrameFileDir.absoluteFile, "$i.webp")
                    FileOutputStream(file).use { fileOutputStream ->
                        ByteArrayOutputStream().use { byteArrayOutputStream ->
                            BitmapUtils.compress(nextBitmap, byteArrayOutputStream, 100f)
                            fileOutputStream.write(byteArrayOutputStream.toByteArray())
                            totalFrameFileSize += file.length()
                            paths.add(file.absolutePath)
                        }
                    }
                } catch (throwable: Throwable) {
                    Logger2.printThrowable("GifUtil", throwable)
                }
            }

            // Quality works out to 46080000 / totalFrameFileSize; for example, 921600 bytes gives
            // 50. Totals above 46080000 give 0, and the method returns null.
            val baseQuality = 460800f / (totalFrameFileSize.toFloat() / 100)
            var quality = baseQuality.toInt()
            if (quality <= 0) {
                Logger2.error("GifUtil", "failed to adjust quality num")
                return null
            }

            quality = min(100, quality)
            Logger2.debug("GifUtil", "quality:" + quality + " totalFrameFileSize:" + totalFrameFileSize + " step:" + step)
            BitmapUtils.release()

            // The whole animation is given maxDuration. Each encode forwards its events to the
            // optional callback, so a caller may see onStart and onFinished up to four times.
            var webpArray = libwebp.WebPEncodeAnim(
                paths.toTypedArray(),
                maxDuration,
                width,
                height,
                quality.toFloat(),
                object : libwebp.Callback {
                    override fun onError(errorCode: Int) {
                        callback?.onError(errorCode)
                    }

                    override fun onFinished() {
                        callback?.onFinished()
                    }

                    override fun onProcess(size: Int, total: Int) {
                        callback?.onProcess(size, total)
                    }

                    override fun onStart() {
                        callback?.onStart()
                    }
                }
            )

            Logger2.debug("GifUtil", "total WebPEncodeAnim size:" + webpArray.size)

            // Each retry lowers the quality by 5 (for example 50, 45, 40, 35). After three tries
            // the last result goes on to verifyAnimWebp whatever its size.
            var loopCount = 0
            while (webpArray.size > 512000
                && loopCount < 3
            ) {
                quality -= 5
                Logger2.debug("GifUtil", "next quality:$quality")
                if (quality <= 0) {
                    Logger2.error("GifUtil", "failed to adjust quality num")
                    return null
                }
                webpArray = libwebp.WebPEncodeAnim(
                    paths.toTypedArray(),
                    maxDuration,
                    width,
                    height,
                    quality.toFloat(),
                    object : libwebp.Callback {
                        override fun onError(errorCode: Int) {
                            callback?.onError(errorCode)
                        }

                        override fun onFinished() {
                            callback?.onFinished()
                        }

                        override fun onProcess(size: Int, total: Int) {
                            callback?.onProcess(size, total)
                        }

                        override fun onStart() {
                            callback?.onStart()
                        }
                    }
                )

                Logger2.debug("GifUtil", "total WebPEncodeAnim size:" + webpArray.size + "; loopCount:" + loopCount)
                loopCount++
            }

            WebpUtils.verifyAnimWebp(webpArray)

            return webpArray
        } catch (throwable: Throwable) {
            Logger2.errorWithThrowable("GifUtil", "effectGifToWebpByteArray", throwable)
        } finally {
            frameDir?.deleteRecursively()
            decodedGif?.dispose()
        }
        return null
    }

    @JvmStatic
    fun encodeGifToWebpWithOverlay(
        overlayImage: Bitmap?,
        srcBytes: ByteArray,
        callback: libwebp.Callback?
    ): ByteArray? {
        // Same conversion with an overlay only and no background.
        return encodeGifToWebp(overlayImage, null, srcBytes, callback)
    }

    @JvmStatic
    fun isGifData(data: ByteArray?): Boolean {
        // Passes the first text line of the bytes to StringUtils.containsAny with "GIF89a". Null
        // data or a read failure returns false.
        return try {
            ByteArrayInputStream(data!!).use { byteArrayInputStream ->
                InputStreamReader(byteArrayInputStream).use { inputStreamReader ->
                    BufferedReader(inputStreamReader).use { bufferedReader ->
                        StringUtils.containsAny(bufferedReader.readLine(), "GIF89a")
                    }
                }
            }
        } catch (throwable: Throwable) {
            false
        }
    }
}
