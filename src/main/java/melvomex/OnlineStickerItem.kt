/*
 * Pairs an online sticker with a mutable selection flag and reports view type 2.
 */
package melvomex

import com.bratelio.sticker.pojo.OnlineSticker

internal class OnlineStickerItem(
    val sticker: OnlineSticker,
    var isSelected: Boolean = false
) : Typed {
    private val viewType = 2
    override fun getType(): Int = viewType
}
