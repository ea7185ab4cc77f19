/*
 * Turns remote or content-provider sticker images into local webp files, copies finished files
 * into a public pictures folder, stamps a watermark on still images and sends packs, backgrounds
 * and stickers to upload services. downloadStickerToCache writes "<id>.webp" into the app's files
 * directory, and createWatermarkedFile later decodes that same name by sticker id, so the download
 * has to run first for a still image to be watermarked. uploadBackground and submitSticker block
 * the calling thread on a one-count latch until their callback fires or the configured upload
 * timeout passes, while uploadFile reports only through the caller's callback. Intermediate data
 * goes through temp files that finally blocks delete.
 */
package app.sticker.cloud

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.os.Environment
import android.text.TextUtils
import app.flavor.FlavorFlags
import app.sticker5.ServiceLocator
import files.FileBytes
import core.AppContext
import com.calrolin.common.utils.DisplayUtils
import com.calrolin.libs.stickerpackuser.R
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.DownloadUtils
import app.sticker4.FeatureFlags
import com.bratelio.sticker.utils.FileUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ThreadUtils
import com.bratelio.sticker.utils.UuidUtils
import com.bratelio.sticker.utils.WebpUtils
import log.Logger2
import remoteconfig.AppConfig
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID
import org.json.JSONObject
import tenor.RalmeLorApi
import tenor.OnlineStickerApi

object CloudStorageManager {

    /**
     * Picks the watermark source for createWatermarkedFile: true when any one of the listed flavor
     * flags is on, which selects the drawable resource over the png asset.
     */
    private fun useDrawableWatermark(): Boolean {
        return FlavorFlags.isStylePersonal() || FlavorFlags.isMemePersonal() || FlavorFlags.isStickerStudioText() || FlavorFlags.isStyleSticker() || FlavorFlags.isFacetoon() || FlavorFlags.isDetectiveDog()
    }

    /**
     * Returns "<id>.webp" from the app's files directory, or null for an empty url, a source that
     * cannot be opened or a failed still-image write. The source is tried in this order: the image
     * loader's cached file, then the app's own content provider on Android Q and later, then an
     * HTTP download.
     */
    @JvmStatic
    fun downloadStickerToCache(id: String, url: String?): File? {
        if (TextUtils.isEmpty(url)) return null
        val imgCacheFile = ImageLoadUtils.getCachedFile(AppContext.getContext(), url)
        Logger2.d("CloudStorageManager", "okDownloadSticker hit cache =$imgCacheFile")
        var inputStream: InputStream? = null
        try {
            inputStream = if (imgCacheFile != null) {
                FileInputStream(imgCacheFile)
            } else {
                if (null != url && url.startsWith("content://" + ServiceLocator.getService(AppConfig::class.java).getContentProviderAuthority()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val assetFileDescriptor =
                        AppContext.getContext().contentResolver.openAssetFile(Uri.parse(url), "r", CancellationSignal())
                    assetFileDescriptor?.createInputStream()
                } else {
                    DownloadUtils.download(url!!, false).stream
                }
            }
        } catch (err: Throwable) {
        }
        // Any failure while opening the source was swallowed above, leaving inputStream null, so
        // the method returns null here.
        if (inputStream == null) {
            return null
        }
        var bytes: ByteArray? = null
        var bitmap: Bitmap? = null
        var out: ByteArrayOutputStream? = null
        var fileInputStream: FileInputStream? = null
        var fos: FileOutputStream? = null
        var resultFile: File? = null
        var tempFile: File? = null
        try {
            // The bytes are written to this temp file and then read back; finally deletes it, also
            // after the early returns below.
            tempFile = File.createTempFile(UUID.randomUUID().toString(), ".webp")
            val outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(100)
            var read: Int
            // Copies in 100-byte chunks; the loop ends when read returns -1 at end of stream, and
            // also on a 0 result.
            while (inputStream.read(buffer, 0, 100).also { read = it } > 0) {
                outputStream.write(buffer, 0, read)
            }
            fos = FileOutputStream(tempFile)
            fos.write(outputStream.toByteArray())
            fos.close()
            fileInputStream = FileInputStream(tempFile)
            // The buffer is sized from available() and filled by one read; if that read returns 0
            // or less, nothing is written and resultFile stays null.
            val size = fileInputStream.available()
            bytes = ByteArray(size)
            if (fileInputStream.read(bytes) > 0) {
                // Still images are decoded, passed through normalizeTo512 and re-encoded as webp
                // at quality 100; animated bytes go to the animated-webp encoder instead.
                if (!BitmapUtils.isAnimatedBytes(bytes)) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    out = ByteArrayOutputStream()
                    bitmap = BitmapUtils.normalizeTo512(bitmap)
                    BitmapUtils.compressWebp(bitmap, out, 100f)
                    // A false write result returns null; otherwise the name is looked up with
                    // getFileStreamPath and, if no file exists there, resultFile stays null.
                    if (FileUtils.writeBytesToFile("$id.webp", out.toByteArray())) {
                        val f: File = AppContext.getContext().getFileStreamPath("$id.webp")
                        if (f.exists()) {
                            resultFile = f
                        }
                    } else {
                        return null
                    }
                } else {
                    val newBytes = WebpUtils.encodeAnimWebp(AppContext.getContext().cacheDir.absolutePath, bytes)
                    // When encodeAnimWebp returns null, the original bytes are written unchanged
                    // under the same name.
                    FileUtils.writeStream(
                        "$id.webp",
                        ByteArrayInputStream(newBytes ?: bytes))
                    val f: File = AppContext.getContext().getFileStreamPath("$id.webp")
                    if (f.exists()) {
                        resultFile = f
                    } else {
                        return null
                    }
                }
            }
        } catch (err: Throwable) {
            // If anything fails after the bytes were read, such as a decode or encode error, the
            // raw bytes are written as "<id>.webp" so the caller still gets a file.
            if (bytes != null) {
                FileUtils.writeStream("$id.webp", ByteArrayInputStream(bytes))
                val f: File = AppContext.getContext().getFileStreamPath("$id.webp")
                if (f.exists()) {
                    resultFile = f
                }
            }
        } finally {
            DisplayUtils.closeQuietly(inputStream)
            DisplayUtils.closeQuietly(out)
            DisplayUtils.closeQuietly(fileInputStream)
            DisplayUtils.closeQuietly(fos)
            // Runs on every exit, including the early null returns, so the temp file and the
            // bitmap are released in every case.
            tempFile?.delete()
            BitmapUtils.recycleAll(bitmap)
        }
        return resultFile
    }

    /**
     * Same as saveToGalleryDirectory with no directory, so the file goes into the public Pictures
     * folder.
     */
    @JvmStatic
    fun saveToGallery(file: File?, fileName: String?): File? {
        return saveToGalleryDirectory(file, fileName)
    }

    /**
     * Copies file to "<fileName>.webp" inside directory, or inside Pictures/<gallery_folder_name
     * with all whitespace removed> when directory is null, overwriting any file of that name; a
     * folder name of "My Stickers" becomes "MyStickers". Returns the target, or null for a null
     * file, an empty name or any error during the copy.
     */
    @JvmStatic
    fun saveToGalleryDirectory(file: File?, fileName: String?, directory: File? = null): File? {
        if (file == null) return null
        if (TextUtils.isEmpty(fileName)) return null
        var pictureDirectory = directory
        val targetFile: File = try {
            if (pictureDirectory == null) {
                pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                pictureDirectory = File(
                    pictureDirectory,
                    AppContext.getContext().getString(R.string.gallery_folder_name).replace("\\s".toRegex(), "")
                )
            }
            // The mkdirs result is not checked; a directory that cannot be made shows up as an
            // exception from the copy, which the catch turns into null.
            if (!pictureDirectory.exists()) pictureDirectory.mkdirs()
            val target = File(pictureDirectory, "$fileName.webp")
            if (!target.exists()) target.createNewFile()
            file.copyTo(target, true)
            target
        } catch (err: Throwable) {
            return null
        }
        // The media scanner broadcast lets gallery apps index the new file; it is sent only after
        // a successful copy.
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.setData(Uri.fromFile(targetFile))
        AppContext.getContext().sendBroadcast(mediaScanIntent)
        return targetFile
    }

    /**
     * Returns a fresh temp webp, or null on failure. The bytes of file only decide whether it is
     * animated: an animated file is copied as is with no watermark, while a still image is decoded
     * from "<stickerId>.webp" in the files directory, not from file, and gets the watermark.
     */
    @JvmStatic
    fun createWatermarkedFile(file: File?, stickerId: String): File? {
        if (file == null) return null
        var fileBytes: ByteArray? = null
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(file)
            val outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(100)
            var read: Int
            while (fis.read(buffer, 0, 100).also { read = it } > 0) {
                outputStream.write(buffer, 0, read)
            }
            // A read failure is swallowed here, leaving fileBytes null or partly filled before the
            // animation check.
            fileBytes = outputStream.toByteArray()
        } catch (err: Throwable) {
        }
        try {
            fis?.close()
        } catch (err: Throwable) {
        }
        // imgFile is the returned file; both branches copy their result into it.
        val imgFile: File = try {
            File.createTempFile(UUID.randomUUID().toString(), ".webp")
        } catch (err: Throwable) {
            return null
        }
        val isAnim = BitmapUtils.isAnimatedBytes(fileBytes)
        if (!isAnim) {
            val watermark: Bitmap?
            var watermarkStream: InputStream? = null
            var sticker: Bitmap? = null
            var bmp: Bitmap? = null
            var fileInputStream: FileInputStream? = null
            var fos: FileOutputStream? = null
            var output: ByteArrayOutputStream? = null
            var cacheFile: File? = null
            try {
                watermark = if (useDrawableWatermark()) {
                    BitmapFactory.decodeResource(AppContext.getContext().resources, R.drawable.watermark)
                } else {
                    watermarkStream = AppContext.getContext().assets.open("share_watermark.png")
                    BitmapFactory.decodeStream(watermarkStream)
                }

                fileInputStream = FileInputStream(AppContext.getContext().getFileStreamPath("$stickerId.webp"))
                sticker = BitmapFactory.decodeStream(fileInputStream)
                // The output canvas matches the sticker size, and the watermark is drawn unscaled
                // with its top-left corner at x=10, y=20, so any part of it past the sticker's
                // edges is clipped.
                bmp = Bitmap.createBitmap(
                    sticker.width, sticker.height, Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bmp)
                val paint = Paint()
                canvas.drawBitmap(sticker, 0f, 0f, paint)
                canvas.drawBitmap(watermark, 10f, 20f, paint)

                val uuid = UuidUtils.randomUuidWithoutDashes()
                // The encoded image goes into a second temp file that is copied onto imgFile;
                // finally deletes that second file.
                cacheFile = File.createTempFile(uuid, ".webp")
                fos = FileOutputStream(cacheFile)
                output = ByteArrayOutputStream()
                BitmapUtils.compressWebp(bmp, output, 100f)
                fos.write(output.toByteArray())
                fos.flush()
                cacheFile.copyTo(imgFile, true)
            } catch (err: Throwable) {
                return null
            } finally {
                DisplayUtils.closeQuietly(watermarkStream)
                DisplayUtils.closeQuietly(fileInputStream)
                DisplayUtils.closeQuietly(fos)
                DisplayUtils.closeQuietly(output)
                cacheFile?.delete()
            }
        } else {
            try {
                file.copyTo(imgFile, true)
            } catch (err: Throwable) {
                return null
            }
        }
        return imgFile
    }

    /**
     * Returns the "id" string from the JSON response, for example "abc" for {"id":"abc"}, or "" on
     * failure, an empty or unparseable body, a missing id or a timeout. The calling thread blocks
     * for up to the upload timeout.
     */
    @JvmStatic
    fun uploadBackground(bgUploadData: PackInfo, s: String?): String {
        val latch = ThreadUtils.newLatch(1)
        val holder = ThreadUtils.ValueHolder<String>()
        val timeout = ServiceLocator.getService(AppConfig::class.java).uploadTimeout()
        OnlineStickerApi.uploadBackground(bgUploadData, timeout, s, object : ResultCallback {
            override fun onFailure(result: Result) {
                holder.value = ""
                latch.countDown()
            }

            override fun onSuccess(result: Result?) {
                val content = result?.getContent()
                var bgId = ""
                if (!TextUtils.isEmpty(content)) {
                    try {
                        val json = JSONObject(content)
                        bgId = json.getString("id")
                    } catch (err: Throwable) {
                    }
                }
                holder.value = bgId
                latch.countDown()
            }
        })
        // Blocks until the callback reports or the timeout passes.
        latch.awaitTimeout(timeout)
        // holder.value is still null when the timeout passes before either callback runs, which
        // gives "".
        return holder.value ?: ""
    }

    /**
     * Reports asynchronously: error 4 "no network" is sent at once on the caller's thread when
     * path or fileName is blank or uploads are disabled; a request failure or a response without a
     * non-blank downloadUrl gives error 400. A null callback means results are dropped.
     */
    @JvmStatic
    fun uploadFile(path: String?, fileName: String?, callback: PackDownloader.DownloadCallback?) {
        Logger2.d("CloudStorageManager", "upload: $path")
        if (path.isNullOrBlank() || fileName.isNullOrBlank() || !FeatureFlags.isUploadEnabled(AppContext.getContext())) {
            if (callback != null) {
                callback.onError(4, "no network")
            }
        } else {
            RalmeLorApi.createPackFromFile(
                File(path),
                fileName,
                ServiceLocator.getService(AppConfig::class.java).getUploadPackTimeout(),
                object : ResultCallback {
                    override fun onFailure(result: Result?) {
                        callback?.onError(400, null)
                    }

                    override fun onSuccess(result: Result?) {
                        Logger2.d("CloudStorageManager", "result:$result")
                        var downloadUrl: String? = null
                        try {
                            // A null result fails the !! check and a malformed body or missing key
                            // fails the JSON parse; both are caught and end in the "url blank"
                            // error.
                            downloadUrl = JSONObject(result!!.getContent()).getString("downloadUrl")
                        } catch (th: Throwable) {
                        }
                        if (!downloadUrl.isNullOrBlank()) {
                            callback?.onSuccess(downloadUrl)
                        } else {
                            callback?.onError(400, "url blank")
                        }
                    }
                })
        }
    }

    /**
     * Returns true only if onSuccess arrives before the upload timeout; the response body is never
     * read. Failure or timeout gives false, and the calling thread blocks while waiting.
     */
    @JvmStatic
    fun submitSticker(file: FileBytes, stickerId: String): Boolean {
        val latch = ThreadUtils.newLatch(1)
        val holder = ThreadUtils.ValueHolder<Boolean>()
        val timeout = ServiceLocator.getService(AppConfig::class.java).uploadTimeout()
        OnlineStickerApi.createStickerFromFile(
            file.file, stickerId, timeout,
            object : ResultCallback {
                override fun onFailure(result: Result?) {
                    holder.value = false
                    latch.countDown()
                }

                override fun onSuccess(result: Result?) {
                    holder.value = true
                    latch.countDown()
                }
            })
        latch.awaitTimeout(timeout)
        return holder.value ?: false
    }
}
