/*
 * Closes the pack options dialog, then passes the captured folder, bookmarks, pack names and flags
 * to launchAddBookmark. It is a no-argument function object, so it can be handed wherever a plain
 * callback is expected.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.moudle.detail.PackDetailOptions
import ja.i_2
import kl.o0_2

internal class DismissAndAddBookmark(
    private val dialog: PackDetailOptions,
    private val canAdd: Boolean,
    private val packId: String,
    private val isSelecting: Boolean,
    private val taskScope: o0_2,
    private val activity: FragmentActivity,
    private val folderId: String,
    private val bookmarks: SnapshotStateList<i_2>,
    private val packNames: State<List<String>>,

) : () -> Unit {
    override operator fun invoke() {
        val canAdd = canAdd
        val packId = packId
        val isSelecting = isSelecting
        val taskScope = taskScope
        val activity = activity
        val folderId = folderId
        val bookmarks = bookmarks
        val packNames = packNames
        // The dialog is dismissed first, so it is already closing by the time launchAddBookmark
        // starts with the values copied above.
        dialog.dismissAllowingStateLoss()
        launchAddBookmark(taskScope, activity, folderId, bookmarks, packNames, canAdd, packId, isSelecting)
    }
}
