/*
 * Shows paged template search results in a Compose view and reruns the search when the shared
 * search screen emits events. The template view model exposes a nullable paging flow: while it is
 * null, an empty centered box is drawn; otherwise the flow goes to the content composable. After
 * the view exists, a keyword event, or a search request for the Template tab, makes the template
 * view model search again with the shared current query.
 */
package app.search.template

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import theme.AppTheme
import com.bratelio.sticker.moudle.search.SearchEvent
import com.bratelio.sticker.moudle.search.SearchViewModel
import com.bratelio.sticker.moudle.search.model.SearchTab
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import search.template.ui.SearchTemplateContent

class SearchTemplateFragment : BaseFragment() {
    /**
     * Activity-scoped, so the current search result outlives a recreated fragment and is shared
     * with other fragments of the same activity.
     */
    private val searchTemplateViewModel by activityViewModels<SearchTemplateViewModel>()
    private val searchViewModel by activityViewModels<SearchViewModel>()

    companion object {
        private const val KEYWORD_ARG = "keyword"
        private const val PORTAL_ARG = "portal"

        fun newInstance(): SearchTemplateFragment {
            return SearchTemplateFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        return ComposeView(context).apply {
            setContent {
                AppTheme {
                    // Recomposes whenever search publishes a new paging flow, which swaps the
                    // shown results for the new query.
                    val flow by searchTemplateViewModel.keyword.collectAsState()
                    if (flow == null) {
                        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
                        }
                    } else {
                        SearchTemplateContent(flow!!)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so collection stops when the view is destroyed and starts
        // again when a new view is created.
        viewLifecycleOwner.lifecycleScope.launch {
            searchViewModel.actionFlow.collectLatest {
                when (it) {
                    is SearchEvent.KeywordEvent -> {
                        // The query comes from the shared query flow at the moment the event
                        // arrives, not from the event itself.
                        searchTemplateViewModel.search(searchViewModel.queryFlow.value)
                    }

                    is SearchEvent.SearchRequest -> {
                        if (it.tab == SearchTab.Template) {
                            searchTemplateViewModel.search(searchViewModel.queryFlow.value)
                        }

                    }

                    SearchEvent.NoneEvent -> {

                    }
                }
            }
        }

    }
}
