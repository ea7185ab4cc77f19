/*
 * Holds the list of sticker collections as a StateFlow for the UI to observe. reloadStickers
 * replaces the whole list with what StickerManager returns, reading it on the IO dispatcher.
 * addStickerByName appends a single collection found by name. Both run in viewModelScope, so their
 * work stops when the ViewModel is cleared.
 */
package app.mine.favorite

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.collection.data.StickerCollection
import app.collection.data.StickerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StickerListViewModel  : ViewModel() {

    val stickers = MutableStateFlow<List<StickerCollection>>(listOf())

    fun addStickerByName(name: String) {
        viewModelScope.launch {
            val list = stickers.value.toMutableList()
            // When a name is already present, or findCollection returns null, an equal copy is
            // emitted, and StateFlow does not re-notify collectors for an equal value.
            val inList = list.any { TextUtils.equals(it.name, name) }
            if (!inList) {
                val collection = StickerManager.getInstance().findCollection(name)
                if (collection != null) {
                    list.add(collection)
                }
            }
            stickers.emit(list)
        }
        return
    }

    fun reloadStickers() {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                 return@withContext StickerManager.getInstance().getCollections(1);
            }
            stickers.emit(list)
        }
        return
    }

}
