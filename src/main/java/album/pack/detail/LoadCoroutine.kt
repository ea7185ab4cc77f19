package album.pack.detail

import androidx.compose.material.ModalBottomSheetState

/**
 * Any exception from loader.hide() is caught and dropped, so a failed load never reaches the caller.
 */
internal suspend fun loadCoroutine(loader: ModalBottomSheetState) {
        kotlin.runCatching {
            loader.hide()
        }.onFailure {
            // failures are ignored
        }

    }
