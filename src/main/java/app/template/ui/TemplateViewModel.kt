/*
 * Exposes a template paging flow for the fixed tag "ralreRix", cached in the view model scope so
 * that collectors share the loaded pages.
 */
package app.template.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bratelio.avatar.data.Template
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.cachedIn

class TemplateViewModel : ViewModel() {

    private fun createRalreRixSource(): PagingSource<String, Template> {
        return TemplateLoader("ralreRix")
    }

    val templates = Pager(
        config = PagingConfig(pageSize = 18, prefetchDistance = 9, initialLoadSize = 18),
        pagingSourceFactory = {
            createRalreRixSource()
        }
    ).flow.cachedIn(viewModelScope)
}
