/*
 * Shows the "mb1" bottom banner ad only while the host is both resumed and visible, and reports
 * the space it takes through onBottomInsetChanged. onResume, onPause and setHostVisible each set a
 * flag and call refresh. refresh shows or hides the slot, recomputes the inset, and then either
 * starts a request or cancels it. Each request binds a new listener to a fresh requestId. cancelAd
 * and release bump that id, so callbacks from older listeners fail isCurrent and do nothing. The
 * pre-draw listener added in init stays attached until release, which the owner must call.
 */
package app.dialogs2

import ads.listener.AdListener2
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads2.AdLoadException
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.binding.LoadingFrameBinding2
import com.calrolin.common.utils.ThreadUtils
import com.calrolin.uc.UserCenter
import log.Logger2
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver

/**
 * Shows the mb1 bottom banner ad, reports the bottom inset it takes, and keeps the
 * banner auto-refreshing while the host is resumed and visible.
 */
class BottomBannerAd(
    private val rootView: View,
    enabledFlag: Boolean,
    private val onBottomInsetChanged: (Int) -> Unit
) {

    private val binding = LoadingFrameBinding2.bind(rootView.findViewById(app.R.id.root))
    private val anchorView = rootView.findViewById<View>(app.R.id.index_view)
    private val adRequest = AdConfig2.getAdInfo("mb1")
    /**
     * Fixed at construction. A false flag, a pro user, or a missing or invalid "mb1" config keeps
     * refresh hiding the slot and requestAd returning early for this instance's whole life.
     */
    private val enabled =
        enabledFlag && !UserCenter.getInstance().isProUser && adRequest?.isValid() == true

    private var ad: AdWrapper? = null
    private var requested = false
    private var resumed = false
    private var hostVisible = false
    private var adListener: AdListener2? = null
    /**
     * Incremented by requestAd, cancelAd and release; each listener captures the value current
     * when it was created.
     */
    private var requestId = 0L
    /**
     * -1 means nothing has been reported yet; any different computed value is passed on to the
     * callback.
     */
    private var lastInset = -1

    /** Scratch buffers reused by the per-frame inset computation. */
    private val windowLocation = IntArray(2)
    private val rootLocation = IntArray(2)

    /** Recomputes the inset before every draw. */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        updateInset()
        // Returning true lets the pending draw go ahead.
        true
    }

    /**
     * All three must hold: the banner is enabled, a request is active, and the callback's id is
     * still the latest one.
     */
    private fun isCurrent(id: Long) = enabled && requested && requestId == id

    /** Each request gets its own listener; callbacks of an outdated request are ignored. */
    private fun createListener(id: Long): AdListener2 = object : AdListener2 {
        override fun onAdShown(wrapper: AdWrapper) {
            // After a successful show, the next ad for the same request is preloaded, but only if
            // this listener is still current.
            ThreadUtils.post {
                if (isCurrent(id)) {
                    adRequest?.let { AdManager.getInstance().preloadAds(it) }
                }
            }
        }

        override fun onAdLoaded(ad: AdInfo?, wrapper: AdWrapper?, isCache: Boolean) {
            // Cached loads and null wrappers are dropped here; whether the request is current is
            // checked later inside showAd, after the post.
            if (isCache || wrapper == null) return
            ThreadUtils.post {
                showAd(wrapper, id)
            }
        }

        override fun onAdLoadFailed(ad: AdInfo?, isCache: Boolean, error: AdLoadException) {
            if (isCache || ad == null) return
            ThreadUtils.post {
                if (!isCurrent(id)) return@post
                Logger2.log("MainBottomBannerAd", "onAdLoadFailed: ${ad.pid}")
                // Restart auto refresh two seconds after the failure.
                AdManager.getInstance()
                    .autoRefresh(AdConfig2.getAdInfo(ad.pid), 2_000L, AdConfig2.getAdRefreshInterval())
            }
        }
    }

    init {
        // Registered before the first refresh so the inset is also tracked on every later frame.
        rootView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        // At construction resumed and hostVisible are false, so this hides the slot and cancelAd
        // only stops auto refresh.
        refresh()
    }

    /**
     * Computes the inset from the anchor's bottom and the ad slot's top and reports it
     * only when it changes.
     */
    private fun updateInset() {
        val adVisible = binding.root.visibility == View.VISIBLE
        var bgHeight = 0
        var rootHeight = 0
        // While the slot is hidden, both heights stay 0 and adVisible=false is passed on.
        if (adVisible) {
            anchorView.getLocationInWindow(windowLocation)
            binding.root.getLocationInWindow(rootLocation)
            // For example, an anchor at window y=1500 with height 120 gives 1620, which is
            // compared with the slot's top y.
            bgHeight = windowLocation[1] + anchorView.height
            rootHeight = rootLocation[1]
        }
        val calculated = RangeUtils.instance.remainingOrZero(adVisible, bgHeight, rootHeight)
        // This runs before every frame, so an unchanged value is not reported again.
        if (calculated == lastInset) return
        lastInset = calculated
        onBottomInsetChanged(calculated)
    }

    private fun showAd(wrapper: AdWrapper, id: Long) {
        // A stale id, or the wrapper already on screen, must not destroy and re-render the current
        // ad.
        if (!isCurrent(id) || ad === wrapper) return
        val container = binding.bottomAdView
        val context = container.context
        // The previous ad is destroyed before the new wrapper replaces it in the field.
        AdRenderer.destroy(ad)
        ad = wrapper
        binding.root.visibility = View.VISIBLE
        binding.loadingIndicator.visibility = View.GONE
        binding.image.visibility = View.GONE
        val adLayout = LayoutInflater.from(context).inflate(app.R.layout.ad_2banner_mb1, container, false)
        AdRenderer.renderInto(context, container, adLayout, wrapper, "mb1")
    }

    private fun requestAd() {
        // Prevents registering a second listener while a request is already active.
        if (!enabled || requested) return
        val request = adRequest ?: return
        requested = true
        // Pre-increment, so the new listener captures an id that no earlier listener holds.
        val id = ++requestId
        createListener(id).also {
            adListener = it
            AdManager.getInstance().registerLoadListener(request, it)
        }
        AdManager.getInstance().run {
            loadAd(request)
            // Auto refresh starts with no initial delay; onAdLoadFailed later restarts it with a
            // two second delay.
            autoRefresh(request, 0L, AdConfig2.getAdRefreshInterval())
        }
    }

    private fun cancelAd() {
        // Runs even when no request is active, such as during the initial refresh from init.
        AdManager.getInstance().stopAutoRefresh(adRequest)
        if (!requested) return
        requested = false
        // Bumping the id also voids callbacks already posted but not yet run.
        requestId++
        adListener?.let(AdManager.getInstance()::unregisterLoadListener)
        adListener = null
    }

    private fun refresh() {
        val visible = enabled && hostVisible
        binding.root.visibility = if (visible) View.VISIBLE else View.GONE
        updateInset()
        // Requests need both resumed and visible; losing either one cancels.
        if (resumed && visible) requestAd() else cancelAd()
    }

    /** Stops requests, removes the pre-draw listener and releases the shown ad. */
    fun release() {
        cancelAd()
        // Incremented even when cancelAd returned early, so no earlier id can ever match again.
        requestId++
        rootView.viewTreeObserver.run {
            // removeOnPreDrawListener throws on a dead ViewTreeObserver, hence the isAlive check.
            if (isAlive) removeOnPreDrawListener(preDrawListener)
        }
        AdRenderer.destroy(ad)
        binding.bottomAdView.removeAllViews()
        ad = null
    }

    fun onPause() {
        resumed = false
        refresh()
    }

    fun onResume() {
        resumed = true
        refresh()
    }

    fun setHostVisible(visible: Boolean) {
        hostVisible = visible
        refresh()
    }

    private companion object
}
