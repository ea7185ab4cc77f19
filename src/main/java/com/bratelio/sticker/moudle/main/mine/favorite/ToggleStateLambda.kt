/*
 * Turns applyBookmarkAction into a (Boolean) -> Unit callback. It holds the name, scope, pending
 * state, items, sheet state, selection callback and pager given at construction, and passes them
 * on with the incoming Boolean on every call.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import bookmark.BookmarkItem
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class ToggleStateLambda(
    private val name: String,
    private val scope: CoroutineScope,
    private val pending: MutableState<Boolean>,
    private val items: List<BookmarkItem>,
    private val sheetState: ModalBottomSheetState,
    private val onSelect: ((String) -> kotlin.Unit)?,
    private val pagerState: PagerState,
) : (Boolean) -> kotlin.Unit {
    override fun invoke(it: Boolean) {
        applyBookmarkAction(
            name, scope, pending, items, sheetState, onSelect, pagerState, it
        )
    }

}
