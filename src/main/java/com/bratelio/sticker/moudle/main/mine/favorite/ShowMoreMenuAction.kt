/*
 * Share entry of the more-options menu. It checks the current number of bookmark items, then
 * either shows a limit toast or logs the share and launches DeleteStickersCoroutine in scope to
 * open the bottom sheet.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.fragment.app.FragmentActivity
import com.dratetia.personal.R
import com.bratelio.sticker.pojo.OnlineSticker
import ja.BookmarkItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.bratelio.sticker.utils.ToastUtils
import app.analytics2.Analytics

/**
 * 功能：菜单中分享项的点击动作，数量不足 3 时提示，否则启动协程显示底部面板
 */
internal class ShowMoreMenuAction(
    private val list: SnapshotStateList<BookmarkItem>,
    private val activity: FragmentActivity,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val packId: String,
    private val map: SnapshotStateMap<String, OnlineSticker>,
    private val state: MutableState<FavoriteStickerLoadingStatus>
) : () -> Unit {
    override fun invoke() {
        val size = list.size
        // Fewer than 3 items, for example size 2, only shows the toast. A size of 3 or more takes
        // the else branch.
        if (size < 3) {
            ToastUtils.show(activity, R.string.pack_box_limit_sticker_tips)
        } else {
            Analytics.logEvent("Bookmark", "Sticker", "Detail", "Share")
            // scope.launch is needed because DeleteStickersCoroutine.invoke is suspend and this
            // click handler is not.
            scope.launch {
                DeleteStickersCoroutine(
                    sheetState = sheetState,
                    packId = packId,
                    map = map,
                    scope = scope,
                    list = list,
                    state = state
                ).invoke()
            }
        }
    }
}
