/*
 * Shows trending Tenor GIFs in a three-column staggered grid, with a horizontal category strip as
 * the grid's header, and supports pull-to-refresh and footer-driven paging. onViewCreated first
 * builds the adapters and views, then starts coroutines that pass view-model output into those
 * adapters while the view is at least STARTED. Every load request goes through loadMedia with a
 * portal string, and handleState reads the portal carried by a success result to decide whether to
 * replace or append items. Categories are requested only while the tag adapter holds no tags, and
 * a tapped tag is passed as a keyword to the activity-scoped search view model.
 */
package app.search

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.Analytics
import app.base.ContentOpener
import app.binding.ListBinding
import app.binding.SwipeRefreshRecyclerBinding2
import app.diversion.DiversionManager
import app.sticker.item.SelectableTab
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.pojo.StickerDetailPreLoadData
import com.bratelio.sticker.pojo.TenorCategoriesTag
import com.bratelio.sticker.pojo.TenorTrendingMedia
import com.bratelio.sticker.pojo.TenorTrendingResult
import com.bratelio.sticker.utils.ActivityUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class TenorTrendingFragment : SelectableTab() {
    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter throws outside that
     * window, so deferred callbacks read bindingOrNull instead.
     */
    private var bindingOrNull: SwipeRefreshRecyclerBinding2? = null
    private val binding: SwipeRefreshRecyclerBinding2
        get() = bindingOrNull!!
    private val tenorViewModel: TrendingViewModel by viewModels()
    private val feedViewModel: TenorCategoriesViewModel by viewModels()
    /**
     * Scoped to the host activity rather than this fragment, so the keyword submitted in
     * onTagClicked goes to the instance the activity shares.
     */
    private val tagViewModel: TenorSearchViewModel by activityViewModels()
    private var adapter: TrendingFeedAdapter? = null
    private var tagsAdapter: TenorCategoryAdapter? = null
    private var tagsBinding: ListBinding? = null

    private fun startCollecting() {
        // repeatOnLifecycle cancels all four child coroutines when the view falls below STARTED
        // and relaunches them on the next start. Each flow has its own launch because collect
        // suspends until its flow ends, so a single coroutine would block the collectors after it.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // The empty catch discards an upstream exception and ends this collection
                    // until the next restart. Error and null results leave the grid unchanged.
                    tenorViewModel.resultFlow
                        .catch { }
                        .collect { res ->
                            when (res) {
                                is TrendingResult.Success -> handleState(res)
                                is TrendingResult.Error -> {}
                                null -> {}
                            }
                        }
                }
                launch {
                    // getCategories is called again each time the STARTED block restarts.
                    feedViewModel.getCategories()
                        .catch {  }
                        .collect {
                            when (it) {
                                is TagState.TagSelected -> handleTags(it.tags)
                                is TagState.TagCleared -> {

                                }
                                null -> {}
                            }

                        }
                }
                launch {
                    tenorViewModel.loadingState.collect { state: Boolean ->
                        binding.refreshLayout.isRefreshing = state
                    }
                }
                launch {
                    tenorViewModel.loadStep.collect {
                        // The footer update is posted to the RecyclerView's message queue rather
                        // than applied inside the collector. The null checks drop it if the view
                        // or adapter is gone.
                        bindingOrNull?.recyclerView?.post {
                            adapter?.setFooterStatusAndRefresh(it, true)
                        }
                    }
                }
            }
        }

    }

    private fun setupViews() {
        adapter =
            TrendingFeedAdapter(layoutInflater).apply {
                setOnGifSelectedListener { url: String, tenorMedia: TenorTrendingMedia, name: String?, itemUrl: String? ->
                    onMediaClicked(
                        this@TenorTrendingFragment,
                        url,
                        tenorMedia,
                        name,
                        itemUrl
                    )
                }
                // Footer action codes: 1 opens the remote-config diversion and logs a click, 2
                // loads the next page, and 3 only logs that the footer was shown. Any other value
                // does nothing.
                setListener(object : FeedViewHolder.FeedCallback {
                    override fun onRetry() {
                        loadMedia("OnLoadMore")
                    }

                    override fun onFooterAction(action: Int) {
                        if (action == 1) {
                            DiversionManager.fromRemoteConfig("GP-Link")
                                .launch(context!!)
                            Analytics.logEvent(
                                "Footer_GP_Click",
                                hashMapOf("portal" to "TenorTrending")
                            )
                        } else if (action == 2) {
                            loadMedia("OnLoadMore")
                        } else if (action == 3) {
                            Analytics.logEvent(
                                "Footer_GP_Show",
                                hashMapOf("portal" to "TenorTrending")
                            )
                        }
                    }
                })
            }
        tagsAdapter = TenorCategoryAdapter().apply {
            setOnTagClickListener { onTagClicked(it) }
        }
        binding.recyclerView.run {
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@TenorTrendingFragment.adapter
        }
        binding.refreshLayout.apply {
            ActivityUtils.setRefreshColors(this)
            setOnRefreshListener {
                onPullRefresh()
            }
        }
        // The tag strip is inflated with the grid as its layout parent but is not attached to it.
        // It is then handed to the grid adapter as a header view, so it scrolls with the items.
        tagsBinding = ListBinding.inflate(layoutInflater, binding.recyclerView, false).apply {
            listView.adapter = tagsAdapter
            listView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        }
        adapter?.setHeaderView(tagsBinding!!.root)
    }

    private fun onPullRefresh() {
        loadMedia("OnPull")
    }

    private fun onTagClicked(keyword: String) {
        tagViewModel.submitKeyword(keyword)
    }

    /**
     * "OnResume" returns early when the adapter already holds items, so coming back to a filled
     * grid sends no request. A null adapter makes isItemsEmpty null, not false, so the request
     * goes ahead. "OnPull", "OnLoadMore" and any other portal always fall through to loadTrending.
     */
    private fun loadMedia(portal: String) {
        when (portal) {
            "OnResume" -> {
                // Skip reloading on resume while items are already shown
                if (adapter?.isItemsEmpty == false) return
            }
            "OnLoadMore" -> {
            }
        }
        tenorViewModel.loadTrending(portal)
        // A missing tag adapter counts as zero tags, so categories are also requested in that
        // case.
        if ((tagsAdapter?.tagCount ?: 0) == 0)
            feedViewModel.loadCategories()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        bindingOrNull = SwipeRefreshRecyclerBinding2.inflate(inflater, container, false)
        return bindingOrNull?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        bindingOrNull = null
    }

    override fun onResume() {
        super.onResume()
        loadMedia("OnResume")
    }

    override fun setActive(active: Boolean) {

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        startCollecting()
    }

    private fun handleState(result: TrendingResult.Success) {
        // Returns without doing anything if setupViews has not created the adapter yet. Each data
        // element is cast to TenorTrendingResult, and an element of any other type throws
        // ClassCastException.
        val m = adapter ?: return
        val list = result.data.map {
            TrendingFeedAdapter.TrendingResultItem(it as TenorTrendingResult)
        }
        // "OnPull" and "OnResume" clear the grid and redraw it with the new page. "OnLoadMore"
        // adds the page to the existing items. Any other portal leaves the adapter untouched.
        when (result.portal) {
            "OnPull", "OnResume" -> {
                m.clearItems()
                m.appendAll(list)
                m.notifyDataSetChanged()
            }
            "OnLoadMore" -> {
                m.appendAll(list)
                m.addAllAsync(list, true)
            }
        }
    }

    private fun handleTags(reverse: List<TenorCategoriesTag>) {
        tagsAdapter?.setTags(reverse)
    }


    companion object Factory {
        fun newInstance(): TenorTrendingFragment = TenorTrendingFragment()

        /**
         * Logs the click, then opens the sticker detail screen with source "tenor" and preload
         * data made of the given url, the media's nanogif URL and itemUrl. The nanogif URL is null
         * when the media has no nanogif. fragment.context is passed as is, so it is null if the
         * fragment has been detached.
         */
        private fun onMediaClicked(
            fragment: TenorTrendingFragment,
            url: String,
            item: TenorTrendingMedia,
            name: String?,
            itemUrl: String?
        ) {
            Analytics.logEvent("Tenor_Item_Click")
            val data = StickerDetailPreLoadData(url, item.nanogif?.url, itemUrl)
            ContentOpener.openStickerDetail(
                fragment.context,
                name,
                null,
                null,
                false,
                "tenor",
                data,
                -1,
                -1,
                null,
                null
            )
        }
    }


}
