/*
 * Shows combined search results as a three-column sticker grid placed as the header of a vertical
 * pack list. Results arrive as LiveData states from two activity-scoped view models. They are
 * filtered against locally stored reported pack, sticker and user ids, then appended to or replace
 * the adapter contents, and each time the view resumes the shown items are filtered again.
 * Text-style stickers are drawn on demand: a hidden styled text view is inflated into the card
 * frame, captured after a short delay, fitted into a 512x512 bitmap and cached per material.
 * setupViews must run before observeViewModels, because the state handlers use both adapters and
 * both bindings.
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.ads.SearchAdListener
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.base.ContentOpener
import app.binding.CardListLoadingBinding
import app.binding.RecyclerRelativeBinding
import core.AppContext
import app.diversion.GooglePlayHelper
import app.extensions.isDisplayed
import base.BaseFragment
import app.report.ItemClickReporter
import app.sticker.list2.SearchStickerAdapter
import app.sticker.list2.StickerItem
import app.sticker.list2.StickerPackAdapter
import app.sticker.list2.StickerPackItem
import app.storage.PreferenceStore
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
import com.bratelio.sticker.opener.OpenPackDetailParams
import com.bratelio.sticker.opener.OpenStickerDetailParams
import com.bratelio.sticker.pojo.MixSticker
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerPack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import log.Logger2
import sticker.list.StickerAdPositionHelper

class SearchAllFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. getBinding throws a NullPointerException
     * outside that window, so every handler that uses it must run only while the view exists.
     */
    private var binding: CardListLoadingBinding? = null
    /**
     * Inflated in setupViews. Its root holds the sticker grid and becomes the header of the pack
     * list, so the grid scrolls together with the packs.
     */
    private var gridBinding: RecyclerRelativeBinding? = null
    private var stickerAdapter: SearchStickerAdapter? = null
    private var packAdapter: StickerPackAdapter? = null
    /**
     * All three view models are scoped to the activity, so their state outlives this fragment's
     * view. stickerViewModel.cache also serves as the shared bitmap cache for rendered text
     * stickers.
     */
    private val stickerViewModel: SearchStickerViewModel by activityViewModels()
    private val packViewModel: SearchViewModel by activityViewModels()
    private val searchViewModel: com.bratelio.sticker.moudle.search.SearchViewModel by activityViewModels()

    /**
     * Invoked from the grid header's click listener, and only when v.isDisplayed() returns false
     * for the clicked view.
     */
    private var retryCallback: (() -> Unit)? = null

    private var closeCallback: (() -> Unit)? = null

    fun setRetryCallback(callback: (() -> Unit)?) {
        retryCallback = callback
    }

    fun setCloseCallback(callback: (() -> Unit)?) {
        closeCallback = callback
    }

    private fun getBinding(): CardListLoadingBinding = binding!!

    private fun getGridBinding(): RecyclerRelativeBinding = gridBinding!!

    /**
     * Every observer is tied to viewLifecycleOwner, so callbacks stop at onDestroyView and never
     * reach the nulled bindings.
     */
    private fun observeViewModels() {
        stickerViewModel.results.observe(viewLifecycleOwner) { state ->
            handleStickerState(state)
        }

        packViewModel.results.observe(viewLifecycleOwner) { state ->
            handlePackState(state)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            searchViewModel.actionFlow.collectLatest { event ->
                when (event) {
                    is SearchEvent.KeywordEvent -> Unit

                    is SearchEvent.SearchRequest -> {
                        event.tab
                    }

                    SearchEvent.NoneEvent -> Unit
                }
            }
        }

        // repeatOnLifecycle starts applyResults each time the view reaches RESUMED and cancels it
        // when the view drops below. Items reported on another screen are therefore removed when
        // the user comes back.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                applyResults()
            }
        }
    }

    // Drops items whose pack, sticker or author has been reported since they were shown.
    private suspend fun applyResults() {
        packAdapter?.let { adapter ->
            if (adapter.items.isNotEmpty()) {
                val packItems = adapter.items
                // The reported ids are read off the main thread. runCatching turns any failure
                // into null, and in that case nothing is removed. The item list is read before the
                // switch, so the filter works on that snapshot.
                val toRemove = withContext(Dispatchers.IO) {
                    runCatching {
                        val packIds = PreferenceStore.getInstance()
                            .getStringArray("report_pack_ids")
                            .toList()
                        val userIds = UserFollowHelper.getReportedUserIds()
                        // A pack item whose pack is null is kept, because the null-safe call
                        // yields null and null == true is false. This is what keeps the
                        // empty-result placeholder added in handlePackState.
                        packItems.filter { item ->
                            item is StickerPackItem &&
                                    item.pack?.let { pack ->
                                        !isPackAllowed(pack, packIds, userIds)
                                    } == true
                        }
                    }.getOrNull()
                }
                toRemove?.let {
                    adapter.removeItems(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Unlike the pack branch, there is no empty check here, because filtering an empty list
        // simply yields an empty removal list.
        stickerAdapter?.let { adapter ->
            val stickerItems = adapter.items
            val toRemove = withContext(Dispatchers.IO) {
                runCatching {
                    val userIds = UserFollowHelper.getReportedUserIds()
                    val stickerIds = LocalStickerHelper.getReportedStickerIds()
                    stickerItems.filter { item ->
                        item is StickerItem &&
                                !isStickerAllowed(item.onlineSticker, stickerIds, userIds)
                    }
                }.getOrNull()
            }
            toRemove?.let {
                adapter.removeItems(it)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The loading view is hidden for every state. An ErrorState leaves the grid as it is.
     */
    private fun handleStickerState(state: SearchStickerViewModel.SearchState) {
        getBinding().loadingView.visibility = View.GONE
        when (state) {
            is SearchStickerViewModel.SearchState.ResultsState -> {
                Logger2.log(
                    "SearchAllFragment",
                    "initData SearchStickerViewModel.SearchDataState.SearchSuccess : " + state.items?.size
                )
                val adapter = stickerAdapter
                if (adapter != null) {
                    val stickerIds = LocalStickerHelper.getReportedStickerIds()
                    val userIds = UserFollowHelper.getReportedUserIds()
                    // The stickers are cloned before filtering, so the adapter holds copies and
                    // not the view model's objects. state.items!! throws if a ResultsState has
                    // null items, and the cast assumes every element is an OnlineSticker.
                    val cloned = state.items!!.map { (it as OnlineSticker).clone() }
                    val allowed = cloned.filter { isStickerAllowed(it, stickerIds, userIds) }
                    val items = allowed.map { sticker -> StickerItem(sticker) }
                    // The grid shows one row of square cells a third of the screen wide, or two
                    // rows once there are more than three items. On a 1080 px screen, 3 items give
                    // 360 px and 4 or more give 720 px. The height never exceeds two rows,
                    // whatever the item count.
                    val screenW = DisplayUtils.screenWidth(requireContext())
                    var newHeight = screenW / 3.0f
                    if (items.size > 3) {
                        newHeight *= 2.0f
                    }
                    getGridBinding().list.let { recycler ->
                        val lp = recycler.getLayoutParams()
                        lp?.height = newHeight.toInt()
                        recycler.setLayoutParams(lp)
                    }
                    Logger2.log(
                        "SearchAllFragment",
                        "initData SearchStickerViewModel.SearchDataState.SearchSuccess : " + items.size
                    )
                    Logger2.log(
                        "SearchAllFragment",
                        "initData SearchStickerViewModel.SearchDataState.SearchSuccess : " + state.refresh
                    )
                    // On refresh, the short-id check runs over all cloned stickers, including
                    // reported ones that were filtered out. The adapter is then cleared and
                    // refilled with the allowed items.
                    if (state.refresh) {
                        searchStickerByShortId(adapter.keyword, cloned.toMutableList())
                        adapter.clearItems()
                        adapter.appendAll(items)
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.appendAll(items)
                        adapter.addAll(items)
                    }
                }
            }

            is SearchStickerViewModel.SearchState.ErrorState -> Unit
        }
    }

    /**
     * The footer status is set from hasNext before the items change. A hasPrevious state replaces
     * the list, and any other state appends to it.
     */
    private fun handlePackState(state: SearchViewModel.SearchState) {
        getBinding().loadingView.visibility = View.GONE
        when (state) {
            is SearchViewModel.SearchState.Success -> {
                packAdapter?.let { adapter ->
                    val packIds = PreferenceStore.getInstance()
                        .getStringArray("report_pack_ids")
                        .toList()
                    val userIds = UserFollowHelper.getReportedUserIds()
                    val allowed = state.items?.filter { isPackAllowed(it, packIds, userIds) }
                    val items = allowed?.map { pack -> StickerPackItem(pack) }
                    adapter.setFooterStatus(if (state.hasNext) 1 else 4)
                    if (state.hasPrevious) {
                        // The short-id check uses the unfiltered state.items, and state.items!!
                        // throws if it is null on this path.
                        searchPackByShortId(adapter.keyword, state.items!!)
                        adapter.clearItems()
                        if (!items.isNullOrEmpty()) {
                            adapter.appendAll(items)
                        } else {
                            // When nothing survives filtering, a single StickerPackItem with a
                            // null pack is shown in place of results.
                            adapter.appendAll(listOf(StickerPackItem(null, true)))
                        }
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.appendAll(items)
                        adapter.addAll(items)
                    }
                }
            }

            is SearchViewModel.SearchState.Error -> {
                // On error, the footer status depends on whether packs are already listed.
                packAdapter?.let { adapter ->
                    if (!adapter.items.isNullOrEmpty()) {
                        adapter.setFooterStatus(3)
                    } else {
                        adapter.setFooterStatus(0)
                    }
                }
            }
        }
    }

    /**
     * Both adapters take the current query value as their keyword. The pack list uses a vertical
     * LinearLayoutManager, and the sticker grid is built as its header view.
     */
    private fun setupViews() {
        stickerAdapter = SearchStickerAdapter(
            searchViewModel.queryFlow.value,
            viewLifecycleOwner,
            { text, material, callback -> renderSticker(text, material, callback) },
            layoutInflater,
            7,
            childFragmentManager
        ).also { adapter ->
            adapter.setStickerSource(SearchAdListener(this@SearchAllFragment), "SearchAll")
            // Each click handler receives the adapter so the clicked sticker's position can be
            // found in its items.
            adapter.setOnStickerClickListener { sticker -> onStickerClicked(adapter, sticker) }
            adapter.setOnMixResultListener { originSticker, mixSticker ->
                onMixStickerClicked(adapter, originSticker, mixSticker)
            }
        }
        packAdapter = StickerPackAdapter(searchViewModel.queryFlow.value, layoutInflater)
            .also { adapter ->
                adapter.setLoading(false)
                adapter.setListener(object : FeedViewHolder.FeedCallback {
                    override fun onRetry() {
                        // Retry asks for a forced, non-refresh search tagged "OnMoreClick", which
                        // also sets the footer to the loading status.
                        requestSearch(adapter.keyword, "OnMoreClick", false, true)
                    }

                    override fun onFooterAction(action: Int) {
                        // Action 1 opens the footer link and logs a click, action 2 loads the next
                        // page, and action 3 only logs that the footer was shown. Any other value
                        // is ignored.
                        when (action) {
                            1 -> {
                                GooglePlayHelper.openUrl(
                                    activity,
                                    GooglePlayHelper.obtainFooterLink(),
                                    true
                                )
                                Analytics.logEvent(
                                    "Footer_GP_Click",
                                    AnalyticsParams.of("portal", "SearchAll")
                                )
                            }
                            2 -> requestSearch(adapter.keyword, "onMoreShow", false, true)
                            3 -> Analytics.logEvent(
                                "Footer_GP_Show",
                                AnalyticsParams.of("portal", "SearchAll")
                            )
                        }
                    }
                })
                adapter.onPackClick = { pack -> onPackClicked(pack) }
            }

        getBinding().recyclerList.let { recycler ->
            recycler.adapter = packAdapter
            recycler.layoutManager = LinearLayoutManager(requireContext())
        }
        gridBinding = RecyclerRelativeBinding.inflate(
            layoutInflater,
            getBinding().recyclerList,
            false
        )
        val gb = getGridBinding()
        gb.list.let { recycler ->
            recycler.layoutManager = GridLayoutManager(requireContext(), 3)
            recycler.adapter = stickerAdapter
            val lp = recycler.getLayoutParams()
            // The grid starts at one row's height, written into the existing layout params before
            // the first layout pass. handleStickerState later resizes it using setLayoutParams.
            lp?.height = (DisplayUtils.screenWidth(requireContext()) / 3.0f).toInt()
        }
        gb.headerLayout.setOnClickListener { v -> if (!v.isDisplayed()) retryCallback?.invoke() }
        gb.titleText.setOnClickListener { v -> if (!v.isDisplayed()) closeCallback?.invoke() }
        // After the two calls the footer status is 1, and it stays there until the first pack
        // result or error updates it.
        packAdapter?.let { adapter ->
            adapter.setHeaderView(getGridBinding().root)
            adapter.setFooterStatus(0)
            adapter.setFooterStatus(1)
        }
    }

    /**
     * The position found by StickerAdPositionHelper in the adapter's items is logged as "index".
     * When the sticker's extras carry a server analysis Item, that item is reported and also
     * passed to the detail screen.
     */
    private fun onStickerClicked(
        adapter: SearchStickerAdapter,
        onlineSticker: OnlineSticker
    ) {
        val strategy = onlineSticker.strategy
        val obtainItem = onlineSticker.extras.getObjectExtra("ONLINE_STICKER_EXTRA_VIEW_ITEM_KEY")
            as? Item
        val index = StickerAdPositionHelper.indexOfSticker(
            adapter.items,
            onlineSticker
        )
        Analytics.logEvent(
            "Search_Sticker_Item_Click",
            AnalyticsParams.of("index", index.toString())
        )
        if (obtainItem != null) {
            ItemClickReporter.addItem(obtainItem)
        }
        ContentOpener.openStickerDetail(
            AppContext.getContext(),
            onlineSticker.id,
            null,
            null,
            false,
            "search_all",
            null,
            onlineSticker.isHD,
            onlineSticker.anim,
            null,
            OpenStickerDetailParams(
                strategy = strategy,
                serverAnalysisItem = obtainItem,
                searchType = searchViewModel.inputFlow.value
            )
        )
    }

    /**
     * The detail screen opens with the mix sticker's onlineId, but the HD and animation flags and
     * the logged index come from the original sticker.
     */
    private fun onMixStickerClicked(
        adapter: SearchStickerAdapter,
        originSticker: OnlineSticker,
        sticker: MixSticker
    ) {
        val index = StickerAdPositionHelper.indexOfSticker(
            adapter.items,
            originSticker
        )
        val params = hashMapOf("portal" to "MixSticker", "index" to index.toString())
        Analytics.logEventMap("Search_Sticker_Item_Click", params)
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
            OpenStickerDetailParams(searchType = searchViewModel.inputFlow.value)
        )
    }

    private fun onPackClicked(pack: OnlineStickerPack) {
        ContentOpener.openPackDetail(
            activity,
            pack,
            "search_all",
            OpenPackDetailParams(eventType = searchViewModel.inputFlow.value)
        )
        Analytics.logEventOnly("Search_Pack_Item_Click")
    }

    /**
     * The footer is switched to the loading status before the request, so it shows a pending load
     * until handlePackState sets it from the next Success or Error.
     */
    private fun requestSearch(
        keyWordPram: String,
        action: String,
        isRefresh: Boolean,
        force: Boolean
    ) {
        packAdapter?.setFooterStatus(2)
        packViewModel.search(keyWordPram, action, isRefresh, force)
    }

    // A six-character keyword may be a short id: open the matching pack directly.
    private fun searchPackByShortId(
        keyWordPram: String,
        items: List<OnlineStickerPack>
    ) {
        // Only a keyword of exactly six characters is checked. For example, "abc123" goes on to
        // the scan, while "abc" returns at once.
        if (keyWordPram.length != 6) {
            return
        }
        // The scan runs in the view's lifecycle scope, so it is cancelled with the view. The break
        // means at most one matching pack is opened.
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                for (pack in items) {
                    if (TextUtils.equals(pack.shortId, keyWordPram)) {
                        ContentOpener.openPackDetail(
                            requireContext(),
                            pack,
                            "search_all",
                            OpenPackDetailParams(eventType = searchViewModel.inputFlow.value)
                        )
                        break
                    }
                }
            }
        }
    }

    // A six-character keyword may be a short id: open the matching sticker directly.
    private fun searchStickerByShortId(
        keyWordPram: String,
        items: List<OnlineSticker>
    ) {
        // The same six-character rule as the pack version applies here, and only the first sticker
        // whose shortId equals the keyword is opened.
        if (keyWordPram.length != 6) {
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                for (sticker in items) {
                    if (TextUtils.equals(sticker.shortId, keyWordPram)) {
                        ContentOpener.openStickerDetail(
                            requireContext(),
                            sticker.id,
                            null,
                            null,
                            true,
                            "search_all",
                            null,
                            sticker.isHD,
                            sticker.anim,
                            null,
                            OpenStickerDetailParams(
                                strategy = sticker.strategy,
                                searchType = searchViewModel.inputFlow.value
                            )
                        )
                        break
                    }
                }
            }
        }
    }

    /**
     * A sticker is rejected if its author id is null or blank, its id is in the reported set, or
     * its author is in the reported user list. For example, a sticker by author "u1" is dropped
     * when "u1" is among the reported user ids.
     */
    private fun isStickerAllowed(
        sticker: OnlineSticker,
        reportStickerIds: Set<String>,
        reportUserIds: List<String>
    ): Boolean {
        val authorId = sticker.authorId
        return !authorId.isNullOrBlank() &&
                !reportStickerIds.contains(sticker.id) &&
                !reportUserIds.contains(sticker.authorId)
    }

    /**
     * Packs follow the same three rules, using the pack identifier against the stored
     * "report_pack_ids" and the author id from authorInfo.
     */
    private fun isPackAllowed(
        pack: OnlineStickerPack,
        reportPackIds: List<String>,
        reportUserIds: List<String>
    ): Boolean {
        val authorId = pack.authorInfo?.id
        return !authorId.isNullOrBlank() &&
                !reportPackIds.contains(pack.identifier) &&
                !reportUserIds.contains(pack.authorInfo?.id)
    }

    /**
     * Removes the view two levels above the text view from its own parent. When that ancestor is
     * the root inflated by inflateEditText, this undoes the addView into the card frame. A
     * different nesting depth would remove some other view or throw.
     */
    private fun removeStyleEditText(editText: StyleEditText) {
        val parent = editText.getParent().getParent()
        (parent.getParent() as ViewGroup).removeView(parent as View)
    }

    /**
     * scale maps screen pixels to the 512-pixel design space; for example, a 1080 px screen gives
     * about 2.11. A cached bitmap is reused only when both the material and the text match, and
     * the callback then runs synchronously. The cache is read under a lock because
     * renderStickerBitmap writes to it.
     */
    private fun renderSticker(
        text: String,
        material: Material,
        callback: (Material, Bitmap) -> Unit
    ) {
        val scale = DisplayUtils.screenWidth(AppContext.getContext()) * 1.0f / 512
        synchronized(stickerViewModel.cache) {
            if (stickerViewModel.cache.containsKey(material)) {
                val cached = stickerViewModel.cache[material]
                if (TextUtils.equals(cached!!.first, text)) {
                    callback(material, cached.second)
                    return
                }
            }
        }
        val editText = inflateEditText()
        DisplayUtils.screenWidth(context)
        // Throws if the material has no text style, so only text materials may reach this
        // renderer.
        val textStyle = material.textStyle!!

        textStyle.apply {
            editText.setFontResId(getFontResId(AppContext.getContext()))
            editText.setStyle(getStyleTextColor(), getStyleTextStrokeColor(), getStyleTextBgColor(), getStyleTextShadow())
            editText.setText(text)
        }
        editText.setFontSize(TextStyle.web512PxToPhoneSp(textStyle.fontSize))
        editText.setStyle(
            textStyle.getStyleTextColor(),
            textStyle.getStyleTextStrokeColor(),
            textStyle.getStyleTextBgColor(),
            textStyle.getStyleTextShadow()
        )
        editText.setText(text)
        // The 50 ms delay lets the newly added view be measured and laid out before its content is
        // captured.
        editText.postDelayed({
            renderStickerBitmap(editText, textStyle, scale, material, callback, text)
        }, 50)
    }

    /**
     * The text view is removed right after capture, whether or not a bitmap was produced, so
     * hidden views do not pile up in the card frame. A null capture ends rendering without any
     * callback.
     */
    private fun renderStickerBitmap(
        editText: StyleEditText,
        textStyle: TextStyle,
        scale: Float,
        material: Material,
        callback: (Material, Bitmap) -> Unit,
        text: String
    ) {
        editText.setStyle(
            textStyle.getStyleTextColor(),
            textStyle.getStyleTextStrokeColor(),
            textStyle.getStyleTextBgColor(),
            textStyle.getStyleTextShadow()
        )
        val bitmap = editText.getScrollScreenShot()
        removeStyleEditText(editText)
        if (bitmap == null) {
            return
        }
        try {
            // Dividing by scale brings the capture back to 512-space. With scale 2.11, a 1080 px
            // wide capture becomes about 512 px wide before the region transform places it on the
            // 512x512 canvas.
            val resized = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width / scale).toInt(),
                (bitmap.height / scale).toInt(),
                true
            )
            val scaledBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(scaledBitmap)
            val matrix = Matrix()
            StyleEditText.applyRegionTransform(
                matrix,
                resized,
                512.0f,
                material.region,
                true
            )
            canvas.drawBitmap(resized, matrix, null)
            // The text is cached together with the bitmap, so a later call with the same material
            // but different text draws again. Any exception in this block ends rendering with no
            // cache entry and no callback.
            synchronized(stickerViewModel.cache) {
                stickerViewModel.cache.put(material, Pair(text, scaledBitmap))
            }
            callback(material, scaledBitmap)
        } catch (ignore: Exception) {
        }
    }

    /**
     * The hidden layout fills the card frame. requestLayout schedules the measure pass that the
     * delayed capture depends on.
     */
    private fun inflateEditText(): StyleEditText {
        val mInflater = LayoutInflater.from(getContext())
        val rootView = mInflater.inflate(R.layout.editor_hide_text_view, binding!!.cardFrame, false)
        getBinding().cardFrame.addView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val editText = rootView.findViewById<StyleEditText>(R.id.bg_edit)
        editText.requestLayout()
        return editText
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, before any view or adapter exists.
        StyleListRepository.loadSharedStyles()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CardListLoadingBinding.inflate(inflater, container, false)
        return binding?.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must come first, because the observers registered next may deliver a stored
        // LiveData value straight away, and the handlers need the adapters and the grid binding.
        setupViews()
        observeViewModels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping both bindings releases the views. getBinding and getGridBinding would throw
        // from here on, which the lifecycle-bound observers avoid.
        binding = null
        gridBinding = null
    }

    companion object {
        fun newInstance(): SearchAllFragment = SearchAllFragment()
    }
}
