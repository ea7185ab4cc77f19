/*
 * Hosts a search text field above one container whose child fragment follows the input's state: a
 * home list by default, a trending list when the field is focused and empty, suggestions while
 * typing, and a new results fragment on submit or when the view model emits a non-blank keyword.
 * Focus, text changes and button clicks drive these swaps through hide, show and remove
 * transactions on childFragmentManager. The cancel button's enabled flag records whether it is
 * shown. Its width animates between zero and 60dp, and the running animator is kept in its tag so
 * a new animation can cancel the old one.
 */
package app.search

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.binding.TextInputCardBinding
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.extensions.isInvisible
import app.sticker.item.SelectableTab
import app.sticker2.GifProvider
import com.bratelio.sticker.utils.KeyboardUtils
import com.bratelio.sticker.utils.ActivityUtils
import kotlinx.coroutines.launch

class SearchFragment() : SelectableTab() {
    private var _binding: TextInputCardBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Trending and suggestions are created lazily by the show methods and then reused, while
     * search results are removed and rebuilt on each search; homeFragment is created in
     * setupSearchInput.
     */
    private var trendingFragment: TrendingFragment? = null
    private var homeFragment: TenorTrendingFragment? = null
    private var suggestionsFragment: SuggestionsFragment? = null
    private var searchResultsFragment: TenorSearchFragment? = null

    /**
     * Scoped to the activity, so other fragments of the same activity that use activityViewModels
     * get this same instance.
     */
    private val viewModel: TenorSearchViewModel by activityViewModels()

    /**
     * Tab selection changes have no effect on this fragment.
     */
    override fun setActive(isSelected: Boolean) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = TextInputCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        Analytics.logEvent("Main_Animate_Open")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no reference to the destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: a collected keyword calls setText, which fires the text watcher, and its
        // show methods dereference homeFragment, created in setupSearchInput.
        setupSearchInput()

        observeSuggestions()
    }

    private fun observeSuggestions() {
        // Collection is tied to the view lifecycle scope and is cancelled when the view is
        // destroyed, so binding access inside it happens while the view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getKeywordFlow().collect {
                // Blank keywords are ignored rather than opening an empty results page.
                if (it.isBlank()) return@collect
                val text = it
                binding.input.setText(text)
                // Places the cursor at the end. setText also fires the text watcher, so the same
                // text is emitted again through getKeyword(), and showSearchResults then replaces
                // any child the watcher showed.
                binding.input.setSelection(text.length)
                showSearchResults(it)
            }
        }
    }

    private fun setupSearchInput() {
        // A new home fragment is made on each view creation, and replace makes it the only child
        // in the container at start.
        homeFragment = TenorTrendingFragment.newInstance()

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.searchContainerView, homeFragment!!)
        transaction.commit()
        val input = binding.input
        if (GifProvider.isKlipy()) {
            input.hint = "Search KLIPY"
        }

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke launches a coroutine to emit the new text, so every intermediate
                // value is emitted, including an empty string after a clear.
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.getKeyword().emit(s.toString())
                }

                val icon = binding.icon
                val show = s.isNullOrBlank()
                // The clear icon is hidden while the field is blank and shown once it has text.
                icon.isInvisible = show

                // Text changes can only expand the cancel button; collapsing is left to focus loss
                // and the cancel click.
                if (!s.isNullOrBlank())
                    animateCancelButton(true)

                // Child swaps happen only while focused, so a setText made without focus, as in
                // the keyword collector, switches no fragment here.
                if (input.isFocused) {
                    if (s.isNullOrBlank())
                        showTrendingFragment()
                    else
                        showSuggestions()
                }

            }
        })

        input.setOnFocusChangeListener { _, hasFocus ->
            if (!ActivityUtils.isActivityGone(input.context) && isAdded && !isStateSaved) {
                if (!hasFocus) {
                    // When focus is lost while results are visible, for example after the
                    // keyboard's search action, the results stay on screen. Otherwise the cancel
                    // button collapses and home returns.
                    if (searchResultsFragment?.isVisible == true) return@setOnFocusChangeListener
                    animateCancelButton(false)
                    showHomeFragment()
                } else {
                    // Gaining focus while text is already present leaves the current child as it
                    // is.
                    if (input.text.isNullOrBlank()) {
                        animateCancelButton(true)
                        showTrendingFragment()
                    }
                }
            }
        }

        input.setOnEditorActionListener { _, actionId, event ->
            if (binding.input.text.isNotBlank()) {
                showSearchResults(binding.input.text.toString())
                true // consume the event
            } else {
                false
            }
        }

        binding.icon.setOnClickListener {
            if (it.isDisplayed) return@setOnClickListener
            // Clearing the text runs the text watcher, which hides this icon and, if the field is
            // focused, switches to trending.
            binding.input.setText("")
        }

        binding.title.setOnClickListener {
            if (it.isDisplayed) return@setOnClickListener
            // Clearing the text makes the watcher emit an empty string. clearFocus then fires the
            // focus listener, which shows home unless results are visible. The explicit
            // showHomeFragment call still removes results in that case.
            animateCancelButton(false)

            binding.input.text.clear()
            binding.input.clearFocus()
            showHomeFragment()
            KeyboardUtils.hideKeyboardForViews(requireContext(), listOf(binding.input))
        }
    }

    /**
     * isEnabled serves as the shown flag. Collapsing runs only when the button is enabled and
     * expanding only when it is disabled, so a repeat call with the same value does nothing.
     * Either branch cancels the previous animator and animates from the current width, for example
     * from a half-expanded 30dp down to 0 over 300 ms.
     */
    private fun animateCancelButton(visible: Boolean) {
        val cancel = binding.title
        if (cancel.isEnabled && !visible) {
            cancel.isEnabled = false
            cancelButtonAnimation()

            val isExpanding = false
            val startWidth =
                cancel.width
            val targetWidth = if (isExpanding) dpToPx(60f) else 0 // 0 for hidden
            val animator = ValueAnimator.ofInt(startWidth, targetWidth)
            animator.addUpdateListener {
                val value = it.animatedValue as Int
                val layoutParams = cancel.layoutParams
                layoutParams.width = value
                cancel.requestLayout()
            }
            animator.duration = 300
            // Kept in the tag so cancelButtonAnimation can stop it if the direction flips
            // mid-animation.
            cancel.tag = animator
            animator.start()
        } else if (!cancel.isEnabled && visible) {
            cancel.isEnabled = true
            cancelButtonAnimation()

            val isExpanding = true
            val startWidth =
                cancel.width
            val targetWidth = if (isExpanding) dpToPx(60f) else 0 // 0 for hidden
            val animator = ValueAnimator.ofInt(startWidth, targetWidth)
            animator.addUpdateListener {
                val value = it.animatedValue as Int
                val layoutParams = cancel.layoutParams
                layoutParams.width = value
                cancel.requestLayout()
            }
            animator.duration = 300
            cancel.tag = animator
            animator.start()
        }
    }


    private fun cancelButtonAnimation() {
        // runCatching absorbs a failed cast if the tag holds something other than a ValueAnimator.
        kotlin.runCatching {
            (binding.title.tag as ValueAnimator?)?.cancel()
        }
    }

    private fun showSuggestions() {
        // Suggestions are created once and reused. Results are removed rather than hidden, so the
        // next search builds a new results fragment.
        if (suggestionsFragment == null) {
            suggestionsFragment = SuggestionsFragment()
        }
        val transaction = childFragmentManager.beginTransaction()
        if (trendingFragment != null) {
            transaction.hide(trendingFragment!!)
        }
        if (searchResultsFragment != null) {
            transaction.remove(searchResultsFragment!!) // <-- REMOVE search results
        }

        transaction.hide(homeFragment!!)
        if (trendingFragment != null) {
            transaction.hide(trendingFragment!!)
        }
        if (suggestionsFragment != null) {
            // Adds the instance only if it is not yet added, because the fragment manager rejects
            // adding the same fragment twice.
            if (!suggestionsFragment!!.isAdded) {
                transaction.add(R.id.searchContainerView, suggestionsFragment!!)
            }
            transaction.show(suggestionsFragment!!)
        }
        transaction.commit()
    }

    private fun showSearchResults(keyword: String) {
        // Each search removes the old results fragment and adds one built for this keyword, hiding
        // every other child. The keyboard is hidden only while the activity is still present.
        val transaction = childFragmentManager.beginTransaction()
        if (trendingFragment != null) {
            transaction.hide(trendingFragment!!)
        }
        suggestionsFragment?.let(transaction::hide)
        homeFragment?.let(transaction::hide)
        searchResultsFragment?.let(transaction::remove)
        searchResultsFragment = TenorSearchFragment.newInstance(keyword)
        transaction.add(R.id.searchContainerView, searchResultsFragment!!)
        transaction.show(searchResultsFragment!!)
        transaction.commitAllowingStateLoss()

        if (!ActivityUtils.isActivityGone(activity)) {
            KeyboardUtils.hideKeyboardForViews(requireContext(), listOf(binding.input))
        }
    }


    private fun showTrendingFragment() {
        // Trending is created once and stays added, so later calls only show it again.
        if (trendingFragment == null) {
            trendingFragment = TrendingFragment()
        }

        val transaction = childFragmentManager.beginTransaction()
        transaction.hide(homeFragment!!)
        suggestionsFragment?.let(transaction::hide)
        searchResultsFragment?.let(transaction::remove)

        if (trendingFragment != null) {
            if (!trendingFragment!!.isAdded) {
                transaction.add(R.id.searchContainerView, trendingFragment!!)
            }
            transaction.show(trendingFragment!!)
        }
        transaction.commitAllowingStateLoss()
    }

    private fun showHomeFragment() {
        // Trending and suggestions are hidden so they can be reused, and results are removed.
        val transaction = childFragmentManager.beginTransaction()
        trendingFragment?.let(transaction::hide)
        suggestionsFragment?.let(transaction::hide)
        searchResultsFragment?.let(transaction::remove)
        transaction.show(homeFragment!!)
        transaction.commitAllowingStateLoss()
    }
}
