package album.pack.detail

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.foundation.lazy.LazyListState

private suspend fun AlbumPackDetailPage.delayedScrollTo(
        listState: LazyListState,
        position: Int,
        offset: Int,
        loader: ModalBottomSheetState
    ) {

        // The value passed to a0 is offset plus three times position, so position 4 with offset 10
        // gives 22.
        val loopCount = position * 3
        listState.scrollToItem(offset + loopCount * 1)
        // q() runs only after a0 has returned.
        loader.show()
    }
