/*
 * Shows sticker search results in a three-column staggered grid and loads them through
 * SearchStickerViewModel.search(isRefresh, query). Both view models are scoped to the activity, so
 * the query in searchViewModel and the events on its actionFlow are shared with other parts of the
 * search screen. A KeywordEvent, or a SearchRequest for the Sticker tab, starts a forced refresh.
 * Results come back on the results LiveData to handleUiState, which drops stickers whose author or
 * id is in the reported sets before filling the adapter and setting the footer or empty view. The
 * adapter also gets getRenderBitmap, which renders text materials into 512x512 bitmaps and caches
 * them in stickerViewModel.cache.
 */
package app.search4

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ads.SearchAdListener
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.base.ContentOpener
import app.binding.RefreshListBinding3
import base.BaseFragment
import core.AppContext
import app.diversion.GooglePlayHelper
import app.report.ItemClickReporter
import app.sticker.list2.SearchStickerAdapter
import app.sticker.list2.StickerItem
import app.sticker2.LocalStickerHelper
import app.sticker2.UserFollowHelper
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.serverAnalysis.Item
import com.bratelio.sticker.R
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.moudle.maker.TextStyle
import com.bratelio.sticker.moudle.maker.photo.StyleEditText
import com.bratelio.sticker.moudle.maker.repository.StyleListRepository
import com.bratelio.sticker.moudle.search.SearchEvent
import com.bratelio.sticker.moudle.search.SearchViewModel
import com.bratelio.sticker.moudle.search.model.SearchTab
import com.bratelio.sticker.opener.OpenStickerDetailParams
import com.bratelio.sticker.pojo.MixSticker
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.LazyLoadHandler
import feed.items.FeedItem
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import log.Logger2
import sticker.list.StickerAdPositionHelper

class SearchStickerFragment : BaseFragment() {

    /**
     * Shared with the activity, so queryFlow, inputFlow and actionFlow are the same instances
     * other search views use.
     */
    private val searchViewModel: SearchViewModel by activityViewModels()
    /**
     * Also activity-scoped, so its results LiveData and render cache outlive this fragment's view.
     */
    private val stickerViewModel: SearchStickerViewModel by activityViewModels()

    /**
     * Given a forced refresh to run; onResume calls onVisible and onDestroyView calls invalidate,
     * the latter because the refresh touches binding.
     */
    private val refreshThrottle = LazyLoadHandler({
        loadData(true, true)
    })

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: RefreshListBinding3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, not per view, so rebuilding the view after returning
        // from the back stack does not repeat it.
        StyleListRepository.loadSharedStyles()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RefreshListBinding3.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must come first: events handled in observeViewModels call loadData, which
        // skips the pruning and footer steps while adapter is still null.
        setupViews()
        observeViewModels()
    }

    override fun onResume() {
        super.onResume()
        refreshThrottle.onVisible()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        refreshThrottle.invalidate()
    }

    /**
     * Null until setupViews runs; a new adapter is built each time the view is created.
     */
    private var adapter: SearchStickerAdapter? = null

    private fun setupViews() {
        val query = searchViewModel.queryFlow.value
        // The adapter gets the query as it is now; later searches read queryFlow again in
        // loadData.
        adapter = SearchStickerAdapter(
            query,
            viewLifecycleOwner,
            getRenderBitmap,
            layoutInflater,
            fragmentManager = childFragmentManager
        )
        adapter?.setLoading(false)
        adapter?.setStickerSource(
            SearchAdListener(this),
            "Search"
        )
        // adapter is already assigned when the adapter calls these listeners, so the non-null
        // assertions hold.
        adapter?.setOnStickerClickListener {
            onStickerClick(adapter!!, it)
        }
        adapter?.setOnMixResultListener { originSticker, sticker ->
            onMixStickerClick(adapter!!, originSticker, sticker)
        }
        adapter?.setListener(object : FeedViewHolder.FeedCallback {
            override fun onRetry() {
                // Retries with isRefresh false, so the next page is requested instead of a
                // restart; the block waits until the lifecycle is at least CREATED.
                lifecycleScope.launchWhenCreated {
                    loadData(false, false)
                }
            }

            override fun onFooterAction(action: Int) {
                // Footer actions: 1 opens a store link and logs the click, 2 retries the next page
                // like onRetry, 3 only logs that the footer was shown; other codes do nothing.
                when (action) {
                    1 -> {
                        val link = GooglePlayHelper.obtainFooterLink()
                        GooglePlayHelper.openUrl(activity, link, true)
                        Analytics.logEventWithParams(
                            "Footer_GP_Click",
                            AnalyticsParams.of("portal", "SearchSticker")
                        )
                    }

                    2 -> {
                        lifecycleScope.launchWhenCreated {
                            loadData(false, false)
                        }
                    }

                    3 -> {
                        Analytics.logEventWithParams(
                            "Footer_GP_Show",
                            AnalyticsParams.of("portal", "SearchSticker")
                        )
                    }
                }
            }
        })

        binding.recyclerView.also {
            it.adapter = adapter
            // Three columns of varying height, filled top to bottom.
            it.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            it.adapter = adapter
        }

        binding.refreshLayout.setOnRefreshListener {
            onRefresh()
        }
        // The status ends at 1; loadData sets 2 before a request and handleUiState later sets 1, 3
        // or 4.
        adapter?.setFooterStatus(0)
        adapter?.setFooterStatus(1)
    }

    /**
     * Pull-to-refresh goes through searchViewModel instead of calling loadData, so the request
     * reaches observeViewModels like any other SearchRequest and ends in loadData(true, true).
     */
    private fun onRefresh() {
        searchViewModel.dispatch(
            SearchEvent.SearchRequest(
                searchViewModel.queryFlow.value,
                SearchTab.Sticker
            )
        )
    }

    private fun observeViewModels() {
        // Tied to viewLifecycleOwner, so results are only delivered while a view exists and
        // binding is set.
        stickerViewModel.results.observe(viewLifecycleOwner) { state ->
            handleUiState(state)
        }
        // The collector is cancelled when the view is destroyed; collectLatest drops a pending
        // handler if a newer event arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            searchViewModel.actionFlow.collectLatest { event ->
                when (event) {
                    SearchEvent.NoneEvent -> {}

                    is SearchEvent.KeywordEvent -> {
                        Logger2.d("SearchStickerFragment", "initData: $event")
                        binding.refreshLayout.isRefreshing = true
                        loadData(true, true)
                    }

                    is SearchEvent.SearchRequest -> {
                        // Requests for other tabs are ignored here.
                        if (event.tab == SearchTab.Sticker) {
                            binding.refreshLayout.isRefreshing = true
                            loadData(true, true)
                        }
                    }

                }
            }
        }
    }

    /**
     * With isRefresh true and force false and a non-empty list, no request is made: already shown
     * items from reported authors or with reported ids are removed and the method returns.
     * Example: 10 items, one from a reported author and one with a reported id, leaves 8 items. In
     * every other case the footer is set to 2 and a page is requested.
     */
    private fun loadData(isRefresh: Boolean, force: Boolean) {
        if (adapter != null) {
            if (isRefresh && !force) {
                val list = adapter!!.items
                if (list.isNotEmpty()) {
                    val maybeNinjaIdSet = LocalStickerHelper.getReportedStickerIds()
                    val authorIdMaybeNinjaSet = UserFollowHelper.getReportedUserIds()
                    val needRemoveList = ArrayList<FeedItem>()
                    list.forEach {
                        if (it is StickerItem) {
                            val authorId: String? = it.onlineSticker.authorId
                            // The author check comes first; an item with a blank author is removed
                            // only if its own id is reported.
                            if (!authorId.isNullOrBlank()
                                && authorIdMaybeNinjaSet.contains(it.onlineSticker.authorId)
                            ) {
                                needRemoveList.add(it)
                            } else {
                                if (maybeNinjaIdSet.contains(it.onlineSticker.id)) {
                                    needRemoveList.add(it)
                                }
                            }
                        }
                    }
                    adapter?.removeItems(needRemoveList)
                    adapter?.notifyDataSetChanged()
                    return
                }
            }
            adapter?.setFooterStatus(2)
        }
        Analytics.logEvent("Search_Sticker_Request_Start")
        // false here turns off the spinner for a next-page load.
        binding.refreshLayout.isRefreshing = isRefresh
        Logger2.d("SearchStickerFragment", "loadData: isRefresh  $isRefresh")
        Logger2.d("SearchStickerFragment", "loadData: force  $force")
        // The query is read at call time, so a refresh uses the latest text, not the one the
        // adapter was built with.
        stickerViewModel.search(isRefresh, searchViewModel.queryFlow.value)
    }

    private fun handleUiState(state: SearchStickerViewModel.SearchState) {
        when (state) {
            is SearchStickerViewModel.SearchState.ResultsState -> {
                Logger2.d("SearchStickerFragment", "initData: ${state.refresh}")
                Logger2.d("SearchStickerFragment", "initData: ${state.items}")
                binding.refreshLayout.isRefreshing = false
                binding.recyclerView.visibility = View.VISIBLE
                binding.contentFrame.visibility = View.INVISIBLE
                adapter?.let { adapter ->
                    val clonedStickers = state.items!!.map {
                        (it as OnlineSticker).clone()
                    }
                    // Uses the count before filtering: a page of 5 results that are all reported
                    // still sets footer 1 and adds no items.
                    adapter.setFooterStatus(if (clonedStickers.isEmpty()) 4 else 1)
                    val authorIdMaybeNinjaSet = UserFollowHelper.getReportedUserIds()
                    val maybeNinjaIdSet = LocalStickerHelper.getReportedStickerIds()
                    // Stricter than the pruning in loadData: stickers with a null author are
                    // dropped here even when their id is not reported.
                    val stickerItems = clonedStickers
                        .filter {
                            it.authorId != null
                                    && !authorIdMaybeNinjaSet.contains(it.authorId)
                                    && !maybeNinjaIdSet.contains(it.id)
                        }
                        .map { StickerItem(it!!) }
                    // A refresh replaces the list and shows contentFrame when the server returned
                    // nothing; a next page only adds items.
                    if (state.refresh) {
                        adapter.clearItems()
                        if (clonedStickers.isEmpty()) {
                            Analytics.logEvent("Search_Sticker_Request_Result_Empty")
                            binding.contentFrame.visibility = View.VISIBLE
                        } else {
                            Analytics.logEvent("Search_Sticker_Request_Result_Succ")
                            binding.contentFrame.visibility = View.INVISIBLE
                            adapter.appendAll(stickerItems)
                        }
                        adapter.notifyDataSetChanged()
                    } else {
                        Analytics.logEvent("Search_Sticker_Request_Result_Succ")
                        adapter.appendAll(stickerItems)
                        adapter.addAll(stickerItems)
                    }
                }
            }

            is SearchStickerViewModel.SearchState.ErrorState -> {
                binding.refreshLayout.isRefreshing = false
                binding.recyclerView.visibility = View.VISIBLE
                Analytics.logEvent("Search_Sticker_Request_Result_Failed")
                // With nothing shown, the empty view appears; otherwise footer 3 keeps the
                // existing items on screen with the footer actions available.
                adapter?.apply {
                    if (isItemsEmpty()) {
                        binding.contentFrame.visibility = View.VISIBLE
                    } else {
                        setFooterStatus(3)
                    }
                }
            }
        }
    }

    /**
     * The click index is the sticker's position as StickerAdPositionHelper counts it in
     * adapter.items. The server analysis item stored in the sticker's extras, if present, is
     * reported and passed on to the detail screen.
     */
    private fun onStickerClick(adapter: SearchStickerAdapter, sticker: OnlineSticker) {
        val strategy = sticker.strategy
        val viewItem = sticker.extras.getObjectExtra("ONLINE_STICKER_EXTRA_VIEW_ITEM_KEY") as? Item
        val map = hashMapOf("portal" to "Search")
        map["index"] = StickerAdPositionHelper.indexOfSticker(adapter.items, sticker).toString()
        Analytics.logMapEvent("Search_Sticker_Item_Click", map)
        viewItem?.let {
            ItemClickReporter.addItem(it)
        }

        // The application context is used, not the fragment's.
        ContentOpener.openStickerDetail(
            AppContext.getContext(),
            sticker.id,
            null,
            null,
            false,
            "search",
            null,
            sticker.isHD,
            sticker.anim,
            null,
            OpenStickerDetailParams(
                strategy = strategy,
                serverAnalysisItem = viewItem,
                searchType = searchViewModel.inputFlow.value
            )
        )
    }

    private fun onMixStickerClick(
        adapter: SearchStickerAdapter,
        originSticker: OnlineSticker,
        sticker: MixSticker
    ) {
        val map = hashMapOf("portal" to "MixSticker")
        // The index is that of the origin sticker in the grid, not the mix result.
        map["index"] = StickerAdPositionHelper.indexOfSticker(adapter.items, originSticker).toString()
        Analytics.logMapEvent("Search_Sticker_Item_Click", map)
        // Opens the mix sticker's onlineId but takes isHD and anim from the origin sticker.
        ContentOpener.openStickerDetail(
            context,
            sticker.onlineId,
            null,
            null,
            false,
            "MixSticker",
            null,
            originSticker.isHD,
            originSticker.anim,
            sticker,
            OpenStickerDetailParams(
                searchType = searchViewModel.inputFlow.value
            )
        )
    }

    /**
     * Renders text with a material's style into a 512x512 bitmap and passes it to callback. A
     * cached (text, bitmap) pair for the same material is reused only when its text equals
     * content. Otherwise a temporary editor view is added to emptyFrame, captured after 50 ms and
     * scaled by ratio. The result is placed with the material's region, cached and passed on.
     * ratio maps screen pixels to the 512 grid: a 1080 px wide screen gives about 2.11, so a 1080
     * px capture becomes 512 px. The callback is never called if the capture is null or rendering
     * throws.
     */
    private val getRenderBitmap: (
        String,
        Material,
        (Material, Bitmap) -> Unit
    ) -> Unit = getRenderBitmap@{ content, material, callback ->
        val ratio = 1.0f * DisplayUtils.getScreenWidth(AppContext.getContext()) / 512
        // The check and the later put both lock the same cache object, so each lookup sees a whole
        // (text, bitmap) pair.
        synchronized(stickerViewModel.cache) {
            if (stickerViewModel.cache.containsKey(material)) {
                val stringBitmapPair = stickerViewModel.cache[material]!!
                val first = stringBitmapPair.first
                // reuse the cached render when the text is unchanged
                if (TextUtils.equals(first, content)) {
                    callback(material, stringBitmapPair.second)
                    return@getRenderBitmap
                }
            }
        }
        val view = createStyleEditText()
        DisplayUtils.getScreenWidth(context)
        val textStyle = material.textStyle!!
        view.fontResId = textStyle.getFontResId(AppContext.getContext())
        view.setStyle(
            textStyle.getStyleTextColor(),
            textStyle.getStyleTextStrokeColor(), textStyle.getStyleTextBgColor(), textStyle.getStyleTextShadow()
        )
        view.text = content
        view.setFontSize(TextStyle.web512PxToPhoneSp(textStyle.fontSize))
        view.setStyle(
            textStyle.getStyleTextColor(),
            textStyle.getStyleTextStrokeColor(), textStyle.getStyleTextBgColor(), textStyle.getStyleTextShadow()
        )
        view.text = content
        // The capture runs on the UI thread after 50 ms, once the layout requested in
        // createStyleEditText has had a chance to run.
        view.postDelayed({
            view.setStyle(
                textStyle.getStyleTextColor(),
                textStyle.getStyleTextStrokeColor(),
                textStyle.getStyleTextBgColor(),
                textStyle.getStyleTextShadow()
            )
            val scrollScreenShot = view.scrollScreenShot
            // The editor view lives in `emptyFrame` only for this capture, so it is
            // detached once the capture is taken.
            removeTextView(view)
            if (scrollScreenShot != null) {
                try {
                    val scaleBitmap = Bitmap.createScaledBitmap(
                        scrollScreenShot,
                        (scrollScreenShot.width / ratio).toInt(),
                        (scrollScreenShot.height / ratio).toInt(),
                        true
                    )
                    // The 512 px canvas matches the 512 divisor used for ratio.
                    val create = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(create)
                    val region = material.region
                    val matrix = Matrix()
                    StyleEditText.applyRegionTransform(
                        matrix,
                        scaleBitmap,
                        512.0f,
                        region,
                        true
                    )
                    canvas.drawBitmap(scaleBitmap, matrix, null)
                    // A newer render for the same material replaces the cached pair, text and
                    // bitmap together.
                    synchronized(stickerViewModel.cache) {
                        stickerViewModel.cache.put(material, Pair(content, create))
                    }
                    callback(material, create)
                } catch (e: Exception) {
                    Logger2.d("SearchStickerFragment", "getRenderBitmap: render error $e")
                }
            }

        }, 50)

    }

    // Detaches the inflated editor item (the text view's grandparent) from its container.
    private fun removeTextView(styleTextView: StyleEditText) {
        // Expects the text view two levels below the root inflated in createStyleEditText, with
        // that root a direct child of emptyFrame.
        val stickerBox = styleTextView.parent.parent
        val materialBox = stickerBox.parent as ViewGroup
        materialBox.removeView(stickerBox as View)
    }

    /**
     * Each call adds one editor to emptyFrame and removeTextView takes it out after capture. The
     * view is attached so it can be laid out and captured. Inflating with attachToRoot false and
     * then calling addView lets the MATCH_PARENT parameters be set explicitly.
     */
    private fun createStyleEditText(): StyleEditText {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_style_editor, binding.emptyFrame, false)
        binding.emptyFrame.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val styleTextView: StyleEditText = view.findViewById(R.id.ast_text)
        styleTextView.requestLayout()
        return styleTextView
    }

    /**
     * Gives callers a fragment built with no arguments.
     */
    companion object SearchStickerFragmentFactory {
        fun newInstance() = SearchStickerFragment()
    }
}
