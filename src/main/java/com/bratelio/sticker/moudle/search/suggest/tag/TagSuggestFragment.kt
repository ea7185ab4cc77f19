/*
 * Shows recommended search tags in a two-column grid inside a shared list-loading layout.
 * onCreateView inflates the binding, onViewCreated starts collecting the tag flow, and
 * onDestroyView clears the binding, so collection only runs while a view exists. Each emitted list
 * replaces the grid's adapter, sets the empty-text visibility and logs a show event when the list
 * is non-empty.
 */
package com.bratelio.sticker.moudle.search.suggest.tag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.analytics2.Analytics
import app.binding.ListLoadingBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import base.BaseFragment

class TagSuggestFragment : BaseFragment() {
    private var binding: ListLoadingBinding? = null

    private fun bindTags(binding: ListLoadingBinding) {
        // The view lifecycle scope cancels this collection when the view is destroyed, so the
        // captured binding is not touched after onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels any unfinished UI update for an older list as soon as a newer
            // list is emitted.
            SearchTagUtils.observeRecommendTags().collectLatest { tags ->
                withContext(Dispatchers.Main) {
                    val empty = tags.isEmpty()
                    binding.emptyText.visibility = if (empty) View.INVISIBLE else View.VISIBLE
                    binding.listView.visibility = View.VISIBLE
                    // A fresh layout manager and adapter are built on every emission instead of
                    // updating the existing adapter.
                    binding.listView.layoutManager = GridLayoutManager(context, 2)
                    binding.listView.adapter = SearchTagAdapter().apply {
                        setItems(tags)
                    }
                    if (!empty) {
                        Analytics.logEvent("Search_Tags_Show")
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ListLoadingBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference keeps the fragment from holding the destroyed view hierarchy
        // while it stays alive without a view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If inflation left no binding, nothing is collected.
        binding?.let { bindTags(it) }
    }
}
