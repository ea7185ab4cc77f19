package album.pack.detail

import androidx.compose.material.ModalBottomSheetState

/**
 * Any exception from loader.k() is caught and dropped, so a failed load never reaches the caller.
 */
private suspend fun AlbumPackDetailPage.loadCoroutine(loader: ModalBottomSheetState) {
        kotlin.runCatching {
            loader.hide()
        }.onFailure {
            // failures are ignored
        }

    }
