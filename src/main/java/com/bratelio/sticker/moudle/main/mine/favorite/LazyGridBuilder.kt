/*
 * Fills a lazy grid with one cell per bookmark, drawn by showStickerItem from the sticker cached
 * in stickerMap. Each cell gets three callbacks: one fetches a missing sticker on the IO
 * dispatcher and stores it in the map, one opens the preview bottom sheet and scrolls the pager to
 * the cell's index, and one toggles selection through the view model. bookmarks and stickerMap are
 * snapshot state read inside item content, so changes to them, such as a newly stored sticker,
 * recompose the affected cells.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.bratelio.sticker.pojo.OnlineSticker
import events.EventParams
import ja.BookmarkItem
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.analytics2.Analytics

class LazyGridBuilder(
    private val bookmarks: SnapshotStateList<BookmarkItem>,
    private val stickerMap: SnapshotStateMap<String, OnlineSticker>,
    private val flag: State<Boolean>,
    private val selectedIds: State<List<String>>,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val pagerState: PagerState,
    private val viewModel: FavoritesViewModel,
): (LazyGridScope) -> Unit {

    private fun buildGrid(gridScope: LazyGridScope){
         gridScope.itemsIndexed(
            items = bookmarks,
            itemContent = { index, item ->
                val online = stickerMap[item.stickerId]

                showStickerItem(
                    stickerId = item.stickerId,
                    flag = isStateValueTrue(flag),
                    index = getListValue(selectedIds).indexOf(item.stickerId),
                    sticker = online,
                    loadSticker = {
                        // Load off the main thread and cache the sticker only when one was found
                        scope.launch {
                            withContext(Dispatchers.IO) {
                                loadSticker(item)
                            }?.let {
                                stickerMap.put(item.stickerId, it)
                            }
                        }
                    },
                    openDetail = {
                        val meta = EventParams().withPortal("BookmarkDetail")
                        Analytics.logWithParams("StickerPreview", meta, "Open")
                        scope.launch {
                            // A tap while the sheet is already showing does nothing, so an open
                            // preview is not moved to another page.
                            if (sheetState.isVisible) {
                                return@launch
                            }
                            sheetState.show()
                            // The sheet is shown first, then the pager scrolls to the same index
                            // as the tapped grid cell.
                            pagerState.scrollToPage(index)
                        }
                    },
                    select = {
                        Analytics.log("BookmarkPicker", "Item", "Select")
                        viewModel.selectSticker(item.stickerId)
                    }
                )
            }
        )
    }

    override fun invoke(p1: LazyGridScope) {
        buildGrid(p1)
    }


}
