/*
 * Shows trending GIF results from a view model in a three-column staggered grid, with
 * pull-to-refresh and footer-driven load-more. onViewCreated builds the adapter and list, starts
 * collecting the view model's flows, then requests the first page. Each load is tagged with a
 * portal string that comes back on the result, and renderState uses it to replace or append items.
 * The loading flag drives the refresh spinner and the load step drives the adapter footer.
 */
package app.trending

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.RefreshListBinding4
import app.diversion.GooglePlayHelper
import app.search.TenorReportStore
import app.search.TrendingFeedAdapter
import app.search.TrendingResult
import app.search.TrendingViewModel
import app.sticker.item.SelectableTab
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.pojo.TenorTrendingResult
import com.bratelio.sticker.utils.ActivityUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class TenorTrendingFragment : SelectableTab() {

    companion object {
        const val LIMIT = 8
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: RefreshListBinding4? = null
    private var adapter: TrendingFeedAdapter? = null
    /**
     * Read only in setupViews, so a listener set after the view exists never reaches the current
     * adapter.
     */
    private var clickListener: Function4<Any?, Any?, Any?, Any?, Unit>? = null

    private fun onPullRefresh() {
        Analytics.trackEvent("TenorTrend_Refresh_Pull")
        loadTrending("OnPull")
    }

    override fun setActive(isSelected: Boolean) {
    }

    private var activityResultCallback: Function3<Int, Int, Intent?, Unit>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultCallback?.invoke(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RefreshListBinding4.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view hierarchy; the collectors stop with the view lifecycle too.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeLifecycleFlows()
        // The "OnResume" tag makes renderState replace the list instead of appending to it.
        loadTrending("OnResume")
    }

    private val viewModel by viewModels<TrendingViewModel>()

    private fun observeLifecycleFlows() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Cancels all three child collectors when the view drops below STARTED and relaunches
            // them when it starts again, so no binding access happens while stopped.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.resultFlow
                        .catch {
                        }
                        .collect {
                            // Only Success results change the list.
                            if (it is TrendingResult.Success) {
                                renderState(it)
                            } else if (it is TrendingResult.Error) {
                            }
                        }
                }
                launch {
                    viewModel.loadingState.collect {
                        requireBinding().refreshLayout.isRefreshing = it
                    }
                }
                launch {
                    viewModel.loadStep.collect {
                        // Posting defers the footer update to the list's message queue instead of
                        // running it inside the collector.
                        binding?.recyclerView?.post {
                            adapter?.setFooterStatusAndRefresh(it, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Expected tags are "OnResume", "OnPull" and "OnLoadMore".
     */
    private fun loadTrending(onPort: String) {
        // True only when an adapter exists and already holds items; a null adapter falls through
        // to a fresh load.
        if (onPort == "OnResume" && adapter?.isItemsEmpty == false) {
            // Items are already shown: only drop the ones saved in the meantime
            adapter?.let {
                it.filterSavedItems()
            }
            return
        } else if (onPort == "OnLoadMore") {
            Analytics.trackEvent("TenorTrend_Trend_LoadMore")
        }
        // The portal travels through the view model and returns as result.portal.
        viewModel.loadTrending(
            portal = onPort,
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun renderState(result: TrendingResult.Success) {
        adapter?.apply {
            val reportedIds = TenorReportStore.getReportIds()
            // The cast throws if any item is not a TenorTrendingResult. Example: ids "a", blank
            // and "b", with "b" reported, keep only "a".
            val filtered = result.data.map { item -> item as TenorTrendingResult }
                .filter { item ->
                    !item.id.isNullOrBlank() && item.id !in reportedIds
                }
                .map { TrendingFeedAdapter.TrendingResultItem(it) }
            // Any other portal value renders nothing.
            when (result.portal) {
                "OnResume", "OnPull" -> {
                    clearItems()
                    appendAll(filtered)
                    notifyDataSetChanged()
                }

                "OnLoadMore" -> {
                    appendAll(filtered)
                    addAllAsync(filtered, true)
                }
            }
        }
    }

    /**
     * Throws if called outside the view's lifetime.
     */
    private fun requireBinding() = binding!!

    private fun setupViews() {
        adapter = TrendingFeedAdapter(layoutInflater).apply {
            setOnGifSelectedListener(clickListener)
            setListener(object : FeedViewHolder.FeedCallback {
                override fun onRetry() = loadTrending("OnLoadMore")

                override fun onFooterAction(action: Int) {
                    // 1 opens the store link and logs a click, 2 loads the next page, 3 logs that
                    // the footer was shown, and other codes are ignored.
                    when (action) {
                        1 -> {
                            GooglePlayHelper.openUrl(activity, GooglePlayHelper.obtainFooterLink(), true)
                            Analytics.logEvent("Footer_GP", AnalyticsParams().withSource("Tenor_Trending"))
                        }

                        2 -> loadTrending("OnLoadMore")

                        3 -> {
                            Analytics.logEvent("Footer_GP_Show", AnalyticsParams().withSource("Tenor_Trending"))
                        }
                    }
                }
            })
        }
        requireBinding().recyclerView.run {
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            // Qualified so the fragment's adapter is used rather than the RecyclerView's own
            // adapter property inside run.
            adapter = this@TenorTrendingFragment.adapter
        }
        requireBinding().refreshLayout.run {
            ActivityUtils.setRefreshColors(this)
            setOnRefreshListener {
                onPullRefresh()
            }
        }
    }

    /**
     * Must be called before the view is created to take effect.
     */
    fun setClickListener(listener: Function4<Any?, Any?, Any?, Any?, Unit>?) {
        clickListener = listener
    }
}
