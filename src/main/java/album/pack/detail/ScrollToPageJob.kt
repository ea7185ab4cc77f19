package album.pack.detail

import androidx.compose.foundation.lazy.LazyListState

/**
 * Jumps without animation to detailState.position; it suspends, so it must run in a coroutine.
 */
private suspend fun scrollToPageJob(listState: LazyListState, detailState: DetailState) {
    listState.scrollToItem(detailState.position)
}
