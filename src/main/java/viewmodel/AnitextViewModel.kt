/*
 * Exposes one paged flow of Obtenia list entities, 50 per page, loaded by ObteniaPagingSource over
 * a repository built with null.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.Flow
import obtenia.ObteniaListEntity
import obtenia.ObteniaPagingSource
import obtenia.ObteniaRepository

/** Holds the animated-text (Obtenia) style list shown by ObteniaListActivity. */
class AnitextViewModel : ViewModel() {

    /**
     * cachedIn keeps the loaded pages while the view model lives, so a new collector reuses them
     * instead of reloading.
     */
    val templates: Flow<PagingData<ObteniaListEntity>> =
        Pager(PagingConfig(pageSize = 50)) { ObteniaPagingSource(ObteniaRepository(null)) }
            .flow
            .cachedIn(viewModelScope)
}
