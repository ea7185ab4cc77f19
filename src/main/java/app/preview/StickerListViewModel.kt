/*
 * Keeps the sticker list as observable state; setItems refills the same list in place, then
 * reassigns it so that observers are notified.
 */
package app.preview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

internal class StickerListViewModel : ViewModel() {

    internal val items: MutableLiveData<ArrayList<String>> =
        MutableLiveData<ArrayList<String>>(ArrayList())

    internal fun setItems(newItems: List<String>) {
        val curItems = items.value!!
        curItems.clear()
        curItems.addAll(newItems)
        items.value = curItems
    }

}
