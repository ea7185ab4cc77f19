/*
 * Shows a bottom sheet for adding or downloading a sticker, pack or edited image. It moves through
 * a preparing, loading, error, network-error, content and finished panel, each set by a public
 * show method. Each of these methods toggles the areas' visibility, writes a numeric state into
 * closeBtn.tag and sets isCancelable; the close button and applyWhiteListState later read that
 * tag. The host supplies data and callbacks through setters; the non-null data setters call
 * refreshContent, which wires the share buttons for the current DetailType. An ad listener
 * registered between onStart and onStop renders each loaded ad and slides the sheet up. Subtitle
 * loops run as coroutines whose Job is kept in prepareSubtitle's tag, and they stop when the
 * finished flag flips or the subtitle is hidden.
 */
package com.bratelio.sticker.moudle.detail

import events.EventParams
import core.AppContext
import app.analytics2.Analytics
import app.binding.ItemDetailBinding
import app.config2.ExperimentFlag
import app.config2.RemoteConfigLoader
import app.dialog.FindDownloadDialog
import app.dialog2.MessageDialog
import app.diversion.GooglePlayHelper
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.extensions.launchInViewLifecycle
import app.extensions.isGone
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.sticker.cloud.CloudStorageManager
import app.sticker2.ShareHelper
import app.sticker2.SimulateDialog
import app.sticker2.TelegramHelper
import app.sticker2.WhatsAppHelper
import app.storage.PreferenceStore
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.utils.GuideDialogFragment
import com.bratelio.sticker.utils.ToastUtils
import log.Logger2
import ads.stats.AdStats
import ads.listener.AdListener2

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.File

class StickerDetailSheet : BottomSheetDialogFragment() {

    /**
     * Codes 4 to 6 are not used, and code is the value stored in the fragment arguments by create.
     */
    enum class DetailType(val code: Int) {
        PACK(0), STICKER(1), STYLE(2), EDITOR(3),
        UCROP(7),
        MAKE_PACK(8);

        companion object {
            /**
             * An unknown or null code falls back to PACK, so fromCode(5) and fromCode(null) both
             * give PACK, while fromCode(7) gives UCROP.
             */
            fun fromCode(integer: Int?): DetailType {
                return entries.find {
                    it.code == integer
                } ?: PACK
            }
        }
    }

    companion object {
        /**
         * Only the type code goes into the arguments under "type"; link, ids, file, mode and
         * callbacks live only in fields of this instance and must be set through the setters.
         */
        fun create(
            type: DetailType,
        ): StickerDetailSheet {
            return StickerDetailSheet().apply {
                arguments = Bundle().apply {
                    putInt("type", type.code)
                }
            }
        }
    }

    /**
     * When this is not DOWNLOAD and isPremiumUser() is false, titles, subtitle arrays and the
     * how-to handler take their first alternative; the host sets it through setMode.
     */
    private var downloadSource: SimulateDialog.OperateType? = null

    private var detailType: DetailType? = null
    private var detailTag: String? = null
    private var binding: ItemDetailBinding? = null

    /**
     * Becomes true in showContent and false in showError and showFinishedState; its value is what
     * dismissCallback receives on every close path that calls it.
     */
    private var active = false

    private var viewModel: PackDetailViewModel? = null

    private var link: String? = null
    private var shortId: String? = null

    /**
     * Sticky: once updateSeeMoreState(false) sets it, the see-more and code buttons stay visible
     * for the rest of this instance.
     */
    private var seeMoreShown = false

    /**
     * Set in setupViews only when the dialog's design_bottom_sheet view is a FrameLayout; it stays
     * null otherwise, and then the expand calls in onResume and sheetCallback do nothing.
     */
    private var behavior: BottomSheetBehavior<*>? = null

    private var whiteListed: Boolean = false
    private var stickerId: String? = null
    /**
     * Sent as the portal value in the how-to-find event and passed on to FindDownloadDialog.
     */
    private var portal: String = ""
    /**
     * A null or empty value hides the Telegram button in setupPackActions; changing it has no
     * effect until showContent runs setupPackActions again.
     */
    private var tgGroup: String? = ""

    // AdListener for native ad callbacks
    private val adListener = object : AdListener2 {
        // After an ad is shown, another load is requested for the same ad info derived from
        // detailTag.
        override fun onAdShown(adWrapper: AdWrapper) {
            AdManager.getInstance().loadAd(AdConfig2.getAdInfo(detailTag))
        }

        // Only reached between onStart and onStop, because the listener is registered and
        // unregistered there.
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, preload: Boolean) {
            showAnimatedContent(adWrapper)
        }
    }

    // Callbacks set by the host
    private var onShownCallback: (() -> Unit)? = null
    private var onHelpClick: (() -> Unit)? = null
    /**
     * Invoked by onSkipClick, which is reached from activeBtn, seeMoreBtn and the sticker see-more
     * row, before dismissCallback and the dismissal.
     */
    private var onSkipClick: (() -> Unit)? = null
    /**
     * Invoked from moreBtn; the sheet itself stays open.
     */
    private var onMoreClick: (() -> Unit)? = null
    /**
     * Invoked from packNoWater through onAddClick after the sheet is dismissed, without calling
     * dismissCallback.
     */
    private var onGotItClick: (() -> Unit)? = null
    /**
     * Invoked from activeMakeMore through onBackClick before dismissal, also without calling
     * dismissCallback.
     */
    private var onCloseClick: (() -> Unit)? = null

    /**
     * Together with onResume, this keeps the sheet expanded: any settle into the collapsed state
     * is turned back to expanded.
     */
    private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // Keep the sheet expanded instead of collapsing
                behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Selects which subtitle loop keeps running: showLoading sets it true for the downloading
     * loop, and showFailure and showContent set it false, which ends that loop and lets the
     * preparing loop run.
     */
    private var finished = false
    /**
     * Receives the value of active when the sheet closes through the close button, skip,
     * save-dismiss or the dialog's own dismiss listener.
     */
    private var dismissCallback: ((Boolean) -> Unit)? = null
    private var onSaveClick: (() -> Unit)? = null

    /**
     * A null link is ignored and the earlier one kept; a non-null one rewires the share buttons,
     * preferring this link over the remote-config share link.
     */
    fun setLink(link: String?) {
        if (link == null) {
            return
        }
        this.link = link
        refreshContent()
    }

    /**
     * Besides being shown and copied as the code, shortId is required together with link for the
     * tracked WhatsApp share.
     */
    fun setShortId(id: String?) {
        if (id == null) {
            return
        }
        shortId = id
        refreshContent()
    }

    fun setStickerId(id: String?) {
        if (id == null) {
            return
        }
        stickerId = id
        refreshContent()
    }

    /**
     * Unlike the data setters above, this does not call refreshContent.
     */
    fun setTgGroup(group: String?) {
        tgGroup = group
    }

    fun setPortal(portal: String) {
        this.portal = portal
    }

    /**
     * The Facebook, Instagram, Instagram story and save handlers return early while this is null,
     * so sticker sharing needs it set first.
     */
    fun setFile(file: File?) {
        if (file == null) {
            return
        }
        this.file = file
        refreshContent()
    }

    private var file: File? = null

    /**
     * The ad tag chosen here keys ad registration, rendering and preloading. With no arguments
     * detailType stays null and gets "sdd1"; if arguments exist but lack the key, getInt gives 0,
     * so the type becomes PACK and the tag "pdd1".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getInt("type")?.let {
            detailType = DetailType.fromCode(it)
        }
        detailTag = when (detailType) {
            DetailType.PACK, DetailType.STYLE -> {
                "pdd1"
            }

            DetailType.STICKER, null -> {
                "sdd1"
            }

            DetailType.MAKE_PACK -> {
                "mpdd1"
            }

            DetailType.EDITOR -> {
                "edd1"
            }

            DetailType.UCROP -> {
                "ndd1"
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ItemDetailBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The ad listener is tied to the started state, so a load that finishes while the sheet is
     * stopped does not reach showAnimatedContent through it.
     */
    override fun onStart() {
        super.onStart()
        AdManager.getInstance().registerLoadListener(AdConfig2.getAdInfo(detailTag), adListener)
    }

    override fun onStop() {
        super.onStop()
        AdManager.getInstance().unregisterLoadListener(adListener)
    }

    override fun onResume() {
        super.onResume()
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Order matters: setupViews wires listeners and finds the behavior, showFailure puts up the
     * preparing panel with close tag 0, and refreshContent then applies any data set before the
     * view existed. Only after that is the host told the sheet is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        showFailure()
        refreshContent()

        onShownCallback?.invoke()
    }

    /**
     * A reveal animator still running is stored in adContainer's tag and is cancelled here.
     * Clearing binding afterwards makes the show methods no-ops, but requireBinding throws from
     * now on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        behavior?.removeBottomSheetCallback(sheetCallback)
        binding?.let { binding ->
            try {
                val tag = binding.adContainer.tag
                if (tag is Animator) {
                    tag.cancel()
                }
            } catch (e: Throwable) {
            }
        }
        this.binding = null
    }

    /**
     * Returns a fixed style resource id for the dialog.
     */
    override fun getTheme(): Int {
        return 2131951636
    }

    /**
     * Titles are chosen from the premium check and downloadSource as they stand when the view is
     * created; setMode calls made later only affect texts set afterwards, such as showLoading's
     * title.
     */
    private fun setupViews() {
        requireBinding().helpBtn.setOnClickListener {
            onPackHelpClick()
        }
        requireBinding().activeBtn.setOnClickListener { onSkipClick(it) }
        requireBinding().activeMakeMore.setOnClickListener { onBackClick(it) }
        requireBinding().closeBtn.setOnClickListener { onCloseBtnClick() }
        requireBinding().moreBtn.setOnClickListener { onMoreClick(it) }
        requireBinding().loadingTitle.text = getString(
            if (!isPremiumUser() && downloadSource != SimulateDialog.OperateType.DOWNLOAD) 2131887632 else 2131886624
        )
        requireBinding().successTitle.setText(
            if (!isPremiumUser() && downloadSource != SimulateDialog.OperateType.DOWNLOAD) 2131886193 else 2131886623
        )
        requireBinding().successSubtitle.setText(
            if (!isPremiumUser() && downloadSource != SimulateDialog.OperateType.DOWNLOAD) 2131886171 else 2131886605
        )
        val string = getString(
            if (detailType != DetailType.PACK && detailType != DetailType.MAKE_PACK) 2131887635 else 2131887634
        )
        requireBinding().typeTitle.text = string
        requireBinding().typeText.text = string
        requireBinding().activeTitle.text = getString(
            if (detailType != DetailType.PACK && detailType != DetailType.MAKE_PACK) 2131886191 else 2131886467
        )
        requireBinding().getWhatsAppBtn.setOnClickListener { onRateClick(it) }
        // This replaces the dialog's dismiss listener: it reports active to the host first and
        // then forwards to the fragment's onDismiss, printing anything either throws.
        dialog?.setOnDismissListener {
            try {
                dismissCallback?.invoke(active)
                super.onDismiss(it)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        val bottomSheet = dialog?.window?.decorView
            ?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet is FrameLayout) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.addBottomSheetCallback(sheetCallback)
            this.behavior = behavior
        }
    }

    /**
     * The close tag is logged as the status, or -1 when it is not an Int. In the preparing (0) or
     * loading (1) state a warning dialog is shown first, until the stored counter reaches 3. For
     * example, the first three such presses show the dialog and raise the count to 1, 2 and 3, and
     * the fourth closes at once. Without an activity the warning is skipped.
     */
    private fun onCloseBtnClick() {
        val tag = requireBinding().closeBtn.tag
        Analytics.logEventMap(
            "AddDialog_Close",
            hashMapOf("status" to ((tag as? Int) ?: -1).toString())
        )
        if ((requireBinding().closeBtn.tag == 0 || requireBinding().closeBtn.tag == 1) && activity != null) {
            if (PreferenceStore.getInstance().getInt("downloading_warning_tip_show_count") >= 3) {
                dismissCallback?.invoke(active)
                dismissAllowingStateLoss()
                return
            }
            PreferenceStore.getInstance().increment("downloading_warning_tip_show_count")
            val warningDialog = MessageDialog(activity)
            warningDialog.setTitle(getString(2131888078))
            warningDialog.setMessage(getString(2131886615))
            warningDialog.hideNegativeButton()
            warningDialog.setPositiveClickListener {
                warningDialog.dismiss()
                dismissCallback?.invoke(active)
                dismissAllowingStateLoss()
            }
            warningDialog.show()
            return
        }
        dismissCallback?.invoke(active)
        dismissAllowingStateLoss()
    }

    /**
     * The event name starts with DownloadDlg in DOWNLOAD mode and AddDlg otherwise.
     */
    private fun onHowToUseClick(view: View) {
        Analytics.logEventMap(
            "${
                if (downloadSource == SimulateDialog.OperateType.DOWNLOAD) "DownloadDlg" else "AddDlg"
            }_Howuse_Click",
            hashMapOf("portal" to "Add_succDLG")
        )
        val activity = activity ?: return
        GuideDialogFragment.showGuide(
            activity.supportFragmentManager, "", false
        )
    }

    /**
     * The dialog is told whether this is a pack (PACK or MAKE_PACK) and where it was opened from.
     */
    private fun onHowToFindClick(view: View) {
        Analytics.logEventMap(
            "${
                if (downloadSource == SimulateDialog.OperateType.DOWNLOAD) "DownloadDlg" else "AddDlg"
            }_Howfind_Click",
            hashMapOf("portal" to portal)
        )
        FindDownloadDialog.show(
            childFragmentManager,
            detailType == DetailType.PACK || detailType == DetailType.MAKE_PACK,
            portal
        )
    }

    /**
     * Reached from seeMoreBtn for MAKE_PACK only; the save callback runs before the dismiss
     * callback.
     */
    private fun onDismissClick(view: View) {
        onSaveClick?.invoke()
        dismissCallback?.invoke(active)
        dismissAllowingStateLoss()
    }

    private fun onAddClick(view: View) {
        dismissAllowingStateLoss()
        onGotItClick?.invoke()
    }

    private fun onMoreClick(view: View) {
        if (view.isDisplayed()) {
            return
        }
        onMoreClick?.invoke()
    }

    /**
     * A close path that reports to onCloseClick instead of dismissCallback.
     */
    private fun onBackClick(view: View) {
        if (view.isDisplayed()) {
            return
        }
        onCloseClick?.invoke()
        dismissAllowingStateLoss()
    }

    /**
     * The skip callback always runs before dismissCallback.
     */
    private fun onSkipClick(view: View) {
        onSkipClick?.invoke()
        dismissCallback?.invoke(active)
        dismissAllowingStateLoss()
    }

    /**
     * Opens the store page of WhatsApp through GooglePlayHelper; the Boolean argument's meaning
     * lies in that helper.
     */
    private fun onRateClick(view: View) {
        if (view.isDisplayed()) {
            return
        }
        GooglePlayHelper.openUrl(
            requireActivity(),
            "https://play.google.com/store/apps/details?id=com.whatsapp",
            true
        )
    }


    /**
     * Acts only when the STICKER_DETAILS_DOWNLOAD experiment flag reports value one. A sticker
     * then gets a visible see-more row with an ad logo that skips, and a pack gets the packNoWater
     * button leading to onAddClick plus a new activeBtn background and the activeMore view; other
     * types get nothing.
     */
    private fun setupSimulateDownload() {
        if (ExperimentFlag.STICKER_DETAILS_DOWNLOAD.isValueOne()) {
            Logger2.debug("SimulateDownloadDialog", "cur group is B")
        } else {
            return
        }
        when (detailType) {
            DetailType.STICKER -> {
                requireBinding().bSeeMoreParent.apply {
                    visibility = View.VISIBLE
                }
                requireBinding().seeMoreText.apply {
                    text = resources.getString(2131887324)
                }
                requireBinding().adLogo.apply {
                    visibility = View.VISIBLE
                }
                requireBinding().seeMoreText.setCompoundDrawablesWithIntrinsicBounds(
                    context?.let {
                        ContextCompat.getDrawable(
                            it,
                            2131231503
                        )
                    },
                    null, null, null
                )
                requireBinding().bSeeMoreParent.apply {
                    setOnClickListener { view -> onSkipClick(view) }
                }
            }

            DetailType.PACK, DetailType.MAKE_PACK -> {
                requireBinding().packNoWater.apply {
                    visibility = View.VISIBLE
                }
                requireBinding().packNoWater.apply {
                    setOnClickListener { view -> onAddClick(view) }
                }
                requireBinding().activeBtn.apply {
                    background = context?.let {
                        ContextCompat.getDrawable(
                            it,
                            2131230977
                        )
                    }
                }
                requireBinding().activeMore.apply {
                    visibility = View.VISIBLE
                }
            }

            else -> {}
        }
    }

    /**
     * Public entry for a host that already has an ad; it takes the same path as a load reported to
     * adListener.
     */
    fun showAd(ad: AdWrapper) = showAnimatedContent(ad)

    /**
     * Runs on the main thread within the view lifecycle. Any earlier reveal animator is cancelled,
     * the container is cleared and the ad is rendered into it. The sheet is then pushed down off
     * screen, and the reveal is posted so the container has its measured height.
     */
    private fun showAnimatedContent(t: AdWrapper) {
        launchInViewLifecycle(Dispatchers.Main) {
            binding?.let { binding ->
                val root = LayoutInflater.from(context).inflate(
                    2131558498, null
                )
                val tag = binding.adContainer.tag
                if (tag is Animator) {
                    tag.cancel()
                }
                LayoutInflater.from(context).inflate(
                    2131558498, null
                )
                val previousTag = binding.adContainer.tag
                if (previousTag is Animator) {
                    previousTag.cancel()
                }
                binding.adContainer.removeAllViews()
                AdRenderer.renderInto(context, binding.adContainer, root, t, detailTag)
                // Initial offset: half the screen height plus dpToPx(130f). For a 2000 px screen
                // where that conversion gives 390, the sheet first moves down 1390 px.
                val screenHeight = DisplayUtils.getScreenHeight(AppContext.get()) / 2f + dpToPx(130f)
                // The reveal moves the sheet from the container's height back to 0 over 600 ms.
                // With a 300 px container, the first frame jumps from the 1390 px offset to 300,
                // then slides up; at the end the translation is reset to 0, the tag is cleared and
                // the show is counted.
                fun startRevealAnimation(sheet: StickerDetailSheet, adWrapper: AdWrapper) {
                    val binding = sheet.binding ?: return
                    val animator = ValueAnimator.ofFloat(0f, 1f)
                    val curHeight = binding.adContainer.height
                    val dialog = sheet.dialog
                    val window = dialog?.window
                    val bottomSheet = if (dialog != null && window != null) {
                        window.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet)
                    } else {
                        null
                    }
                    fun applyRevealFrame(view: View?, height: Int, animator: ValueAnimator) {
                        val fraction = animator.animatedValue as Float
                        if (view != null) {
                            view.translationY = height.toFloat() - fraction * height
                        }
                    }
                    animator.addUpdateListener { applyRevealFrame(bottomSheet, curHeight, it) }
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            // Storing the running animator in the tag is what lets the next ad and
                            // onDestroyView cancel it.
                            binding.adContainer.tag = animation
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            binding.adContainer.tag = null
                            bottomSheet?.translationY = 0f
                            AdStats.statsShow(context, adWrapper)
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    animator.duration = 600
                    animator.start()
                }
                val dialog = dialog
                if (dialog != null) {
                    val window = dialog.window
                    if (window != null) {
                        val bottomSheet = window.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                        bottomSheet?.translationY = screenHeight
                    }
                }
                binding.adContainer.post {
                    startRevealAnimation(this@StickerDetailSheet, t)
                }
                binding.adArea.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The result comes only from WhatsAppHelper.isWaToDownloadEnabled(false); true selects the
     * second text variants and the save option in place of Instagram story sharing.
     */
    private fun isPremiumUser(): Boolean {
        return WhatsAppHelper.isWaToDownloadEnabled(false)
    }

    /**
     * Loading panel, close tag 1: the sheet cannot be cancelled, and setting finished before
     * starting the loop is what keeps the downloading subtitles cycling.
     */
    fun showLoading() {
        finished = true
        binding?.apply {
            successArea.setVisibility(View.GONE)
            shareArea.setVisibility(View.GONE)
            finishedArea.setVisibility(View.GONE)
            errorArea.setVisibility(View.GONE)
            networkErrorArea.setVisibility(View.GONE)

            loadingTitle.text = getString(
                if (
                    !isPremiumUser() && downloadSource != SimulateDialog.OperateType.DOWNLOAD
                ) 2131887632 else 2131886624
            )
            prepareSubtitle.text = getString(2131887631)

            loadingArea.setVisibility(View.VISIBLE)
            closeBtn.setVisibility(View.VISIBLE)
            closeBtn.tag = 1
        }
        isCancelable = false
        startDownloadingSubtitles()
    }

    /**
     * Error panel, close tag 3; clears active, so a later close reports false.
     */
    fun showError() {
        active = false
        binding?.apply {
            successArea.setVisibility(View.GONE)
            shareArea.setVisibility(View.GONE)
            errorArea.setVisibility(View.VISIBLE)
            networkErrorArea.setVisibility(View.GONE)
            loadingArea.setVisibility(View.GONE)
            finishedArea.setVisibility(View.GONE)
            closeBtn.setVisibility(View.VISIBLE)
            closeBtn.tag = 3
        }
        isCancelable = true
    }

    /**
     * Network-error panel, close tag 4; active is left as it was, unlike showError.
     */
    fun showNetworkError() {
        binding?.apply {
            successArea.setVisibility(View.GONE)
            shareArea.setVisibility(View.GONE)
            errorArea.setVisibility(View.GONE)
            loadingArea.setVisibility(View.GONE)
            networkErrorArea.setVisibility(View.VISIBLE)
            finishedArea.setVisibility(View.GONE)
            closeBtn.setVisibility(View.VISIBLE)
            closeBtn.tag = 4
        }
        isCancelable = true
    }

    /**
     * Shows the preparing variant of the loading panel with close tag 0, not cancelable; clearing
     * finished stops any downloading loop and keeps the new preparing loop alive. onViewCreated
     * calls this first.
     */
    fun showFailure() {
        finished = false
        binding?.apply {
            successArea.setVisibility(View.GONE)
            shareArea.setVisibility(View.GONE)
            errorArea.setVisibility(View.GONE)
            networkErrorArea.setVisibility(View.GONE)
            finishedArea.setVisibility(View.GONE)

            loadingTitle.text = getString(
                if (detailType != DetailType.PACK && detailType != DetailType.MAKE_PACK) 2131887440 else 2131887439
            )
            prepareSubtitle.text = getString(2131887633)

            loadingArea.setVisibility(View.VISIBLE)
            closeBtn.setVisibility(View.VISIBLE)
            closeBtn.tag = 0
        }
        isCancelable = false
        startPreparingSubtitles()
    }

    /**
     * Tag 2 must be written before applyWhiteListState, since that method returns early while the
     * tag is 0, 1 or 3. For example, coming from showLoading, the tag is 1 until this line. The
     * type switch then wires actions: EDITOR and UCROP hide both see-more controls and show
     * activeMakeMore, while STYLE and null only get the panel changes.
     */
    fun showContent(whiteList: Boolean) {
        active = true
        finished = false
        whiteListed = whiteList
        binding?.apply {
            errorArea.setVisibility(View.GONE)
            loadingArea.setVisibility(View.GONE)
            networkErrorArea.setVisibility(View.GONE)
            finishedArea.setVisibility(View.GONE)
            closeBtn.setVisibility(View.VISIBLE)
            closeBtn.tag = 2
            applyWhiteListState(whiteList)
            when (detailType) {
                DetailType.STICKER, DetailType.EDITOR, DetailType.UCROP -> {
                    if (detailType == DetailType.EDITOR || detailType == DetailType.UCROP) {
                        requireBinding().seeMoreBtn.visibility = View.GONE
                        requireBinding().bSeeMoreParent.visibility = View.GONE
                        requireBinding().activeMakeMore.visibility = View.VISIBLE
                    }
                    setupStickerActions()
                    setupEditActions()
                }
                DetailType.PACK, DetailType.MAKE_PACK -> {
                    setupPackActions()
                    setupEditActions()
                }
                DetailType.STYLE, null -> {

                }
            }
        }
        isCancelable = true
    }

    fun getMode(): SimulateDialog.OperateType? {
        return downloadSource
    }

    fun setMode(operateType: SimulateDialog.OperateType?) {
        downloadSource = operateType
    }

    /**
     * Any earlier loop Job kept in the tag is cancelled before a new one starts. The loop cycles a
     * string array every 3 s in DOWNLOAD mode and 2 s otherwise, wrapping the index. With 3
     * entries at 2 s it shows entries 0, 1, 2 and then 0 at 0, 2, 4 and 6 s. It stops once the
     * subtitle is not visible or finished is true, checked only after each delay.
     */
    private fun startPreparingSubtitles() {
        val interval = if (downloadSource == SimulateDialog.OperateType.DOWNLOAD) 3000L else 2000L
        binding?.let { binding ->
            try {
                val tag = binding.prepareSubtitle.getTag()
                if (tag is Job) {
                    tag.cancel()
                }
            }
            catch (e: Throwable) {
            }
            val job = viewLifecycleOwner.lifecycleScope.launch {
                val arrays = AppContext.get().resources.getStringArray(
                    if (detailType != DetailType.PACK && detailType != DetailType.MAKE_PACK) {
                        2130903060
                    } else {
                        2130903054
                    }
                )
                var position = 0
                while (binding.prepareSubtitle.visibility == View.VISIBLE && !finished) {
                    binding.prepareSubtitle.text = arrays[position]
                    delay(interval)
                    position++
                    if (position >= arrays.size) {
                        position = 0
                    }
                }
            }
            binding.prepareSubtitle.tag = job
        }
    }

    /**
     * Same loop as startPreparingSubtitles but it runs while finished is true. The array depends
     * on pack versus other types and on the premium check and mode, giving four possible arrays.
     */
    private fun startDownloadingSubtitles() {
        val interval = if (downloadSource == SimulateDialog.OperateType.DOWNLOAD) 3000L else 2000L
        binding?.let { binding ->
            try {
                val tag = binding.prepareSubtitle.getTag()
                if (tag is Job) {
                    tag.cancel()
                }
            } catch (e: Throwable) {
            }

            val job = viewLifecycleOwner.lifecycleScope.launch {
                val arrays = AppContext.get().resources.getStringArray(
                    when (detailType) {
                        DetailType.PACK, DetailType.MAKE_PACK -> {
                            if (!isPremiumUser() && getMode() != SimulateDialog.OperateType.DOWNLOAD) {
                                2130903052
                            } else {
                                2130903053
                            }
                        }

                        else -> {
                            if (!isPremiumUser() && getMode() != SimulateDialog.OperateType.DOWNLOAD) {
                                2130903057
                            } else {
                                2130903058
                            }
                        }
                    }
                )
                var position = 0
                while (binding.prepareSubtitle.visibility == View.VISIBLE && finished) {
                    binding.prepareSubtitle.text = arrays[position]
                    delay(interval)
                    position++
                    if (position >= arrays.size) {
                        position = 0
                    }
                }
            }
            binding.prepareSubtitle.tag = job
        }
    }

    /**
     * Uses the activity-scoped PackDetailViewModel and keeps it for reloadContent. Every call
     * replaces all share listeners, so each setter call rewires them with the current values. A
     * premium user's story button saves stickers instead of sharing to Instagram story.
     */
    private fun setupPackViewModel() {
        val viewModel: PackDetailViewModel by activityViewModels()
        this.viewModel = viewModel
        binding?.apply {
            // Hidden when the code is empty, although the label text is still set below.
            if (TextUtils.isEmpty(shortId)) {
                shortIdText.visibility = View.GONE
            }
            shortIdText.text = "Pack Code:" + shortId

            shareFb.setOnClickListener {
                if (it.isDisplayed()) {
                    return@setOnClickListener
                }
                Analytics.logEventMap(
                    "PackDetail_ShareDlg_Item_Click",
                    hashMapOf("portal" to "FB")
                )
                viewModel.sharePack(requireActivity(), ShareHelper.fbId)
            }
            shareIns.setOnClickListener {
                if (it.isDisplayed()) {
                    return@setOnClickListener
                }
                Analytics.logEventMap(
                    "PackDetail_ShareDlg_Item_Click",
                    hashMapOf("portal" to "Ins")
                )
                viewModel.sharePack(requireActivity(), ShareHelper.insId)
            }
            if (isPremiumUser()) {
                shareInsStory.setImageResource(2131231777)
                shareInsStory.setOnClickListener {
                    if (it.isDisplayed()) {
                        return@setOnClickListener
                    }
                    Analytics.logEventMap(
                        "PackDetail_ShareDlg_Item_Click",
                        hashMapOf("portal" to "Save")
                    )
                    viewModel.saveStickers()
                }
            } else {
                shareInsStory.setOnClickListener {
                    if (it.isDisplayed()) {
                        return@setOnClickListener
                    }
                    Analytics.logEventMap(
                        "PackDetail_ShareDlg_Item_Click",
                        hashMapOf("portal" to "InsStory")
                    )
                    viewModel.sharePack(requireActivity(), ShareHelper.insStoryId)
                }
            }
            shareWa.setOnClickListener {
                if (it.isDisplayed()) {
                    return@setOnClickListener
                }
                Analytics.logEventMap(
                    "PackDetail_ShareDlg_Item_Click",
                    hashMapOf("portal" to "WA")
                )
                viewModel.sharePack(requireActivity(), ShareHelper.waId)
            }
            shareMore.setOnClickListener {
                if (it.isDisplayed()) {
                    return@setOnClickListener
                }
                Analytics.logEventMap(
                    "PackDetail_ShareDlg_Item_Click",
                    hashMapOf("portal" to "More")
                )
                viewModel.sharePack(requireActivity(), ShareHelper.otherId)
            }
            // Copies shortId to the clipboard under the label "shortId" and shows a short toast.
            shortIdBtn.setOnClickListener {
                if (it.isDisplayed()) {
                    return@setOnClickListener
                }
                val params = EventParams().withPortal("CopyCode")
                Analytics.logEvent("PackDetail_ShareDlg_Feature_Click", params)
                val clipboard =
                    AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("shortId", shortId))
                ToastUtils.showShortToastById(AppContext.get(), 2131886484)
            }
            // For MAKE_PACK the see-more button gets its own text and goes through onDismissClick,
            // so onSaveClick fires; other packs skip.
            if (detailType == DetailType.MAKE_PACK) {
                requireBinding().seeMoreText.setText(2131888025)
                seeMoreBtn.setOnClickListener {
                    onDismissClick(it)
                }
            } else {
                seeMoreBtn.setOnClickListener {
                    onSkipClick(it)
                }
            }
        }
    }

    private fun onPackHelpClick() {
        onHelpClick?.invoke()
    }

    /**
     * The title and share area depend on the premium check and mode; share icons appear only in
     * the second branch. The simulated-download extras are applied before activeBtn is wired to
     * skip.
     */
    private fun setupPackActions() {
        if (!isPremiumUser() && downloadSource != SimulateDialog.OperateType.DOWNLOAD) {
            requireBinding().activeTitle.text = resources.getString(2131886467)
        } else {
            requireBinding().activeTitle.text = resources.getString(2131886620)
            showShareArea()
        }
        setupSimulateDownload()
        requireBinding().activeBtn.setOnClickListener { onSkipClick(it) }
        if (TextUtils.isEmpty(tgGroup)) {
            requireBinding().activeTg.setVisibility(View.GONE)
        } else {
            requireBinding().activeTg.setVisibility(View.VISIBLE)
            requireBinding().activeTg.setOnClickListener { onTelegramClick(it) }
        }
    }

    /**
     * The remote-config share link is read once per call and captured by the listeners, so it is
     * refreshed only when refreshContent runs again.
     */
    private fun setupStickerViewModel() {
        binding?.apply {
            if (TextUtils.isEmpty(shortId)) {
                shortIdText.visibility = View.GONE
            }
            shortIdText.text = "Sticker Code:" + shortId
            val shareLink = RemoteConfigLoader.getInstance().getShareLink()
            shareWa.setOnClickListener {
                onWaClick(shareLink, it)
            }
            shareIns.setOnClickListener {
                onInsShareClick(it)
            }
            if (isPremiumUser()) {
                shareInsStory.setImageResource(2131231777)
                shareInsStory.setOnClickListener {
                    onSaveShareClick(it)
                }
            } else {
                shareInsStory.setOnClickListener {
                    onInsStoryShareClick(shareLink, it)
                }
            }
            shareFb.setOnClickListener {
                onFacebookShareClick(shareLink, it)
            }
            shareMore.setOnClickListener {
                onMoreShareClick(shareLink, it)
            }
            seeMoreBtn.setOnClickListener {
                onSkipClick(it)
            }
            shortIdBtn.setOnClickListener {
                onCopyCodeClick(it)
            }
        }
    }

    /**
     * Opens the Telegram group from tgGroup through TelegramHelper, after sending the analytics
     * event.
     */
    private fun onTelegramClick(view: View) {
        Analytics.send("PackDetail_Added_TgItem_Click")
        TelegramHelper.openStickerPack(activity, tgGroup, null)
    }

    /**
     * A null or blank shortId makes the press do nothing, not even log.
     */
    private fun onCopyCodeClick(view: View) {
        if (view.isDisplayed()) {
            return
        }
        val code = shortId ?: return
        if (code.isBlank()) {
            return
        }
        val params = EventParams().withPortal("CopyCode")
        Analytics.logEvent("StickerDetail_ShareDlg_Feature_Click", params)
        val clipboard =
            AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("shortId", shortId))
        ToastUtils.showShortToastById(AppContext.get(), 2131886484)
    }

    /**
     * Only PACK, MAKE_PACK, STICKER and EDITOR get share wiring; STYLE, UCROP and a null type
     * leave the buttons as they are.
     */
    private fun refreshContent() {
        when (detailType) {
            DetailType.PACK, DetailType.MAKE_PACK -> setupPackViewModel()
            DetailType.STICKER, DetailType.EDITOR -> setupStickerViewModel()
            else -> {}
        }
    }

    /**
     * The link set by the host wins over the config share link passed in. If both are blank, only
     * the analytics event is sent.
     */
    private fun onFacebookShareClick(toShareId: String?, view: View) {
        if (view.isDisplayed() || file == null) {
            return
        }
        val params = EventParams().withPortal("FB")
        Analytics.logEvent("StickerDetail_ShareDlg_Item_Click", params)
        if (!link.isNullOrBlank()) {
            ShareHelper.sendStickerFb(
                activity,
                file,
                link
            )
        } else if (!toShareId.isNullOrBlank()) {
            ShareHelper.sendStickerFb(
                activity,
                file,
                toShareId
            )
        }
    }

    /**
     * A tracked link share needs both link and shortId. With a link but a null shortId, this falls
     * back to the plain share of the config link, and nothing is shared when that is blank too.
     */
    private fun onWaClick(toShareId: String?, view: View) {
        if (view.isDisplayed()) {
            return
        }
        val params = EventParams().withPortal("WA")
        Analytics.logEvent("StickerDetail_ShareDlg_Item_Click", params)
        if (!link.isNullOrBlank() && !shortId.isNullOrBlank()) {
            WhatsAppHelper.shareWhatsAppLinkWithTracking(
                AppContext.get(),
                link,
                Pair("sticker", shortId)
            )
        } else if (!toShareId.isNullOrBlank()) {
            WhatsAppHelper.shareWhatsAppLink(
                AppContext.get(),
                toShareId
            )
        }
    }

    private fun onSaveShareClick(view: View) {
        if (view.isDisplayed() || file == null) {
            return
        }
        val params = EventParams().withPortal("Save")
        Analytics.logEvent("StickerDetail_ShareDlg_Item_Click", params)
        saveToGallery()
    }

    /**
     * Runs on the IO dispatcher in the fragment's lifecycleScope, so it is cancelled when the
     * fragment is destroyed, and any exception from the save is swallowed.
     */
    fun saveToGallery() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                CloudStorageManager.saveToGallery(
                    file, stickerId
                )
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Same link preference as Facebook sharing: the host link first, then the config link, else
     * only the event is logged.
     */
    private fun onInsStoryShareClick(toShareId: String?, view: View) {
        if (view.isDisplayed() || file == null) {
            return
        }
        val params = EventParams().withPortal("InsStory")
        Analytics.logEvent("StickerDetail_ShareDlg_Item_Click", params)
        if (!link.isNullOrBlank()) {
            ShareHelper.sendInsStory(
                AppContext.get(),
                file,
                link
            )
        } else if (!toShareId.isNullOrBlank()) {
            ShareHelper.sendInsStory(
                AppContext.get(),
                file,
                toShareId
            )
        }
    }

    /**
     * Sends only the file; no link is involved.
     */
    private fun onInsShareClick(view: View) {
        if (view.isDisplayed() || file == null) {
            return
        }
        val params = EventParams().withPortal("Ins")
        Analytics.logEvent("StickerDetail_ShareDlg_Item_Click", params)
        ShareHelper.sendIns(
            AppContext.get(),
            file
        )
    }

    /**
     * Needs no file; it builds a plain-text ACTION_SEND intent with a fixed subject string and the
     * chosen link. runCatching swallows a failure to start it, such as no app handling the intent.
     */
    private fun onMoreShareClick(toShareId: String?, view: View) {
        if (view.isDisplayed()) {
            return
        }
        val shareText = if (!link.isNullOrBlank()) link else toShareId

        val params = EventParams().withPortal("More")
        Analytics.logEvent("StickerDetail_ShareDlg_Item_Click", params)
        runCatching {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(
                    Intent.EXTRA_SUBJECT,
                    AppContext.get().getString(2131886221)
                )
                putExtra(Intent.EXTRA_TEXT, "Tap to download sticker\n$shareText")
            }
            activity?.startActivity(sendIntent)
        }
    }

    /**
     * Reveals the share side panel, the how-to icon and the close button; nothing here hides them
     * again.
     */
    private fun showShareArea() {
        binding?.apply {
            shareRightArea.visibility = View.VISIBLE
            shareRightLayout.visibility = View.VISIBLE
            howToIcon.visibility = View.VISIBLE
            closeBtn.visibility = View.VISIBLE
        }
    }

    /**
     * Skips the error (3), preparing (0) and loading (1) states so a whitelist update cannot
     * replace those panels. For example, setWhiteListed(true) during loading changes nothing on
     * screen. In other states true shows the share area and hides success, and false does the
     * reverse.
     */
    private fun applyWhiteListState(whiteList: Boolean) {
        binding?.apply {
            if (closeBtn.tag == 3 || closeBtn.tag == 0 || closeBtn.tag == 1) {
                return
            }
            shareArea.isGone = !whiteList
            if (whiteList) {
                showShareArea()
            }
            successArea.isGone = whiteList
        }
    }

    /**
     * Without DOWNLOAD mode and without premium, the icon, text and area all open the usage guide;
     * otherwise they open the find-download dialog.
     */
    private fun setupEditActions() {
        if (downloadSource != SimulateDialog.OperateType.DOWNLOAD && !isPremiumUser()) {
            requireBinding().howToText.text = resources.getString(2131886914)
            requireBinding().howToIcon.setOnClickListener { onHowToUseClick(it) }
            requireBinding().howToText.setOnClickListener { onHowToUseClick(it) }
            requireBinding().howToArea.setOnClickListener { onHowToUseClick(it) }
        } else {
            requireBinding().howToText.text = resources.getString(2131886909)
            requireBinding().howToIcon.setOnClickListener { onHowToFindClick(it) }
            requireBinding().howToText.setOnClickListener { onHowToFindClick(it) }
            requireBinding().howToArea.setOnClickListener { onHowToFindClick(it) }
        }
    }

    /**
     * Both branches wire seeMoreBtn to skip and differ only in the text used for the success and
     * active titles.
     */
    private fun setupStickerActions() {
        if (!isPremiumUser() && downloadSource != SimulateDialog.OperateType.DOWNLOAD) {
            val string = resources.getString(2131886177)
            requireBinding().successTitle.text = string
            requireBinding().activeTitle.text = string
            requireBinding().seeMoreBtn.setOnClickListener { onSkipClick(it) }
        } else {
            val string = resources.getString(2131886620)
            requireBinding().successTitle.text = string
            requireBinding().activeTitle.text = string
            requireBinding().seeMoreBtn.setOnClickListener { onSkipClick(it) }
        }
        setupSimulateDownload()
    }

    /**
     * active is cleared at once, but the finished panel with close tag 5 and cancelability are
     * applied only when the fragment is resumed.
     */
    fun showFinishedState() {
        active = false
        lifecycleScope.launchWhenResumed {
            binding?.apply {
                successArea.setVisibility(View.GONE)
                shareArea.setVisibility(View.GONE)
                errorArea.setVisibility(View.GONE)
                loadingArea.setVisibility(View.GONE)
                networkErrorArea.setVisibility(View.GONE)
                finishedArea.setVisibility(View.VISIBLE)
                closeBtn.setVisibility(View.VISIBLE)
                closeBtn.tag = 5
            }
            isCancelable = true
        }
    }

    /**
     * Unless see-more was already shown, hide=true hides both buttons and hide=false shows them.
     * For example, a first call with hide=true hides them, and a later hide=false shows them for
     * good, so even a third call with hide=true keeps them visible. It needs an existing view,
     * because viewLifecycleOwner is read here.
     */
    fun updateSeeMoreState(hide: Boolean) {
        var gone = !seeMoreShown
        if (!hide) {
            seeMoreShown = true
        }
        if (seeMoreShown) {
            gone = false
        }
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            binding?.let {
                it.seeMoreBtn.isGone = gone
                it.shortIdBtn.isGone = gone
            }
        }
    }

    /**
     * Does nothing unless setupPackViewModel has run, since that is the only place viewModel is
     * assigned.
     */
    fun reloadContent() {
        viewModel?.saveStickers()
    }

    /**
     * Throws before onCreateView and after onDestroyView, so every method using it must run while
     * the view exists.
     */
    private fun requireBinding(): ItemDetailBinding {
        return binding!!
    }

    /**
     * Stores the flag and applies it only where applyWhiteListState allows it for the current
     * close tag.
     */
    fun setWhiteListed(whiteList: Boolean) {
        Logger2.debug("SimulateDownloadDialog", "activeButton: $whiteList")
        whiteListed = whiteList
        applyWhiteListState(whiteList)
    }

    fun setOnCloseClick(callback: (() -> Unit)?) {
        onCloseClick = callback
    }

    fun setOnGotItClick(callback: (() -> Unit)?) {
        onGotItClick = callback
    }

    fun setOnHelpClick(callback: (() -> Unit)?) {
        this.onHelpClick = callback
    }

    fun setOnSkipClick(callback: (() -> Unit)?) {
        onSkipClick = callback
    }

    fun setOnMoreClick(callback: (() -> Unit)?) {
        onMoreClick = callback
    }

    fun setOnSaveClick(callback: (() -> Unit)?) {
        onSaveClick = callback
    }

    fun setOnShownCallback(callback: (() -> Unit)?) {
        onShownCallback = callback
    }

    /**
     * The Boolean passed is active at the time of closing: true after showContent, false after
     * showError or showFinishedState.
     */
    fun setOnDismissCallback(callback: ((Boolean) -> Unit)?) {
        dismissCallback = callback
    }

    /**
     * The add is committed with commitAllowingStateLoss, so it goes through even after the host's
     * state is saved, and the added sheet may then not survive a state restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        runCatching {
            super.show(null!! as FragmentManager, tag)
        }
        // The sheet is added through its own transaction
        manager.beginTransaction().apply {
            add(this@StickerDetailSheet, tag)
            commitAllowingStateLoss()
        }
    }
}
