package me

import com.bratelio.sticker.mvp.sticker.uistyle.BaseDorvaRiaStyle
import databinding.CardItemBinding
import app.sticker.item.BaseStickerItem

/**
 * Overrides bindItem with an empty body, so binding changes no view.
 */
class MinimalStickerStyle : BaseDorvaRiaStyle() {
    override fun bindItem(binding: CardItemBinding, stickerItem: BaseStickerItem) {
        // This style keeps the item as it is.
    }
}
