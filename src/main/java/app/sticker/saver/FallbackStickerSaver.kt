/*
 * Wraps any sticker object without saving it: a given callback always gets failure with no files,
 * and each unlock id is the current time in milliseconds.
 */
package app.sticker.saver

import sticker.wrapper.StickerWrapper
import java.io.File

class FallbackStickerSaver(sticker: Any) : StickerWrapper<Any>(sticker) {
    override fun applyAction(function: ((success: Boolean, files: List<File>) -> Unit)?) {
        function?.invoke(false, emptyList())
    }

    override fun getUnlockId() = System.currentTimeMillis().toString()
}
