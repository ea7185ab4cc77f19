/*
 * Moves the list immediately to the item index held in the view model's position.
 */
package album.pack.detail

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToPageJob(listState: LazyListState, detailState: AlbumPackViewModel) {
    listState.scrollToItem(detailState.position)
}
