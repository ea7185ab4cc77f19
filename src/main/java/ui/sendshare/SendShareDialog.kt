/*
 * Shows a bottom sheet with a horizontal row of send or share targets, a second row of feature
 * actions and a slot for a native ad. The factory methods pack the list type, function type,
 * dialog type, ad id and link data into the arguments. onCreateView reads the ad id and starts
 * building the sticker link off the main thread. onViewCreated turns the arguments into analytics
 * names, adapter items and the first ShareData. The ad listener is registered from onStart to
 * onStop, and each loaded ad is drawn into bodyFrame while the sheet slides up. Dismissing the
 * dialog posts an empty fragment result.
 */
package ui.sendshare

import app.share.ShareData
import app.share.media.ShareMedia
import core.AppContext
import app.function.ShareSourceType
import sharelink.PackLinkHelper
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics2.Analytics
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.base.BaseDialogFragment
import app.base2.StickerBase
import app.binding.SearchResultsBinding
import app.config2.RemoteConfigLoader
import app.dialog.adapter.ActionItemAdapter
import app.dialog.adapter.FeatureItemAdapter
import app.extensions.dpToPx
import app.extensions.launchInViewLifecycle
import app.share.ShareArea
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads.listener.AdListener2
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ImageLoadUtils
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.Logger

class SendShareDialog : BaseDialogFragment() {
    /**
     * Both builders store the enums with putSerializable, and onViewCreated reads them back with
     * safe casts, so a missing or wrong-typed value becomes null instead of crashing.
     */
    companion object Factory {
        fun newSendInstance(
            listType: ShareArea.ShareType,
            functionType: ShareSourceType.ShareFunction,
            adId: String
        ): SendShareDialog {
            val dialogFragment = SendShareDialog()
            val args = Bundle().apply {
                putSerializable("listType", listType)
                putSerializable("functionType", functionType)
                putSerializable("dialogType", SendShareDialog.DialogType.SEND)
                putString("adId", adId)
            }
            dialogFragment.arguments = args
            return dialogFragment
        }

        fun newShareInstance(
            listType: ShareArea.ShareType,
            functionType: ShareSourceType.ShareFunction,
            stickerId: String,
            shortId: String?,
            shareLink: String?,
            adId: String
        ): SendShareDialog {
            val dialogFragment = SendShareDialog()
            val args = Bundle().apply {
                putSerializable("listType", listType)
                putSerializable("functionType", functionType)
                putSerializable("dialogType", SendShareDialog.DialogType.SHARE)
                // The remote-config link is read when the dialog is built, not when it is shown,
                // and it ends up as ShareData.url.
                putString("defaultShareLink", RemoteConfigLoader.getInstance().shareLink)
                putString("shareLink", shareLink)
                putString("stickerId",  stickerId)
                // A null shortId is stored as an empty string. loadStickerArgs treats blank as
                // missing, so no sticker link is generated in that case.
                putString("shortId", shortId ?: "")
                putString("adId", adId)
            }
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    enum class DialogType {
        SEND, SHARE
    }

    /**
     * Set in onCreateView. Code that can run later, such as ad rendering and the slide animation,
     * checks it for null before using it.
     */
    private var binding: SearchResultsBinding? = null

    /**
     * These callbacks are read only once, in onViewCreated, when the function items are built.
     * Assign them before the view is created, because changing them afterwards does not reach the
     * items.
     */
    var onDownloadClick: (() -> Unit)? = null
    var onMoreClick: (() -> Unit)? = null
    var onOpenClick: (() -> Unit)? = null
    var onBookmarkClick: (() -> Unit)? = null
    var onEditClick: (() -> Unit)? = null
    var onCopyLinkClick: (() -> Unit)? = null
    var onCopyIdClick: (() -> Unit)? = null
    var onSaveToClick: (() -> Unit)? = null
    var onSaveToPackClick: (() -> Unit)? = null
    var onReportClick: (() -> Unit)? = null
    var onPrivateLinkClick: (() -> Unit)? = null
    var onExtraCallback: (() -> Unit)? = null

    /**
     * Filled on the main thread with the link from loadStickerArgs. onViewCreated uses it only
     * when no "shareLink" argument exists, and it is still null if the IO work has not finished by
     * then.
     */
    private var shareLink: String? = null
    var stickerFile: File? = null
    var stickerUri: Uri? = null
    @JvmName("findCachedStickerFile")
    private fun getStickerFile(): File? {
        val uri = stickerUri?.toString()
        return ImageLoadUtils.getCachedFileByUrl(uri)
    }

    /**
     * Created on first use. On each selection while stickerFile is still null, it retries the
     * cache, keeps the old value if the lookup fails, and copies the file into the selected
     * ShareData's media.
     */
    private val shareAdapter by lazy {
        ActionItemAdapter().apply {
            setOnSelect { action ->
                // Resolve the sticker file from the cache the first time an item is selected
                if (stickerFile == null) {
                    stickerFile = getStickerFile() ?: stickerFile
                    getSelected()?.media?.file = stickerFile
                }
                getSelected()
            }
        }
    }

    /**
     * Passed into buildFunctionItems when the function row is built.
     */
    var selectedIds: HashSet<String> = HashSet()

    /**
     * Any click on a feature item closes the dialog through dismissAllowingStateLoss.
     */
    private val functionAdapter by lazy {
        FeatureItemAdapter().apply {
            setOnClick {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Runs on the IO dispatcher, before the binding exists. Its result is handed to the main
        // thread, which puts it in the selected share data only when no "shareLink" argument was passed.
        lifecycleScope.launch(Dispatchers.IO) { loadStickerArgs() }

        // Must be read here, because onStart, which runs after onCreateView, uses adId to register
        // the ad listener.
        adId = arguments?.getString("adId") ?: ""
        Logger.d("SendStickerDialog", "SendOrShare adid = $adId")

        binding = SearchResultsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Tells the parent about every dismissal through the "send_share_dismiss_key" result, with
        // no payload.
        setFragmentResult("send_share_dismiss_key", Bundle.EMPTY)
    }

    /**
     * pageName and actionName stay empty when the list type matches no branch, and the show event
     * is then logged as "_Dlg_Show".
     */
    private var adId = ""
    private var pageName = ""
    private var actionName = ""
    private val screenWidth by lazy { DisplayUtils.getScreenWidth(context) }

    /**
     * A loaded ad is rendered at once. A closed ad triggers a preload for the same adId, so the
     * next showing has one ready.
     */
    private val adListener = object : AdListener2 {
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, cached: Boolean) {
            renderAd(adWrapper)
        }

        override fun onAdClosed(adWrapper: AdWrapper) {
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(adId))
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so ad callbacks arrive only while the fragment is
        // started.
        AdManager.getInstance().registerLoadListener(
            AdConfig2.getAdInfo(adId),
            adListener
        )
    }

    override fun onStop() {
        super.onStop()
        AdManager.getInstance().unregisterLoadListener(adListener)
    }

    /**
     * Runs on the main thread, tied to the view lifecycle. Any slide that is still running, found
     * through bodyFrame.tag, is cancelled and the old ad views are cleared before the new ad is
     * drawn.
     */
    private fun renderAd(adWrapper: AdWrapper) {
        launchInViewLifecycle(Dispatchers.Main) {
            val binding = binding ?: return@launchInViewLifecycle

            val adView =
                LayoutInflater.from(context).inflate(R.layout.feeds_native_netnews_ad_view, null)
            val animator = binding.bodyFrame.tag as? Animator
            animator?.cancel()
            binding.bodyFrame.removeAllViews()
            AdRenderer.renderInto(context, binding.bodyFrame, adView, adWrapper, adId)
            // Push the bottom sheet down so it can slide back up once the ad is laid out
            val sheetHeadHeight = DisplayUtils.getScreenWidth(AppContext.getContext()) / 2f + dpToPx(130f)
            dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
                ?.translationY = sheetHeadHeight
            // Posting waits for layout, so that startSlideAnimation reads the measured height of
            // bodyFrame.
            binding.bodyFrame.post { startSlideAnimation() }
            binding.headerFrame.visibility = View.VISIBLE
        }
    }

    private fun startSlideAnimation() {
        val binding = binding ?: return
        // Moves translationY from the ad body height to 0 over 600 ms. For example, with a height
        // of 400, a value of 0.25 gives 400 − 100 = 300.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        val adBodyHeight= binding.bodyFrame.height
        val sheetView =
            dialog?.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        animator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            sheetView?.translationY = adBodyHeight.toFloat() - animatedValue * adBodyHeight.toFloat()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Stores the running animator on the view, so that a later renderAd can find it
                // and cancel it.
                binding.bodyFrame.tag = animation
            }

            override fun onAnimationEnd(animation: Animator) {
                binding.bodyFrame.tag = null
                // Snaps the sheet to exactly 0 at the end, whatever the last frame produced.
                sheetView?.translationY = 0f
            }

            // A cancelled slide leaves the sheet where it stopped. renderAd sets a new offset
            // right after cancelling.
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.duration = 600
        animator.start()
    }


    /**
     * Runs on the IO dispatcher and needs both ids to be non-blank. Only the second part of the
     * result of createShareLink is used as the link.
     */
    private fun loadStickerArgs() {
        val stickerId = arguments?.getString("stickerId")
        val shortId = arguments?.getString("shortId")
        if (!stickerId.isNullOrBlank() && !shortId.isNullOrBlank()) {
            val link = PackLinkHelper.createShareLink(
                PackLinkHelper.ShareLinkType.STICKER,
                stickerId,
                shortId
            ).second
            // Switches to the main thread to store the link. The selected text is overwritten only
            // when no explicit "shareLink" argument was passed, and the `?.` skips this when
            // nothing is selected yet.
            lifecycleScope.launch(Dispatchers.Main) {
                shareLink = link
                if (arguments?.getString("shareLink") == null) {
                    shareAdapter.getSelected()?.text = link
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val type = arguments?.getSerializable("listType") as? ShareArea.ShareType
        when (type) {
            ShareArea.ShareType.SD_SHARE -> {
                pageName = "StickerDetail"
                actionName = "Share"
            }

            ShareArea.ShareType.SD_SEND -> {
                pageName = "StickerDetail"
                actionName = "Send"
            }

            ShareArea.ShareType.PD_SHARE -> {
                pageName = "PackDetail"
                actionName = "Share"
            }

            ShareArea.ShareType.SP_SEND -> {
                pageName = "StickerPreview"
                actionName = "Send"
            }

            ShareArea.ShareType.SIMPLE_MAKER -> {
                pageName = "SimpleMaker"
                actionName = "Send"
            }

            else -> {}
        }
        shareAdapter.setEventPrefix(pageName)
        shareAdapter.setEventSuffix(actionName)
        functionAdapter.setEventPrefix(pageName)
        functionAdapter.setEventSuffix(actionName)

        // For SD_SHARE this logs "StickerDetail_ShareDlg_Show".
        Analytics.logEvent("${pageName}_${actionName}Dlg_Show")

        // Handle function items if provided
        val functionType = arguments?.getSerializable("functionType") as? ShareSourceType.ShareFunction
        val dialogType = arguments?.getSerializable("dialogType") as? DialogType

        // With a null function type the function row gets no items.
        functionType?.let { it ->
            functionAdapter.setItems(
                ShareSourceType.buildFunctionItems(it, selectedIds, onDownloadClick, onBookmarkClick,
                    onEditClick, onCopyLinkClick, onCopyIdClick, onSaveToPackClick, onReportClick, onPrivateLinkClick)
            )
        }

        // Handle share items based on listType
        if (type != null) {
            // SHARE dialogs use the share list, and SEND or a missing dialog type falls back to
            // getItemsFor. Only StickerBase entries are kept.
            val items = when (dialogType) {
                DialogType.SHARE -> ShareArea().getShareItemsFor(type)
                else -> ShareArea().getItemsFor(type)
            }
            shareAdapter.setItems(items.filterIsInstance<StickerBase>())
        }

        val primaryLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val secondaryLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The first argument is true only for SEND. The file may still be null here, and the
        // selection handler fills it in later.
        val share = ShareMedia(dialogType == DialogType.SEND, file = stickerFile)
        val defaultShareLink = arguments?.getString("defaultShareLink")
        // This local value hides the field. An explicit argument wins over the generated link.
        val shareLink = arguments?.getString("shareLink")?:shareLink
        val shortId = arguments?.getString("shortId")
        // The stickerId field of ShareData receives shortId, not the stickerId argument.
        val shareData = ShareData(
            media = share,
            text = shareLink,
            url = defaultShareLink,
            stickerId = shortId,
            activityRef = WeakReference(requireActivity())
        )
        shareAdapter.setSelected(shareData)
        binding?.primaryList?.let { it ->
            it.layoutManager = primaryLayoutManager
            it.adapter = shareAdapter
        }
        binding?.rvFunction?.let {
            it.layoutManager = secondaryLayoutManager
            it.adapter = functionAdapter
            // Hidden only for NONE. A null function type leaves the row visible but empty.
            it.visibility = if (functionType == ShareSourceType.ShareFunction.NONE) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        // Tapping imageView closes the dialog.
        binding?.imageView?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        lifecycleScope.launch(Dispatchers.Main) {

        }

    }
}
