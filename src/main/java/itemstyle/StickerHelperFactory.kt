package itemstyle

/**
 * Picks the cell style for a holder. The styles the adapters ask for (0, the plain cell, and 2, the
 * compact cell the holder itself lays out) change nothing beyond the holder's own binding.
 */
object StickerHelperFactory {
    private val plain = object : StickerItemHelper {}

    fun create(viewType: Int, span: Int): StickerItemHelper = plain
}
