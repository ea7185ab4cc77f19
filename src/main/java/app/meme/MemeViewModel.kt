package app.meme

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Meme template list with the text the user types: the templates are paged from the server by
 * [MemeSource], and the typed text is drawn over each of them.
 */
class MemeViewModel : ViewModel() {

    /** Items shown so far; MemeSource resets it on page 1. */
    var count = 0

    /** An item still waiting for its partner (see MemeSource). */
    var pendingItem: MemeItem? = null

    private val text = MutableStateFlow("")

    private val memeFlow: Flow<PagingData<MemeItem>> = Pager(
        config = PagingConfig(pageSize = 21),
        pagingSourceFactory = { MemeSource(this) }
    ).flow.cachedIn(viewModelScope)

    fun memes(): Flow<PagingData<MemeItem>> = memeFlow

    /** The text typed in the search box, which every meme shows. */
    fun search(query: String) {
        text.value = query
    }

    fun currentText(): String = text.value

    fun textFlow(): StateFlow<String> = text
}
