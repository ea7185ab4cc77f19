/*
 * libwebp callback that ignores every event, for calls that need a callback but no reporting.
 */
package app.sticker2

import com.google.webp.libwebp

internal class NoOpWebpCallback : libwebp.Callback {
    override fun onStart() {
    }

    override fun onError(errorCode: Int) {
    }

    override fun onFinished() {
    }

    override fun onProcess(fileSize: Int, currentSize: Int) {
    }
}
