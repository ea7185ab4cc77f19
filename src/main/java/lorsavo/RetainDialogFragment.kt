/*
 * Shows a dialog of related sticker packs with one native ad slot placed among them, and closes at
 * once when no packs were given. newInstance supplies the packs. onViewCreated builds one card per
 * pack and, at the configured index, adds the ad slot and starts loading and auto-refreshing the
 * qdb1 ad. adListener swaps the slot's placeholder for the rendered ad, and onDestroyView
 * unregisters the listener, stops the refresh and releases the ad. onDismissCallback runs at most
 * once, from close, cancel or dismiss, unless a pack click turned it off.
 */
package lorsavo

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads2.AdLoadException
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.analytics2.Analytics
import app.dialogs.BaseDialogFragment
import app.base.ContentOpener
import app.binding.ProfileCardBinding2
import app.binding.DialogRetainBinding
import app.extensions.isDisplayed
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.ImageLoadUtils
import ads.listener.AdListener2
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import kotlin.math.roundToInt
import log.Logger2

class RetainDialogFragment : BaseDialogFragment() {

    private var binding: DialogRetainBinding? = null
    private var relatedPacks: List<OnlineStickerPack> = emptyList()
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Keeps onDismissCallback to a single call, since closeDialog, onCancel and onDismiss can each
     * reach notifyDismissed during one close.
     */
    private var callbackInvoked = false
    private var adContainer: ViewGroup? = null
    private var placeholderContainer: ViewGroup? = null
    private var adWrapper: AdWrapper? = null
    private var placeholderView: View? = null
    /**
     * A pack click sets this to false, so the dismiss that follows does not run onDismissCallback.
     */
    private var dismissCallbackEnabled = true
    private val logTag = "LorsaVoDlg"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Analytics.logEvent("Retain_Dlg_Show")
        binding = DialogRetainBinding.bind(inflater.inflate(R.layout.dialog_pd_retain, container, false))
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Touches outside the dialog do not cancel it. The bottom sheet container, if found, gets
        // a transparent background.
        dialog?.setCanceledOnTouchOutside(false)
        val window = dialog?.window
        window?.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(android.R.color.transparent)
    }

    private fun bindViews() {
        val binding = binding ?: return
        binding.title.setText(R.string.recommended_stickers)
        binding.subtitle.setText(R.string.you_might_like_these_stickers)
        binding.closeButton.setOnClickListener { onCloseClick(it) }

        loadRelatedContent()
    }

    private fun onCloseClick(view: View) {
        Analytics.logEvent("Retain_Dlg_Close_Click")
        closeDialog()
    }

    private fun loadRelatedContent() {
        // An empty list closes the dialog right away, which also runs the dismiss callback.
        if (relatedPacks.isEmpty()) {
            Logger2.debug(logTag, "loadContentData skip reason=related_empty")
            closeDialog()
            return
        }
        val binding = binding ?: return
        binding.content.removeAllViews()
        val relatedSize = relatedPacks.size
        val insertAdPosition = LorsaVoHelper.clampIndex(
            relatedSize,
            LorsaVoHelper.getRetainConfig().ad_position
        )
        Logger2.debug(logTag, "relatedSize = $relatedSize insertAdPosition = $insertAdPosition")
        // one extra pass so the ad can also follow the last pack
        for (index in 0 until relatedSize + 1) {
            // Example with three packs: position 1 gives pack 0, ad, pack 1, pack 2. Position 3
            // adds the ad on the extra pass, with no pack after it. A position outside 0..3 adds
            // no ad and starts no load.
            if (index == insertAdPosition) {
                addAdView(binding.content)
                loadQdbAd()
            }
            if (index < relatedPacks.size) {
                addPackItem(binding.content, relatedPacks[index])
            }
        }
    }

    private fun loadQdbAd() {
        try {
            val adInfo = AdConfig2.getAdInfo("qdb1")
            Logger2.debug(logTag, "loadQDB1 start pid=${adInfo?.pid}")
            // Unregistering first leaves one registration of adListener across repeated calls. Any
            // failure here is only logged, and the ad slot stays as inflated.
            AdManager.getInstance().unregisterLoadListener(adListener)
            AdManager.getInstance().registerLoadListener(adInfo, adListener)
            AdManager.getInstance().autoRefresh(
                adInfo,
                AdConfig2.getAdRefreshInterval(),
                AdConfig2.getAdRefreshInterval()
            )
        } catch (e: Throwable) {
            Logger2.e(logTag, "error", e)
        }
    }

    private fun addAdView(container: LinearLayout) {
        val itemBinding = LayoutInflater.from(requireContext()).inflate(
            R.layout.native_ads_3_size, container, false
        )
        // These views are kept so adListener can hide the placeholder and show the ad once it
        // loads.
        adContainer = itemBinding.findViewById(R.id.admob_ad_layout_outer)
        placeholderContainer = itemBinding.findViewById(R.id.ll_ad_layout_placeholder)
        placeholderView = itemBinding.findViewById(R.id.ad_app_icon)
        addItemView(container, itemBinding)
    }

    private fun addItemView(container: LinearLayout, view: View) {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Only rows after the first get a top margin, so the list starts flush. At density 2.0 the
        // 8 dp gap is 16 px.
        if (container.childCount > 0) {
            params.topMargin = dpToPx(marginDp)
        }
        container.addView(view, params)
    }

    private fun addPackItem(container: LinearLayout, pack: OnlineStickerPack) {
        val itemBinding = ProfileCardBinding2.inflate(LayoutInflater.from(requireContext()), container, false)
        itemBinding.subtitleText.text = pack.getName()
        itemBinding.nameText.setText(R.string.download_pack_simple)
        loadStickerThumbs(itemBinding, pack)
        itemBinding.root.setOnClickListener { onPackClick(pack, it) }
        addItemView(container, itemBinding.root)
    }

    private fun onPackClick(pack: OnlineStickerPack, view: View) {
        // Returns early when view.isDisplayed is true. Otherwise the dismiss callback is disabled
        // before dismissing, so opening the pack detail does not also run it.
        if (view.isDisplayed) return
        dismissCallbackEnabled = false
        Analytics.logEvent("Retain_Dlg_Item_Click")
        ContentOpener.openPackDetail(requireContext(), pack, "retain", null)
        dismissAllowingStateLoss()
    }

    private fun loadStickerThumbs(itemBinding: ProfileCardBinding2, pack: OnlineStickerPack) {
        val stickerViews = listOf(
            itemBinding.avatarOne,
            itemBinding.avatarTwo,
            itemBinding.avatarThree,
            itemBinding.avatarFour
        )
        // All four slots are reset first. A pack with two stickers shows slots 0 and 1 and leaves
        // 2 and 3 invisible. take limits packs with more than four stickers to four.
        stickerViews.forEach {
            it.visibility = View.INVISIBLE
            it.controller = null
        }
        pack.stickers.take(stickerViews.size).forEachIndexed { index, sticker ->
            stickerViews[index].visibility = View.VISIBLE
            ImageLoadUtils.loadDraweeUrl(
                stickerViews[index],
                sticker.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM.size)
            )
        }
    }

    private fun closeDialog() {
        // The callback runs before the dismissal. The onDismiss that follows reaches
        // notifyDismissed again, but callbackInvoked stops a second call.
        notifyDismissed()
        dismissAllowingStateLoss()
    }

    private fun notifyDismissed() {
        if (!dismissCallbackEnabled || callbackInvoked) return
        callbackInvoked = true
        onDismissCallback?.invoke()
    }

    private fun dpToPx(dp: Int): Int {
        // Scales by screen density and rounds, for example 8 dp at density 2.625 gives 21 px.
        return (dp * resources.displayMetrics.density).roundToInt()
    }

    fun setOnDismissCallback(callback: (() -> Unit)?) {
        onDismissCallback = callback
    }

    companion object {
        private const val marginDp = 8
        fun newInstance(relatedList: List<OnlineStickerPack>): RetainDialogFragment {
            return RetainDialogFragment().apply {
                relatedPacks = relatedList
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        notifyDismissed()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        notifyDismissed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the qdb1 refresh and releases the rendered ad together with the view. Clearing
        // binding makes any pending adListener work skip.
        AdManager.getInstance().unregisterLoadListener(adListener)
        AdManager.getInstance().stopAutoRefresh(AdConfig2.getAdInfo("qdb1"))
        AdRenderer.destroy(adWrapper)
        binding = null
    }

    private val adListener: AdListener2 = object : AdListener2 {
        override fun onAdLoaded(adInfo: AdInfo?, wrapper: AdWrapper?, preload: Boolean) {
            Logger2.debug(
                logTag,
                "onAdLoadSucc pid=${adInfo?.pid} wrapperPid=${wrapper?.pid} preload=$preload"
            )
            // viewLifecycleOwner throws when the fragment has no view, so a load that arrives
            // while there is no view is dropped here.
            val lifecycleOwner = try {
                viewLifecycleOwner
            } catch (e: Throwable) {
                null
            }
            if (lifecycleOwner == null) {
                Logger2.debug(logTag, "onAdLoadSucc skip reason=no_lifecycle_owner")
                return
            }
            // Rendering runs in the view's lifecycle scope, so it is cancelled when the view is
            // destroyed. The binding check covers the time before that cancellation.
            lifecycleOwner.lifecycleScope.launch {
                if (binding == null) {
                    Logger2.debug(logTag, "onAdLoadSucc skip reason=binding_null")
                    return@launch
                }
                // A refreshed ad replaces the old one: the previous wrapper is destroyed unless it
                // is the same object. Then the slot is cleared, the placeholder is hidden and the
                // new ad is rendered into it.
                if (adWrapper !== wrapper) AdRenderer.destroy(adWrapper)
                adWrapper = wrapper
                adContainer?.removeAllViews()
                placeholderContainer?.visibility = View.GONE
                adContainer?.visibility = View.VISIBLE
                placeholderView?.visibility = View.GONE
                val view = View.inflate(requireContext(), R.layout.native_ad_3, null)
                AdRenderer.renderInto(requireActivity(), adContainer, view, wrapper, "qdb1")
            }
        }

        override fun onAdLoadFailed(adInfo: AdInfo, preload: Boolean, error: AdLoadException?) {
            // Failed preloads are ignored. Other failures call autoRefresh again with 2000 as its
            // first interval, in place of the configured value used in loadQdbAd.
            if (preload) return
            Logger2.debug(
                logTag,
                "onAdLoadFailed pid=${adInfo.pid} preload=$preload error=$error"
            )
            AdManager.getInstance().autoRefresh(
                adInfo,
                2000L,
                AdConfig2.getAdRefreshInterval()
            )
        }
    }
}
