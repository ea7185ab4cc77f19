package album.pack.detail

import E.W_2

/**
 * Any exception from loader.k() is caught and dropped, so a failed load never reaches the caller.
 */
private suspend fun AlbumPackDetailPage.loadCoroutine(loader: W_2) {
        kotlin.runCatching {
            loader.k()
        }.onFailure {
            // failures are ignored
        }

    }
