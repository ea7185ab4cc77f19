package album.pack.detail

import androidx.compose.material.ModalBottomSheetState

/**
 * Unlike loadCoroutine, an exception from loader.k() propagates to the caller here.
 */
private suspend fun AlbumPackDetailPage.refreshCoroutine(loader: ModalBottomSheetState) {
        loader.hide()
    }
