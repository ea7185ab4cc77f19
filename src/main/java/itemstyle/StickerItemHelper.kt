package itemstyle

import app.sticker.item.BaseStickerItem
import databinding.StickerItemBaseBinding

/**
 * A cell style's own changes on top of what StickerItemViewHolder binds: attach once per holder,
 * bind on every item.
 */
interface StickerItemHelper {
    fun attach(binding: StickerItemBaseBinding) {}

    fun bind(binding: StickerItemBaseBinding, item: BaseStickerItem) {}
}
