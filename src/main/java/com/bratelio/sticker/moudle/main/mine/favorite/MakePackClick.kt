/*
 * Click handler that logs a make-pack event and opens a MakePackDialog. On confirm, the entered
 * pack name and continue-add flag go to launchAddBookmark together with the bookmark list, scope,
 * portal and selection state, with usePackName set to true.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.fragment.app.FragmentActivity
import dg.MakePackDialog
import ja.BookmarkItem
import kotlinx.coroutines.CoroutineScope
import app.analytics2.Analytics

class MakePackClick(
    private val activity: FragmentActivity?,
    private val scope: CoroutineScope,
    private val portal: String,
    private val list: SnapshotStateList<BookmarkItem>,
    private val state: State<List<String>>,
): () -> Unit {

    override fun invoke() {
        Analytics.log("BookmarkPicker", "MakePack", "Click")
        MakePackDialog.newInstance().apply {
            setOnConfirmListener { continueAdd, packName ->
                launchAddBookmark(
                    scope = scope,
                    context = activity,
                    portal = portal,
                    list = list,
                    state = state,
                    usePackName = true,
                    packName = packName,
                    continueAdd = continueAdd
                )
            }
        }.show(activity!!.supportFragmentManager, "bookmark")
    }


}
