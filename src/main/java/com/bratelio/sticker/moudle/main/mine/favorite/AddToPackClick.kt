/*
 * Click handler that shows a hint toast when the bookmark list is too short. Otherwise it logs an
 * add event tagged with portal and hands the list, scope, pack portal and selection state to
 * launchAddBookmark.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.fragment.app.FragmentActivity
import com.dratetia.personal.R
import events.EventParams
import ja.BookmarkItem
import kotlinx.coroutines.CoroutineScope
import com.bratelio.sticker.utils.ToastUtils
import app.analytics2.Analytics

class AddToPackClick(
    private val activity: FragmentActivity?,
    private val list: SnapshotStateList<BookmarkItem>,
    private val portal: String,
    private val scope: CoroutineScope,
    private val packPortal: String,
    private val state: State<List<String>>,
) : () -> Unit {

    override fun invoke() {
        // Without an activity there is nothing to show a toast on or to pass on, so the click is
        // ignored.
        if (activity == null) {
            return
        }
        // A pack needs at least three stickers
        if (list.size < 3) {
            ToastUtils.show(activity, R.string.pack_box_limit_sticker_tips)
            return
        }
        // The event is tagged with portal, but the separate packPortal value is what goes to
        // launchAddBookmark.
        val meta = EventParams().withPortal(portal)
        Analytics.logWithParams("BookmarkDetail", meta, "Add", "Click")
        launchAddBookmark(scope, activity, packPortal, list, state)
    }
}
