package album.pack.detail

import androidx.compose.foundation.lazy.LazyListState

/**
 * Jumps without animation back to detailState.position; it suspends, so it must run in a
 * coroutine.
 */
private suspend fun resetScrollJob(listState: LazyListState, detailState: DetailState) {
    listState.scrollToItem(detailState.position)
}
