package app.sticker.list2

import app.sticker.item.OnlineStickerItem
import com.bratelio.sticker.pojo.OnlineSticker

/**
 * Feed item for a single online sticker.
 */
class StickerItem(val onlineSticker: OnlineSticker) : OnlineStickerItem(onlineSticker) {

    companion object {}


    // Fixed view type id of a single online sticker item
    override fun getViewType(): Int = -623077911

    /**
     * A null, empty or whitespace-only thumb falls back to the original image URL.
     */
    override fun getThumbUrl(): String {
        return if (onlineSticker.thumb?.isNotBlank() == true) {
            onlineSticker.thumb
        } else {
            onlineSticker.original
        }
    }


}
