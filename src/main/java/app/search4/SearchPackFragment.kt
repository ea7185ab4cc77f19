/*
 * Shows sticker pack search results in a pull-to-refresh list that shares two activity-scoped view
 * models with its host. A search can start from view setup, from keyword or pack-tab events on the
 * action flow, from pull-to-refresh, or from a footer retry or load-more action. Each of these
 * goes through performSearch, which asks the second view model to search with the current query.
 * Results come back through that view model's LiveData into handleSearchState, which drops
 * reported packs or authors and then replaces or extends the adapter's list. setupList must run
 * before observeState, because result handling does nothing while the adapter is null.
 */
package app.search4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.base.ContentOpener
import app.binding.RefreshRecyclerBinding
import app.diversion.GooglePlayHelper
import app.sticker.list2.StickerPackAdapter
import app.sticker.list2.StickerPackItem
import app.storage.PreferenceStore
import app.sticker2.UserFollowHelper
import base.BaseFragment
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.moudle.search.SearchEvent
import com.bratelio.sticker.moudle.search.SearchViewModel
import app.search4.SearchViewModel as TempViewModel
import com.bratelio.sticker.moudle.search.model.SearchTab
import com.bratelio.sticker.opener.OpenPackDetailParams
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.LazyLoadHandler
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SearchPackFragment : BaseFragment() {

    companion object {
        fun newInstance(): SearchPackFragment = SearchPackFragment()
    }

    /**
     * Assigned in onCreateView; any access before that throws because the property is lateinit.
     */
    private lateinit var binding: RefreshRecyclerBinding

    private val searchViewModel by activityViewModels<SearchViewModel>()
    private val _viewModel by activityViewModels<TempViewModel>()

    /**
     * Null until setupList runs; while it is null, performSearch skips the footer and spinner work
     * and handleSearchState returns early.
     */
    private var adapter: StickerPackAdapter? = null
    /**
     * Built with loadFirstPage as its callback; onResume reports visibility to it and
     * onDestroyView invalidates it.
     */
    private val lazyLoadHandler = LazyLoadHandler({ loadFirstPage() })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RefreshRecyclerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lazyLoadHandler.invalidate()
    }

    override fun onResume() {
        super.onResume()
        lazyLoadHandler.onVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupList goes first so the adapter already exists when observeState sends its initial
        // search.
        setupList()
        observeState()
    }

    private fun observeState() {
        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        _viewModel.results.observe(viewLifecycleOwner) { handleSearchState(it) }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops handling of an older action when a newer one arrives; both
            // handled events force a fresh request instead of re-filtering.
            searchViewModel.actionFlow
                .collectLatest { action ->
                    when (action) {
                        is SearchEvent.KeywordEvent -> performSearch("FirstIn", force = true)
                        SearchEvent.NoneEvent -> {}
                        is SearchEvent.SearchRequest -> {
                            if (action.tab == SearchTab.Pack) {
                                performSearch("FirstIn", force = true)
                            }
                        }
                    }
                }
        }
        // Not forced, so if the adapter already holds items this only re-filters them locally and
        // sends no request.
        performSearch("FirstIn")
    }

    private fun handleSearchState(state: TempViewModel.SearchState) {
        when (state) {
            is TempViewModel.SearchState.Error -> {
                Analytics.logEvent("Search_Pack_Request_Result_Failed")

                binding.refreshLayout.isRefreshing = false
                val currentAdapter = adapter ?: return

                // An error keeps the current items and picks footer status 0 for an empty list or
                // 3 when items are shown.
                val items = currentAdapter.items
                if (items.isNullOrEmpty()) {
                    currentAdapter.setFooterStatus(0)
                } else {
                    currentAdapter.setFooterStatus(3)
                }
            }

            is TempViewModel.SearchState.Success -> {
                binding.refreshLayout.isRefreshing = false
                binding.recyclerView.isVisible = true

                val currentAdapter = adapter ?: return
                // Stored reported pack ids are spread from an array into a list for the contains
                // checks in isPackVisible.
                val reportPackIds = listOf(*PreferenceStore.getInstance().getStringArray("report_pack_ids"))
                val reportUserIds = UserFollowHelper.getReportedUserIds()
                val packs = state.items
                    ?.filter { isPackVisible(it, reportPackIds, reportUserIds!!) }
                    ?.map { StickerPackItem(it) }

                currentAdapter.setFooterStatus(
                    if (state.hasNext) 1 else 4
                )
                // When hasPrevious is true, the list is replaced and the view shows either the
                // list or contentLayout depending on whether any pack survived filtering. For
                // example, 10 packs that all fail the filter still clear the list and show
                // contentLayout. When it is false, packs are added to what is already shown.
                if (state.hasPrevious) {
                    currentAdapter.clearItems()
                    if(!packs.isNullOrEmpty()){
                        Analytics.logEvent("Search_Pack_Request_Result_Succ")
                        currentAdapter.appendAll(packs)
                        binding.contentLayout.isVisible = false
                        binding.refreshLayout.isVisible = true
                    } else{
                        Analytics.logEvent("Search_Pack_Request_Result_Empty")
                        binding.refreshLayout.isVisible = false
                        binding.contentLayout.isVisible = true
                    }

                    currentAdapter.notifyDataSetChanged()
                } else {
                    Analytics.logEvent("Search_Pack_Request_Result_Succ")
                    currentAdapter.appendAll(packs)
                    currentAdapter.addAll(packs)
                }
            }
        }
    }

    private fun setupList() {
        // Read once here, so the adapter is built with the keyword current at setup time.
        val keyword = searchViewModel.queryFlow.value
        val newAdapter = StickerPackAdapter(
            keyword,
            layoutInflater
        )
        newAdapter.markHidden()

        newAdapter.setListener(object : FeedViewHolder.FeedCallback {
            override fun onRetry() {
                // Retry and footer code 2 both send a forced request with isRefresh false, so the
                // pull spinner stays off.
                lifecycleScope.launch { performSearch("OnMoreClick", force = true, isRefresh = false) }
            }

            // type is the footer state code reported by the feed adapter
            override fun onFooterAction(type: Int) {
                when (type) {
                    1 -> {
                        // Code 1 opens the footer link and logs a click, code 3 only logs that the
                        // footer was shown, and other codes are ignored.
                        GooglePlayHelper.openUrl(activity, GooglePlayHelper.obtainFooterLink(), true)
                        Analytics.logEventWithParams(
                            "Footer_GP_Click",
                            AnalyticsParams.of("portal", "SearchPack")
                        )
                    }

                    2 -> {
                        lifecycleScope.launch { performSearch("onMoreShow", force = true, isRefresh = false) }
                    }

                    3 -> {
                        Analytics.logEventWithParams(
                            "Footer_GP_Show",
                            AnalyticsParams.of("portal", "SearchPack")
                        )
                    }
                }
            }
        })

        newAdapter.onPackClick = { pack ->
            openPackDetail(pack)
        }
        adapter = newAdapter

        binding.recyclerView.adapter = newAdapter
        binding.refreshLayout.setOnRefreshListener { onRefresh() }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        newAdapter.run {
            // Both calls run in order, so the footer ends with status 1.
            setFooterStatus(0)
            setFooterStatus(1)
        }
    }

    private fun openPackDetail(pack: OnlineStickerPack) {
        // The current input flow value is passed to the detail screen as its eventType.
        val state = searchViewModel.inputFlow.value
        ContentOpener.openPackDetail(
            activity,
            pack,
            "search",
            OpenPackDetailParams(
                eventType = state
            )
        )
        Analytics.logEvent("Search_Pack_Item_Click")
    }

    private fun onRefresh() {
        lifecycleScope.launch { performSearch("onPull", force = true) }
    }

    private fun loadFirstPage() {
        performSearch("FirstIn")
    }

    private fun performSearch(
        searchScene: String,
        force: Boolean = false,
        isRefresh: Boolean = true
    ) {
        val currentAdapter = adapter
        if (currentAdapter != null) {
            // Only a non-forced refresh call can take the local path; forced calls and paging
            // calls always reach the view model.
            if (isRefresh && !force) {
                val existingItems = currentAdapter.items
                if (existingItems.isNotEmpty()) {
                    val reportPackIds = listOf(*PreferenceStore.getInstance().getStringArray("report_pack_ids"))
                    val reportUserIds = UserFollowHelper.getReportedUserIds()
                    // Items whose pack no longer passes isPackVisible are taken out of the list
                    val filteredItems = existingItems.filter { item ->
                        val sticker = (item as? StickerPackItem)?.pack ?: return@filter false
                        !isPackVisible(sticker, reportPackIds, reportUserIds!!)
                    }
                    // Example: with 5 items where one pack's author is in reportUserIds, that one
                    // is removed and 4 remain. The method then returns without logging or
                    // searching.
                    currentAdapter.removeItems(filteredItems)
                    currentAdapter.notifyDataSetChanged()
                    return
                }
            }
            // Footer status 2 is set before the request, and the spinner only shows for refresh
            // requests. With no adapter both are skipped, but the search is still sent.
            currentAdapter.setFooterStatus(2)
            binding.refreshLayout.isRefreshing = isRefresh
        }

        Analytics.logEvent("Search_Pack_Request_Start")
        val keyword = searchViewModel.queryFlow.value
        // The keyword is read from queryFlow at call time; the scene label, isRefresh and force
        // are passed on unchanged.
        _viewModel.search(keyword, searchScene, isRefresh, force)
    }


    private fun isPackVisible(
        pack: OnlineStickerPack,
        reportedPackIds: List<String>,
        reportedUserIds: List<String>
    ): Boolean {
        val authorInfo = pack.authorInfo
        // A pack is shown only if it has author info with a non-blank id and neither its
        // identifier nor its author id has been reported. For example, a pack with null authorInfo
        // is hidden, and pack "p1" by author "u7" is hidden when "u7" is in reportedUserIds.
        return authorInfo != null &&
                authorInfo.id?.isNotBlank() == true &&
                !reportedPackIds.contains(pack.identifier) &&
                !reportedUserIds.contains(authorInfo.id)
    }

}
