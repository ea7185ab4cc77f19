package app.share2

import app.base2.StickerBase

/**
 * A share target that needs no app of its own (the system chooser): not tied to a package, no
 * icon or name of its own in the sheet, always available.
 */
internal abstract class BaseShareTarget : StickerBase {
    override fun packageName(): String = ""
    override fun title(): String = ""
    override fun shortName(): String = ""
    override fun iconRes(): Int = 0
    override fun isAvailable(): Boolean = true
}
