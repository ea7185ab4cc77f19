package album.pack.detail

import E.W_2

/**
 * Unlike loadCoroutine, an exception from loader.k() propagates to the caller here.
 */
private suspend fun AlbumPackDetailPage.refreshCoroutine(loader: W_2) {
        loader.k()
    }
