/*
 * Renders one bookmark grid cell. It looks up the bookmark at the given index, reads its cached
 * sticker from the shared snapshot map, and passes that to renderStickerItem with three callbacks.
 * The load callback fetches the sticker on the IO dispatcher and stores it in the map, which lets
 * the cell recompose with the result. The preview callback logs an event and opens the bottom
 * sheet. The select callback logs an event and toggles the sticker in the selection view model.
 */
package app.bookmark

import androidx.compose.material.ModalBottomSheetState
import Ia.StickerApi
import events.EventParams
import L.i1_2
import Q6.f_2
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.analytics2.Analytics
import app.collection.data.BookmarkItem

class BookmarkGridItemContent(
    private val items: List<BookmarkItem>,
    private val stickerMap: SnapshotStateMap<String, OnlineSticker>,
    private val scope: CoroutineScope,
    private val controller: ModalBottomSheetState,
    private val pager: f_2,
    private val selection: SelectionViewModel,
    private val isLoadingState: i1_2,
    private val listState: i1_2
) {
    @Composable
    fun LazyGridItemScope.renderItem(index: Int) {
        // The index must be within items.size, or the list lookup throws.
        val item = items[index]

        // Stays null until the load callback stores a result; the map is snapshot state, so a
        // later write recomposes this cell.
        val sticker = stickerMap[item.stickerId]
        val isLoading = isLoadingValue(isLoadingState)
        
        // The fetch runs in a coroutine on the class's scope and is cancelled with that scope; the
        // map write runs after withContext returns, back on the scope's own dispatcher.
        val loadSticker: () -> Unit = {
            scope.launch {
                val loadedSticker = withContext(Dispatchers.IO) {
                    StickerApi.fetchSticker(item.stickerId, "BookmarkDetail", 8000L)
                }

                // A null result leaves the map unchanged, so the cell keeps showing no sticker and
                // the load can run again.
                if (loadedSticker == null) {
                    return@launch
                }

                stickerMap[item.stickerId] = loadedSticker
            }
        }

        val preview: () -> Unit = {
            val pageParam = EventParams().withPortal("BookmarkDetail")
            Analytics.trackEvent("StickerPreview_Open", pageParam)
            scope.launch {
                // Tapping again while the sheet is open does not show it a second time, but the
                // analytics event above is still sent on every tap.
                if (controller.isVisible) return@launch
                controller.show()
                pager.k(index)
            }
        }

        val onSelect: () -> Unit = {
            Analytics.logEvent("BookmarkPicker_Item_Select")
            selection.toggleSelection(item.stickerId)
        }

        val listIndex = readListState(listState).indexOf(item.stickerId)

        renderStickerItem(
            id = item.stickerId,
            listIndex = listIndex,
            sticker = sticker,
            loading = isLoading,
            loadOnlineSticker = loadSticker,
            preview = preview,
            onSelect = onSelect
        )
    }
}
