/*
 * Exposes paged items loaded by EmojiKitLoader in pages of 18, prefetched 9 items ahead and cached
 * in viewModelScope so collectors share one stream. Each invalidation builds a fresh loader from
 * provideKits().
 */
package app.maker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.feed.EmojiKitLoader
import com.bratelio.sticker.moudle.maker.kit.EmojiListFragment

class StickerListViewModel : ViewModel() {
    
    // 核心：PagingData 流
    val items = Pager(
        config = PagingConfig(pageSize = 18, prefetchDistance = 9, initialLoadSize = 18),
        pagingSourceFactory = { createSource() }
    ).flow.cachedIn(viewModelScope)
    
    private fun createSource() = EmojiKitLoader(EmojiListFragment.provideKits())
    
    companion object
}
