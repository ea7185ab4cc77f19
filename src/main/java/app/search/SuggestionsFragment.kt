/*
 * Shows GIF search suggestions in a vertical list, driven by the activity-scoped
 * TenorSearchViewModel that the fragments of the same activity share. Two coroutines tied to the
 * view lifecycle run side by side. One asks the view model to load suggestions whenever a
 * non-blank keyword arrives. The other pushes each suggestion list to the adapter along with the
 * current keyword. Tapping a suggestion logs a click event named after the active GIF provider and
 * submits the word as the new keyword.
 */
package app.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics2.Analytics
import app.binding.ListBinding
import app.sticker2.GifProvider
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The GIF tab's panel while the user types: search suggestions for the typed text, with the typed
 * part highlighted. A tap searches the suggestion.
 */
class SuggestionsFragment : Fragment() {
    /**
     * Set only between onCreateView and onDestroyView; the non-null reads in onViewCreated depend
     * on that window.
     */
    private var binding: ListBinding? = null
    private val viewModel: TenorSearchViewModel by activityViewModels()
    private val adapter = HighlightAdapter()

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
        adapter.setOnItemClick { word ->
            Analytics.logEvent(if (GifProvider.isKlipy()) "KlipySugg_Sugg_Click" else "TenorSugg_Sugg_Click")
            viewModel.submitKeyword(word)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each typed keyword asks for its suggestions.
            viewModel.getKeyword().collectLatest { keyword ->
                if (keyword.isNotBlank()) viewModel.loadSuggestions()
            }
        }
        // The keyword's value is read when each list arrives, so highlighting uses the latest
        // typed text.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getSuggestions().collectLatest { suggestions ->
                adapter.updateData(suggestions, viewModel.getKeyword().value)
            }
        }
    }
}
