/*
 * Opens the bottom sheet and asks BookmarkManager for stickers for packId. The request carries a
 * SelectionChangeAction built from the same map, list, scope, sheet state and status, so its
 * callback works on this screen's state. ShowMoreMenuAction launches it in scope.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.bratelio.sticker.pojo.OnlineSticker
import ja.BookmarkItem
import ja.BookmarkManager
import kotlinx.coroutines.CoroutineScope

/**
 * 功能：显示底部面板并请求贴纸的协程动作
 */
internal class DeleteStickersCoroutine(
    private val sheetState: ModalBottomSheetState,
    private val packId: String,
    private val map: SnapshotStateMap<String, OnlineSticker>,
    private val scope: CoroutineScope,
    private val list: SnapshotStateList<BookmarkItem>,
    private val state: MutableState<FavoriteStickerLoadingStatus>
) {
    /**
     * 功能：面板未显示时显示底部面板并注册回调
     */
    suspend operator fun invoke() {
        // If the sheet is already visible, return early so a repeated tap neither reopens it nor
        // sends a second request.
        if (sheetState.isVisible) {
            return
        }
        sheetState.show()
        BookmarkManager.getInstance().requestStickers(
            packId,
            SelectionChangeAction(
                map,
                scope,
                list,
                packId,
                sheetState,
                state
            )
        )
    }
}
