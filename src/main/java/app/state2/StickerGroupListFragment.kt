/*
 * Shows one list row per configured sticker section, each filled by its own online request.
 * Clicks, scroll stops, see-all taps and retries are routed to analytics, the detail screen or a
 * parent page. onViewCreated builds sectionStates, pushes them into StickerGroupAdapter through
 * reloadAdapter and calls loadSections, which runs fetchSection for every section. Each request
 * answers through deliverSectionResult on the UI thread, which filters stickers, mutates the
 * shared section state and notifies the adapter. destroyGeneration stamps every load round so late
 * results are dropped, and pendingSectionCount tracks unfinished sections to stop the refresh
 * indicator.
 */
package app.state2

import base.BaseFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.base.ContentOpener
import app.binding.SwipeListBinding
import app.config.TabConfig
import app.dialogs2.FeedAdHelper
import app.extensions.withNonEmptyParams
import app.listener.ItemListenerAdapter
import app.report.ItemClickReporter
import dorvaria.StickerListFragment
import feed.items.FeedItem
import flags.FeatureFlags
import app.sticker2.LocalStickerHelper
import app.sticker2.UserFollowHelper
import app.storage.PreferenceStore
import com.calrolin.common.utils.ThreadUtils
import com.bratelio.serverAnalysis.Item
import com.bratelio.sticker.moudle.main.config.StickerGroupSection
import com.bratelio.sticker.opener.OpenStickerDetailParams
import com.bratelio.sticker.pojo.OnlineSticker
import tenor.OnlineStickerApi

class StickerGroupListFragment : BaseFragment() {
    private var binding: SwipeListBinding? = null
    /**
     * Holds one placeholder item per configured section. The same instances are appended to the
     * adapter and later mutated in place, then passed to notifyItemChangedAsync.
     */
    private val sectionStates = arrayListOf<SectionPlaceholderItem>()
    private lateinit var adapter: StickerGroupAdapter
    /**
     * Counts sections with no completed result yet. While it is positive, pull-to-refresh is
     * refused, and when it reaches zero the refresh indicator stops.
     */
    private var pendingSectionCount = 0
    /**
     * Incremented by onDestroyView and by every loadSections round. Any callback carrying a
     * different captured value is discarded in deliverSectionResult.
     */
    private var destroyGeneration = 0
    /**
     * Incremented for each created view and embedded in request keys, so a recreated view issues
     * differently keyed requests.
     */
    private var viewGeneration = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val r = SwipeListBinding.inflate(inflater, container, false)
        binding = r
        return r.root
    }


    override fun onDestroyView() {
        // Invalidates every in-flight request, so callbacks arriving after the view is gone change
        // nothing.
        destroyGeneration++
        if (::adapter.isInitialized) {
            adapter.deleteAllStickers()
            adapter.notifyDataSetChangedOnUi()
        }
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        if (::adapter.isInitialized) {
            adapter.hideShownFlag()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Analytics.logEvent("StickerList_Show", AnalyticsParams.fromSource(SL_GP_GROUP))
        if (::adapter.isInitialized) {
            adapter.showShownFlag()
            // Rebuilds the rows with the current ad setting each time the fragment resumes, using
            // the deleteAllStickers path.
            reloadAdapter(FeatureFlags.isAdsEnabled(), true)
        }
    }

    override fun onStop() {
        if (::adapter.isInitialized) {
            adapter.deleteSelectedStickers()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must change before any fetch, because fetchSection reads it into the request key.
        viewGeneration++
        adapter = StickerGroupAdapter(
            layoutInflater,
            this,
            ::openSticker,
            ::openSeeAll,
            ::reportScrollStop,
            ::retrySection
        )
        binding?.listView?.apply {
            layoutManager =  LinearLayoutManager(requireContext())
            adapter = this@StickerGroupListFragment.adapter
        }
        // A pull reloads every section with force set.
        binding?.refreshLayout?.setOnRefreshListener(::forceRefresh)
        // Sections are rebuilt from config for each new view, so state from an earlier view is
        // discarded.
        sectionStates.clear()
        sectionStates.addAll(
            TabConfig.filterGroupSections(pageConfig())
            .map { SectionPlaceholderItem(StickerGroupSectionState(it)) }
        )
        // Shows the rows immediately without ads, while fresh states default to LOADING.
        reloadAdapter(false, true)
        loadSections(false)
    }

    private fun forceRefresh() {
        loadSections(true)
    }

    private fun openSeeAll(section: StickerGroupSection, stickers: List<OnlineSticker>) {
        Analytics.logEvent(
            "StickerList_Module_SeeAll_Click",
            buildSeeAllEvent(section)
        )
        // Does nothing when no ancestor is a StickerListFragment.
        findSeeAllListener()?.selectGroupPage(section.key, stickers.map { it.id })
    }

    private fun openSticker(
        section: StickerGroupSection,
        sticker: OnlineSticker,
        index: Int
    ) {
        // The optional server item is reported as clicked only when present. It is also forwarded
        // to the detail params.
        val viewItem = sticker.extras.getObjectExtra(ONLINE_STICKER_EXTRA_VIEW_ITEM_KEY) as? Item
        if (viewItem != null) {
            ItemClickReporter.addItem(viewItem)
        }
        Analytics.logEvent(
            "StickerList_Online_Item_Click",
            AnalyticsParams.of("index", index.toString())
                .source(SL_GP_GROUP)
                .put("type", section.key)
                .withNonEmptyParams("strategy", sticker.strategy)
        )
        ContentOpener.openStickerDetailWithSource(
            context,
            sticker.id,
            null,
            null,
            false,
            SL_GP_GROUP,
            null,
            sticker.isHD,
            sticker.anim,
            null,
            OpenStickerDetailParams(
                strategy = sticker.strategy,
                serverAnalysisItem = viewItem
            ),
            section.key
        )
    }

    /**
     * Returns early until onViewCreated has created the adapter. It copies sectionStates into a
     * new list so an inserted ad does not end up in sectionStates.
     */
    private fun reloadAdapter(includeAds: Boolean, withAnimation: Boolean) {
        if (::adapter.isInitialized.not()) {
            return
        }
        val items = arrayListOf<FeedItem>().apply {
            addAll(sectionStates)
        }
        if (includeAds) {
            FeedAdHelper.insertFeedAd(SL_GP_GROUP, emptyList(), items, 1)
        }
        // The withAnimation flag chooses deleteAllStickers or clearItems to empty the adapter
        // before the same list is appended.
        if (withAnimation) {
            adapter.deleteAllStickers()
        } else {
            adapter.clearItems()
        }
        adapter.appendAll(items)
        adapter.setFooterStatus(5)
        adapter.notifyDataSetChangedOnUi()
    }

    private fun reportScrollStop(section: StickerGroupSection) {
        Analytics.logEvent(
            "StickerList_Module_Scroll_Stop",
            buildSeeAllEvent(section)
        )
    }

    private fun retrySection(section: StickerGroupSection) {
        // Uses identity comparison, so only the exact section instance held in sectionStates
        // matches.
        val index = sectionStates.indexOfFirst { it.data.section === section }
        if (index < 0) {
            return
        }
        val item = sectionStates[index]
        // A section already loading is left alone, so pendingSectionCount is not incremented twice
        // for it.
        if (item.data.loadState != PageState.LOADING) {
            item.data.stickers = emptyList()
            item.data.loadState = PageState.LOADING
            // Setting the value to -1 lets the next completed result for this generation be
            // accepted.
            item.data.completedGeneration = -1
            pendingSectionCount++
            adapter.notifyItemChangedAsync(item)
            // Reuses the current generation instead of starting a new round, so other sections'
            // outstanding results stay valid.
            fetchSection(destroyGeneration, index, item, force = true)
        }
    }

    private fun deliverSectionResult(
        generation: Int,
        item: SectionPlaceholderItem,
        source: List<OnlineSticker>,
        completed: Boolean
    ) {
        // Runs on the UI thread, the same thread as the lifecycle callbacks that change
        // destroyGeneration and binding.
        ThreadUtils.runOnUiThread {
            // Results of an outdated load or of a destroyed view are dropped.
            if (generation != destroyGeneration) {
                return@runOnUiThread
            }
            val binding = binding ?: return@runOnUiThread
            val state = item.data
            // A second completed callback for the same round is ignored, so pendingSectionCount is
            // decremented at most once per section per round.
            if (state.completedGeneration == generation) {
                return@runOnUiThread
            }
            if (completed) {
                state.completedGeneration = generation
            }
            // Hidden stickers are removed before capping. For example, 20 received, 2 hidden and a
            // section count of 8 shows 8 stickers.
            state.stickers = filterVisibleStickers(source).take(state.section.count)
            // An empty partial result keeps LOADING, while an empty completed result becomes
            // EMPTY. Any stickers give CONTENT, even from a partial result that leaves the section
            // pending.
            state.loadState = if (state.stickers.isEmpty()) {
                if (completed) PageState.EMPTY else PageState.LOADING
            } else {
                PageState.CONTENT
            }
            adapter.notifyItemChangedAsync(item)
            if (completed) {
                // The decrement is clamped at zero so the count never goes negative.
                pendingSectionCount = (pendingSectionCount - 1).coerceAtLeast(0)
                if (pendingSectionCount == 0) {
                    binding.refreshLayout.isRefreshing = false
                }
            }
        }
    }

    private fun buildSeeAllEvent(section: StickerGroupSection): AnalyticsParams {
        return AnalyticsParams
            .fromSource(SL_GP_GROUP)
            .put("type", section.key)
    }

    /**
     * Drops stickers with a blank id, stickers reported by the user, stickers already downloaded
     * and stickers by reported authors. Each lookup set is read once per call.
     */
    private fun filterVisibleStickers(source: List<OnlineSticker>): List<OnlineSticker> {
        val reportedStickerIds = LocalStickerHelper.getReportedStickerIds()
        val downloadedStickerIds = PreferenceStore.getInstance()
            .getStringArray(ONLINE_STICKERS_DOWNLOADED)
            .toSet()
        val reportedUserIds = UserFollowHelper.getReportedUserIds().toSet()
        return source.filterNot { sticker ->
            sticker.id.isBlank() ||
                reportedStickerIds.contains(sticker.id) ||
                downloadedStickerIds.contains(sticker.id) ||
                sticker.authorId.takeUnless { it.isNullOrBlank() }?.let(reportedUserIds::contains) == true
        }
    }

    private fun findSeeAllListener(): StickerListFragment? {
        // Climbs the parent chain and returns the nearest StickerListFragment, or null.
        var fragment: Fragment? = parentFragment
        while (fragment != null) {
            if (fragment is StickerListFragment) {
                return fragment
            }
            fragment = fragment.parentFragment
        }
        return null
    }

    private fun loadSections(forceUpdate: Boolean) {
        // A pull while sections are still loading is rejected, and the indicator is turned off at
        // once.
        if (forceUpdate && pendingSectionCount > 0) {
            binding?.refreshLayout?.isRefreshing = false
            return
        }
        if (forceUpdate) {
            // A forced refresh re-emits the rows with ads when enabled and without the animated
            // delete.
            reloadAdapter(FeatureFlags.isAdsEnabled(), /* withAnimation = */ false)
        }
        // The new generation makes every callback from earlier rounds stale.
        val generation = ++destroyGeneration
        binding?.refreshLayout?.isRefreshing = forceUpdate && sectionStates.isNotEmpty()
        // For example, 3 sections give 3, and the count returns to 0 after three completed
        // results.
        pendingSectionCount = sectionStates.size
        sectionStates.forEach {
            it.data.stickers = emptyList()
            it.data.loadState = PageState.LOADING
            it.data.completedGeneration = -1
            adapter.notifyItemChangedAsync(it)
        }
        // With no sections there is nothing to fetch, and pendingSectionCount was just set to 0.
        if (sectionStates.isEmpty()) {
            binding?.refreshLayout?.isRefreshing = false
            return
        }
        sectionStates.forEachIndexed { index, sectionItem ->
            fetchSection(generation, index, sectionItem, forceUpdate)
        }
    }

    private fun fetchSection(
        generation: Int,
        index: Int,
        sectionItem: SectionPlaceholderItem,
        force: Boolean
    ) {
        val section = sectionItem.data.section
        OnlineStickerApi.loadStickerList(
            "sticker_group_${hashCode()}_${viewGeneration}_${index}_${section.key}",
            if (force) "onPull" else "FirstIn",
            section.url,
            false,
            null,
            null,
            1,
            section.isAnim,
            true,
            force,
            object : ItemListenerAdapter() {
                override fun onItemsChanged(
                    hasCaches: Boolean,
                    hasMore: Boolean,
                    items: List<*>?
                ) {
                    // A full item change counts as completion for the section.
                    deliverSectionResult(generation, sectionItem, items.orEmpty().filterIsInstance<OnlineSticker>(), completed = true)
                }

                override fun onItemsSelected(items: List<*>?) {
                    // Selected items are delivered as a partial result that leaves the section
                    // pending.
                    deliverSectionResult(generation, sectionItem, items.orEmpty().filterIsInstance<OnlineSticker>(), completed = false)
                }

                override fun onItemsFailed(from: List<*>?, error: String?) {
                    // A failure still completes the section with whatever items came with the
                    // error. The section therefore shows EMPTY if none survive filtering and does
                    // not block the refresh indicator.
                    deliverSectionResult(generation, sectionItem, from.orEmpty().filterIsInstance<OnlineSticker>(), completed = true)
                }
            }
        )

    }

    private companion object {
        const val SL_GP_GROUP = "sl_gp_group"
        const val ONLINE_STICKERS_DOWNLOADED = "OnlineStickersDownloaded"
        const val ONLINE_STICKER_EXTRA_VIEW_ITEM_KEY = "ONLINE_STICKER_EXTRA_VIEW_ITEM_KEY"
    }
}
