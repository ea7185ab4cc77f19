/*
 * Shows a sticker pack's detail screen opened from a push: a header sheet with the pack's
 * stickers, a feed of related packs below it, a download/add-to-WhatsApp flow that can be gated
 * behind rewarded ads, and share, report and recreate actions. onCreate builds the views and
 * adapters, starts the reward gate, then loadPackData subscribes to the view model's flows and
 * calls viewModel.load; each flow is routed to an on* handler that updates the sheet, the buttons
 * or the SimulateDialog. The companion openCount is shared by every live instance: onCreate raises
 * it, onDestroy lowers it, and it decides whether the close or back button shows and when the
 * guide records are written. Three ad listeners are handed to the view model during use and all
 * three are released together in onDestroy.
 */
package com.bratelio.sticker.moudle.detail

import ads.listener.AdListener2
import ads2.AdLoadException
import ads.manager.AdManager
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import ads.model.AdInfo
import ads.model.AdWrapper
import app.analytics2.Analytics
import events.EventParams
import android.animation.Animator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import core.AppContext
import app.event.MsgEvent
import app.event.EventBus
import app.base.BaseActivity
import app.base.ContentOpener
import app.collection.data.StickerManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.calrolin.common.utils.ThreadUtils
import com.calrolin.uc.User
import com.calrolin.uc.UserCenter
import com.calrolin.uikit.widget.SnackBarUtils
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle
import com.bratelio.sticker.R
import com.bratelio.sticker.data.api.http.PrivateShareGenerateResult
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.moudle.main.MainActivity
import com.bratelio.sticker.moudle.recreate.PackRecreateActivity
import com.bratelio.sticker.moudle.report.ReportPageActivity
import com.bratelio.sticker.moudle.user.UserDetailActivity
import com.bratelio.sticker.pack.update.ui.MakePackDialogFragment
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.utils.GridSpacingItemDecoration
import com.bratelio.sticker.utils.ToastUtils
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager
import app.sticker4.PackDetailConfig
import app.sticker4.PackStickerMaskConfig
import common.TitleBarAligner
import app.config2.RemoteConfigLoader
import app.sticker5.toItem
import databinding.ActivityPackDetailPushBinding
import databinding.PackDetailHeaderBinding
import com.calrolin.common.utils.DisplayUtils
import lorsavo.LorsaVoHelper
import ads.reward.RewardedAdGate
import ads.reward.GateSource
import app.sylatia.GuideManager
import ui.spotlight.SpotlightListener
import app.ralrelin.RalreLinManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.diversion.DiversionManager
import log.Logger
import tenor.RalmeLorApi
import app.sticker2.SimulateDialog
import app.sticker2.DownloadCountHelper
import app.sticker2.WhatsAppHelper
import packdetail.PackDetailSession
import app.sticker2.TelegramHelper
import app.sticker2.ShareHelper2
import app.permission.PermissionRequester
import app.permission.PermissionType
import app.storage.PreferenceStore
import app.pack.share.PrivateShareDialog
import related.RelatedScroller
import app.dialog2.MessageDialog
import app.reward.RewardDialog
import ui.sendshare.SendShareDialog
import app.function.ShareSourceType
import app.share.ShareArea
import app.sticker.cloud.GlobalSettingsHelper
import pack.update.ui.PackHasUpdatedDialog
import com.bratelio.sticker.pojo.OnlineStickerPack
import wapack.WaPack
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

class PackDetailReceivePushActivity : BaseActivity() {
    companion object {
        private const val TAG = "PDPushActivity"

        /**
         * Shared by all instances in the process: onCreate pre-increments it and onDestroy
         * pre-decrements it, so it reads 1 while a single detail screen is open and 2 once that
         * screen opens another detail screen from the related list. It is compared with
         * openThreshold for the close button and with 0 in onDestroy.
         */
        private var openCount: Int = 0
    }

    /**
     * Inflated with the RecyclerView as parent but not attached, so its layout params suit the
     * list; setupStickerButtons later hands its root to detailAdapter as the header view, which
     * makes the sheet scroll with the related packs. First access also forces mainBinding to
     * inflate.
     */
    private val sheetBinding: PackDetailHeaderBinding by lazy {
        PackDetailHeaderBinding.inflate(
            layoutInflater, mainBinding.recyclerView, false
        )
    }
    /**
     * First touched by setContentView in onCreate, so every later view lookup goes through this
     * one inflated hierarchy.
     */
    private val mainBinding: ActivityPackDetailPushBinding by lazy { ActivityPackDetailPushBinding.inflate(layoutInflater) }
    internal val viewModel: PackDetailPushViewModel by viewModels()
    /**
     * Read once when the activity object is constructed; reachedOpenThreshold compares it with
     * openCount, so a change in remote config only applies to instances created afterwards.
     */
    private val openThreshold: Long = RemoteConfigLoader.getInstance().getPackDetailCloseTimes()
    /**
     * When true the back button stays visible next to the close button, and onBackPressed keeps
     * using the back path even after the threshold is reached.
     */
    private val showBackWithClose = RemoteConfigLoader.getInstance().isBackWithClose()

    private val addController: RalreLinManager by lazy { RalreLinManager() }
    /**
     * The first lambda is the gate's condition: uploaded, and an online pack with null or empty
     * ralreLin. The second re-attaches the download button and icon.
     */
    private val actionGate: RewardedAdGate by lazy {
        // Built lazily; the first access is actionGate.start() in onCreate, which runs before any
        // data is loaded, so the condition lambda may see a view model with no pack yet and must
        // tolerate a null getRalmeLor().
        RewardedAdGate(this, this, GateSource.PackDetail, {
            viewModel.isUploaded() && viewModel.getRalmeLor()?.ralreLin.isNullOrEmpty()
        }, {
            attachGateButtons()
        })
    }
    /**
     * Keys and values are both layout positions of related pack cells seen as the last visible
     * item. Its size controls the one-time PackDetail_Related_Show event and, in onDestroy,
     * whether the scroll guide is recorded or reset.
     */
    private val relatedStickers: HashMap<Int, Int> = HashMap()

    private var loadingFragment: LoadingWithTitleFragment? = null
    private var simulateDialog: SimulateDialog? = null
    private var stickerPackFragment: MakePackDialogFragment? = null
    private var detailAdapter: PackDetailAdapter? = null
    private var stickerAdapter: PackDetailAdapter2? = null
    /**
     * Set by the spotlight listener of the download guide; onBackPressed clears it instead of
     * leaving the screen while it is true.
     */
    private var guideVisible = false
    private var animator: Animator? = null
    /**
     * Once the user has toggled See more, onOperationState no longer forces the sticker list back
     * to collapsed on later refreshes.
     */
    private var seeMoreClicked = false
    /**
     * Makes PackDetail_BlurSticker_Show fire at most once per instance, for the first selection
     * change only.
     */
    private var blurShown = false
    /**
     * Used by reportPack to open the report page; when that page returns result code 222 this
     * detail screen finishes too.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == 222) {
            finish()
        }
    }

    internal var rewardAd: AdWrapper? = null
    private var pushAdClosed = false

    /**
     * Handed to the share sheet as its selectedIds each time showShareDialog builds one.
     */
    private val selectedStickers = HashSet<String>()
    /**
     * Assigned in onCreate before anything reads it, falling back to "default" when the intent has
     * no portal extra; read by the download analytics and by showDownloadGuide.
     */
    private lateinit var portal: String
    /**
     * Becomes true once GuideManager reports that it showed the click guide, after which idle
     * scroll events stop asking it again.
     */
    private var scrollBlocked = false
    private var gestureShown = false
    /**
     * Guards showDownloadGuide so it runs at most once per instance, even though onOperationState
     * runs on every operation-state refresh.
     */
    private val gestureShownFlag = AtomicBoolean(false)
    /**
     * Set when a related online pack is opened; onDestroy of the last instance uses it to record
     * or reset the click guide.
     */
    private var recommendClicked = false


    override fun onCreate(savedInstanceState: Bundle?) {
        // Pre-increment so the first instance logs 1 and isFirstOpen sees 1 for it.
        Logger.d(TAG, "openTimes = ${++openCount}")

        setTransparentStatusBar(true)
        super.onCreate(savedInstanceState)

        setContentView(mainBinding.root)

        portal = intent.getStringExtra("portal") ?: "default"

        // Runs before setupMainView because the connect banner check there reads
        // PackDetailSession.openCount(), which should include this open.
        PackDetailSession.onOpen()
        // Adapters and bindings are created here, before loadPackData starts the collectors whose
        // handlers write into them through nullable references.
        setupMainView()
        actionGate.start()

        loadPackData()
        loadRelated()

        // Hidden from the start; onOperationState hides it again on every refresh, so only its
        // click listener is set up here.
        mainBinding.topShareBtn.isGone = true
        mainBinding.topShareBtn.setOnClickListener {
            onShareClick(true)
        }
    }

    private fun loadPackData() {
        // One parent coroutine in lifecycleScope with a child per flow: a collect on a flow that
        // does not complete never returns, so each collector needs its own child, and all of them
        // are cancelled together when the activity's lifecycle ends.
        lifecycleScope.launch {
            launch {
                viewModel.dialogStateFlow.collect { onDialogState(it) }
            }

            launch {
                viewModel.downloadStateFlow.collect { onDownloadState(it) }
            }

            launch {
                viewModel.uploadCheckFlow.collect { onUploadCheck(it) }
            }

            launch {
                viewModel.relatedFlow.collect { onRelatedPacks(it) }
            }

            launch {
                viewModel.stickersFlow.collect { onStickers(it) }
            }

            launch {
                viewModel.uploadStateFlow.collect { onUploadState(it) }
            }

            launch {
                viewModel.detailStateFlow.collect { onDetailState(it) }
            }

            launch {
                viewModel.actionEnabledFlow.collect { setActionLabel(it) }
            }

            launch {
                viewModel.operationStateFlow.collect { onOperationState(it) }
            }

            // The emitted value is ignored; any emission just re-measures the bottom bar and pads
            // the list.
            launch {
                viewModel.layoutFlow.collect { adjustListPadding() }
            }
        }

        // Called right after the collectors are launched; portal is passed here straight from the
        // intent and may be null, unlike the portal field which defaults to "default".
        viewModel.load(
            this,
            "trans_pack_data",
            intent.getStringExtra("portal"),
            intent?.getStringExtra("trans_pack_portal"),
            intent?.getStringExtra("TRANS_OBJ_PRE_LOCAL_ID"),
        )
    }

    private fun setupMainView() {
        detailAdapter = PackDetailAdapter(layoutInflater).apply {
            // Adds only the push fields that are non-null, logs the selection, and sets
            // recommendClicked before opening the related pack, which changes what onDestroy
            // records for the click guide.
            onRalmeLorClick = {
                val params = HashMap<String, String>()
                val style = viewModel.getPushStyle()
                if (style != null) params["push_style"] = style
                val label = viewModel.getPushLabel()
                if (label != null) params["push_label"] = label
                val source = viewModel.getPushSource()
                if (source != null) params["push_source"] = source
                Analytics.log("PackDetail_Related_Select", EventParams.from(params))
                recommendClicked = true
                ContentOpener.openPackDetail(this@PackDetailReceivePushActivity, it, "related", null)
            }
            // WhatsApp packs from the related list are not opened as detail pages; openWaPack
            // builds and runs a share for them on the IO dispatcher.
            onLocalPackClick = {
                Analytics.log("PackDetail_Related_Select")
                openWaPack(it)
            }
        }

        mainBinding.recyclerView.apply {
            // The span count comes from remote config; spacing decoration is added only for a span
            // of 3, so other span counts use the item layouts' own spacing.
            val span = RemoteConfigLoader.getInstance().getRelatedSpanCount()
            val manager = SafeStaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL)
            layoutManager = manager
            if (span == 3) {
                val dimen =
                    resources.getDimensionPixelSize(R.dimen.pack_detail_sticker_item_padding)
                addItemDecoration(GridSpacingItemDecoration(dimen, span))
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // On settling, takes the first fully visible position of the first span and
                    // asks GuideManager whether to show the click guide on that pack cell; once it
                    // returns true, scrollBlocked stops further checks.
                    if (!scrollBlocked && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val view = recyclerView.findViewHolderForLayoutPosition(
                            manager.findFirstCompletelyVisibleItemPositions(null)[0]
                        )
                        if (view is PackDetailAdapter.PackViewHolder) {
                            scrollBlocked = GuideManager.showClickGuideIfNeeded(view.itemView)
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Collects distinct last-visible positions until more than three are known.
                    // For example positions 5, 6, 6, 7, 8 give keys {5, 6, 7, 8}; the event fires
                    // when 8 makes the size 4, and after that this block is skipped for good.
                    if (relatedStickers.size <= 3) {
                        Logger.d("Scrolled", "dx = $dx")
                        // Indexing [0] of the span arrays and looking up the holder is wrapped so
                        // any failure is only logged and scrolling carries on.
                        try {
                            val position = manager.findLastVisibleItemPositions(null)[0]
                            Logger.d("ScrollPosition", "position = $position")
                            val holder = recyclerView.findViewHolderForLayoutPosition(position)

                            if (holder is PackDetailAdapter.PackViewHolder) {
                                relatedStickers[position] = position
                                if (relatedStickers.size > 3) {
                                    Analytics.log("PackDetail_Related_Show")
                                    Logger.d("ScrollCollect", "满足采集条件了")
                                }
                            }
                        } catch (e: Exception) {
                            Logger.e(TAG, e)
                        }
                    }
                }
            })
            adapter = detailAdapter
        }

        // Example with threshold 2 and showBackWithClose false: the first instance (openCount 1)
        // shows back and hides close; a second stacked instance (openCount 2) shows close and
        // hides back.
        mainBinding.close.isVisible = reachedOpenThreshold()
        mainBinding.backBtn.isGone = !showBackWithClose && reachedOpenThreshold()

        mainBinding.close.setOnClickListener {
            // Logs the live instance count, then leaves through LorsaVoHelper with a callback that
            // starts MainActivity with CLEAR_TOP.
            Analytics.logWithMap("PackDetail_Close", hashMapOf("open_times" to openCount.toString()))
            exitWithMain()
        }

        mainBinding.topRecreateBtn.isVisible = RemoteConfigLoader.getInstance().isRecreateEnabled()
        if (mainBinding.topRecreateBtn.isVisible) {
            // The animated badge shows until onRecreateClick stores remove_recreate_badge, after
            // which it stays hidden on every later screen.
            mainBinding.recreateBadge.isVisible =
                !PreferenceStore.getInstance().getBoolean("remove_recreate_badge", false)
            if (mainBinding.recreateBadge.isVisible) {
                val controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                    .setUri("asset:///icon_detail_combine_new.webp")
                    .build()
                mainBinding.recreateBadge.controller = controller
            }

        }
        mainBinding.topRecreateBtn.setOnClickListener { onRecreateClick() }
        // Title alignment is needed only when both the back container and the close button are on
        // screen.
        if (showBackWithClose && mainBinding.close.isVisible) {
            TitleBarAligner.align(mainBinding.backContainer, mainBinding.title, mainBinding.topRecreateBtn)
        }
        setupStickerButtons()

        mainBinding.backContainer.setOnClickListener {
            // Debounced and ignored when the activity is unavailable; passes whether this is the
            // only live instance as the exitToMain flag.
            if (!ActivityUtils.isFastClick(it) && !ActivityUtils.isUnavailable(this)) {
                exit(isFirstOpen())
            }
        }
        mainBinding.downloadBtn.setOnClickListener {
            if (ActivityUtils.isFastClick(it)) return@setOnClickListener
            DownloadCountHelper.recordIntent(DownloadCountHelper.IntentPageType.PD)
            val pack = viewModel.getLocalPack()
            // A missing local pack defaults to 4 so the check passes; only a local pack with fewer
            // than 3 stickers is stopped here, e.g. 2 stickers shows the toast and nothing is
            // downloaded.
            if ((pack?.let { p -> p.stickers.size } ?: 4) < 3) {
                ToastUtils.showMessage(this, getString(2131887213))
                return@setOnClickListener
            }
            // If the gate does not take the action it runs at once. Without an active reward and
            // while still locked, a reward video is loaded with rewardListener, whose closing
            // event then downloads if the pack became unlocked; otherwise the download starts
            // directly.
            runWithGate(RewardedAdGate.RewardAction.DOWNLOAD) {
                if (!RewardedAdGate.isRewardingNow() && !viewModel.isUnlocked()) {
                    Logger.d(TAG, "no water is lock!")
                    showLoading("Load Reward Video")
                    viewModel.loadRewardAd(rewardListener)
                } else {
                    Logger.d(TAG, "no water is unlock!")
                    viewModel.download(this, true)
                }
            }
            // Logged on every accepted click, whichever path the download took above.
            val params = hashMapOf("portal" to portal)
            val style = viewModel.getPushStyle()
            if (style != null) params["push_style"] = style
            val label = viewModel.getPushLabel()
            if (label != null) params["push_label"] = label
            val source = viewModel.getPushSource()
            if (source != null) params["push_source"] = source
            Analytics.logWithMap("PackDetail_Fwdownload_Click", params)
        }
        mainBinding.moreBtn.setOnClickListener {
            if (ActivityUtils.isFastClick(it)) return@setOnClickListener
            onShareClick(false)
            Analytics.log("PackDetail_More_Click")
        }
        // Sets the label once before actionEnabledFlow starts emitting.
        setActionLabel(WhatsAppHelper.isWaToDownloadEnabled(false))
    }

    private fun setupStickerButtons() {
        // Sticker grid of the header sheet; its click, selection, sticker and footer callbacks are
        // all routed back into this activity.
        stickerAdapter = PackDetailAdapter2(this).apply {
            setItemClickListener { pos, masked ->
                onStickerClick(pos, masked)
            }
            setSelectionChangeListener { pos ->
                if (!blurShown) {
                    blurShown = true
                    Analytics.log("PackDetail_BlurSticker_Show", EventParams.ofValue(pos.toString()))
                }
            }
            // The anim flag is taken from the local pack. With remote click action 1 the sticker
            // opens in the preview list; any other value toggles a bookmark, showing the sticker
            // sheet for an unsaved sticker and calling back when it closes, or calling back at
            // once for a saved one.
            setStickerClickListener { sticker, pos, callback ->
                val pack = viewModel.getLocalPack()
                sticker.setAnim(if (pack != null && pack.isAnimatedStickerPack) 1 else 0)
                if (RemoteConfigLoader.getInstance().getStickerClickAction() != 1L) {
                    if (!StickerManager.getInstance().hasSticker(sticker.id)) {
                        Analytics.log("PackDetail_Bookmark_Click")
                        StickerManager.getInstance().showSticker(
                            supportFragmentManager,
                            mainBinding.packDetailFramelayout,
                            sticker.toItem()
                        ) { _, _ ->
                            callback()
                        }
                    } else {
                        Analytics.log("PackDetail_unBookmark_Click")
                        StickerManager.getInstance().getStickers(sticker.id)
                        callback()
                    }
                } else {
                    openStickerPreview(pos)
                }
            }
            // Does nothing without a local pack. Reuses a fragment tagged pack_detail if the
            // fragment manager still has one, so a restored dialog is not duplicated; after an
            // update the view model gets the new pack, operation state is refreshed and the
            // updated-pack dialog is shown.
            setFooterClickListener {
                val pack = viewModel.getLocalPack()
                if (pack != null) {
                    Analytics.log("PackDetail_AddSticker_Click")
                    stickerPackFragment =
                        supportFragmentManager.findFragmentByTag("pack_detail") as? MakePackDialogFragment
                    if (stickerPackFragment == null) {
                        stickerPackFragment = MakePackDialogFragment.newInstance()
                    }
                    MakePackDialogFragment.showForUpdate(
                        stickerPackFragment!!,
                        pack,
                        supportFragmentManager,
                        "",
                        "StickerChoose"
                    ) { updatedPack ->
                        viewModel.updateLocalPack(updatedPack)
                        viewModel.refreshOperationState()
                        PackHasUpdatedDialog.show(
                            this@PackDetailReceivePushActivity,
                            updatedPack,
                            supportFragmentManager,
                            "PackDetail"
                        ) {}
                    }
                }
            }
        }

        sheetBinding.apply {
            stickerList.apply {
                layoutManager = SafeStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
                adapter = stickerAdapter
            }
            // The adapter reports the resulting expanded state; expanded rotates the arrow 180
            // degrees, hides the gradient and switches the text resource, collapsed restores them.
            seeMore.setOnClickListener {
                seeMoreClicked = true
                stickerAdapter?.setExpanded { expanded ->
                    seeMoreArrow.rotation = if (expanded) 180f else 0f
                    ActivityUtils.setGone(seeMoreGradient, expanded)
                    seeMoreText.text = getString(if (expanded) 2131886900 else 2131887586)
                }
            }
            detailAdapter?.setHeaderView(root)

            detailAdapter?.setListener(object : FeedViewHolder.FeedCallback {
                override fun onRetry() {

                }

                // Footer type 1 opens the GP-Link diversion and logs a click, type 3 only logs a
                // show; any other type is ignored.
                override fun onFooterAction(type: Int) {
                    when (type) {
                        1 -> {
                            DiversionManager.fromRemoteConfig("GP-Link").open(this@PackDetailReceivePushActivity)
                            Analytics.log("Footer_GP_Click", EventParams.of("portal", "PackDetail"))
                        }

                        3 -> {
                            Analytics.log("Footer_GP_Show", EventParams.of("portal", "PackDetail"))
                        }
                    }
                }

            })

            // 初始化Connect WA控制
            ActivityUtils.setGone(
                connectBanner,
                GlobalSettingsHelper.isStickerPackWaConnectEnabled() || !RemoteConfigLoader.getInstance().isWaConnectEnabled() || PackDetailSession.openCount() < 3
            )
            // Visibility was just set from three conditions: the connection already enabled,
            // remote config disabling it, or fewer than 3 session opens. Only when the banner ends
            // up visible is the show event logged and the connect callback wired.
            if (connectBanner.isVisible) {
                Analytics.log("PackDetail_Connect_Show")
                connectBanner.onConnect = {
                    requestConnectWA()
                }
            }
        }
    }

    /**
     * Only OOPS is handled: a dialog is created if none exists and then told to show its oops
     * state; if showDownloadDialog declines to build one, the safe call does nothing.
     */
    internal fun onDialogState(state: SimulateDialog.SimulateState) {
        when (state) {
            SimulateDialog.SimulateState.OOPS -> {
                if (simulateDialog == null) {
                    showDownloadDialog()
                }
                simulateDialog?.onOops()
            }

            else -> {}
        }
    }

    /**
     * Drives the SimulateDialog from download events. START resets an open dialog or creates one.
     * UI_SUCCESS on an already added pack only shows success and refreshes; otherwise it shows
     * success and continues straight into adding to WhatsApp. FAIL without a dialog falls back to
     * a snackbar whose Retry restarts the download.
     */
    internal fun onDownloadState(state: PackEvent.SaveEvent) {
        when (state.status) {
            PackEvent.SaveStatus.LIMIT -> showRewardDialog()
            PackEvent.SaveStatus.START -> {
                val dialog = simulateDialog
                if (dialog != null) {
                    dialog.reset()
                } else {
                    showDownloadDialog()
                }
            }

            PackEvent.SaveStatus.CONNECT -> simulateDialog?.onConnect()
            PackEvent.SaveStatus.SAVE_SUCCESS -> simulateDialog?.onSuccess(false)
            PackEvent.SaveStatus.UI_SUCCESS -> {
                if (viewModel.getAddedState().value) {
                    simulateDialog?.onSuccess(true)
                    viewModel.refreshOperationState()
                } else {
                    simulateDialog?.onSuccess(false)
                    viewModel.addToWhatsApp(this)
                }
                Analytics.log("PackDetail_Add_Download")
            }

            PackEvent.SaveStatus.FAIL -> {
                val dialog = simulateDialog
                if (dialog != null) {
                    dialog.onFail()
                    viewModel.refreshOperationState()
                } else {
                    SnackBarUtils.alert(this).withMessage("Download Failed").withActionMessage("Retry")
                        .withOnClickListener { _ -> viewModel.download(this, true) }.show()
                }
            }

            PackEvent.SaveStatus.PROGRESS -> {}
        }
    }

    /**
     * Only LIMIT reacts, with a toast; every other status of the upload check is ignored.
     */
    private fun onUploadCheck(state: PackEvent.DownloadEvent) {
        when (state.status) {
            PackEvent.DownloadStatus.LIMIT -> ToastUtils.showText(
                AppContext.getContext(),
                "You are blocked upload pack, please contact manager"
            )

            PackEvent.DownloadStatus.SUCCESS,
            PackEvent.DownloadStatus.START,
            PackEvent.DownloadStatus.PROGRESS,
            PackEvent.DownloadStatus.FAIL -> {}
        }
    }

    private fun onRelatedPacks(result: RelatedPacks) {
        // Refresh and More alike: the adapter keeps online packs and WhatsApp packs apart and
        // replaces the kind that arrived.
        val online = result.packs.filterIsInstance<OnlineStickerPack>()
        if (online.isNotEmpty()) {
            detailAdapter?.setOnlinePacks(online)
        } else {
            // When no online packs arrived, every WaPack item is passed on, even if that list is
            // empty.
            detailAdapter?.setLocalPacks(result.packs.filterIsInstance<WaPack>())
        }
    }

    /**
     * Appends one extra item built from the Telegram link after the pack's stickers and passes the
     * original count separately, so with 10 stickers the adapter gets 11 items and the count 10. A
     * link that fails to parse is skipped and only the stickers are shown.
     */
    private fun onStickers(stickers: List<SimpleSticker>) {
        val extraUri = TelegramHelper.getTelegramLink(viewModel.getPackInfo())
        val list = ArrayList<SimpleSticker>()
        list.addAll(stickers)
        try {
            val uri = Uri.parse(extraUri)
            list.add(SimpleSticker(null, uri))
        } catch (_: Exception) {
        }
        stickerAdapter?.setStickers(list, lockConfig(), stickers.size)
    }

    /**
     * START and SUCCESS/FAIL bracket an upload; SUCCESS refreshes operation state so the share
     * path sees the uploaded pack, FAIL refreshes and offers a Retry snackbar that calls upload
     * with the retry flag.
     */
    private fun onUploadState(state: PackEvent.DownloadEvent) {
        when (state.status) {
            PackEvent.DownloadStatus.LIMIT -> ToastUtils.showText(
                AppContext.getContext(),
                "You are blocked upload pack, please contact manager"
            )

            PackEvent.DownloadStatus.SUCCESS -> {
                viewModel.refreshOperationState()
                enableShareButton()
            }

            PackEvent.DownloadStatus.START -> disableShareButton()
            PackEvent.DownloadStatus.PROGRESS -> {}
            PackEvent.DownloadStatus.FAIL -> {
                enableShareButton()
                viewModel.refreshOperationState()
                SnackBarUtils.alert(this).withMessage("Upload Failed").withActionMessage("Retry")
                    .withOnClickListener { _ -> viewModel.upload(this, true) }.show()
            }
        }
    }

    /**
     * Each emission replaces the author click listener, so it always uses the latest state; the
     * user page opens only when authorId is not blank, with a User built from just id and name.
     */
    internal fun onDetailState(state: PackDetailState.Detail) {
        sheetBinding.author.text = state.authorName ?: ""
        sheetBinding.author.setOnClickListener {
            if (ActivityUtils.isFastClick(it)) return@setOnClickListener
            if (!state.authorId.isNullOrBlank()) {
                val user = User()
                user.id = state.authorId
                user.name = state.authorName ?: ""
                UserDetailActivity.start(this, user, "PackDetail", false)
                Analytics.log("PackDetail_User_Click")
            }
        }
        mainBinding.title.text = state.title
        sheetBinding.packName.text = state.title
        sheetBinding.stickerCount.text = resources.getString(2131886602, state.stickerCount.toString())
        sheetBinding.downloadCount.text = resources.getString(2131887612, state.downloadCount.toString())
    }

    /**
     * Returns the remote mask config only for an online pack that either has no local copy or that
     * TelegramHelper marks as online-preferred, and that is neither private nor the current
     * user's; every other case gets a default PackStickerMaskConfig.
     */
    private fun lockConfig(): PackStickerMaskConfig {
        if (viewModel.getRalmeLor() != null && (viewModel.getLocalPack() == null || TelegramHelper.isOnlinePreferred(viewModel.getRalmeLor()!!))
            && !isPrivate() && !isMine()
        ) {
            return PackDetailConfig.loadMaskConfig()
        }
        return PackStickerMaskConfig()
    }

    /**
     * True when this is the only live instance, openCount being 1 after onCreate's increment.
     */
    private fun isFirstOpen(): Boolean {
        return openCount <= 1
    }

    private fun reachedOpenThreshold() = openCount >= openThreshold

    private fun loadRelated() {
        viewModel.loadRelated()
    }

    /**
     * An uploaded pack goes straight to the share sheet; otherwise an upload starts and
     * uploadStateFlow reports its progress.
     */
    private fun onShareClick(fromShare: Boolean) {
        if (fromShare) {
            Analytics.log("PackDetail_Share_Click")
        }
        if (viewModel.isUploaded()) {
            showShareDialog()
            return
        }
        startUpload()
    }

    private fun setActionLabel(enable: Boolean) {
        mainBinding.downloadText.setText(2131886623)
    }

    private fun openWaPack(waPack: WaPack) {
        // The share builder is created and invoked on the IO dispatcher, off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            PackShareBuilder(waPack, this@PackDetailReceivePushActivity)()
        }
    }

    /**
     * Runs on every resume: the banner goes back to its connect button and its visibility is
     * re-evaluated with the same three conditions as in setupStickerButtons.
     */
    private fun refreshConnectBanner() {
        sheetBinding.connectBanner.showConnectButton()
        ActivityUtils.setGone(
            sheetBinding.connectBanner,
            GlobalSettingsHelper.isStickerPackWaConnectEnabled() || !RemoteConfigLoader.getInstance().isWaConnectEnabled() || PackDetailSession.openCount() < 3
        )
    }

    private fun setGuideVisible(shown: Boolean) {
        guideVisible = shown
        Logger.d(TAG, "guide boolean = $shown")
    }

    /**
     * Compares the CongratPushId extra with the current pack's identifier, preferring the online
     * pack; only a different id opens another pack. With no extra and no loaded pack both sides
     * are "" and nothing opens.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.d(TAG, "onNewIntent: $intent")

        val push = intent?.getStringExtra("CongratPushId") ?: ""
        val id = if (viewModel.getRalmeLor() != null) {
            viewModel.getRalmeLor()!!.identifier
        } else {
            viewModel.getLocalPack()?.identifier ?: ""
        }
        if (push != id) {
            val from = intent?.getStringExtra("portal") ?: ""
            ContentOpener.openPack(this, push, from)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the related list and the download ad together; onResume undoes both.
        detailAdapter?.markHidden()
        viewModel.pauseDownloadAd(downloadAdListener)
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshPack()
        viewModel.refreshOperationState()
        viewModel.refreshDownloadState()
        viewModel.refreshAccount()
        // The download ad is only loaded while the SimulateDialog is not showing, since
        // showDownloadDialog pauses it and the dialog's dismiss action reloads it.
        if (simulateDialog?.isShowing() != true) {
            viewModel.loadDownloadAd(downloadAdListener)
        }
        refreshConnectBanner()

        // The session cache refresh runs on the IO dispatcher so resume is not held up.
        lifecycleScope.launch(Dispatchers.IO) {
            PackDetailSession.refreshCache()
        }
        detailAdapter?.markVisible()
    }

    override fun onDestroy() {
        // Pre-decrement so the value is the count of instances still alive after this one.
        Logger.d(TAG, "openTimes = ${--openCount}")
        Logger.d(TAG, "clicked recommend = $recommendClicked")

        // Releases all three ad listeners and cancels any animator; failures here are swallowed so
        // super.onDestroy still runs.
        try {
            viewModel.releaseAds(downloadAdListener, dialogRewardListener, rewardListener)
            animator?.cancel()
        } catch (_: Throwable) {
        }

        detailAdapter?.clearItems()

        // Guide records are written only when the last instance is destroyed. The scroll guide is
        // recorded when no related cells were seen and reset otherwise; the click guide is
        // recorded when no related pack was opened and reset otherwise.
        if (openCount == 0) {
            if (relatedStickers.isEmpty()) {
                GuideManager.recordScrollGuide()
            } else {
                GuideManager.resetScrollRecord()
            }
            if (!recommendClicked) {
                GuideManager.recordClickedGuide()
            } else {
                GuideManager.resetClickedRecord()
            }
        }

        super.onDestroy()
    }

    /**
     * Never calls super; back is routed through the back or close button's click handler so the
     * same debounce, analytics and exit path apply. A visible guide is closed first; with
     * showBackWithClose, or below the threshold, the back path is taken; otherwise close.
     */
    override fun onBackPressed() {
        if (guideVisible) {
            setGuideVisible(false)
        } else if (showBackWithClose || !reachedOpenThreshold()) {
            mainBinding.backContainer.performClick()
        } else {
            mainBinding.close.performClick()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to WhatsAppHelper; request code 2333 is also forwarded to the sticker
        // pack fragment when one exists.
        WhatsAppHelper.onActivityResult(this, requestCode, resultCode, data)

        if (requestCode == 2333) {
            stickerPackFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Listener for the reward video started from the download button. On load the loading dialog
     * is dismissed, the wrapper kept in rewardAd and rendered.
     */
    private val rewardListener = object : AdListener2 {

        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, isCache: Boolean) {
            lifecycleScope.launch(Dispatchers.Main) {
                dismissLoading()
                rewardAd = adWrapper
                AdRenderer.render(this@PackDetailReceivePushActivity, adWrapper, adWrapper.pid)
            }
        }

        override fun onAdEvent(adWrapper: AdWrapper, event: Int, extra: Map<Any?, Any?>?) {
            when (event) {
                // Event 1 shows the reward toast, logs success and tells the view model, which is
                // what isUnlocked is checked against when event 6 arrives.
                1 -> {
                    ToastUtils.showRes(AppContext.getContext(), R.string.reward_succ)
                    Analytics.log("PackDetail_Reward_Succ")

                    viewModel.onRewarded()
                }

                2 -> {
                    AdManager.getInstance().unregisterLoadListener(this)
                    ToastUtils.showRes(AppContext.getContext(), R.string.app_ad_show_failed)
                    // The reason is failed_ followed by the extra's code entry, or failed_0 when
                    // there is no extra or no code key.
                    val reason = "failed_${if (extra != null && extra.containsKey("code")) extra["code"] else 0}"
                    Analytics.logWithMap("PackDetail_Reward_Failed", hashMapOf("reason" to reason))
                }

                // Event 6 unregisters this listener and starts the download only if the view model
                // now reports the pack unlocked.
                6 -> {
                    AdManager.getInstance().unregisterLoadListener(this)
                    if (viewModel.isUnlocked()) {
                        viewModel.download(this@PackDetailReceivePushActivity, true)
                    }
                }
            }
        }

        override fun onAdLoadFailed(adInfo: AdInfo, isCache: Boolean, error: AdLoadException) {
            AdManager.getInstance().unregisterLoadListener(this)

            lifecycleScope.launch(Dispatchers.Main) {
                dismissLoading()
            }
        }
    }

    /**
     * Listener for the reward video started from RewardDialog. Unlike rewardListener it keeps its
     * own check flag instead of asking the view model.
     */
    private val dialogRewardListener = object : AdListener2 {

        // Set by event 1 and cleared on close; event 6 downloads only while it is true.
        private var check = false

        override fun onAdClosed(adWrapper: AdWrapper?) {
            super.onAdClosed(adWrapper)
            check = false
        }

        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, isCache: Boolean) {
            lifecycleScope.launch(Dispatchers.Main) {
                dismissLoading()
                AdRenderer.render(this@PackDetailReceivePushActivity, adWrapper, adWrapper.pid)
            }
        }

        override fun onAdEvent(adWrapper: AdWrapper, event: Int, extra: Map<Any?, Any?>?) {
            when (event) {
                1 -> {
                    ToastUtils.showRes(AppContext.getContext(), R.string.reward_succ)
                    Analytics.log("PackDetail_Reward_Succ")

                    check = true
                }

                2 -> {
                    ToastUtils.showRes(AppContext.getContext(), R.string.app_ad_show_failed)
                    val reason = "failed_${if (extra != null && extra.containsKey("code")) extra["code"] else 0}"
                    Analytics.logWithMap("PackDetail_Reward_Failed", hashMapOf("reason" to reason))
                }

                6 -> {
                    if (check) {
                        viewModel.download(this@PackDetailReceivePushActivity, true)
                    }
                }
            }
        }

        override fun onAdLoadFailed(adInfo: AdInfo, isCache: Boolean, error: AdLoadException) {
            lifecycleScope.launch(Dispatchers.Main) {
                dismissLoading()
            }
        }
    }

    private val downloadAdListener = object : AdListener2 {
        // Stops the auto refresh started in onAdLoadFailed for the pupdb1 slot once the ad is
        // closed.
        override fun onAdClosed(adWrapper: AdWrapper) {
            AdManager.getInstance().stopAutoRefresh(AdConfig2.getAdInfo("pupdb1"))
            pushAdClosed = true
        }

        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, isCache: Boolean) {
            // The loaded ad is only passed to the SimulateDialog while the activity is available
            // and adContainer is enabled; with no dialog the safe call drops it.
            if (!ActivityUtils.isUnavailable(this@PackDetailReceivePushActivity)
                && mainBinding.adContainer.isEnabled
            ) {
                lifecycleScope.launch(Dispatchers.Main) {
                    simulateDialog?.showAd(adWrapper)
                }
            }
        }

        override fun onAdShown(adWrapper: AdWrapper) {
        }

        override fun onAdLoadFailed(adInfo: AdInfo, isCache: Boolean, error: AdLoadException) {
            // Cache load failures are ignored; a real failure starts auto refresh with a first
            // delay of 2000 ms and the configured interval.
            if (isCache) return

            Logger.d(TAG, "onAdLoadFailed: ${adInfo.pid}")
            AdManager.getInstance().autoRefresh(adInfo, 2000L, AdConfig2.getAdRefreshInterval())
        }
    }

    private fun showRewardDialog() {
        val dialog = RewardDialog(this)
        dialog.setOnCloseClick {
            Analytics.log("PackDetail_RewardDlg_Close")
            dialog.dismiss()
        }
        // Dismisses the reward dialog right after starting the load, so only the loading fragment
        // remains until dialogRewardListener answers.
        dialog.setOnRewardClick {
            showLoading("Load Reward Video")
            viewModel.loadDialogRewardAd(dialogRewardListener)
            dialog.dismiss()
            Analytics.log("PackDetail_RewardDlg_Reward")
        }
        dialog.show()
        Analytics.log("PackDetail_RewardDlg_Show")
    }

    private fun showDownloadGuide() {
        // Packs opened from the Created portal get no guides at all; otherwise the legacy download
        // guide runs while gestureShown is false, and the scroll guide is checked every time.
        if (portal == "Created") {
            return
        }
        if (!gestureShown) {
            GuideManager.showLegacyDownloadGuide(
                this,
                mainBinding.downloadBtn,
                mainBinding.gestureParent,
                false,
                false,
                object : SpotlightListener {
                    override fun onStart() {
                        setGuideVisible(true)
                    }

                    override fun onEnd() {
                        setGuideVisible(false)
                    }
                })
        }
        GuideManager.showScrollGuideIfNeeded(this)
    }

    private fun showPrivateShareDialog(result: PrivateShareGenerateResult) {
        val dialog = PrivateShareDialog.newInstance(result)
        dialog.setStickerPack(viewModel.getLocalPack())
        dialog.setRalmeLor(viewModel.getRalmeLor())
        dialog.show(supportFragmentManager, "private_share")
    }

    /**
     * Runs on the main dispatcher and dismisses any loading fragment already kept before showing a
     * new one under the showProgress tag that dismissLoading also looks for.
     */
    private fun showLoading(title: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            loadingFragment?.dismissAllowingStateLoss()
            loadingFragment = LoadingWithTitleFragment.newInstance(
                LoadingWithTitleStyle.STYLE_WHILE,
                titleText = title
            )
            loadingFragment!!.show(supportFragmentManager, "showProgress")
        }
    }

    private fun attachGateButtons() {
        actionGate.applyVisibility(mainBinding.downloadBtn, mainBinding.downloadIcon, true)
    }

    private fun adjustListPadding() {
        // Posted 200 ms later so the bottom bar has been measured; a zero height leaves the
        // padding alone. Example: a 160 px bar with 48 dp at density 3 (144 px) gives a bottom
        // padding of 304 px.
        mainBinding.bottomBar.postDelayed({
            if (!ActivityUtils.isUnavailable(mainBinding.bottomBar.context)) {
                val height = mainBinding.bottomBar.height
                if (height > 0) {
                    mainBinding.recyclerView.setPadding(
                        mainBinding.recyclerView.paddingLeft,
                        mainBinding.recyclerView.paddingTop,
                        mainBinding.recyclerView.paddingRight,
                        height + DisplayUtils.dp2px(48)
                    )
                }
            }
        }, 200L)
    }

    private fun startUpload() {
        lifecycleScope.launch {
            launch {
                viewModel.upload(this@PackDetailReceivePushActivity, false)
            }
        }
    }

    /**
     * Storage permission is requested first; once granted the banner switches to its connected
     * state and, 800 ms later, is hidden, the connection is stored globally, event 200004 is
     * posted and the view model is told. Errors inside the callback are swallowed.
     */
    private fun requestConnectWA() {
        PermissionRequester.request(
            this,
            supportFragmentManager,
            PermissionType.STORAGE,
            "PackDetail_ConnectWA",
            false
        ) { result ->
            try {
                if (!result.isDenied) {
                    val binding = sheetBinding
                    binding.connectBanner.showConnectedState()
                    ThreadUtils.runOnUiDelayed({
                        Analytics.log("PackDetail_Connect_Click")
                        binding.connectBanner.visibility = View.GONE
                        GlobalSettingsHelper.enableStickerPackWaConnect()
                        EventBus.getInstance().post(MsgEvent(200004, ""))
                        viewModel.onWAConnected()
                    }, 800L)
                }
            } catch (_: Throwable) {
            }
        }
    }

    private fun reportPack() {
        // Only online packs can be reported. The pack is stored in the app's temp store before the
        // report page opens; a user whose role is 100 instead gets a dialog whose only button
        // finishes this screen.
        val pack = viewModel.getRalmeLor() ?: return
        Logger.d(TAG, "reportPack: $pack")
        AppContext.putTemp("report_online_pack", pack)
        if (UserCenter.getInstance().userOrFake.role != 100) {
            resultLauncher.launch(ReportPageActivity.createStickerPackIntent(this, pack))
            return
        }
        val dialog = MessageDialog(this)
        dialog.setMessage("You are blocked, please contact manager")
        dialog.hideNegativeButton()
        dialog.setPositiveClickListener {
            dialog.dismiss()
            if (!ActivityUtils.isUnavailable(this)) {
                finish()
            }
        }
        dialog.show()
    }

    private fun copyPrivateLink(result: PrivateShareGenerateResult) {
        // The link text is built from the result's url and password before it goes to the
        // clipboard.
        val link = ShareHelper2.buildPrivateLinkText(result.url, result.password)
        Analytics.log("PackDetail_PrivateDlg_CopyLink_Click")
        val clipboard = AppContext.getContext().getSystemService("clipboard") as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link))
        ToastUtils.showRes(AppContext.getContext(), 2131886484)
    }

    private fun onOperationState(state: PackDetailState.Operation) {
        // The gate updates its own UI on every operation-state change before the rest of the
        // buttons are reset.
        actionGate.updateStatusUi()
        Logger.d(
            TAG,
            "resetOperationButton: downloaded=${state.downloaded},added=${state.added},online=${state.online}"
        )
        // Hides recreate for a local pack that is not uploaded; because it only writes while the
        // button is visible, once hidden it stays hidden for the rest of this instance.
        val hideRecreate = state.local && !state.uploaded
        if (mainBinding.topRecreateBtn.isVisible) {
            mainBinding.topRecreateBtn.isVisible = !hideRecreate
        }
        mainBinding.topShareBtn.isGone = true
        val pack = viewModel.getRalmeLor()
        if (pack != null) {
            // Shown on every refresh with the pack's current ralreLin; the after-click analytics
            // hook is set only the first time.
            addController.show(this, mainBinding.downloadBtn, pack.ralreLin)
            if (addController.afterRalreLinClick == null) {
                addController.afterRalreLinClick = {
                    Analytics.log("PackDetail_SinglePack_Click")
                }
            }
            // The download guide runs at most once per instance, and only for a pack with null or
            // empty ralreLin.
            if (pack.ralreLin.isNullOrEmpty() && !gestureShownFlag.get()) {
                gestureShownFlag.set(true)
                showDownloadGuide()
            }
        }
        val binding = sheetBinding
        if (state.online) {
            // Threshold of 7 stickers without a Telegram name, 6 with one. Example: no Telegram
            // name, pack added, 8 stickers, so See more shows with a 24 dp margin and the list is
            // collapsed unless the user already toggled it; with 6 stickers See more is hidden and
            // the margin is 0.
            val minCount = if (TextUtils.isEmpty(viewModel.getRalmeLor()?.telegramName)) 7 else 6
            val hideSeeMore = !state.added || viewModel.getStickers().size < minCount
            val params = binding.stickerList.layoutParams as FrameLayout.LayoutParams
            params.bottomMargin = ActivityUtils.dpToPx(if (hideSeeMore) 0f else 24f)
            binding.stickerList.layoutParams = params
            ActivityUtils.setGone(binding.seeMoreContainer, hideSeeMore)
            if (state.added && !seeMoreClicked) {
                stickerAdapter?.setExpanded(false) {
                    binding.seeMoreArrow.rotation = 0f
                    binding.seeMoreText.text = getString(2131887586)
                }
            }
        } else {
            // Not online: See more is removed and the list is always fully expanded.
            val params = binding.stickerList.layoutParams as FrameLayout.LayoutParams
            params.bottomMargin = 0
            binding.stickerList.layoutParams = params
            ActivityUtils.setGone(binding.seeMoreContainer, true)
            stickerAdapter?.setExpanded(true) {
                binding.seeMoreArrow.rotation = 180f
                binding.seeMoreText.text = getString(2131886900)
            }
        }
    }

    private fun disableShareButton() {
        Logger.d(TAG, "share btn enable = false")
    }

    private fun enableShareButton() {
        Logger.d(TAG, "share btn enable = true")
    }

    /**
     * Scrolls the list so the related title in the header sheet comes into view.
     */
    private fun scrollToRelated() {
        RelatedScroller.scrollToRelated(mainBinding.recyclerView, sheetBinding.relatedTitle)
    }

    private fun goToMain() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Passed as a function reference so the related items are read only when recordExit calls for
     * them.
     */
    private fun relatedPacks() = LorsaVoHelper.firstRelatedItems(detailAdapter)

    private fun exitWithMain() {
        LorsaVoHelper.recordExit(this, true, ::relatedPacks) { goToMain() }
    }

    private fun exit(exitToMain: Boolean) {
        LorsaVoHelper.recordExit(this, exitToMain, ::relatedPacks) { finish() }
    }

    /**
     * When tryRunRewarded returns true the operation is left to the gate, which received it as a
     * lambda; when it returns false the operation runs here at once.
     */
    private fun runWithGate(action: RewardedAdGate.RewardAction, operation: () -> Unit) {
        if (!actionGate.tryRunRewarded(action, { operation() })) {
            operation()
        }
    }

    /**
     * The push analytics event is logged only when at least one push field exists. An out-of-range
     * position falls back to 0, e.g. position 12 with 12 stickers opens the first one.
     */
    private fun onStickerClick(position: Int, blur: Boolean) {
        try {
            viewModel.onStickerPreview()
            Analytics.log("PackDetail_ImgItem_Click", EventParams.ofValue(if (blur) "Blur" else "Normal"))
            val params = HashMap<String, String>()
            val style = viewModel.getPushStyle()
            if (style != null) params["push_style"] = style
            val label = viewModel.getPushLabel()
            if (label != null) params["push_label"] = label
            val source = viewModel.getPushSource()
            if (source != null) params["push_source"] = source
            if (params.isNotEmpty()) {
                Analytics.log("Noti_Pack_Detail_Sticker_Preview_Click", EventParams.from(params))
            }

            val packStickers = viewModel.getStickers(true)
            val pos = if (position in 0 until packStickers.size) position else 0
            ContentOpener.openStickerPreview(
                this,
                pos,
                packStickers,
                "PackDetailPush",
                viewModel.getRalmeLor()?.anim == 1,
                viewModel.getRalmeLor()?.ralreLin,
                viewModel.getRalmeLor(),
                viewModel.getPushStyle(),
                viewModel.getPushLabel(),
                viewModel.getPushSource(),
            )
        } catch (th: Throwable) {
            Logger.e(TAG, th)
        }
    }

    /**
     * Same clamping as onStickerClick, but opens the list preview without the push fields and logs
     * the click as Normal.
     */
    private fun openStickerPreview(position: Int) {
        try {
            viewModel.onStickerPreview()
            Analytics.log("PackDetail_ImgItem_Click", EventParams.ofValue("Normal"))
            val packStickers = viewModel.getStickers(true)
            val pos = if (position in 0 until packStickers.size) position else 0
            ContentOpener.openStickerPreviewList(
                this,
                pos,
                packStickers,
                "PackDetailPush",
                viewModel.getRalmeLor()?.anim == 1,
                true,
            )
        } catch (th: Throwable) {
            Logger.e(TAG, th)
        }
    }

    private fun createPrivateShare(fromFunctionDlg: Boolean) {
        Analytics.log("PackDetail_Private_Share_Click")
        // The loading fragment is local here and is dismissed in the callback whatever the result;
        // a null result or an unavailable activity shows nothing more.
        val fragment = LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE, false)
        fragment.show(supportFragmentManager, LoadingWithTitleFragment.javaClass.name)
        viewModel.generatePrivateShare(this) { result ->
            fragment.dismissAllowingStateLoss()
            if (result != null && !ActivityUtils.isUnavailable(this)) {
                if (fromFunctionDlg) {
                    copyPrivateLink(result)
                } else {
                    showPrivateShareDialog(result)
                }
            }
        }
    }

    private fun onRecreateClick() {
        Analytics.log("PackDetail_Recombine_Click")
        // The badge flag is stored before the id check, so the badge goes away even if no recreate
        // screen can open.
        PreferenceStore.getInstance().putBoolean("remove_recreate_badge", true)
        val online = viewModel.getRalmeLor() != null
        val packId = if (online) {
            viewModel.getRalmeLor()!!.identifier
        } else {
            viewModel.getLocalPack()?.identifier
        }
        // The online pack's identifier is used when present, else the local one; a null or blank
        // id does nothing.
        if (!packId.isNullOrBlank()) {
            Logger.d(TAG, "recreate pack $online;$packId")
            PackRecreateActivity.start(this, packId, online)
        }
    }

    /**
     * Waits 500 ms on the main dispatcher, then dismisses the kept fragment and also removes any
     * fragment still tagged showProgress, so a loading dialog shown by another call is cleared as
     * well.
     */
    private fun dismissLoading() {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(500)
            loadingFragment?.dismissAllowingStateLoss()
            supportFragmentManager.findFragmentByTag("showProgress")?.let {
                supportFragmentManager.beginTransaction().run {
                    remove(it)
                    commitAllowingStateLoss()
                }
            }
            loadingFragment = null
        }
    }

    /**
     * Online packs match on author id against the user id; local packs match on publisher against
     * the user's name.
     */
    fun isMine(): Boolean {
        val online = viewModel.getRalmeLor()
        if (online != null) {
            return online.authorInfo.id == UserCenter.getInstance().getUserId()
        }
        return viewModel.getLocalPack()?.publisher == UserCenter.getInstance().getUser().name
    }

    fun isPrivate() = viewModel.isPrivate()

    private fun showShareDialog() {
        lifecycleScope.launch {
            // A cached share link is used when present; otherwise a loading dialog is shown and
            // the link is fetched in this coroutine.
            var link = viewModel.getShareLink()
            if (link.isNullOrBlank()) {
                LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE)
                    .showLoading(supportFragmentManager)
                link = viewModel.fetchShareLink()
            }

            // The share is recorded on the server for online packs only; runCatching keeps a
            // failure from stopping the share sheet.
            viewModel.getRalmeLor()?.let {
                runCatching {
                    RalmeLorApi.operatePack(it.identifier, RalmeLorApi.PackOperation.SHARE)
                }
            }

            launch {
                dismissLoading()
            }
            // No share sheet opens when no link could be obtained; the loading dialog is still
            // dismissed above.
            if (!link.isNullOrBlank()) {
                SendShareDialog.newShareInstance(
                    ShareArea.ShareType.PD_SHARE,
                    ShareSourceType.ShareFunction.PD_FUNCTION,
                    "",
                    viewModel.getShortId() ?: "",
                    link,
                    "psd1",
                ).apply {
                    selectedIds = selectedStickers
                    onCopyLinkClick = {
                        val shareLink = viewModel.getShareLink()
                        if (!shareLink.isNullOrBlank()) {
                            val clipboard =
                                AppContext.getContext().getSystemService("clipboard") as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("link", viewModel.getShareLink()))
                            ToastUtils.showRes(AppContext.getContext(), 2131886484)
                        }
                    }
                    onCopyIdClick = {
                        val clipboard =
                            AppContext.getContext().getSystemService("clipboard") as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("shortId", viewModel.getShortId() ?: ""))
                        ToastUtils.showRes(AppContext.getContext(), 2131886484)
                    }
                    onReportClick = {
                        reportPack()
                    }
                    // The sheet reports its dismiss as a fragment result.
                    supportFragmentManager.setFragmentResultListener(
                        "send_share_dismiss_key", this@PackDetailReceivePushActivity
                    ) { _, _ ->
                        lifecycleScope.launch {
                            // Operation state is refreshed whenever the share sheet reports its
                            // dismiss; the listener is tied to this activity's lifecycle.
                            viewModel.refreshOperationState()
                        }
                    }
                    onPrivateLinkClick = {
                        createPrivateShare(true)
                    }
                    stickerUri = viewModel.getPreviewUri()
                }.show(supportFragmentManager, "")
            }
        }
    }

    private fun showDownloadDialog() {
        // Returns without building a dialog when the pdd1 config's first value is false, leaving
        // simulateDialog null so the download handlers fall back to their null paths.
        if (!AdConfig2.getPdd1Config().first) return

        // The download ad is paused while the dialog is up; the dismiss action reloads it with the
        // same listener.
        viewModel.pauseDownloadAd(downloadAdListener)
        simulateDialog = SimulateDialog().apply {
            setPrimaryAction {
                Analytics.log("PackDetail_Dlg_Add_Download")
                runWithGate(RewardedAdGate.RewardAction.ADD_WA) {
                    viewModel.addToWhatsApp(this@PackDetailReceivePushActivity)
                }
            }
            // Clearing simulateDialog on dismiss lets the next START or OOPS event create a fresh
            // dialog; with related scroll mode 1 the list also scrolls to related packs.
            setDismissAction {
                Analytics.log("PackDetail_Dlg_Dismiss")
                simulateDialog = null
                viewModel.loadDownloadAd(downloadAdListener)
                Analytics.logWithMap("PackDetail_Dlg_Show_Add_succ", hashMapOf("portal" to "Add_succ"))
                if (RelatedScroller.getConfig().mode == 1) {
                    scrollToRelated()
                }
            }
            setSecondaryAction {
                Analytics.log("PackDetail_Dlg_Retry_Download")
                runWithGate(RewardedAdGate.RewardAction.DOWNLOAD) {
                    viewModel.retryDownload(this@PackDetailReceivePushActivity)
                }
            }
            // See more scrolls to related packs and forgets the dialog reference in the same way
            // as dismiss.
            setTertiaryAction {
                Analytics.log("PackDetail_Dlg_SeeMore")
                scrollToRelated()
                simulateDialog = null
            }
            setSubtitle(viewModel.getRalmeLor()?.telegramName)
        }
        // The dialog is invoked with the PACK detail type, then given the download operate type
        // and the short id before it is shown.
        simulateDialog?.invoke(StickerDetailSheet.DetailType.PACK)

        simulateDialog?.setOperateType(SimulateDialog.OperateType.DOWNLOAD)
        simulateDialog?.setSecondaryText(viewModel.getShortId())
        simulateDialog?.show(supportFragmentManager)

        Analytics.log("PackDetail_Dlg_Show_Download")
    }




}
