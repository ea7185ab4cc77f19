/*
 * Decodes the image behind a media uri into a size-limited bitmap and runs subject segmentation on
 * it, keeping the source bitmap, the result bitmap and the output uri as shared state. The
 * constructor reads a media uri, a process and two strings from a Bundle with the same keys that
 * createArguments writes. prepareSourceBitmap must finish before segmentSubjects, because
 * segmentation reads sourceBitmap. A successful segmentation passes its subjects to
 * saveSubjectBitmaps, which writes the first subject bitmap to a webp file, decodes it again and
 * reports the uri and bitmap back.
 */
package com.bratelio.sticker.moudle.maker.anim.crop

import segmentation.CropClient
import segmentation.CropRequest
import segmentation.CropResult
import segmentation.CropSubject
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import app.vision.BitmapImage
import webp.WebpSubjects
import com.bratelio.sticker.utils.WebpUtils
import com.bumptech.glide.Glide
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.FileUtils
import core.AppContext
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

/**
 * Repository helper for the simple maker crop flow.
 */
class CropRepository(arguments: Bundle) {

    val process: ToolsMakerProcess =
        arguments.getParcelable<ToolsMakerProcess>("bundle_process") ?: ToolsMakerProcess.CREATOR.create()


    val portal: String = arguments.getString("portal") ?: ""
    val classification: String = arguments.getString("classification") ?: ""

    private val maxSize=800

    /**
     * requireNotNull throws IllegalArgumentException when the uri is absent, so callers check for
     * the key before constructing.
     */
    private val mediaUri: Uri = requireNotNull(arguments.getParcelable<Uri?>("intent_media_uri"))

    private var outputUri: Uri? = null

    var sourceBitmap: Bitmap? = null
    var resultBitmap: Bitmap? = null

    init {
        process.addFlags(256)
    }

    companion object {

        /**
         * The keys written here must stay identical to those the constructor reads.
         */
        fun createArguments(uri: Uri,
                            process: ToolsMakerProcess,
                            classification: String,
                            portal: String): Bundle {
            return Bundle().apply {
                putParcelable("intent_media_uri", uri)
                putParcelable("bundle_process", process)
                putString("classification", classification)
                putString("portal", portal)
            }
        }

        @JvmStatic
        fun saveSubjectBitmaps(dataList: MutableList<CropSubject>, callback: (Uri?, Bitmap?) -> Unit) {
            WebpSubjects.sanitize(dataList)
            // After sanitizing, the first subject that has a bitmap is chosen; if none has one,
            // the callback gets (null, null) and the method returns early.
            val subjectBitmap = dataList.find { it.bitmap!=null }?.bitmap?:run{
                callback(null, null)
                return
            }
            // Files left in the folder by earlier runs are deleted before writing, and listFiles
            // can return null, hence the null-safe call.
            val unPreSave = File(FileUtils.externalPath, "free_crop")
            if (unPreSave.exists()) {
                unPreSave.listFiles()?.let {
                    if (it.isNotEmpty()) {
                        it.forEach { file ->
                            file.delete()
                        }
                    }
                }
            }
            if (!unPreSave.exists()) {
                unPreSave.mkdirs()
            }

            try {
                // The file is named by the current time in milliseconds and written as WEBP at
                // quality 100; any exception is printed and control falls through to the final
                // (null, null) callback.
                val myFile = File(unPreSave, "${System.currentTimeMillis()}.webp")
                val fileOutputStream = FileOutputStream(myFile)
                subjectBitmap.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream)
                fileOutputStream.close()
                if (myFile.exists()) {
                    val fileUri = Uri.fromFile(myFile)
                    // The bitmap handed to the callback is decoded from the written file, not the
                    // in-memory subject bitmap.
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        AppContext.get().contentResolver,
                        fileUri
                    )
                    callback(fileUri, bitmap)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            callback(null, null)

        }

    }


    // Loads the media uri (remote through Glide, local through the content resolver) and scales it down to maxSize
    private fun decodeBitmap(): Bitmap? {
        // The Exif rotation is read up front but applied only in the pre-Android-P local branch
        // below.
        val rotation = WebpUtils.readExifRotation(WebpUtils.openStream(AppContext.get(), mediaUri))
        Log.w("FreeHandCroppingRepository","degree = $rotation")
        val originBitmap = if (mediaUri.scheme == "http" || mediaUri.scheme == "https") {
            try {
                // submit().get() blocks the calling thread until Glide finishes, which is why
                // prepareSourceBitmap runs this on the IO dispatcher; any load failure yields
                // null.
                val cache =
                    Glide.with(AppContext.get()).asBitmap().load(mediaUri).submit().get()
                cache.copy(Bitmap.Config.ARGB_8888, true)
            } catch (e: Exception) {
                null
            }
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val source = ImageDecoder.createSource(
                        AppContext.get().contentResolver, mediaUri)
                    // The copy gives a mutable ARGB_8888 bitmap, matching the format of the Glide
                    // branch.
                    ImageDecoder.decodeBitmap(source).copy(Bitmap.Config.ARGB_8888, true)
                } else {
                    val bitmap =  MediaStore.Images.Media.getBitmap(AppContext.get().contentResolver, mediaUri)
                    if (rotation == 0) bitmap else  BitmapUtils.rotateBitmap(rotation, bitmap)
                }
            } catch (e: Exception) {
                null
            }
        }
        return originBitmap?.let { WebpUtils.scaleToLimit(it, maxSize) }
    }


    /**
     * Emits the saved subject bitmap on success, or null on failure, then closes the channel.
     */
    fun segmentSubjects(): Flow<Bitmap?> = callbackFlow {

        if (sourceBitmap==null) {
            trySend(null)
            close()
        }
        val image = BitmapImage.fromBitmap(sourceBitmap!!,0)

        val options = CropRequest.Options.Builder()
            .withDefaults()
            .build()
        val request = CropRequest.Builder()
            .setOptions(options)
            .build()

        val cropService = CropClient.getClient(request)
        val task = cropService.cropImage(image)
        // Runs on both success and failure, so the client is closed whichever listener fires.
        task.addOnCompleteListener { cropService.close() }


        task.addOnSuccessListener { result: CropResult ->
            Log.w("FreeHandCroppingRepository","subjectSegmenter success ")

            val subjects = result.subjects
            // The callback runs synchronously, so trySend happens before the close() that follows.
            saveSubjectBitmaps(subjects) { uri, resultBitmap ->
                outputUri = uri
                this@CropRepository.resultBitmap = resultBitmap
                trySend(this@CropRepository.resultBitmap)
            }
            close()
        }.addOnFailureListener { e: Exception ->
            Log.e("FreeHandCroppingRepository","subjectSegmenter fail error = ", e)
            trySend(null)
            close()
        }

        // Keeps the producer suspended until a listener calls close() or the collector cancels.
        awaitClose()
    }

    /**
     * Decodes the source bitmap for the media uri on the IO dispatcher.
     */
    suspend fun prepareSourceBitmap() {
        // Decoding does blocking network and disk reads, so it is moved off the caller's
        // dispatcher.
        withContext(Dispatchers.IO) {
            sourceBitmap = decodeBitmap()
        }
    }

}
