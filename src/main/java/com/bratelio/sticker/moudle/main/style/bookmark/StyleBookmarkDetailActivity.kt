/*
 * Shows one online bookmark (a sticker collection): its author header, follow state, a
 * three-column sticker grid, a native ad slot and a menu to report or block it. onCreate parses
 * the bookmark from the intent, wires the views, then refreshData runs two independent loads:
 * fetchBookmark rebinds the header and loadBookmarkList pages stickers into mAdapter through
 * onStickersLoaded. The Add button builds a local pack on the IO dispatcher from the loaded
 * stickers, downloading any that are missing, and hands it to StickerPackLoader while a
 * StickerDetailSheet shows progress. Reported stickers are filtered out after each load and again
 * on every resume.
 */
package com.bratelio.sticker.moudle.main.style.bookmark

import ads.model.AdInfo
import ads.model.AdWrapper
import ads2.AdLoadException
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import ads.listener.AdListener2
import ads.manager.AdManager
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import tenor.BookmarkApi
import app.base.BaseActivity
import app.base.ContentOpener
import app.base.OpenCallback
import com.calrolin.common.data.ModelParser
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.R
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.moudle.detail.StickerDetailSheet
import com.bratelio.sticker.moudle.report.ReportPageActivity
import com.bratelio.sticker.pojo.OnlineBookmark
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerDetailPreLoadData
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.GridSpacingItemDecoration
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager
import app.config2.RemoteConfigLoader
import core.AppContext
import databinding.ActivityStyleBookmarkDetailBinding
import app.diversion.DiversionInfo
import app.diversion.DiversionManager
import app.sticker.cloud.PackProgressListener
import events.EventParamsBuilder
import app.sticker.item.OnlineStickerItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listener.ItemListener
import log.Logger
import app.action.MoreMenuBottomSheetDialog
import app.action.PackAction
import feed.items.FeedItem
import okhttp3.Request
import okio.buffer
import okio.sink
import app.sticker.StickerPackLoader
import app.sticker2.LocalStickerHelper
import app.sticker2.WhatsAppHelper
import app.sticker2.PackHelper
import com.bratelio.sticker.utils.ActivityUtils
class StyleBookmarkDetailActivity : BaseActivity() {

    private lateinit var mBidding: ActivityStyleBookmarkDetailBinding
    private lateinit var mBookmark: OnlineBookmark
    private lateinit var mAdapter: BookmarkAdapter
    /**
     * Set only after the intent model parses; onResume checks it so it never reads the lateinit
     * mBookmark or mAdapter when onCreate returned early.
     */
    private var ready = false

    /**
     * Holds the coroutine waiting for the login result of the latest follow tap, so a new tap can
     * cancel the old wait.
     */
    private var followCollector: Job? = null

    /**
     * Registered at construction, as the result API requires; the report page is launched through
     * it, and its result is handled by onActivityResultCallback.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onActivityResultCallback(this, it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBidding = ActivityStyleBookmarkDetailBinding.inflate(LayoutInflater.from(this))
        setContentView(mBidding.root)
        // Bound before the model check, so back and more already have listeners even on the
        // early-finish path.
        bindBottomButtons()
        val model = ModelParser.createModel(intent.getStringExtra("bookmark_info"), OnlineBookmark::class.java)
        if (model == null) {
            finish()
            return
        }
        ready = true
        mBookmark = model
        // Must run before refreshData and onResume, because it is what assigns the lateinit
        // mAdapter.
        setupViews()
        bindHeader()
        // First load passes isManual false, so results are appended rather than replacing items;
        // onResume runs right after and calls refreshData again with noCache false.
        refreshData(if (mAdapter.isItemsEmpty()) "FirstIn" else "onResume", false, true)
        loadAd()
        trackOpen()
    }

    private fun bindBottomButtons() {
        mBidding.backBtn.setOnClickListener {
            closePage()
        }
        mBidding.moreBtn.setOnClickListener {
            showMenu()
        }
    }

    private fun setupViews() {
        mBidding.followBtn.setOnClickListener {
            onFollowButton()
        }
        mBidding.addBtn.setOnClickListener {
            onAddClick(it)
        }
        mBidding.avatarContainer.setOnClickListener {
            openAuthor()
        }
        mBidding.authorName.setOnClickListener {
            openAuthor()
        }
        // The scroll distance over which the top mask fades in.
        val limitHeight = ActivityUtils.dpToPx(20f)
        mBidding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val offset = recyclerView.computeVerticalScrollOffset().coerceAtLeast(0)
                if (offset > limitHeight) {
                    mBidding.topMask.alpha = 0.05f
                    return
                }
                // Linear ramp of alpha from 0 to 0.05. With limitHeight 60 px: offset 0 gives 0.05
                // × (1 − 60/60) = 0, offset 30 gives 0.05 × (1 − 30/60) = 0.025, and any offset
                // above 60 is clamped to 0.05 by the branch above.
                mBidding.topMask.alpha = 0.05f * (1f - (limitHeight - offset) * 1f / limitHeight)
            }
        })
        mAdapter = BookmarkAdapter(LayoutInflater.from(this)) { _, item ->
            onStickerClick(item)
        }.apply {
            setListener(object : FeedViewHolder.FeedCallback {
                override fun onRetry() {
                    // Retry reloads the list bypassing the cache and appends, since isManual is
                    // false.
                    openMoreStickers("OnMoreClick", false, true)
                }

                override fun onFooterAction(code: Int) {
                    // Only codes 1, 2 and 3 have actions; any other footer code is ignored.
                    when (code) {
                        1 -> {
                            DiversionManager.fromRemoteConfig("GP-Link").open(this@StyleBookmarkDetailActivity)
                            Analytics.logParamsEvent("Footer_GP_Click", AnalyticsParams.of("portal", "BookmarkDetail"))
                        }

                        2 -> {
                            openMoreStickers("onMoreShow", false, true)
                        }

                        3 -> {
                            Analytics.logEvent("Footer_GP_Show", hashMapOf<String, String>().apply {
                                this["portal"] = "BookmarkDetail"
                            })
                        }
                    }
                }
            })
            // Footer state before the first page arrives; loadBookmarkList sets the same value at
            // every network load.
            setFooterStatus(2)
        }
        mBidding.recyclerView.adapter = mAdapter
        // Three spans, matching the span count given to GridSpacingItemDecoration below.
        mBidding.recyclerView.layoutManager = SafeStaggeredGridLayoutManager(3, RecyclerView.VERTICAL)
        mBidding.recyclerView.addItemDecoration(GridSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.sticker_divider_size), 3))

        mBidding.refreshLayout.setOnRefreshListener {
            refreshData("onPull", true, true)
        }
        ActivityUtils.setupRefreshLayout(mBidding.refreshLayout)
    }

    private fun openAuthor() {
        // A bookmark without authorInfo makes the avatar and name clicks do nothing.
        mBookmark.authorInfo?.let {
            ContentOpener.openUserDetail(this, it.id, "BookmarkDetail")
        }
    }

    private fun onStickerClick(item: OnlineStickerItem) {
        // Items without data are ignored; otherwise data is assumed to be an OnlineSticker and the
        // cast throws if it is not.
        if (item.data == null) {
            return
        }
        val sticker = item.data as OnlineSticker

        val preData = StickerDetailPreLoadData(sticker.url, sticker.getThumbWithSize(OnlineSticker.ThumbSize.LARGE))
        ContentOpener.openStickerDetail(this, sticker.id, null, null, false, "BookmarkDetail", null, sticker.isHD, sticker.anim, null, null)
    }

    private fun onFollowButton() {
        // Drops the previous tap's pending wait so taps do not stack collectors that could each
        // call followClick.
        followCollector?.cancel()
        // Both flows start false; they only turn true through onToggle, so on the logged-in path
        // the collector below never calls followClick a second time.
        val firstPage = MutableStateFlow(false)
        val secondPage = MutableStateFlow(false)
        lifecycleScope.launch {
            val scope = this
            if (UserCenter.getInstance().isLoggedIn()) {
                followClick()
            } else {
                // The follow is deferred until the dialog reports a result through onToggle.
                UserCenter.showLoginDialog(supportFragmentManager, 0, "BDFollow", object : OpenCallback {
                    // LoginDialog reports the login result through onToggle.
                    override fun onToggle(success: Boolean) {
                        // Emits on the outer launched coroutine's scope, so the emission is
                        // cancelled along with the activity's lifecycleScope.
                        scope.launch {
                            firstPage.emit(success)
                            secondPage.emit(success)
                        }
                    }

                    override fun onCount(count: Int) {
                    }

                    override fun onPortal(portal: String?) {
                    }
                })
            }
            // follow once both login results report success
            followCollector = launch {
                // collectLatest restarts the inner collect whenever firstPage changes. A StateFlow
                // never completes, so this coroutine lives until the next tap or lifecycleScope
                // cancels it.
                firstPage.collectLatest { firstSuccess ->
                    secondPage.collect { secondSuccess ->
                        if (firstSuccess && secondSuccess) {
                            followClick()
                        }
                    }
                }
            }
        }
    }

    private fun addBookmarkPack() {
        // Null items, no sticker items, or only items without data all return before any sheet is
        // shown.
        val stickers = mAdapter.items
            ?.filter { it is OnlineStickerItem && it.data != null }
            ?.takeIf { it.isNotEmpty() }
            ?.map { it.data as OnlineSticker }
            ?: return
        // Early exit for fewer than three stickers; buildPackFromStickers checks again after its
        // own filtering and downloads.
        if (stickers.size < 3) {
            return
        }

        lifecycleScope.launch {
            // The sheet is shown before the IO work starts, so it is on screen while the pack is
            // built.
            val dlg = StickerDetailSheet.create(StickerDetailSheet.DetailType.PACK)
            dlg.show(supportFragmentManager, "Bookmark")
            // Help dismisses this sheet and restarts the whole flow, which shows a fresh sheet and
            // rebuilds the pack.
            dlg.setOnHelpClick {
                dlg.dismissAllowingStateLoss()
                addBookmarkPack()
            }
            dlg.setOnDismissCallback {
            }
            dlg.setOnCloseClick {
                finish()
            }
            // Enforces a minimum display time. If minSimulateTime returns 2000 and the build took
            // 500 ms, it waits 1500 ms; if the build took 2500 ms, delayTime is negative and
            // nothing waits.
            val startTime = SystemClock.elapsedRealtime()
            val pack = withContext(Dispatchers.IO) {
                val pack = buildPackFromStickers(mBookmark, stickers)
                return@withContext pack
            }
            val duration = SystemClock.elapsedRealtime() - startTime
            val delayTime = RemoteConfigLoader.getInstance().minSimulateTime() - duration
            if (delayTime > 0L) {
                delay(delayTime)
            }
            // GotIt is wired to rerun the install, and the first install starts right away; a null
            // pack shows the sheet's error state instead.
            if (pack != null) {
                dlg.setOnGotItClick {
                    showSimulateDownload(pack, dlg)
                }
                showSimulateDownload(pack, dlg)
            } else {
                dlg.showError()
            }
        }
    }

    /**
     * Runs on the IO dispatcher and does blocking file and network work; any Throwable, including
     * the size check below, is logged and turned into a null result.
     */
    private fun buildPackFromStickers(bookmark: OnlineBookmark, stickers: List<OnlineSticker>): StickerPack? {
        try {
            // The first sticker's anim value fixes the pack type; stickers with a different value
            // are skipped, so a mixed bookmark yields a pack of only one kind.
            val isAnim = stickers.first().anim
            val newStickers = arrayListOf<Sticker>()
            val client = HttpApiHelper.buildClient().build()
            var trayImageFile: String? = null

            for (ss in stickers) {
                // At most 30 stickers are kept; the loop stops at the 30th.
                if (newStickers.size >= 30) {
                    break
                }

                if (ss.anim != isAnim) {
                    continue
                }

                // A file already in filesDir under the sticker id is reused as is, with no
                // download or cache lookup.
                val stickerFile = File(AppContext.get().filesDir, ss.id + ".webp")
                if (!stickerFile.exists()) {
                    // Stickers without a usable original URL are skipped.
                    val original = ss.original?.takeIf { it.isNotBlank() } ?: continue
                    // A copy from the image loader's cache is tried before any network request.
                    val localPath = ImageLoadUtils.getCachedFileByUrl(original)
                    if (localPath != null) {
                        localPath.copyTo(stickerFile, overwrite = true)
                    } else {
                        runCatching {
                            // An error status or a null body throws inside runCatching, which lands
                            // in the same skip path as a network failure. The body goes to a temp
                            // file first, so a failed download never leaves a sticker file behind.
                            val tmp = File(stickerFile.path + ".tmp")
                            client.newCall(Request.Builder().url(original).get().build()).execute().use { response ->
                                check(response.isSuccessful)
                                val source = response.body!!.source()
                                tmp.sink().buffer().use { sink ->
                                    sink.writeAll(source)
                                }
                            }
                            // If the rename fails, takeIf yields null and the sticker is skipped
                            // like a failed download.
                            tmp.renameTo(stickerFile).takeIf { it }
                        }.getOrNull() ?: continue
                    }
                }
                // The first sticker kept becomes the tray image.
                if (trayImageFile == null) {
                    trayImageFile = stickerFile.absolutePath
                }
                newStickers.add(Sticker(stickerFile.name, emptyList()).apply {
                    size = stickerFile.length()
                })
            }

            // Counts stickers after type filtering and failed downloads. For example, ten stickers
            // where the first is animated but only two animated ones are saved gives 2, so the
            // pack is null.
            if (newStickers.size < 3) {
                throw RuntimeException("pack stickers size < 3")
            }
            // The pack is marked animated when the shared anim value equals 1.
            val pack = PackHelper.createLocalPack(bookmark.name, bookmark.authorInfo?.name ?: "", isAnim == 1)
            pack.stickers = newStickers
            // The non-null assertion holds here: reaching this line means at least three stickers
            // were kept, and the first of them set trayImageFile.
            pack.trayImageFile = LocalStickerHelper.convertWebpToPng(File(trayImageFile!!).name)
            // Fully qualified, so this is a different StickerPackLoader from the imported one used
            // in showSimulateDownload.
            com.bratelio.sticker.pack.StickerPackLoader.updateStickerPack(AppContext.get(), pack)
            return pack
        } catch (e: Throwable) {
            Logger.error("StyleBookmarkDetailActivity", e)
            return null
        }
    }

    /**
     * Puts the sheet in loading state and maps the listener's outcome onto it: success shows
     * content with true, cancel and failure with false; start, progress and complete are ignored.
     */
    private fun showSimulateDownload(stickerPack: StickerPack, dialog: StickerDetailSheet) {
        dialog.showLoading()
        StickerPackLoader.startEditPack(this, stickerPack, object : PackProgressListener.LifecycleListener {
            override fun onStart() {
            }

            override fun onProgressUpdate(numberOfStickersAdded: Long, totalNumberOfStickers: Long) {
            }

            override fun onCancel() {
                dialog.showContent(false)
            }

            override fun onSuccess() {
                dialog.showContent(true)
            }

            override fun onFailed(errorCode: Int, errorMessage: String?) {
                dialog.showContent(false)
            }

            override fun onComplete() {
            }
        })
    }

    private fun followClick() {
        // Read before followUser runs, so opr reflects the state at tap time: a followed author
        // logs BookmarkDetail_UnFollow_Click.
        val isFollow = mBookmark.isFollowed()
        // The button and count are only redrawn from the callback given to followUser.
        mBookmark.followUser {
            refreshFollowState()
        }
        val opr = if (isFollow) {
            "UnFollow"
        } else {
            "Follow"
        }
        Analytics.logEvent("BookmarkDetail_${opr}_Click", hashMapOf<String, String>().apply {
            this["author"] = mBookmark.authorTypeName
        })
        Analytics.logEvent("User_${opr}_Click", hashMapOf<String, String>().apply {
            this["portal"] = "BookmarkDetail"
        })
    }

    private fun onAddClick(view: View) {
        // Drops rapid repeat taps so overlapping pack builds and sheets are not started.
        if (ActivityUtils.isFastClick(view)) {
            return
        }
        Analytics.logClick("BookmarkDetail_Add_Click")
        addBookmarkPack()
    }

    private fun onActivityResultCallback(activity: StyleBookmarkDetailActivity, result: ActivityResult) {
        // Only result code 222 from the report page matters, and the page finishes unless
        // ActivityUtils.isActivityGone says it is already gone.
        if (result.resultCode == 222) {
            if (!ActivityUtils.isActivityGone(activity)) {
                activity.finish()
            }
        }
    }

    private fun loadAd() {
        val adConfig = AdConfig2.getAdInfo("bdb1")
        // Without an ad config the container is hidden and no load is attempted.
        if (adConfig != null) {
            ActivityUtils.setGone(mBidding.adContainer, false)
            // The listener is registered before loading so the load result reaches it; onDestroy
            // unregisters it.
            AdManager.getInstance().registerLoadListener(adConfig, adListener)
            AdManager.getInstance().loadAd(adConfig)
        } else {
            ActivityUtils.setGone(mBidding.adContainer, true)
        }
    }

    private fun fetchBookmark() {
        // A null response keeps the current mBookmark, but the header is still rebound on the main
        // thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val res = BookmarkApi.fetchBookmark(mBookmark.id)
            if (res != null) {
                mBookmark = res
            }
            withContext(Dispatchers.Main) {
                bindHeader()
            }
            Logger.debug("StyleBookmarkDetailActivity", "bookmark : $res")
        }
    }

    /**
     * The header fetch and the list load run independently; neither waits for the other.
     */
    private fun refreshData(portal: String, isManual: Boolean, noCache: Boolean) {
        fetchBookmark()
        loadBookmarkList(portal, isManual, noCache)
    }

    private fun loadBookmarkList(portal: String, isManual: Boolean, noCache: Boolean) {
        // Goes to the network when the cache is bypassed or the list is empty; otherwise it only
        // redraws the current items.
        if (noCache || mAdapter.items.isEmpty()) {
            mAdapter.setFooterStatus(2)
            // The spinner shows only for manual loads.
            mBidding.refreshLayout.isRefreshing = isManual
            // The activity's hashCode string is passed as the request's first argument.
            BookmarkApi.loadStickers(hashCode().toString(), portal, isManual, noCache, mBookmark.id, object : ItemListener {
                override fun onItemsChanged(refresh: Boolean, hasMore: Boolean, stickers: List<*>?) {
                    // isManual is passed as isFull, so only manual loads such as pull-to-refresh
                    // replace the list; the other loads append.
                    onStickersLoaded(
                        isManual,
                        hasMore,
                        stickers?.map { it ->
                            OnlineStickerItem(it as OnlineSticker)
                        } ?: emptyList()
                    )
                }

                override fun onItemsFailed(list: List<*>?, errMsg: String?) {
                    // On failure the footer falls back to its empty or ended state and the spinner
                    // stops.
                    finishRefresh()
                }

                override fun onItemsSelected(list: List<*>?) {
                }

            })
        } else {
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun finishRefresh() {
        // Posted to the main thread, where it resets the spinner and picks footer 0 for an empty
        // list or 3 otherwise.
        lifecycleScope.launch(Dispatchers.Main) {
            mBidding.refreshLayout.isRefreshing = false
            if (mAdapter.isItemsEmpty()) {
                mAdapter.setFooterStatus(0)
            } else {
                mAdapter.setFooterStatus(3)
            }
        }
    }

    /**
     * Existing items are cleared only when isFull is true, otherwise the new page is appended. An
     * empty result finishes the footer and refreshes the adapter.
     */
    private fun onStickersLoaded(isFull: Boolean, hasMore: Boolean, items: List<OnlineStickerItem>) {
        // Adapter and view changes are posted to the main thread through lifecycleScope.
        lifecycleScope.launch(Dispatchers.Main) {
            mBidding.refreshLayout.isRefreshing = false
            if (items.isNotEmpty()) {
                if (isFull) {
                    mAdapter.clearItems()
                }
                mAdapter.appendAll(items)
                // Footer 1 while more pages exist, 5 when the list has ended.
                mAdapter.setFooterStatus(if (hasMore) 1 else 5)
                // Its result is ignored here because the adapter is redrawn next anyway.
                removeBlockedStickers(mAdapter.items)
                mAdapter.notifyDataSetChangedOnUi()
            } else {
                mAdapter.setFooterStatus(if (mAdapter.isItemsEmpty()) 0 else 3)
                mAdapter.notifyDataSetChangedOnUi()
            }
        }
    }

    /**
     * Removes in place through the iterator, so the adapter's own list shrinks, and returns true
     * when anything was removed. Each OnlineStickerItem's data is cast to OnlineSticker.
     */
    private fun removeBlockedStickers(list: MutableList<FeedItem>): Boolean {
        val blockedStickers = LocalStickerHelper.getReportedStickerIds()
        var isChanged = false
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val feedItem = iterator.next()
            if (feedItem is OnlineStickerItem && blockedStickers.contains((feedItem.data as OnlineSticker).id)) {
                iterator.remove()
                isChanged = true
            }
        }
        return isChanged
    }

    override fun onResume() {
        super.onResume()
        if (!ready) return
        // Drops stickers reported while the page was in the background, redrawing only if
        // something was removed.
        if (removeBlockedStickers(mAdapter.items)) {
            mAdapter.notifyDataSetChangedOnUi()
        }
        // A resume load counts as manual but may use the cache, so with items present it only
        // redraws them.
        refreshData(if (mAdapter.isItemsEmpty()) "FirstIn" else "onResume", true, false)
    }

    private val adListener = object : AdListener2 {
        override fun onAdLoaded(adInfo: AdInfo?, ad: AdWrapper?, isAdFromCache: Boolean) {
            // Rendering is moved into lifecycleScope instead of running directly in the ad
            // callback.
            lifecycleScope.launch {
                renderAd(ad, adInfo)
            }
        }

        // On failure the container stays visible with its loading views.
        override fun onAdLoadFailed(adInfo: AdInfo?, isAdFromCache: Boolean, adException: AdLoadException?) {
        }
    }

    private fun showMenu() {
        // linkedMapOf keeps REPORT before BLOCK in the menu.
        MoreMenuBottomSheetDialog.newInstance(linkedMapOf<PackAction, () -> Unit>(
            PackAction.REPORT to {
                reportBookmark()
            },
            PackAction.BLOCK to {
                blockBookmark()
            }), "BookmarkDetail").apply {
            show(supportFragmentManager, "sticker_menu")
        }
    }

    private fun reportBookmark() {
        Analytics.logClick("BookmarkDetail_Report_Click")
        openReport(mBookmark)
    }

    private fun blockBookmark() {
        Analytics.logClick("BookmarkDetail_Block_Click")
        // Blocking records the bookmark with source REPORT and closes the page right away.
        BookmarkApi.recordCollection(mBookmark.id, BookmarkApi.CollectionSource.REPORT)
        finish()
    }

    private fun openReport(bookmark: OnlineBookmark) {
        launcher.launch(ReportPageActivity.createBookmarkIntent(this, bookmark))
    }

    private fun trackOpen() {
        val portal = intent.getStringExtra("portal")
        // A missing or empty portal extra is logged as "none".
        Analytics.logEvent("BookmarkDetail_Open", EventParamsBuilder.newBuilder().put("portal", if (StringUtils.isEmpty(portal)) "none" else portal).put("author", mBookmark.authorTypeName).build()!!)
    }

    private fun bindHeader() {
        mBidding.authorName.text = mBookmark.authorInfo?.name ?: ""
        mBidding.stickerCount.text = mBookmark.stickerCount.toString()
        ImageLoadUtils.loadImage(mBidding.avatarView, mBookmark.authorInfo?.avatar)
        refreshFollowState()
    }

    private fun refreshFollowState() {
        lifecycleScope.launch {
            // The followed branch shows subscribeCount plus one: a count of 10 displays as 11 once
            // followed.
            if (mBookmark.isFollowed()) {
                mBidding.followBtn.text = getString(R.string.sticker_detail_source_following)
                mBidding.followBtn.isSelected = true
                mBidding.subscribeCount.text = (mBookmark.subscribeCount + 1L).toString()
                mBidding.followBtn.setTextColor(resources.getColor(R.color.black_40))
            } else {
                mBidding.followBtn.text = getString(R.string.sticker_detail_source_follow)
                mBidding.followBtn.isSelected = false
                mBidding.subscribeCount.text = mBookmark.subscribeCount.toString()
                mBidding.followBtn.setTextColor(resources.getColor(R.color.white))
            }
        }
    }

    private fun renderAd(ad: AdWrapper?, adInfo: AdInfo?) {
        // A null ad leaves the loading views as they are.
        if (ad != null) {
            Logger.debug("StyleBookmarkDetailActivity", "onAdLoadSucc and rander ad")
            ActivityUtils.setGone(mBidding.adLoading, true)
            ActivityUtils.setGone(mBidding.adBadge, true)
            val adView = View.inflate(this, R.layout.ad_native_media_view_in_detail, null)
            AdRenderer.renderInto(this, mBidding.adContent, adView, ad, adInfo?.pid)
        }
    }

    private fun closePage() {
        finish()
    }

    /**
     * Only reloads the list; unlike refreshData it does not refetch the header.
     */
    private fun openMoreStickers(portal: String, isManual: Boolean, noCache: Boolean) {
        loadBookmarkList(portal, isManual, noCache)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from the older request-code path are forwarded to WhatsAppHelper after the base
        // class handles them.
        WhatsAppHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Unregistered before super so no further load callback reaches the destroyed page.
        AdManager.getInstance().unregisterLoadListener(adListener)
        super.onDestroy()
    }

    companion object
}
