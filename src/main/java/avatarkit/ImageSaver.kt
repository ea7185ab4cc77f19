package avatarkit

import android.graphics.Bitmap
import app.sticker.cloud.CloudStorageManager
import com.bratelio.sticker.utils.UuidUtils
import core.AppContext
import java.io.File
import java.io.FileOutputStream

/** Saves a finished avatar to the device's picture gallery (the app's Pictures folder). */
object ImageSaver {

    /** The saved gallery file, or null when it could not be written. Runs on the caller's thread. */
    fun save(bitmap: Bitmap): File? {
        val name = "avatar_" + UuidUtils.randomUuidWithoutDashes()
        val temp = File(AppContext.getContext().cacheDir, "$name.webp")
        return try {
            FileOutputStream(temp).use { bitmap.compress(Bitmap.CompressFormat.WEBP, 100, it) }
            CloudStorageManager.saveToGallery(temp, name)
        } catch (e: Exception) {
            null
        } finally {
            temp.delete()
        }
    }
}
