/*
 * Presents the same allow-or-later choice as FlashNotiFragment, sending the same result key and
 * enum, but through a view-binding layout with three auto-scrolling sticker carousels and a banner
 * ad. The carousels are built in onViewCreated, started in onResume, stopped in onPause and paused
 * in onDestroyView, where the binding is dropped. The ad is requested in onStart through
 * adListener. A successful load stores the wrapper and renders it into the ad container, and
 * onStop unregisters the listener and destroys the ad, so each start loads a fresh one.
 */
package com.bratelio.sticker.moudle.flash

import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads.util.AdHelper
import ads2.AdLoadException
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.binding.ListScreenBinding
import app.sticker.ui3.StickerCarousel
import app.ui.FlashNotiHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ImageLoadUtils
import core.AppContext
import base.BaseFragment
import ads.listener.AdListener2
import kotlinx.coroutines.launch
import log.Logger2

class FlashNotiV3Fragment : BaseFragment() {
    /**
     * The binding is nullable because the view can be destroyed while the fragment lives on. The
     * ad rendering runs later and re-checks it.
     */
    private var binding: ListScreenBinding? = null
    /**
     * This is set only by a successful load, and it is destroyed and cleared in onStop.
     */
    private var adWrapper: AdWrapper? = null
    private var rv1Scroller: StickerCarousel? = null
    private var rv2Scroller: StickerCarousel? = null
    private var rv3Scroller: StickerCarousel? = null

    private val tag = "FlashNotiV3"
    /**
     * The same placement id selects the ad config and is passed to the renderer.
     */
    private val adPlacementId = "notb1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImageLoadUtils.initFresco(AppContext.get())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ListScreenBinding.bind(inflater.inflate(R.layout.list_screen, container, false))
        return binding?.root
    }

    /**
     * The carousels are paused but not cleared. A new view gets new carousels from onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rv1Scroller?.pause()
        rv2Scroller?.pause()
        rv3Scroller?.pause()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        rv1Scroller?.stop()
        rv2Scroller?.stop()
        rv3Scroller?.stop()
    }

    override fun onResume() {
        super.onResume()
        rv1Scroller?.start()
        rv2Scroller?.start()
        rv3Scroller?.start()
    }

    override fun onStart() {
        super.onStart()
        loadBannerAd()
    }

    /**
     * This is the counterpart of loadBannerAd in onStart: the same listener instance is removed
     * and the held ad is released.
     */
    override fun onStop() {
        super.onStop()
        AdManager.getInstance().unregisterLoadListener(adListener)
        AdHelper.destroyAd(adWrapper)
        adWrapper = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.run {
            headerPanel.laterButton.setOnClickListener(::onLaterClick)
            actionButton.setOnClickListener(::onAllowClick)
            
            // Each list receives its own icon set from FlashNotiHelper.
            rv1Scroller = StickerCarousel(firstList, true, 14, 25L).apply {
                submitList(FlashNotiHelper.iconSet1)
            }
            
            rv2Scroller = StickerCarousel(secondList, false, 10, 25L).apply {
                submitList(FlashNotiHelper.iconSet2)
            }
            
            rv3Scroller = StickerCarousel(thirdList, true, 7, 25L).apply {
                submitList(FlashNotiHelper.iconSet3)
            }
        }
        
    }

    /**
     * The listener is kept in a field so the instance registered in onStart is the one
     * unregistered in onStop.
     */
    private val adListener = object : AdListener2 {
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, flag: Boolean) {
            Logger2.debug(tag, "onAdLoadSucc")
            // The wrapper is stored before showing, so onStop can destroy it even if rendering is
            // skipped.
            this@FlashNotiV3Fragment.adWrapper = adWrapper
            showAd(adWrapper)
        }

        override fun onAdLoadFailed(adInfo: AdInfo?, flag: Boolean, error: AdLoadException?) {
            super.onAdLoadFailed(adInfo, flag, error)
            Logger2.debug(tag, "onAdLoadFailed e = $error")
        }
    }

    private fun loadBannerAd() {
        val adInfo = AdConfig2.getAdInfo(adPlacementId)
        Logger2.debug(tag, "loadBannerAd adInfo = $adInfo")
        AdManager.getInstance().loadAdWithCallback(adInfo, adListener)
    }

    private fun onLaterClick(view: View) {
        Logger2.debug(tag, "onLater: ")
        // This uses the same key and bundle entry as FlashNotiFragment, so one result listener
        // serves both screens.
        val result = Bundle().apply { putSerializable("FlashNotiResult", FlashNotiFragment.FlashNotiResult.LATER) }
        setFragmentResult("FlashNotiFragment", result)
    }

    private fun onAllowClick(view: View) {
        Logger2.debug(tag, "onAllow: ")
        val result = Bundle().apply { putSerializable("FlashNotiResult", FlashNotiFragment.FlashNotiResult.ALLOW) }
        setFragmentResult("FlashNotiFragment", result)
    }


    private fun showAd(adWrapper: AdWrapper) {
        // A load can finish after the fragment has been detached. Rendering is then skipped, but
        // the stored wrapper is still released in onStop.
        if (!isAdded || activity == null) {
            return
        }
        // The coroutine is tied to the view's lifecycle, and binding is re-read inside it because
        // the view may have been torn down by the time it runs.
        viewLifecycleOwner.lifecycleScope.launch {
            val binding = binding ?: return@launch
            val adView = View.inflate(context, R.layout.ad_interstitial_large, null)
            AdRenderer.renderInto(
                activity,
                binding.adContainer,
                adView,
                adWrapper,
                adPlacementId
            )
            // The placeholder is hidden only after the ad has been rendered into the container.
            binding.adPlaceholder.visibility = View.GONE
            binding.adContainer.visibility = View.VISIBLE
        }
    }

}
