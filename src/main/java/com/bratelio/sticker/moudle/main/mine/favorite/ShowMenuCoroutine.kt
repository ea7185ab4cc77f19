/*
 * Builds the MoreMenuDialog and wires its two entries. Delete goes to ShowDeleteMenuAction and
 * share goes to ShowMoreMenuAction, and both use this screen's list, activity, packId, scope,
 * sheet state, map and status. invoke is marked suspend but makes no suspending calls itself.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.pojo.OnlineSticker
import ja.BookmarkItem
import kotlinx.coroutines.CoroutineScope
import yh.MoreMenuDialog

/**
 * 功能：显示菜单的协程动作
 */
internal class ShowMenuCoroutine(
    private val list: SnapshotStateList<BookmarkItem>,
    private val activity: FragmentActivity,
    private val packId: String,
    private val onDone: (() -> Unit)?,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val map: SnapshotStateMap<String, OnlineSticker>,
    private val state: MutableState<FavoriteStickerLoadingStatus>
) {
    /**
     * 功能：创建并显示菜单，配置删除与分享回调
     */
    suspend operator fun invoke() {
        // The second flag is list.isNotEmpty() evaluated here, so its value is fixed when the menu
        // is created.
        val menu = MoreMenuDialog.newInstance(
            true,
            list.isNotEmpty(),
            false,
            false
        )
        menu.setOnDeleteClick(ShowDeleteMenuAction(activity, packId, onDone))
        menu.setOnShareClick(
            ShowMoreMenuAction(
                list,
                activity,
                scope,
                sheetState,
                packId,
                map,
                state
            )
        )
        // Both listeners are set before show, so they are in place before the dialog can receive a
        // tap.
        menu.show(activity.supportFragmentManager, "Menu")
    }
}
