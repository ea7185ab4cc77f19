/*
 * libwebp callback that creates the given marker file when processing finishes and ignores start,
 * progress and errors.
 */
package app.sticker2

import com.google.webp.libwebp
import java.io.File

internal class DoneMarkerCallback(
    private val file: File
) : libwebp.Callback {
    override fun onStart() {
    }

    override fun onError(errorCode: Int) {
    }

    override fun onFinished() {
        file.createNewFile()
    }

    override fun onProcess(fileSize: Int, currentSize: Int) {
    }
}
