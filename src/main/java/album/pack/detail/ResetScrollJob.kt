/*
 * Jumps the list at once, without animation, to the view model's stored position.
 */
package album.pack.detail

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun resetScrollJob(listState: LazyListState, detailState: AlbumPackViewModel) {
    listState.scrollToItem(detailState.position)
}
