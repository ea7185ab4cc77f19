/*
 * Crops every frame of an animated WebP and re-encodes the frames as a new animation.
 * scaleAnimatedWebp reads the total duration and creates a unique temp folder. encodeScaledFrames
 * then dumps the frames with native libwebp and sorts them by file name. Each frame goes through
 * FrameCropper with the same image state and crop parameters, and is saved as a WebP. The saved
 * frames are encoded back into one animation. The temp folder is always removed afterwards.
 * WebpUtils.WebpException reaches the caller, while any other failure is logged and returns null.
 */
package com.bratelio.sticker.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.facebook.animated.webp.WebPImage
import com.google.webp.libwebp
import com.yalantis.ucrop.model.CropParameters
import com.yalantis.ucrop.model.ImageState
import core.AppContext
import crop.FrameCropper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import log.Logger

object WebpAnimUtils {

    /**
     * 缩放动画WebP。
     */
    @Throws(IOException::class)
    fun scaleAnimatedWebp(
        srcBytes: ByteArray,
        imageState: ImageState,
        cropParameters: CropParameters,
    ): ByteArray? {
        val workDir = AppContext.getContext().cacheDir.absolutePath + "/webp_anim_ucrop"
        var tempDir: File? = null
        return try {
            // The decoded image is only used to read the duration and is disposed immediately.
            var image = WebPImage.createFromByteArray(srcBytes, null)
            val duration = image.duration
            image.dispose()
            // A random subfolder keeps the frames of concurrent calls apart.
            tempDir = File("$workDir/frame/${UuidUtils.randomUuid()}")
            if (!tempDir.exists()) {
                tempDir.mkdirs()
            }
            encodeScaledFrames(tempDir, srcBytes, imageState, cropParameters, duration)
        } catch (e: Throwable) {
            if (e is WebpUtils.WebpException) throw e
            Logger.e("WebpAnimUtils", "scaleAnimWebp: ", e)
            null
        } finally {
            if (tempDir != null) {
                // runCatching stops a cleanup failure from replacing the returned bytes or the
                // exception being thrown.
                kotlin.runCatching { tempDir.deleteRecursively() }
            }
        }
    }

    private fun encodeScaledFrames(
        workDir: File,
        srcBytes: ByteArray,
        imageState: ImageState,
        cropParameters: CropParameters,
        duration: Int,
    ): ByteArray {
        val sourceFile = File.createTempFile(UuidUtils.randomUuidWithoutDashes(), ".webp", workDir).apply {
            writeBytes(srcBytes)
        }
        // The native library must be loaded before the libwebp calls.
        BitmapUtils.loadWebpLibrary()
        // Export raw webp frame files into workDir.
        val progress = intArrayOf(0)
        // Writes one file per frame into workDir. ProgressCallback stores the latest reported
        // index in progress[0].
        libwebp.WebPDumpAnim(
            sourceFile.absolutePath,
            workDir.absolutePath + "/",
            ProgressCallback(progress),
        )
        // The source file ends in .webp, so it must be deleted before the listing below, or it
        // would be counted as a frame.
        sourceFile.delete()
        // Only names ending in "webp" are taken. The PNG files and the "after" folder written
        // later do not match.
        val sourceFrames = workDir.listFiles { file ->
            isWebpFile(file)
        }!!
        if (sourceFrames.size > 1) {
            // Frames are ordered by plain string comparison of their file names.
            sourceFrames.sortWith(FileNameComparator())
        }
        val frames = mutableListOf<String>()
        // These sizes remain only when there are no frames. Otherwise the size of the last cropped
        // frame replaces them.
        var canvasWidth = 512
        var canvasHeight = 512
        val afterDir = File("${workDir.absolutePath}/after")
        if (!afterDir.exists()) {
            afterDir.mkdirs()
        }
        sourceFrames.indices.forEach { index ->
            val sourceBitmapFile = File(
                workDir,
                UuidUtils.randomUuidWithoutDashes() + "_" + index + ".png",
            )
            val cropBitmapFile = File(
                workDir,
                UuidUtils.randomUuidWithoutDashes() + "_after_" + index + ".png",
            )
            val sourceBitmap = BitmapFactory.decodeFile(sourceFrames[index].absolutePath)
            // FrameCropper reads the frame from this PNG path.
            FileOutputStream(sourceBitmapFile).use { out ->
                sourceBitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    out,
                )
            }
            // A null crop result throws here, and the outer catch turns that into a null return.
            FrameCropper(
                sourceBitmap,
                sourceBitmapFile.absolutePath,
                cropBitmapFile.absolutePath,
                imageState,
                cropParameters,
            ).crop()!!
            val scaledBitmap = BitmapFactory.decodeFile(cropBitmapFile.absolutePath)
            // The canvas takes the size of each cropped frame in turn, so the last frame decides
            // the final size.
            canvasWidth = scaledBitmap.width
            canvasHeight = scaledBitmap.height
            val webpFile = File(
                afterDir.absolutePath,
                UuidUtils.randomUuidWithoutDashes() + "_after_" + index + ".webp",
            )
            webpFile.outputStream().use { out ->
                scaledBitmap.compress(Bitmap.CompressFormat.WEBP, 100, out)
            }
            // Only the source bitmap is recycled here.
            BitmapUtils.recycleAll(sourceBitmap)
            frames.add(webpFile.absolutePath)
        }
        BitmapUtils.loadWebpLibrary()
        // Encodes the frame files in sorted order with the single total duration read earlier.
        val outBytes = libwebp.WebPEncodeAnim(
            frames.toTypedArray(),
            duration,
            canvasWidth,
            canvasHeight,
            100f,
            SilentCallback(),
        )
        Logger.d("WebpAnimUtils", "total WebPEncodeAnim size:" + outBytes.size)
        return outBytes
    }

    /**
     * A callback that ignores every event.
     */
    class SilentCallback : libwebp.Callback {

        override fun onStart() {}

        override fun onProcess(value: Int, index: Int) {}

        override fun onError(i: Int) {}

        override fun onFinished() {}

    }

    private fun isWebpFile(file: File): Boolean {
        // Matches any name ending in "webp", with or without a dot.
        return file.name.endsWith("webp")
    }

    internal class ProgressCallback(private val progress: IntArray) : libwebp.Callback {

        override fun onStart() {}

        override fun onError(i: Int) {}

        override fun onProcess(value: Int, index: Int) {
            progress[0] = index
        }

        override fun onFinished() {}

    }

    class FileNameComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            // Compares names lexicographically, character by character.
            return compareValues(o1.name, o2.name)
        }
    }
}
