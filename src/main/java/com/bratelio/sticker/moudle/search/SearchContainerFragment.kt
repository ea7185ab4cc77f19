/*
 * Hosts the search input above one content frame that holds two child pages, switched by hide and
 * show rather than replaced. onViewCreated attaches the pages, wires the input, then either runs
 * the initial keyword or shows the suggestions. Typed submits and suggestion clicks both go
 * through search, which dispatches a KeywordEvent to SearchViewModel and shows the results.
 * showSuggest and showResult keep showingResult in step with the visible page and publish it to
 * SearchContainerViewModel, and handleBackPressed reads that flag. All three view models are
 * activity-scoped, so they are shared with the child pages.
 */
package com.bratelio.sticker.moudle.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.analytics2.Analytics
import app.binding.SearchInputBinding
import app.search5.SearchSuggestFragment
import com.bratelio.sticker.moudle.search.model.SearchTab
import com.bratelio.sticker.utils.KeyboardUtils
import style.SearchStyle

/**
 * The body of SearchActivity: the search input on top, and below it either the suggestions and
 * history (SearchSuggestFragment) or the results pager (SearchFragment). A search sends the
 * keyword to the result pages through SearchViewModel.
 */
class SearchContainerFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView; code that can run outside that span
     * (submitInput, search) reads it with a null check.
     */
    private var binding: SearchInputBinding? = null

    private val searchViewModel by activityViewModels<SearchViewModel>()
    private val containerViewModel by activityViewModels<SearchContainerViewModel>()
    private val suggestViewModel by activityViewModels<app.search5.SearchViewModel>()

    private var suggestFragment: SearchSuggestFragment? = null
    private var resultFragment: SearchFragment? = null
    /**
     * True from showResult until the next showSuggest; handleBackPressed and showSuggest decide by
     * it rather than by fragment visibility.
     */
    private var showingResult = false

    /**
     * orEmpty turns a missing argument into "", so the isNotBlank checks in onViewCreated need no
     * null handling.
     */
    private val keyWord get() = arguments?.getString(ARG_KEYWORD).orEmpty()
    private val source get() = arguments?.getString(ARG_SOURCE)
    private val frozenWord get() = arguments?.getString(ARG_FROZEN_WORD)
    private val style get() = arguments?.getSerializable(ARG_STYLE) as? SearchStyle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SearchInputBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        (arguments?.getSerializable(ARG_DEFAULT_TAB) as? SearchTab)?.let { searchViewModel.selectTab(it) }

        // Restored children are reused; otherwise both pages are added once and switched by show/hide.
        suggestFragment = childFragmentManager.findFragmentByTag(TAG_SUGGEST) as? SearchSuggestFragment
        resultFragment = childFragmentManager.findFragmentByTag(TAG_RESULT) as? SearchFragment
        val transaction = childFragmentManager.beginTransaction()
        // Without the WITH_SUGGEST style no suggestions page is ever added, so suggestFragment
        // stays null, showSuggest returns at once and only the results page exists.
        if (style == SearchStyle.WITH_SUGGEST && suggestFragment == null) {
            suggestFragment = SearchSuggestFragment().also { transaction.add(b.contentFrame.id, it, TAG_SUGGEST) }
        }
        if (resultFragment == null) {
            resultFragment = SearchFragment().also { transaction.add(b.contentFrame.id, it, TAG_RESULT) }
        }
        // commitNow attaches both pages before the show/hide transactions at the end of
        // onViewCreated run on them.
        transaction.commitNow()
        // Set again on each view creation because the lambda holds this view's binding; a tapped
        // word is put in the field with the cursor at its end, then searched.
        suggestFragment?.onWordClick = { word, _ ->
            b.inputField.setText(word)
            b.inputField.setSelection(word.length)
            search(word)
        }

        // A blank frozen word leaves the layout's own hint in place.
        frozenWord?.takeIf { it.isNotBlank() }?.let { b.inputField.hint = it }
        b.hintText.visibility = View.GONE
        b.loadingView.visibility = View.GONE
        b.clearImage.visibility = View.GONE

        b.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Also runs for setText calls made by code; the focus check keeps those from switching
            // to the suggestions when the field is not focused.
            override fun afterTextChanged(s: Editable?) {
                // The clear button is shown only while there is text to clear.
                b.clearImage.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                searchViewModel.setInput(s?.toString())
                // Editing goes back to the suggestions.
                if (b.inputField.hasFocus()) showSuggest()
            }
        })
        // event is null for plain IME actions, so the Enter check uses a safe call; returning true
        // consumes the action.
        b.inputField.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                event?.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                submitInput()
                true
            } else {
                false
            }
        }
        b.searchImage.setOnClickListener { submitInput() }
        b.clearImage.setOnClickListener {
            b.inputField.setText("")
            showSuggest()
        }
        b.closeImage.setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }

        if (keyWord.isNotBlank()) {
            b.inputField.setText(keyWord)
            b.inputField.setSelection(keyWord.length)
        }
        // Auto-search needs a non-blank keyword as well; in every other case the screen opens on
        // the suggestions.
        if (keyWord.isNotBlank() && arguments?.getBoolean(ARG_AUTO_SEARCH) == true) {
            search(keyWord)
        } else {
            showSuggest()
        }
    }

    /** Searches the typed text, or the frozen word shown as hint when nothing is typed. */
    private fun submitInput() {
        val b = binding ?: return
        val typed = b.inputField.text?.toString()?.trim().orEmpty()
        // Typed text wins; with "  " typed and a frozen word of " cats ", typed becomes "" and
        // word becomes "cats", which is written into the field before searching.
        val word = typed.ifEmpty { frozenWord?.trim().orEmpty() }
        if (word.isEmpty()) return
        if (typed.isEmpty()) {
            b.inputField.setText(word)
            b.inputField.setSelection(word.length)
        }
        // search runs after the setText above, so even if the text watcher switched to the
        // suggestions, showResult leaves the results visible.
        search(word)
    }

    private fun search(word: String) {
        // A missing source is logged as an empty portal.
        Analytics.logEvent("Search_Submit", hashMapOf("portal" to (source ?: "")))
        searchViewModel.dispatch(SearchEvent.KeywordEvent(word))
        showResult()
        // The keyboard is closed only after the page switch, and only while a view exists.
        binding?.let { KeyboardUtils.hideKeyboardForViews(requireContext(), listOf(it.inputField)) }
    }

    private fun showSuggest() {
        val suggest = suggestFragment ?: return
        // Already on visible suggestions: nothing to do, so no history reload and no transaction.
        if (!showingResult && suggest.isVisible) return
        // Back from the results: the history now holds the words searched there.
        if (showingResult) suggestViewModel.reloadHistory()
        showingResult = false
        childFragmentManager.beginTransaction().apply {
            resultFragment?.let { hide(it) }
            show(suggest)
        }.commitAllowingStateLoss()
        containerViewModel.setFragmentState(FragmentShowState.SuggestState)
    }

    private fun showResult() {
        showingResult = true
        childFragmentManager.beginTransaction().apply {
            suggestFragment?.let { hide(it) }
            resultFragment?.let { show(it) }
        }.commitAllowingStateLoss()
        containerViewModel.setFragmentState(FragmentShowState.ResultState)
    }

    /** Back from the results returns to the suggestions; true when it was consumed here. */
    fun handleBackPressed(): Boolean {
        // Consumed only when a suggestions page exists; with no suggestions page, back always
        // falls through to the caller. Focus is requested first so further typing keeps the
        // suggestions shown.
        if (showingResult && suggestFragment != null) {
            binding?.inputField?.requestFocus()
            showSuggest()
            return true
        }
        return false
    }

    companion object {
        private const val ARG_KEYWORD = "keyWord"
        private const val ARG_SOURCE = "source"
        private const val ARG_DEFAULT_TAB = "defaultTab"
        private const val ARG_STYLE = "style"
        private const val ARG_FROM_PAGE = "fromPage"
        private const val ARG_FROZEN_WORD = "frozenWord"
        private const val ARG_AUTO_SEARCH = "autoSearch"
        private const val TAG_SUGGEST = "search_suggest"
        private const val TAG_RESULT = "search_result"

        /**
         * The enum arguments go into the bundle as Serializable values and are read back with
         * getSerializable casts; frozenWorld is stored under ARG_FROZEN_WORD.
         */
        fun newInstance(
            keyWord: String,
            source: String,
            defaultTab: SearchTab?,
            style: SearchStyle,
            fromPage: String?,
            frozenWorld: String?,
            autoSearch: Boolean
        ): SearchContainerFragment = SearchContainerFragment().apply {
            arguments = bundleOf(
                ARG_KEYWORD to keyWord,
                ARG_SOURCE to source,
                ARG_DEFAULT_TAB to defaultTab,
                ARG_STYLE to style,
                ARG_FROM_PAGE to fromPage,
                ARG_FROZEN_WORD to frozenWorld,
                ARG_AUTO_SEARCH to autoSearch
            )
        }
    }
}
