package app.stickers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import app.gallery.GalleryItem
import app.media.MediaFilePageSource
import app.media.MediaStoreRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/**
 * Pages the device gallery for the sticker picker. While an existing pack is being filled, only
 * images whose animated flag matches the pack's are offered.
 */
class PickerViewModel : ViewModel() {
    /** (a pack exists, that pack is animated) */
    val packFlags = MutableStateFlow(Pair(false, false))

    val packFlow: Flow<PagingData<GalleryItem>> = packFlags.flatMapLatest { (hasPack, animated) ->
        Pager(PagingConfig(pageSize = PAGE_SIZE)) {
            MediaFilePageSource(MediaStoreRepository(), PAGE_SIZE)
        }.flow.map { page ->
            if (hasPack) page.filter { it.isAnimated == animated } else page
        }
    }.cachedIn(viewModelScope)

    private companion object {
        const val PAGE_SIZE = 30
    }
}
