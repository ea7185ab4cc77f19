/*
 * Shows one sticker pack and drives adding it to WhatsApp. onCreate resolves the pack from
 * AppContext, hands it to PackDetailViewModel, and launches the flow collectors and loaders in
 * lifecycleScope. It then starts data and banner loading. The add button opens a SimulateDialog
 * kept in adDialog, and both the save events and the view model's toast events drive that same
 * sheet, so each handler does nothing once it is gone. The companion and top-level functions give
 * the package's helpers the view model, binding, dialog and guide.
 */
package com.bratelio.sticker.moudle.detail

import ads.listener.AdListener2
import ads.model.AdInfo
import ads.model.AdWrapper
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.PackDetailBinding
import app.sticker2.SimulateDialog
import app.sticker2.WhatsAppHelper
import app.sticker4.PackDetailConfig
import app.sylatia.GuideManager
import app.base.BaseActivity
import app.base.ContentOpener
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ToastUtils
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle
import core.AppContext
import kotlinx.coroutines.launch
import ui.spotlight.SpotlightListener

/**
 * The default pack-detail screen (ContentOpener.openPackDetailInternal, NotificationHelper).
 * The pack comes through AppContext under the key named by the "trans_pack" extra (a local
 * StickerPack or an online OnlineStickerPack); "portal" says where it was opened from.
 * PackDetailViewModel holds the state; the helpers of this package (collectors, ad and guide
 * tasks) reach the screen through the companion and the functions at the end of this file.
 */
class PackDetail2Activity : BaseActivity() {

    /**
     * Static entry points for helper callers; each takes the activity as an argument instead of
     * holding it.
     */
    companion object {
        private const val TAG = "PackDetail2Activity"

        @JvmStatic
        fun getViewModelStatic(activity: PackDetail2Activity): PackDetailViewModel = activity.viewModel

        /**
         * Dismisses the loading view through dismissLoading, the same as the top-level function of
         * this name.
         */
        @JvmStatic
        fun showProgressDelayed(activity: PackDetail2Activity) = activity.dismissLoading()

        @JvmStatic
        fun getAdDialog(activity: PackDetail2Activity): SimulateDialog? = activity.adDialog

        @JvmStatic
        fun handleDialogActionStatic(activity: PackDetail2Activity, state: SimulateDialog.SimulateState) =
            activity.onSimulateState(state)

        @JvmStatic
        fun maybeShowGuideStatic(activity: PackDetail2Activity) = activity.showGuide()

        /** Adding the pack to WhatsApp / saving it: the progress dialog follows the events. */
        @JvmStatic
        fun handleDownloadStateStatic(activity: PackDetail2Activity, event: PackEvent.SaveEvent) {
            // Every branch goes through the nullable dialog, so events that arrive after the sheet
            // closed are dropped.
            val dialog = activity.adDialog
            when (event.status) {
                PackEvent.SaveStatus.START -> dialog?.reset()
                // Shows downloaded over total; e.g. 12 of 30 stickers gives "12/30".
                PackEvent.SaveStatus.PROGRESS -> dialog?.setPrimaryText("${event.downloaded}/${event.total}")
                PackEvent.SaveStatus.CONNECT -> dialog?.onConnect()
                PackEvent.SaveStatus.UI_SUCCESS -> {
                    // The pack is ready on this device: hand it to WhatsApp (the dialog stays
                    // until WhatsApp answers, or shows why it could not be added).
                    dialog?.onConnect()
                    // Runs in lifecycleScope, so the hand-off is cancelled if the screen is
                    // destroyed first.
                    activity.lifecycleScope.launch { AddStickerPackCoroutine(activity, activity.dispatcherHolder)() }
                }
                // Passes false here, while the SUCCESS toast state in onSimulateState passes true.
                PackEvent.SaveStatus.SAVE_SUCCESS -> dialog?.onSuccess(false)
                PackEvent.SaveStatus.FAIL -> dialog?.onFail()
                PackEvent.SaveStatus.LIMIT -> dialog?.onOops()
            }
        }

        /** Uploading / downloading the pack itself. */
        @JvmStatic
        fun handleStateInfo(activity: PackDetail2Activity, event: PackEvent.DownloadEvent) {
            when (event.status) {
                PackEvent.DownloadStatus.START ->
                    showLoadingText(activity, activity.getString(R.string.app_loading_content))
                PackEvent.DownloadStatus.PROGRESS -> Unit
                PackEvent.DownloadStatus.SUCCESS -> activity.dismissLoading()
                // A limit is handled like a failure: the loading view goes away and the same toast
                // shows.
                PackEvent.DownloadStatus.FAIL, PackEvent.DownloadStatus.LIMIT -> {
                    activity.dismissLoading()
                    ToastUtils.showShortToast(activity, "Upload Failed")
                }
            }
        }

        @JvmStatic
        fun refreshStateUi(activity: PackDetail2Activity, event: PackEvent.DownloadEvent) {
            // Only a finished download triggers a UI state refresh; other states leave it alone.
            if (event.status == PackEvent.DownloadStatus.SUCCESS) {
                activity.viewModel.refreshUiState()
            }
        }

        @JvmStatic
        fun updateGuideStatic(activity: PackDetail2Activity) {
            GuideManager.updateLegacyPackGuide(activity, activity.mainBinding.downloadButton)
        }
    }

    internal val viewModel: PackDetailViewModel by viewModels()
    internal val mainBinding: PackDetailBinding by lazy { PackDetailBinding.inflate(layoutInflater) }
    /**
     * Built lazily from the view model on first use; AddStickerPackCoroutine receives it.
     */
    internal val dispatcherHolder by lazy { DispatcherHolder(viewModel) }
    private val stickerAdapter by lazy { PackDetailAdapter2(this) }
    /**
     * The add sheet while it is open; its dismiss action sets this back to null, which turns the
     * event handlers into no-ops.
     */
    internal var adDialog: SimulateDialog? = null
    /**
     * Set through setAdWrapper; when present, showGuide also hands the badge frame to the guide.
     */
    internal var adWrapper: AdWrapper? = null
    internal var guideAnimator: Animator? = null
    /**
     * An ad may finish loading after the screen is gone, so it is ignored then; otherwise the
     * banner is set up in a coroutine.
     */
    internal val bannerListener: AdListener2 = object : AdListener2 {
        override fun onAdLoaded(info: AdInfo, ad: AdWrapper, fromCache: Boolean) {
            if (ActivityUtils.isActivityGone(this@PackDetail2Activity)) return
            lifecycleScope.launch { setupAdBanner(this@PackDetail2Activity, ad) }
        }
    }
    /**
     * The button's enabled flag also gates the add action; setAddEnabled writes it.
     */
    private val addEnabled get() = mainBinding.downloadButton.isEnabled

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lazy binding is inflated here, before any listener or list setup touches it.
        setContentView(mainBinding.root)
        setPageName("PackDetail")
        // May be null; initData receives it in two argument positions.
        val portal = intent.getStringExtra("portal")

        mainBinding.backIcon.setOnClickListener { finish() }
        mainBinding.shareIcon.setOnClickListener { lifecycleScope.launch { loadPortal(this@PackDetail2Activity) } }
        mainBinding.downloadButton.setOnClickListener { if (addEnabled) addToWhatsApp() }
        mainBinding.stickerList.layoutManager = GridLayoutManager(this, 4)
        mainBinding.stickerList.adapter = stickerAdapter
        stickerAdapter.setItemClickListener { pos, _ -> openStickerPreview(pos) }
        mainBinding.stickerList.addOnChildAttachStateChangeListener(
            AttachPostListener(mainBinding.stickerList, this)
        )

        // The extra names the AppContext key; without it the fixed key trans_pack_data is read.
        val key = intent.getStringExtra("trans_pack") ?: "trans_pack_data"
        // A local pack and an online pack go to different view model setters; any other object, or
        // none, falls back to a bare id from the TRANS_OBJ_PRE_LOCAL_ID extra, which may also be
        // missing.
        val packId = when (val pack = AppContext.get(key)) {
            is StickerPack -> pack.identifier.also { viewModel.setLocalPack(pack) }
            is OnlineStickerPack -> pack.identifier.also { viewModel.setRalmeLor(pack) }
            else -> intent.getStringExtra("TRANS_OBJ_PRE_LOCAL_ID")
        }
        if (packId == null) {
            // Nothing was handed over (e.g. the process was recreated): there is no pack to show.
            finish()
            return
        }

        // Each collector and loader runs in its own coroutine tied to the activity lifecycle, and
        // all are launched before initData is called.
        lifecycleScope.launch { collectItemFlow(this@PackDetail2Activity) }
        lifecycleScope.launch { collectResultFlow(this@PackDetail2Activity) }
        lifecycleScope.launch { collectUpdateFlow(this@PackDetail2Activity) }
        lifecycleScope.launch { CountFlowLoader(this@PackDetail2Activity).load() }
        lifecycleScope.launch { StateFlowLoader(this@PackDetail2Activity).load() }
        // Only SimulateState values among the toast events reach the add sheet; anything else is
        // ignored.
        lifecycleScope.launch {
            viewModel.getToastEvents().collect { if (it is SimulateDialog.SimulateState) onSimulateState(it) }
        }
        viewModel.initData(this, packId, portal, portal, null)
        viewModel.loadBannerAd(bannerListener)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        WhatsAppHelper.onActivityResult(this, requestCode, resultCode, data)
        adDialog?.dismiss()
        viewModel.refreshUiState()
    }

    /**
     * Opens a fresh PACK sheet and starts the add at once; the sheet's primary action calls
     * addPack again, so the user can retry from it.
     */
    private fun addToWhatsApp() {
        val dialog = SimulateDialog()
        dialog.invoke(StickerDetailSheet.DetailType.PACK)
        dialog.setDismissAction { adDialog = null }
        dialog.setPrimaryAction { viewModel.addPack(this) }
        adDialog = dialog
        dialog.show(supportFragmentManager)
        // The sheet's view exists before the download starts: a failure at once (a pack with no download) reaches it.
        supportFragmentManager.executePendingTransactions()
        viewModel.addPack(this)
    }

    /** A sticker tap opens the swipe preview of the pack's stickers at that one (as the push detail screen does). */
    private fun openStickerPreview(position: Int) {
        viewModel.logStickerPreview()
        // Null for a pack without online data; the preview then gets no animation flag and no
        // ralreLin value.
        val pack = viewModel.getRalmeLorForShare()
        ContentOpener.openStickerPreview(
            this, position, viewModel.buildStickerList(true), "PackDetail", pack?.anim == 1, pack?.ralreLin,
            pack, viewModel.getPushStyle(), viewModel.getPushLabel(), viewModel.getPushSource(),
        )
    }

    fun isOwnPack(): Boolean = viewModel.isOwnPack()

    /** A pack made on this device: its sticker list gets the "add more" footer. */
    fun isPackAvailable(): Boolean = viewModel.isBuiltInPack()

    /**
     * Returns at once; LoadingDismisser runs later in lifecycleScope.
     */
    internal fun dismissLoading() {
        lifecycleScope.launch { LoadingDismisser(this@PackDetail2Activity).execute() }
    }

    internal fun onSimulateState(state: SimulateDialog.SimulateState) {
        // Without an open sheet the state is dropped.
        val dialog = adDialog ?: return
        when (state) {
            SimulateDialog.SimulateState.CONNECT -> dialog.onConnect()
            SimulateDialog.SimulateState.SUCCESS -> dialog.onSuccess(true)
            SimulateDialog.SimulateState.FAIL -> dialog.onFail()
            SimulateDialog.SimulateState.CANCEL -> dialog.onCancel()
            SimulateDialog.SimulateState.OOPS -> dialog.onOops()
            SimulateDialog.SimulateState.PREPARE -> dialog.reset()
        }
    }

    internal fun showGuide() {
        // The badge frame is passed only while an ad wrapper is set, otherwise null.
        GuideManager.showPackLegacyGuideIfAllowed(
            this, mainBinding.downloadButton, adWrapper?.let { mainBinding.badgeFrame },
            mainBinding.overlayFrame, object : SpotlightListener {
                override fun onStart() {
                    val list = listOf<View>(mainBinding.stickerList)
                    // Cancels any earlier fade, so only one animator drives the list's alpha.
                    guideAnimator?.cancel()
                    // Fades the sticker list from full to 40% opacity while the guide is shown.
                    guideAnimator = ObjectAnimator.ofFloat(mainBinding.stickerList, View.ALPHA, 1f, 0.4f).apply {
                        addListener(ListFadeAnimatorListener(list, this@PackDetail2Activity, list, this@PackDetail2Activity))
                        start()
                    }
                }

                override fun onEnd() {
                    // Stops the fade and restores full opacity, even if it was halfway through.
                    guideAnimator?.cancel()
                    mainBinding.stickerList.alpha = 1f
                }
            })
    }
}

internal fun getViewModel(activity: PackDetail2Activity): PackDetailViewModel = activity.viewModel

internal fun getMainBindingStatic(activity: PackDetail2Activity): PackDetailBinding = activity.mainBinding

/** The listener of the pack-detail banner ad ("pdb1"): a loaded ad goes into the banner frame. */
internal fun getRewardListener(activity: PackDetail2Activity): AdListener2 = activity.bannerListener

internal fun setAdWrapper(activity: PackDetail2Activity, wrapper: AdWrapper?) {
    activity.adWrapper = wrapper
}

internal fun maybeShowGuideStatic(activity: PackDetail2Activity) = activity.showGuide()

internal fun showProgressDelayed(activity: PackDetail2Activity) = activity.dismissLoading()

internal fun setGuideAnimator(activity: PackDetail2Activity, animator: Animator?) {
    activity.guideAnimator = animator
}

/**
 * When the list fade ends, the legacy guide is updated against the download button.
 */
internal fun onFadeAnimationEnd(activity: PackDetail2Activity) {
    PackDetail2Activity.updateGuideStatic(activity)
}

internal fun setAddEnabled(activity: PackDetail2Activity, enabled: Boolean) {
    activity.mainBinding.downloadButton.isEnabled = enabled
}

/**
 * Does nothing if the adapter is not a PackDetailAdapter2; the adapter gets the list size as its
 * count and the count text shows it, e.g. 30 stickers show "30".
 */
internal fun showStickers(activity: PackDetail2Activity, stickers: List<SimpleSticker>) {
    val adapter = activity.mainBinding.stickerList.adapter as? PackDetailAdapter2 ?: return
    adapter.setStickers(stickers, PackDetailConfig.loadMaskConfig(), stickers.size)
    activity.mainBinding.countText.text = stickers.size.toString()
}

/**
 * The name fills both the name and title views; the author view shows the description or stays
 * empty, and the icon loads only when a uri is present.
 */
internal fun handlePackInfo(activity: PackDetail2Activity, info: PackEvent.PackInfoEvent) {
    activity.mainBinding.nameText.text = info.name
    activity.mainBinding.authorText.text = info.description ?: ""
    activity.mainBinding.titleText.text = info.name
    info.uri?.let { ImageLoadUtils.loadDraweeImage(activity.mainBinding.iconImage, it) }
}

internal fun showRelatedPacks(activity: PackDetail2Activity, state: PackListState) {
    // The when covers both PackListState kinds; the footer shows only if the chosen list has at
    // least one pack.
    val count = when (state) {
        is PackListState.WaPacks -> state.waPacks.size
        is PackListState.Packs -> state.packs.size
    }
    activity.mainBinding.footerFrame.visibility = if (count > 0) View.VISIBLE else View.GONE
}

internal fun showLoadingText(activity: PackDetail2Activity, text: String) {
    // Each call shows a new loading fragment.
    LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE, false, text)
        .showLoading(activity.supportFragmentManager)
}

/** Copies the pack's share link to the clipboard. */
internal fun copyPackLinkAction(activity: PackDetail2Activity) {
    // Without a link nothing is copied and no toast shows; otherwise the toast displays the copied
    // link itself.
    val link = activity.viewModel.getShareLinkOrDefault() ?: return
    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("pack_link", link))
    ToastUtils.showShortToast(activity, link)
}
