package app.share3

import android.content.Context
import android.net.Uri
import androidx.lifecycle.g0_2
import java.io.File
import log.Logger2

class ShareImageViewModel : g0_2() {
    fun saveShareImage(context: Context, shareImageUri: Uri): File? {
        return try {
            val cacheFolder = "${context.filesDir}/otherShare/"
            val file = File(cacheFolder)
            if (!file.exists()) {
                file.mkdirs()
            }
            val localFile =
                context.contentResolver.openInputStream(shareImageUri)?.use {
                    // The file name is fixed, so each save overwrites the previous shared image.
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
