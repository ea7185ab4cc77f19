/*
 * Shows search results for a single keyword, taken from the fragment arguments, and records that
 * keyword in the activity-scoped search history when the fragment is created. Every request goes
 * through loadResults, which passes a portal tag ("OnResume", "OnPull" or "OnLoadMore") to
 * resultsViewModel.search. renderResults reads the portal on each Success event to decide whether
 * to replace the list or append to it. The loading and status flows drive the refresh spinner and
 * the adapter footer. The binding exists only between onCreateView and onDestroyView.
 */
package app.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics2.Analytics
import app.base.ContentOpener
import app.binding.SwipeRefreshRecyclerBinding
import app.binding.TextItemBinding
import app.diversion.DiversionManager
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.pojo.StickerDetailPreLoadData
import com.bratelio.sticker.pojo.TenorTrendingMedia
import com.bratelio.sticker.utils.ActivityUtils
import kotlinx.coroutines.launch

class TenorSearchFragment : Fragment() {
    private var _binding: SwipeRefreshRecyclerBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so code that may run outside that
     * window uses _binding with safe calls instead.
     */
    private val binding get() = _binding!!

    private var adapter: TrendingFeedAdapter? = null
    private var keyword: String? = null
    /**
     * resultsViewModel is scoped to this fragment, while searchViewModel is shared with the host
     * activity and outlives this fragment.
     */
    private val resultsViewModel: TenorSearchResultViewModel by viewModels()
    private val searchViewModel: SearchHistoryViewModel by activityViewModels()

    companion object {
        // The keyword travels in the arguments Bundle rather than a constructor parameter, so it
        // is restored when the system recreates the fragment.
        fun newInstance(keyword: String): TenorSearchFragment {
            val fragment = TenorSearchFragment()
            val args = Bundle()
            args.putString("keyword", keyword)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            keyword = it.getString("keyword")
        }
        // This runs on every onCreate, so the keyword is added to the history again each time the
        // fragment is recreated.
        keyword?.let {
            searchViewModel.addKeyword(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SwipeRefreshRecyclerBinding.inflate(inflater, container, false)
        return _binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        collectFlows()
    }

    private fun collectFlows() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The three collectors are cancelled when the view drops below STARTED and relaunched
            // when it returns, so no UI updates arrive while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    resultsViewModel.events.collect { event ->
                        when (event) {
                            is app.search.SearchResult.Success -> renderResults(event)
                            is app.search.SearchResult.Error -> {}
                            // The event flow carries nullable values; null and Error events leave
                            // the screen unchanged.
                            null -> {}
                        }
                    }
                }
                launch {
                    resultsViewModel.loading.collect { isLoading ->
                        binding.swipeRefresh.isRefreshing = isLoading
                    }
                }
                launch {
                    // The safe calls skip posting once the binding is cleared; post defers
                    // highlightItem until the recycler view's message queue runs it.
                    resultsViewModel.status.collect { type ->
                        _binding?.recyclerView?.post {
                            highlightItem(type)
                        }
                    }
                }
            }
        }
    }

    private fun setupViews() {
        val feedAdapter = TrendingFeedAdapter(layoutInflater)
        feedAdapter.setOnGifSelectedListener { url, item, name, itemUrl ->
            onTenorItemClick(url, item, name, itemUrl)
        }
        // Retry and the end-of-list footer action both request the next page through the
        // "OnLoadMore" path.
        feedAdapter.setListener(object : FeedViewHolder.FeedCallback {
            override fun onRetry() {
                loadResults("OnLoadMore")
            }

            override fun onFooterAction(action: Int) {
                when (action) {
                    // GP link clicked
                    1 -> {
                        DiversionManager.fromRemoteConfig("GP-Link").launch(context!!)
                        Analytics.logEvent(
                            "Footer_GP_Click",
                            hashMapOf<String?, String?>("portal" to "TenorSearch")
                        )
                    }

                    // end of list reached
                    2 -> {
                        loadResults("OnLoadMore")
                    }

                    // GP footer shown
                    3 -> {
                        Analytics.logEvent(
                            "Footer_GP_Show",
                            hashMapOf<String?, String?>("portal" to "TenorSearch")
                        )
                    }

                    else -> {}
                }
            }
        })
        adapter = feedAdapter

        // A pull reloads with portal "OnPull", which renderResults treats as a full replacement of
        // the list.
        binding.swipeRefresh.let { swipRefresh ->
            swipRefresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                this.onPullRefresh()
            })
            ActivityUtils.setRefreshColors(swipRefresh)
        }

        binding.recyclerView.apply {
            // Results are laid out in a vertical staggered grid of three columns.
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@TenorSearchFragment.adapter
        }
        // Passing the recycler view as parent with attach false gives the header correct layout
        // params without adding it to the view directly; the adapter owns it.
        val headerBinding = TextItemBinding.inflate(layoutInflater, binding.recyclerView, false)
        headerBinding.messageText.setText(keyword ?: "")
        adapter?.setHeaderView(headerBinding.root)
    }

    private fun onTenorItemClick(
        url: String,
        item: TenorTrendingMedia,
        name: String?,
        itemUrl: String?
    ) {
        Analytics.logEvent("Tenor_Item_Click")
        // If the item has no nanogif, null is passed as that URL. The detail screen is opened with
        // source "tenor", and the other arguments are fixed placeholders.
        val data = StickerDetailPreLoadData(
            url,
            item.nanogif?.url,
            itemUrl
        )
        ContentOpener.openStickerDetail(
            context,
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

    private fun onPullRefresh() {
        loadResults("OnPull")
        Analytics.logEvent("TenorResult_Refresh_Pull")
    }

    private fun loadResults(portal: String) {
        // "OnResume" skips the request when the adapter already holds items, so returning to the
        // screen keeps the loaded list. If the adapter is null, null == false is false and the
        // search still runs.
        if ("OnResume" == portal) {
            if (adapter?.isItemsEmpty() == false) {
                return
            }
        } else if ("OnLoadMore" == portal) {
            Analytics.logEvent("TenorResult_Result_LoadMore")
        }
        // Requires a non-null keyword. onResume checks for this, but the pull and load-more paths
        // rely on the keyword having been set from the arguments.
        resultsViewModel.search(keyword!!, portal)
    }

    override fun onResume() {
        super.onResume()
        // A fragment created without a "keyword" argument never loads results on resume.
        if (keyword != null) {
            loadResults("OnResume")
        }
    }

    private fun renderResults(result: app.search.SearchResult.Success) {
        adapter?.let {
            val data: MutableList<TrendingFeedAdapter.SearchResultItem?> =
                ArrayList<TrendingFeedAdapter.SearchResultItem?>()

            for (item in result.data) {
                data.add(TrendingFeedAdapter.SearchResultItem(item))
            }
            // "OnPull" and "OnResume" clear the list, append the new items and redraw everything;
            // "OnLoadMore" only adds items. Any other portal value leaves the adapter untouched.
            when (result.portal) {
                "OnPull", "OnResume" -> {
                    it.clearItems()
                    it.appendAll(data)
                    it.notifyDataSetChanged()
                }
                "OnLoadMore" -> {
                    it.appendAll(data)
                    it.addAllAsync(data, true)
                }
            }
        }
    }

    private fun highlightItem(type: Int) {
        // The status value from the view model is passed straight to the footer; the adapter
        // defines what each value shows.
        adapter?.setFooterStatusAndRefresh(type, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, for example on the back stack, so the binding is
        // dropped here to release the old view hierarchy.
        _binding = null
    }
}
