/*
 * Decodes an encoded image into a bitmap, optionally downsampled and rotated, and re-encodes it
 * into an output stream. `transcode` works out a sample size, decodes with it, applies the
 * rotation matrix if there is one, and compresses the result. It recycles both bitmaps and returns
 * a numeric status. `willDownsample` repeats the same sample-size calculation, so it predicts
 * whether `transcode` would downsample for the same inputs. Only HEIF and JPEG sources are
 * accepted.
 */
package image.transcoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.os.Build
import common.ResizeOptions
import common.RotationOptions
import com.facebook.imageformat.DefaultImageFormats
import com.facebook.imageformat.ImageFormat
import pipeline.EncodedImage
import java.io.OutputStream
import logging.FLog
import bitmaps.BitmapOptionsUtil

/** Simple [ImageTranscoder] that uses [android.graphics.Bitmap.compress] method. */
class SimpleImageTranscoder(
    private val mDownsampleEnabled: Boolean,
    private val mMaxBitmapSize: Int
) : ImageTranscoder {

    override val name: String = TAG

    /**
     * When downsampling is off, the sample size is 1 and the image is decoded at full size;
     * otherwise the calculator also applies `mMaxBitmapSize` as a cap.
     */
    private fun computeSampleSize(
        encodedImage: EncodedImage,
        rotationOptions: RotationOptions,
        resizeOptions: ResizeOptions?
    ): Int =
        if (mDownsampleEnabled)
            SampleSizeCalculator.calculate(
                rotationOptions,
                resizeOptions,
                encodedImage,
                mMaxBitmapSize
            )
        else 1

    @SuppressWarnings("ConstantConditions")
    override fun transcode(
        encodedImage: EncodedImage,
        outputStream: OutputStream,
        rotationOptions: RotationOptions?,
        resizeOptions: ResizeOptions?,
        outputFormat: ImageFormat?,
        jpegQuality: Int?,
        colorSpace: ColorSpace?
    ): TranscodeResult {
        // A null quality falls back to 85.
        val jpegQuality = if (jpegQuality != null) jpegQuality else DEFAULT_JPEG_QUALITY
        val rotationOptions =
            if (rotationOptions != null) rotationOptions else RotationOptions.autoRotate()
        val options = BitmapFactory.Options()
        val sampleSize = computeSampleSize(encodedImage, rotationOptions, resizeOptions)
        // A sample size of 2 decodes a 4000x3000 image as 2000x1500.
        options.inSampleSize = sampleSize
        if (colorSpace != null) {
            // The requested color space is applied only on API 26 and above; older devices decode
            // with the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BitmapOptionsUtil.setColorSpace(options, colorSpace)
            }
        }

        // Result status 2 marks a failed transcode
        val bitmap: Bitmap? =
            try {
                // `decodeStream` returns null instead of throwing when the data cannot be decoded,
                // and that case is handled below.
                BitmapFactory.decodeStream(encodedImage.getInputStream(), null, options)
            } catch (exception: OutOfMemoryError) {
                FLog.warn(TAG, "Out-Of-Memory during transcode", exception)
                return TranscodeResult(2)
            }
        if (bitmap == null) {
            FLog.error(TAG, "Couldn't decode the EncodedImage InputStream ! ")
            return TranscodeResult(2)
        }
        // When this returns null, the decoded bitmap is compressed unchanged.
        val matrix = getMatrix(encodedImage, rotationOptions)
        // The rotated copy, or the decoded bitmap itself when no rotation is needed
        var outputBitmap: Bitmap = bitmap
        return try {
            matrix?.let {
                outputBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            }

            // The quality value matters for lossy formats; PNG output ignores it.
            outputBitmap.compress(toCompressFormat(outputFormat), jpegQuality, outputStream)

            // 0: success with downsampling, 1: success without downsampling
            if (sampleSize > 1) {
                TranscodeResult(0)
            } else TranscodeResult(1)
        } catch (exception: OutOfMemoryError) {
            FLog.warn(TAG, "Out-Of-Memory during transcode", exception)
            TranscodeResult(2)
        } finally {
            // The finally block runs on success and on out-of-memory alike. When no rotation
            // happened, both names refer to the same bitmap.
            outputBitmap.recycle()
            bitmap.recycle()
        }
    }

    override fun willDownsample(
        encodedImage: EncodedImage,
        rotationOptions: RotationOptions?,
        resizeOptions: ResizeOptions?
    ): Boolean {
        val rotationOptions =
            if (rotationOptions != null) rotationOptions else RotationOptions.autoRotate()
        // The result is true only when downsampling is enabled and the computed sample size
        // exceeds 1, matching the condition for status 0 in `transcode`.
        return mDownsampleEnabled &&
            SampleSizeCalculator.calculate(
                rotationOptions,
                resizeOptions,
                encodedImage,
                mMaxBitmapSize
            ) > 1
    }

    /**
     * The check compares identity against the shared format instances.
     */
    override fun canTranscode(imageFormat: ImageFormat): Boolean =
        imageFormat === DefaultImageFormats.HEIF || imageFormat === DefaultImageFormats.JPEG

    companion object {

        private const val TAG = "SimpleImageTranscoder"

        /**
         * Used whenever the caller passes no quality.
         */
        private const val DEFAULT_JPEG_QUALITY = 85

        /**
         * Transforms an [ImageFormat] to an [Bitmap.CompressFormat]
         *
         * @param imageFormat the image format to transform
         * @return compress format that matches the image format
         */
        private fun toCompressFormat(imageFormat: ImageFormat?): Bitmap.CompressFormat =
            when (imageFormat) {
                // A null format defaults to JPEG, and so does any format that is not PNG or WebP,
                // HEIF included.
                null, DefaultImageFormats.JPEG -> Bitmap.CompressFormat.JPEG
                DefaultImageFormats.PNG -> Bitmap.CompressFormat.PNG
                else ->
                    if (DefaultImageFormats.isWebpFormat(imageFormat))
                        Bitmap.CompressFormat.WEBP
                    else Bitmap.CompressFormat.JPEG
            }

    }
}
