/*
 * Copies the content behind a shared URI into a fixed file under the app's internal files
 * directory and returns that file, or null if reading or writing fails.
 */
package app.share3

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import java.io.File
import log.Logger2

class ShareImageViewModel : ViewModel() {
    fun saveShareImage(context: Context, shareImageUri: Uri): File? {
        return try {
            val cacheFolder = "${context.filesDir}/otherShare/"
            val file = File(cacheFolder)
            if (!file.exists()) {
                file.mkdirs()
            }
            // A null stream from the resolver yields null. The whole stream is read into memory
            // before writing.
            val localFile =
                context.contentResolver.openInputStream(shareImageUri)?.use {
                    // The name is fixed, so each call overwrites the previous copy.
                    File(cacheFolder, "share_file.webp").apply {
                        writeBytes(it.readBytes())
                    }
                }
            localFile
        } catch (e: Throwable) {
            Logger2.debug("ShareImgAct", "createMyFileImgFromShare: $e")
            null
        }
    }
}
