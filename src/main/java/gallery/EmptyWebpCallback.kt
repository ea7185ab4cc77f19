/*
 * Implements the libwebp callback with empty handlers, so encoding runs without reporting
 * progress, completion or errors.
 */
package gallery

import com.google.webp.libwebp

class EmptyWebpCallback:libwebp.Callback {
    override fun onStart() {
    }

    override fun onProcess(value: Int, type: Int) {
    }

    override fun onFinished() {
    }

    override fun onError(type: Int) {
    }
}
