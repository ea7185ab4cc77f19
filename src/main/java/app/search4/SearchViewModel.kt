/*
 * Turns a keyword search into LiveData updates. search hands its arguments and a listener to
 * SearchApi.searchPacks, and the listener's callbacks post either a Success holding the returned
 * packs or an Error holding the failure message to results.
 */
package app.search4

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.listener.ItemListener
import com.bratelio.sticker.pojo.OnlineStickerPack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tenor.SearchApi

/**
 * Runs pack searches and publishes each outcome as a [SearchState] on the main thread.
 */
class SearchViewModel : ViewModel() {

    val results = MutableLiveData<SearchState>()

    fun search(keyword: String, action: String, periodic: Boolean, r18: Boolean) {
        SearchApi.searchPacks(
            hashCode().toString(),
            action,
            periodic,
            r18,
            keyword,
            false,
            object : ItemListener {
                override fun onItemsChanged(
                    reselect: Boolean,
                    keepState: Boolean,
                    items: List<*>?
                ) {
                    // The launch is tied to viewModelScope, which is cancelled when the view model
                    // is cleared, so a late callback posts nothing then. setValue requires the
                    // main thread.
                    viewModelScope.launch(Dispatchers.Main) {
                        // Null items become an empty list, and non-OnlineStickerPack entries are
                        // dropped, so items [pack, null, "x"] yield one pack. reselect and
                        // keepState fill the second and third parameters in that order.
                        results.setValue(SearchState.Success(items.orEmpty().filterIsInstance<OnlineStickerPack>(), reselect, keepState))
                    }
                }

                // Selection callbacks are ignored.
                override fun onItemsSelected(selected: List<*>?) {
                }

                override fun onItemsFailed(
                    failed: List<*>?,
                    progressMessage: String?
                ) {
                    viewModelScope.launch(Dispatchers.Main) {
                        // A null message becomes an empty string, and the failed list is not used.
                        results.setValue(SearchState.Error(progressMessage.orEmpty()))
                    }
                }
            }
        )
    }

    sealed class SearchState {
        class Success(val items: List<OnlineStickerPack>, val hasPrevious: Boolean, val hasNext: Boolean) :
            SearchState()

        class Error(private val message: String) : SearchState()
    }
}
