/*
 * Fills one list from two sources: recent searches from the activity-scoped history view model,
 * shown as title rows, and featured words from a fragment-scoped suggestion view model, shown as
 * subtitle rows. Both collectors are launched before loadHistory and observeSuggestions start the
 * loads. Tapping a row submits its word to the shared search view model, and the delete action
 * removes the word from the history.
 */
package app.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ListBinding
import app.search.ListItem.SubtitleItem
import app.search.ListItem.TitleItem
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The GIF tab's panel when the search field is focused and empty: the recent searches on top and
 * the featured search words below. A tap searches the word; the delete button drops a recent one.
 */
class TrendingFragment : Fragment() {
    private var binding: ListBinding? = null
    private val searchViewModel: TenorSearchViewModel by activityViewModels()
    private val historyViewModel: SearchHistoryViewModel by activityViewModels()
    /**
     * Scoped to this fragment, unlike the other two view models, which live at activity scope and
     * are shared with the activity's other fragments.
     */
    private val suggestionViewModel: SearchSuggestionViewModel by viewModels()
    private val adapter = SearchSuggestionAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.listView.layoutManager = LinearLayoutManager(requireContext())
        binding!!.listView.adapter = adapter
        adapter.setOnItemClickListener { word -> searchViewModel.submitKeyword(word) }
        adapter.setOnDeleteListener { word -> historyViewModel.removeKeyword(word) }

        viewLifecycleOwner.lifecycleScope.launch {
            historyViewModel.history.collectLatest { words ->
                adapter.prependSuggestions(words.map { TitleItem(it) })
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            suggestionViewModel.suggestionsState.collectLatest { result ->
                // A failed load leaves the words shown before.
                if (result is ListResult.Data) {
                    // Each data element becomes its text through toString, whatever its element
                    // type.
                    adapter.addRecommendations(result.data.map { SubtitleItem(it.toString()) })
                }
            }
        }
        // These calls run on every view creation, so coming back to the panel reads the history
        // and the suggestions again.
        historyViewModel.loadHistory()
        suggestionViewModel.observeSuggestions()
    }
}
