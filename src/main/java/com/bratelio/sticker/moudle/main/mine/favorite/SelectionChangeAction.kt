/*
 * Callback that DeleteStickersCoroutine passes to BookmarkManager.requestStickers. When it is
 * called with a Boolean and a BookmarkResult, it starts launchCreateAndAddSticker with the map,
 * list, packId, sheet state and loading status captured at construction.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.bratelio.sticker.pojo.OnlineSticker
import ja.BookmarkItem
import ja.BookmarkResult
import kotlinx.coroutines.CoroutineScope

/**
 * 功能：requestStickers 完成后的回调实现对象
 */
internal class SelectionChangeAction(
    private val map: SnapshotStateMap<String, OnlineSticker>,
    private val scope: CoroutineScope,
    private val list: SnapshotStateList<BookmarkItem>,
    private val packId: String,
    private val sheetState: ModalBottomSheetState,
    private val state: MutableState<FavoriteStickerLoadingStatus>
) : (Boolean, BookmarkResult) -> Unit {
    /**
     * Delegates to onSelectionChanged so the function-type call and a direct call run the same
     * path.
     */
    override fun invoke(p1: Boolean, p2: BookmarkResult) {
        onSelectionChanged(p1, p2)
    }

    /**
     * 功能：忽略回调参数，调用 launchCreateAndAddSticker
     */
    fun onSelectionChanged(hasSelected: Boolean, pack: BookmarkResult) {
        launchCreateAndAddSticker(
            scope,
            list,
            packId,
            sheetState,
            state,
            map
        )
    }
}
