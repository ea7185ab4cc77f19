package app.report3

import androidx.lifecycle.MutableLiveData
import com.bratelio.sticker.pojo.OnlineSticker

/**
 * The stickers a preview shows. Every replace hands observers the whole list again, even an
 * unchanged one. Call it on the main thread.
 */
class StickerStore : MutableLiveData<List<OnlineSticker>>() {

    fun items(): List<OnlineSticker> = value ?: emptyList()

    fun replace(items: List<*>?) {
        value = items.orEmpty().filterIsInstance<OnlineSticker>()
    }
}
