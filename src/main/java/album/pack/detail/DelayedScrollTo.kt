package album.pack.detail

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.foundation.pager.PagerState

internal suspend fun delayedScrollTo(
        listState: PagerState,
        position: Int,
        offset: Int,
        loader: ModalBottomSheetState
    ) {

        // The page scrolled to is offset plus three times position, so position 4 with offset 10
        // gives 22.
        val loopCount = position * 3
        listState.scrollToPage(offset + loopCount * 1)
        // The sheet shows only after the pager is on that page.
        loader.show()
    }
