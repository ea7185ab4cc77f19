/*
 * Shows a share sheet for a sticker: a horizontal list of share channels, optional buttons that
 * copy the share link or the sticker's short code, and a slot for an ad. The page data passed to
 * newInstance is copied into ShareViewModel in onCreateView, and the rest of the dialog reads it
 * from viewModel.shareData. Once the view exists, the share link is built on an IO coroutine, and
 * after a delay of at least one second the content slides in from the right. The ad listener is
 * registered in onStart and removed in onStop. When an ad loads, it is rendered into frameBottom
 * and the main layout slides up. Analytics events are logged only when no dismiss listener has
 * been set.
 */
package app.pack.share

import ads.manager.AdManager
import ads.listener.AdListener2
import ads.model.AdInfo
import ads.model.AdWrapper
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.analytics2.Analytics
import app.base2.StickerBase
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.BaseDialogFragment
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ToastUtils
import app.config2.RemoteConfigLoader
import core.AppContext
import databinding.LoadingListBinding
import app.crop.DialogListener
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.extensions.launchInViewLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sharelink.PackLinkHelper
import log.Logger
import share.ShareToFriendPageData
import app.share.ShareData
import app.share.media.ShareMedia
import app.share.sheet.ShareChannelAdapter
import viewmodel.ShareViewModel
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.max

class ShareToFriendDialog : BaseDialogFragment() {
    companion object {
        /**
         * The page data is kept in a plain field rather than in the fragment arguments;
         * onCreateView hands it to the view model.
         */
        fun newInstance(sharePageData: ShareToFriendPageData): ShareToFriendDialog {
            return ShareToFriendDialog().apply {
                this.shareData = sharePageData
            }
        }
    }

    /**
     * Built on first access in onViewCreated, after onCreateView has set viewModel.shareData, so
     * the channel filter sees the page data.
     */
    private val adapter by lazy { createAdapter() }
    private var binding: LoadingListBinding? = null

    private val viewModel: ShareViewModel by viewModels()
    private var shareData: ShareToFriendPageData? = null

    private var dismissListener: DialogListener? = null

    /**
     * Listens for the ad position of the current page; a closed ad triggers a preload for the same
     * position.
     */
    private val adListener: AdListener2 = object : AdListener2 {

        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, preload: Boolean) {
            showAdContent(adWrapper)
        }

        override fun onAdClosed(adWrapper: AdWrapper) {
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(adPosId))
        }
    }

    /**
     * Read through the view model on every access and logged each time; it is an empty string when
     * there is no page data.
     */
    private val adPosId: String
        get() = viewModel.shareData?.adPosId.orEmpty().apply {
            Logger.info("ShareToFriend", "getAdPosId: $this")
        }

    /**
     * Middle part of every analytics event name; with prefix "p" and type "Pack", the show event
     * is "p_PackDlg_Show".
     */
    private val collectPage: String
        get() = viewModel.shareData?.collectData?.shareEventType.orEmpty()

    /**
     * Screen width in pixels, read once on first use in onCreateView; it is both the starting
     * offset and the slide distance of the enter animation.
     */
    private val slideDistance by lazy { getScreenWidth() }

    fun setDismissListener(listener: DialogListener?) {
        this.dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LoadingListBinding.inflate(inflater, container, false).apply {
            // The content starts one screen width to the right, so it is hidden until
            // performEnterAnimation moves it back to 0.
            layoutConstraint.translationX = slideDistance
        }
        // This must run before the adapter is created and before onViewCreated, because both read
        // only viewModel.shareData.
        viewModel.shareData = shareData
        viewModel.sourceName = viewModel.shareData?.collectData?.collectPage ?: ""


        // With a listener set, the listener gets onCancel here and the show event is not logged;
        // without one, only the show event is logged.
        dismissListener?.onCancel() ?: kotlin.run {
            Analytics.logEvent("${viewModel.eventPrefix}_${collectPage}Dlg_Show")
        }
        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The close event, like the other events, is logged only when no dismiss listener is set.
        dismissListener ?: kotlin.run {
            Analytics.logEvent("${viewModel.eventPrefix}_${collectPage}Dlg_Close")
        }
    }

    override fun onStart() {
        super.onStart()

        AdManager.getInstance().registerLoadListener(AdConfig2.getAdInfo(adPosId), adListener)
    }

    override fun onStop() {
        super.onStop()
        AdManager.getInstance().unregisterLoadListener(adListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding?.apply {

            val pageUiConfig = viewModel.shareData?.pageUiConfig

            actionText.text = pageUiConfig?.pageTitle
            recyclerList.layoutManager = layoutManager

            recyclerList.adapter = adapter
            // Any exception while installing the edge effect factory is swallowed, and the list
            // keeps the default overscroll look.
            kotlin.runCatching {
                recyclerList.edgeEffectFactory = createEdgeEffectFactory()
            }

            imageIcon.setOnClickListener(::onCloseClicked)
            val isShowCopyLink = pageUiConfig?.showCopy ?: false
            copyLink.isVisible = isShowCopyLink
            copyLink.setOnClickListener(::onCopyLinkClicked)

            val stickerShortId = viewModel.shareData?.sticker?.shortId

            stickerCode.setOnClickListener { view ->
                onCopyShortIdClicked(stickerShortId, view)
            }

            // Visibility is assigned twice, and the isVisible line decides: the code is shown only
            // when the config flag is true and the short id is non-empty.
            val showShortId = pageUiConfig?.showShortId == true
            stickerCode.isGone = TextUtils.isEmpty(stickerShortId)
            stickerCode.isVisible = showShortId && !TextUtils.isEmpty(stickerShortId)

            val loadingTitle = pageUiConfig?.loadingTitle
            loadingState.text = loadingTitle

            val isLoadingTitleEnable = !TextUtils.isEmpty(loadingTitle)

            loadingState.isVisible = isLoadingTitleEnable
            stickerCode.text = "Sticker code: ${stickerShortId.orEmpty()}"
            // The top margin is 10dp when the copy-link button is shown and 20dp otherwise;
            // nothing changes if the params are not margin params.
            val marginLayoutParams = frameTop.layoutParams as? ViewGroup.MarginLayoutParams
            marginLayoutParams?.let {
                marginLayoutParams.topMargin = if (isShowCopyLink) {
                    10f.dpToPx()
                } else {
                    20f.dpToPx()
                }
                frameTop.layoutParams = marginLayoutParams
            }
        }
        // The link is built off the main thread and stored in the view model; until it arrives,
        // copy link does nothing because getShareLink is blank.
        lifecycleScope.launch(Dispatchers.IO) {
            updateStickerShortId()
        }

        lifecycleScope.launch(Dispatchers.Main) {
            // The delay is the larger of 1000 ms and the remote value, so 2500 waits 2500 ms and
            // 300 waits 1000 ms.
            delay(max(1000L, RemoteConfigLoader.getInstance().getPackSimulateTime()))
            performEnterAnimation()
        }

        // Dismissing the dialog goes through onDismissSafely, so listener errors are printed
        // instead of thrown.
        dialog?.setOnDismissListener {
            onDismissSafely(it)
        }
    }

    /**
     * Assembles the payload that the channel adapter shares: the link as text, viewModel.id as
     * url, and the image file, flagged as an image only when image sharing is on.
     */
    private fun buildSharePageParams(): ShareData {
        val packUrl = viewModel.id
        val context = activity

        val stickerShareLink = viewModel.getShareLink()
        // Falls back from the short id to the sticker id, then to the view model id.
        val stickerShortId = viewModel.shareData?.sticker?.shortId ?: viewModel.shareData?.sticker?.id ?: viewModel.id
        val imgUrl = viewModel.shareData?.imgFile

        val isImgShareEnable = viewModel.shareData?.imgShareFunctionOpen ?: false
        return ShareData(
            media = ShareMedia(
                isImage = isImgShareEnable,
                file = imgUrl
            ),
            text = stickerShareLink,
            url = packUrl,
            stickerId = stickerShortId,
            activityRef = WeakReference(context),
            onDoShare = viewModel.shareData?.onDoShare
        )
    }

    private fun getScreenWidth(): Float {
        return DisplayUtils.getScreenWidthPx(context)
    }

    /**
     * Tints the overscroll glow of the channel list with the background color.
     */
    private fun createEdgeEffectFactory(): RecyclerView.EdgeEffectFactory {
        return object : RecyclerView.EdgeEffectFactory() {
            override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
                val edgeEffect = super.createEdgeEffect(view, direction)
                edgeEffect.color = resources.getColor(R.color.color_background)
                return edgeEffect
            }
        }
    }

    /**
     * Tells the listener before the dialog is dismissed, allowing state loss.
     */
    private fun onCloseClicked(view: View) {
        dismissListener?.onDismiss()

        dismissAllowingStateLoss()
    }

    private fun onCopyLinkClicked(view: View) {
        // Nothing happens when isDisplayed returns true or when no share link has been stored yet.
        if (view.isDisplayed()) return
        if (viewModel.getShareLink().isNullOrBlank()) return

        dismissListener ?: kotlin.run {
            Analytics.logEvent("${viewModel.eventPrefix}_${collectPage}Dlg_CopyLink_Click")
        }

        val clipboard = AppContext.getContext().getSystemService(
            Context.CLIPBOARD_SERVICE
        ) as ClipboardManager
        val clip = ClipData.newPlainText(
            "link",
            viewModel.getShareLink()
        )

        clipboard.setPrimaryClip(clip)
        ToastUtils.showShortToastById(AppContext.getContext(), R.string.toast_copy_success)
    }

    /**
     * Works like copy link, but copies the short id captured in onViewCreated and logs the
     * short-code event.
     */
    private fun onCopyShortIdClicked(stickerShortId: String?, view: View) {
        if (view.isDisplayed() || stickerShortId.isNullOrBlank()) return

        dismissListener ?: kotlin.run {
            Analytics.logEvent("${viewModel.eventPrefix}_${collectPage}Dlg_Short_Click")
        }
        val clipboard = AppContext.getContext().getSystemService(
            Context.CLIPBOARD_SERVICE
        ) as ClipboardManager
        val clip = ClipData.newPlainText(
            "shortId",
            stickerShortId
        )

        clipboard.setPrimaryClip(clip)
        ToastUtils.showShortToastById(AppContext.getContext(), R.string.toast_copy_success)
    }

    /**
     * The listener runs first and then the fragment's own onDismiss, so the close event is still
     * logged.
     */
    private fun onDismissSafely(dialogInterface: DialogInterface) {
        // 关闭时的异常只打印,不崩溃
        kotlin.runCatching {
            dismissListener?.onDismiss()
            onDismiss(dialogInterface)
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Called by the adapter after a share; it notifies the adapter's listener, which is the
     * dismiss listener, and closes the dialog.
     */
    private fun onAdapterDismiss(adapter: ShareChannelAdapter) {
        adapter.listener?.onDismiss()

        dismissAllowingStateLoss()
    }

    private fun createAdapter(): ShareChannelAdapter {
        return ShareChannelAdapter().apply {
            // Every entry is cast to StickerBase and only the available ones are kept; a null
            // shareList leaves items null.
            val shareList = viewModel.shareData?.shareList?.filter {
                (it as StickerBase).isAvailable()
            }

            items = shareList
            shareInfo = viewModel.shareData?.collectData
            onShared = { onAdapterDismiss(this) }
            listener = dismissListener
            // The adapter asks for share data per channel type; resolveShareParams builds the same
            // payload for every type.
            contentProvider = { shareType ->
                resolveShareParams(shareType)
            }
        }
    }

    /**
     * When there is no image file, the cached copy of imgUri is looked up and written back, so
     * later shares reuse it; if there is no cached copy, the file stays null.
     */
    private fun resolveShareParams(shareType: String): ShareData {
        var sharedFile = viewModel.shareData?.imgFile
        if (sharedFile == null) {
            sharedFile = resolveCacheFile() ?: viewModel.shareData?.imgFile
            viewModel.shareData?.imgFile = sharedFile
        }

        return buildSharePageParams()
    }

    /**
     * Without a sticker, the share link is left unchanged; only the second element of the returned
     * pair is stored.
     */
    private fun updateStickerShortId() {
        val sticker = viewModel.shareData?.sticker ?: return
        val shareLinkInfo = PackLinkHelper.buildShareLink(
            PackLinkHelper.ShareLinkType.STICKER,
            sticker.id,
            sticker.shortId
        )
        viewModel.setShareLink(shareLinkInfo.second)
    }

    private fun resolveCacheFile(): File? {
        return ImageLoadUtils.getCachedFile(context, viewModel.shareData?.imgUri)
    }

    /**
     * Both views move over 500 ms: layoutLinear slides one screen width to the left while
     * layoutConstraint returns from the right to its place.
     */
    private fun performEnterAnimation() {
        Logger.info("ShareToFriend", "perform anim")

        binding?.run {
            layoutLinear.animate().translationX(-slideDistance).setDuration(500).start()
            layoutConstraint.animate().translationX(0f).setDuration(500).start()
        }
    }


    /**
     * Runs on the main thread within the view lifecycle; any running ad animation, kept in
     * frameBottom's tag, is cancelled and the old ad views are cleared before the new ad is
     * rendered.
     */
    private fun showAdContent(adWrapper: AdWrapper) {
        launchInViewLifecycle(Dispatchers.Main) {

            binding?.let { binding ->
                val adViewLayout = LayoutInflater.from(context).inflate(R.layout.layout_ads, null)
                val cachedAnimator = binding.frameBottom.tag as? Animator
                cachedAnimator?.cancel()
                binding.frameBottom.removeAllViews()
                AdRenderer.renderInto(context, binding.frameBottom, adViewLayout, adWrapper, adPosId)
                // Pushes the main layout down by half the screen width plus 130dp, for example
                // 540px + 130dp on a 1080px screen.
                val ads2Height = DisplayUtils.getScreenWidthPx(AppContext.getContext()) / 2F
                val translationDistance = ads2Height + 130f.dpToPx()

                dialog?.window?.findViewById<View>(R.id.layout_main)?.translationY = translationDistance

                // Posted so that frameBottom has been laid out and has a real height when the
                // animation reads it.
                binding.frameBottom.post {
                    startAdAnimation()
                }
                binding.frameMiddle.isVisible = true
            }
        }
    }

    /**
     * Moves layout_main's translationY from frameBottom's height to 0 over 600 ms; with a height
     * of 400, it is at 300 when the progress is 0.25.
     */
    private fun startAdAnimation() {
        val binding = binding ?: return

        val valueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            val distance = binding.frameBottom.height.toFloat()
            val mainView = dialog?.window?.findViewById<View>(R.id.layout_main)
            addUpdateListener {
                val percent = it.animatedValue as Float
                mainView?.translationY = distance - distance * percent
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    binding.frameBottom.tag = null
                    // The position snaps to exactly 0 and the tag is cleared, so a later ad has
                    // nothing stale to cancel.
                    mainView?.translationY = 0f
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    // Stores the running animator in the tag so that showAdContent can cancel it
                    // when another ad arrives.
                    binding.frameBottom.tag = animation
                }
            })

            duration = 600
        }

        valueAnimator.start()
    }
}
