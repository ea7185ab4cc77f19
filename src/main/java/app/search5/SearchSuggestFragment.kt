/*
 * Shows the search suggestion screen: a row of history words, a capped list of suggestions, an
 * optional trending-tags child fragment and an optional tag child fragment. After the view is
 * created, setupViews picks the list's layout manager and adapter from FeatureConfig.maxCount,
 * orders the sections and adds or removes the child fragments. observeSuggestions then feeds each
 * result list from the activity-scoped SearchViewModel into bindSuggestions. Every click path ends
 * in onWordClick with a word and a source label, and binding is only non-null between onCreateView
 * and onDestroyView, which all the binding!! accesses rely on.
 */
package app.search5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.binding.NestedScrollBinding
import app.config2.FeatureConfig
import app.config2.RemoteConfigLoader
import app.config2.SuggestType
import app.extensions.dpToPx
import app.search5.SuggestItemAdapter
import app.search5.SuggestWordsAdapter
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.search.suggest.tag.TagSuggestFragment
import com.bratelio.sticker.pojo.SearchSuggest
import com.bratelio.sticker.utils.StaggeredSpacingDecoration2
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager

class SearchSuggestFragment : Fragment() {

    private var binding: NestedScrollBinding? = null

    private val viewModel: SearchViewModel by activityViewModels()
    /**
     * Set by the host; receives the chosen word and a source label such as "history", and nothing
     * happens while it is null.
     */
    var onWordClick: ((String, String?) -> Unit)? = null
    private var historyAdapter: SuggestHistoryAdapter? = null
    private var wordsAdapter: SuggestWordsAdapter? = null
    private var itemsAdapter: SuggestItemAdapter? = null

    /**
     * Kept so lifecycle changes can reach the trending fragment; it is null whenever
     * FeatureConfig.mode is 0.
     */
    private var  youMayLikeFragment:TrendingTagsFragment? = null

    companion object {
        /**
         * Class names serve as fragment tags, so findFragmentByTag can find an instance the child
         * fragment manager restored.
         */
        private val YOU_MAY_LIKE_TAG = TrendingTagsFragment::class.java.name
        private val SUGGEST_TAG = TagSuggestFragment::class.java.name
    }

    private fun showHistory(historyItem: SearchSuggest?) {
        // A missing item, a missing extra or a non-list value gives an empty list, which hides the
        // history header.
        val history = historyItem?.extras?.getObjectExtra("history") as? List<*> ?: emptyList<String>()
        // Clearing first stops repeated emissions from stacking duplicate word views.
        binding!!.headerBinding.historyContainer.removeAllViews()
        for (word in history) {
            val wordText = word?.toString()?.trim().orEmpty()
            // Null or blank entries are skipped, so a list holding only blanks also hides the
            // header.
            if (wordText.isEmpty()) continue
            val wordView = layoutInflater.inflate(R.layout.word_item, binding!!.headerBinding.historyContainer, false)
            wordView.findViewById<TextView>(R.id.word_tv).apply {
                text = wordText
                setOnClickListener { onHistoryClick(wordText, it) }
            }
            binding!!.headerBinding.historyContainer.addView(wordView)
        }
        val hasHistory = binding!!.headerBinding.historyContainer.childCount > 0
        binding!!.headerBinding.root.visibility = if (hasHistory) View.VISIBLE else View.GONE
    }

    private fun onHistoryClick(wordText: String, view: View) {
        // The word is reported only when isFastClick returns false for this view.
        if (!ActivityUtils.isFastClick(view)) {
            Analytics.logEvent("Search_Suggest_History_Click")
            onWordClick?.invoke(wordText, "history")
        }
    }

    private fun bindSuggestions(list: List<SearchSuggest?>) {
        // The first entry that is not a plain suggestion (flag 0) carries the history and the loading state
        val historyItem = list.firstOrNull { it?.flag != 0 }
        showHistory(historyItem)

        // Only flag-0 entries count, kept in list order and capped at ten; for example, 14
        // suggestions around one history marker leave the first 10.
        val suggestions = list.asSequence().filterNotNull().filter { isSuggestion(it) }.take(10)
            .toList()

        // All three adapters get the same items, though only the one attached in setupViews is
        // shown.
        historyAdapter?.setItems(suggestions)
        wordsAdapter?.setItems(suggestions)
        itemsAdapter?.setItems(suggestions)


        // Flag 1 on the marker item means loading; with no marker item, loading is false.
        val loading = historyItem?.flag == 1
        binding!!.listBinding.loading.visibility = if (loading) View.VISIBLE else View.GONE
        if(loading){
            binding!!.listBinding.loading.smoothToShow()
        }
        binding!!.listBinding.wordsList.visibility =
            if (suggestions.isNotEmpty()) View.VISIBLE else View.GONE
        // The section stays visible while loading even with no suggestions, so the spinner can be
        // seen.
        binding!!.listBinding.root.visibility =
            if (loading || suggestions.isNotEmpty()) View.VISIBLE else View.GONE
    }


    private fun isSuggestion(suggest: SearchSuggest): Boolean =
        suggest.flag == 0

    private fun bindWords(){
        val viewMap = mapOf(
            SuggestType.TOP_WORDS    to binding!!.listBinding.root,
            SuggestType.YOU_MAY_LIKE to binding!!.youMayLikeContainer
        )

        // Sections are appended in the order of typeOrder; getValue throws for a type other than
        // the two mapped, and a type listed twice would add a view that already has a parent.
        binding!!.contentLayout.removeAllViews()
        FeatureConfig.typeOrder.forEach { type ->
            binding!!.contentLayout.addView(viewMap.getValue(type))
        }
    }

    private fun updateTagFragment(){
        // Looking up by container id and adding only when nothing is there keeps a restored
        // fragment from being doubled.
        val existing = childFragmentManager.findFragmentById(R.id.tag_frame)

        if (RemoteConfigLoader.getInstance().isSearchTagEnabled) {
            if (existing == null) {
                childFragmentManager.beginTransaction().apply {
                    add(R.id.tag_frame, TagSuggestFragment(), SUGGEST_TAG)
                    commit()
                }
            }
        } else {
            // When the tag feature is off, the container is hidden and any attached fragment is
            // removed.
            binding!!.tagContainer.visibility = View.GONE
            existing?.let { frame ->
                childFragmentManager.beginTransaction().apply {
                    remove(frame)
                    commit()
                }
            }
        }
    }

    private fun bindYouMayLike() {
        // Any mode other than 0 shows the section.
        val shouldShow = app.config2.FeatureConfig.mode != 0
        val existing = childFragmentManager.findFragmentByTag(YOU_MAY_LIKE_TAG) as? TrendingTagsFragment

        binding!!.youMayLikeContainer.visibility = if (shouldShow) View.VISIBLE else View.GONE

        // A restored fragment is reused, and the listener is set on it too because the lambda
        // captures this fragment instance.
        youMayLikeFragment = if (shouldShow) {
            (existing ?: TrendingTagsFragment()).also { fragment ->
                fragment.setOnTagClickListener { word ->
                    trackYouMayLikeClick(word)
                }
            }
        } else null

        val transaction = childFragmentManager.beginTransaction()
        // One transaction can both remove a stale instance and add a new one; a fragment that is
        // already added is not added again.
        if (!shouldShow && existing != null && existing.isAdded) transaction.remove(existing)

        youMayLikeFragment?.takeIf { !it.isAdded }?.let {
            transaction.add(R.id.bottom_frame, it, YOU_MAY_LIKE_TAG)
        }
        transaction.commit()
    }

    private fun trackYouMayLikeClick(tag: String) {
        // The tag goes out as the portal parameter, and the event name doubles as the source label
        // passed on.
        Analytics.logEventWithParams("Search_YouMayLike_Click", hashMapOf("portal" to tag))
        onWordClick?.invoke(tag, "Search_YouMayLike_Click")
    }

    private fun observeSuggestions(){
        // Observing with viewLifecycleOwner stops updates once the view is destroyed and binding
        // is null; entries that are not SearchSuggest become null and are dropped or ignored.
        viewModel.getResults().observe(viewLifecycleOwner) { list -> bindSuggestions(list.map { it as? SearchSuggest }) }
        // The reload is requested after the observer is registered.
        viewModel.reloadHistory()

    }

    private fun setupViews() {
        val clickListener = object : SuggestHistoryAdapter.ClickListener {
            override fun onItemClick(word: String?, flag: String?) {
                Analytics.logEvent("Search_Suggest_Item_Click")
                word?.let { onWordClick?.invoke(it, flag) }
            }

            override fun onClearHistory(position: Int) {
                Analytics.logEvent("Search_History_Clear")
                viewModel.clearHistoryAndReload()
            }
        }

        binding!!.headerBinding.clearHistory.setOnClickListener { view ->
            if (!ActivityUtils.isFastClick(view)) {
                // The header button passes position 0, which onClearHistory does not use.
                clickListener.onClearHistory(0)
            }
        }

        historyAdapter = SuggestHistoryAdapter(layoutInflater, emptyList(), clickListener)
        wordsAdapter = SuggestWordsAdapter(clickListener)
        itemsAdapter = SuggestItemAdapter(clickListener)
        // maxCount 2 gives a fixed two-column grid with itemsAdapter and a 14dp top margin; 1
        // gives a staggered grid with spacing and wordsAdapter; any other value gives a staggered
        // grid with historyAdapter and no decoration.
        FeatureConfig.maxCount.let {
            if(it == 2){
                // The margin is set only when the section sits in a LinearLayout.
                val params = binding!!.listBinding.root.layoutParams as? LinearLayout.LayoutParams
                if (params != null) {
                    val margin14Px = 14f.dpToPx()
                    params.topMargin = margin14Px
                    binding!!.listBinding.root.layoutParams = params
                }
            }

            val recyclerView: RecyclerView = binding!!.listBinding.wordsList

            if(it == 2){
                val gridLayoutManager = GridLayoutManager(requireContext(), 2) // 2列
                recyclerView.layoutManager = gridLayoutManager

                // Decorations are added on each call, which runs once per created view.
                recyclerView.addItemDecoration(GridSpacingDecoration())

                recyclerView.adapter = itemsAdapter
            }else{
                recyclerView.layoutManager = SafeStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

                if(it == 1){
                    recyclerView.addItemDecoration(StaggeredSpacingDecoration2(6, 6, 16, 2))
                }

                recyclerView.adapter = if (it == 1) wordsAdapter else historyAdapter
            }
        }
        // bindYouMayLike must run before updateYouMayLikeVisibility so the fragment reference is
        // already set.
        bindWords()
        bindYouMayLike()
        updateTagFragment()
        updateYouMayLikeVisibility()
    }


    private fun updateYouMayLikeVisibility() {
        // During onViewCreated isResumed is false, so the fragment first hears false, and onResume
        // later sends true if not hidden.
        val visible = isResumed && !isHidden
        youMayLikeFragment?.setVisibleToUser(visible)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = NestedScrollBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeSuggestions()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateYouMayLikeVisibility()
    }

    override fun onPause() {
        // This runs before super.onPause while isResumed is still true, so false is sent directly.
        youMayLikeFragment?.setVisibleToUser(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        updateYouMayLikeVisibility()
    }

    override fun onDestroyView() {
        youMayLikeFragment?.setVisibleToUser(false)
        // Dropping the binding keeps the destroyed view hierarchy from being held by this
        // fragment.
        binding = null
        super.onDestroyView()
    }
}
