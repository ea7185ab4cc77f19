package album.pack.detail

import androidx.compose.material.ModalBottomSheetState

/**
 * Unlike loadCoroutine, an exception from loader.hide() propagates to the caller here.
 */
internal suspend fun refreshCoroutine(loader: ModalBottomSheetState) {
        loader.hide()
    }
