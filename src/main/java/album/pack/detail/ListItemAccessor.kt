package album.pack.detail

import com.bratelio.sticker.pojo.OnlineStickerPack

class ListItemAccessor(
    private val items: List<OnlineStickerPack>,
) : Function1<Int, Any?> {
    // Reads the item at the index but reports no content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here even though the value is unused.
        items[index]
        return null
    }
}
