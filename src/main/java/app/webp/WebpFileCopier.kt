/*
 * Copies a file into the app's files directory under a generated name ending in .webp. It returns
 * that bare file name rather than the full path, and I/O errors propagate to the caller.
 */
package app.webp

import android.content.Context
import app.registry.ManagerRegistry
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object WebpFileCopier {
    @Throws(IOException::class)
    fun copyToFilesDir(context: Context, origin: File): String {
        val fileName = ManagerRegistry.getInstance().getMonitorManager().generateId() + ".webp"
        val targetDir = context.filesDir.path
        val dir = File(targetDir)
        if (!dir.exists()) dir.mkdirs()
        val originFile = File(origin.absolutePath)
        val targetFile = File(targetDir, fileName)
        val inChannel = FileInputStream(originFile).channel
        // If the output cannot be opened, the already open input channel is closed before the
        // error is rethrown.
        val outChannel = try {
            FileOutputStream(targetFile).channel
        } catch (e: Throwable) {
            inChannel.close()
            throw e
        }
        try {
            // Copies the whole source, from position 0 for inChannel.size() bytes. Both channels
            // are closed afterwards whether the copy succeeds or fails.
            outChannel.transferFrom(inChannel, 0, inChannel.size())
        } catch (e: Throwable) {
            e.printStackTrace()
            throw e
        } finally {
            inChannel.close()
            outChannel.close()
        }
        return fileName
    }
}
