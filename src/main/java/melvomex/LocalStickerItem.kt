package melvomex

/**
 * A sticker of the pack being edited that is a file on this device: a file name in filesDir or a
 * local storage path.
 */
internal class LocalStickerItem(val path: String) : Typed {
    /** Local items are type 1 (online items are 2). */
    override fun getType(): Int = 1
}
