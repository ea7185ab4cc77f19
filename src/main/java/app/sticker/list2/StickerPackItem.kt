package app.sticker.list2

import com.bratelio.sticker.pojo.OnlineStickerPack
import feed.items.FeedItem

/**
 * Feed item for a single online sticker pack, or a placeholder when [placeholder] is set.
 */
class StickerPackItem(val pack: OnlineStickerPack?, val placeholder: Boolean = false) : FeedItem(pack) {

    /**
     * Must match the viewType literal below; change both together. Placeholder items may carry a
     * null pack.
     */
    companion object {
        /**
         * Returns if the value is the sticker pack view type id.
         *
         * @param type - The incoming view type id
         * @return - Returns true if the view type id is the one given to a single sticker pack item.
         */
        fun isPackViewType(type: Int) = -1196637459 == type
    }


    // Fixed view type id of a single online sticker pack item
    override fun getViewType(): Int = -1196637459
}
