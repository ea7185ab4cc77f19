/*
 * onViewCreated collects SearchViewModel.actionFlow and writes each relevant keyword into a
 * StateFlow. pagingFlow turns every non-blank keyword into a new Pager over SearchTagPagingSource,
 * six items per page. flatMapLatest drops the previous search when a new keyword arrives. The
 * ComposeView hands pagingFlow to SearchTagTabContent, which renders the pages.
 */
package tag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.search.tag.SearchTagPagingSource
import app.search.tag.SearchTagRepository
import app.searchtag.SearchTagTabContent
import base.BaseFragment
import com.bratelio.sticker.moudle.search.SearchEvent
import com.bratelio.sticker.moudle.search.SearchViewModel
import com.bratelio.sticker.moudle.search.model.SearchTab
import com.bratelio.sticker.moudle.search.tag.tab.model.SearchTagTabEntity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

/**
 * The Tag page of the search results pager: tags matching the current keyword, each with its first
 * stickers (SearchTagTabContent). A keyword event, or a search request for the Tag tab, searches
 * again.
 */
class TagTab : BaseFragment() {

    private val searchViewModel by activityViewModels<SearchViewModel>()
    /**
     * One repository per fragment, shared by every paging source it creates.
     */
    private val repository = SearchTagRepository()
    /**
     * Starting at null loads nothing until the first event. As a StateFlow it ignores a value
     * equal to the current one, so the same keyword twice does not search again.
     */
    private val keyword = MutableStateFlow<String?>(null)

    @OptIn(ExperimentalCoroutinesApi::class)
    private val pagingFlow: Flow<PagingData<SearchTagTabEntity>> by lazy {
        // A null or blank keyword starts no search.
        keyword.filter { !it.isNullOrBlank() }
            .flatMapLatest { word ->
                Pager(PagingConfig(pageSize = 6)) { SearchTagPagingSource(word!!, repository) }.flow
            }
            .cachedIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, tying it to
            // the fragment's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { SearchTagTabContent(pagingFlow) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // A KeywordEvent updates the keyword for any tab. A SearchRequest does so only when
            // aimed at the Tag tab; other tabs' requests are ignored.
            searchViewModel.actionFlow.collectLatest { event ->
                when (event) {
                    is SearchEvent.KeywordEvent -> keyword.value = event.keyword
                    is SearchEvent.SearchRequest -> if (event.tab == SearchTab.Tag) keyword.value = event.keyword
                    SearchEvent.NoneEvent -> Unit
                }
            }
        }
    }
}
