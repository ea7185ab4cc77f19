package app.report3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.listener.ItemListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the stickers of a preview together with the state of their last load.
 */
class StickerPreviewViewModel : ViewModel() {

    val stickers = StickerStore()
    /**
     * New view models start in the preview state until a load callback sets another state.
     */
    var state = StickerState.PREVIEW
    var hasMore = true
    var reload = false

    /**
     * Reload the list of stickers even if the items are the same.
     */
    fun reloadStickers() {
        // Passing the current items back in forces a refresh even when nothing changed.
        stickers.replace(stickers.items())
    }

    /**
     * Builds the callbacks that apply loaded stickers to this view model on the main thread.
     *
     * @param action - The action the stickers are loaded for.
     */
    fun loadStickers(action: String, refresh: Boolean, loadMore: Boolean) {
        val listener = object : ItemListener {
            override fun onItemsChanged(reload: Boolean, hasMore: Boolean, items: List<*>?) {
                // Each callback moves to the main thread inside viewModelScope, so these fields
                // are only written there and updates stop once the view model is cleared.
                viewModelScope.launch(Dispatchers.Main) {
                    state = StickerState.SUCCESS
                    // Qualified because the hasMore parameter shadows the property.
                    this@StickerPreviewViewModel.hasMore = hasMore
                    // The reload flag mirrors the reload value passed by the callback.
                    this@StickerPreviewViewModel.reload = reload
                    stickers.replace(items)
                }
            }

            override fun onItemsSelected(items: List<*>?) {
                viewModelScope.launch(Dispatchers.Main) {
                    state = StickerState.PREVIEW
                    stickers.replace(items)
                }
            }

            override fun onItemsFailed(items: List<*>?, msg: String?) {
                viewModelScope.launch(Dispatchers.Main) {
                    // On failure the items passed with the error still replace the current list.
                    state = StickerState.FAIl
                    stickers.replace(items)
                }

            }

        }
    }

    /**
     * State of the last sticker load.
     */
    enum class StickerState {
        SUCCESS,    // stickers were loaded
        PREVIEW,    // stickers are shown as a preview
        FAIl        // loading the stickers failed
    }


}
