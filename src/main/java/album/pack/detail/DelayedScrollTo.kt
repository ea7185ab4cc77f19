package album.pack.detail

import E.W_2
import y.A_2

private suspend fun AlbumPackDetailPage.delayedScrollTo(
        listState: A_2,
        position: Int,
        offset: Int,
        loader: W_2
    ) {

        // The value passed to a0 is offset plus three times position, so position 4 with offset 10
        // gives 22.
        val loopCount = position * 3
        listState.a0(offset + loopCount * 1)
        // q() runs only after a0 has returned.
        loader.q()
    }
