/*
 * Drives one recommend-ad slot inside a host view. It resolves a bidding ad source from config,
 * loads ads and renders them into the container, and keeps auto-refresh running only while the
 * slot is active, wide enough and fully on screen. Layout and scroll callbacks feed
 * updateVisibility and scheduleRefresh, which start or stop loading and refreshing through
 * AdManager. A requestId counter is bumped on each load start and each cancel, so listener
 * callbacks from earlier cycles are ignored. The owner must call resume, pause and destroy in step
 * with its own lifecycle, and destroy is final.
 */
package ads

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import ads.listener.AdListener2
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import app.ads2.AdConfig2
import ads2.AdLoadException
import app.ads2.AdRenderer
import app.config2.RemoteConfigLoader
import com.bratelio.sticker.R
import com.calrolin.common.utils.ThreadUtils
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.moudle.recommend.HDStickerRecommendStyle
import kotlin.math.roundToInt

class RecommendAdController(
        private val activity: Activity,
        private val hostView: View,
        private val container: ViewGroup,
        private val style: HDStickerRecommendStyle
) {

    /**
     * Null when the style or device is ineligible or the config yields no usable bidding
     * placement; isAvailable and everything keyed on it then stay off.
     */
    private val adSource = loadAdSource(container.context, style)
    /**
     * The wrapper now rendered in the container; it survives pause, so resume can show it again
     * without a new load.
     */
    private var currentAd: AdWrapper? = null
    private var adListener: AdListener2? = null
    /**
     * Built once on first use and reused for the life of this controller.
     */
    private val settingsLazy = lazy { buildSettings() }
    /**
     * Scratch rect that isFullyVisible reuses on every scroll callback instead of allocating a new
     * Rect.
     */
    private val visibleRect = Rect()

    /**
     * Set by resume and cleared by pause; isRequestValid and updateVisibility both require it.
     */
    private var active = false
    /**
     * True while a load listener is registered for the current requestId.
     */
    private var loaded = false
    /**
     * Mirrors whether autoRefresh was last started rather than stopped on the AdManager.
     */
    private var refreshScheduled = false
    /**
     * Bumped on each load start and each cancel; listeners capture the value they were created
     * with, so any bump makes them stale.
     */
    private var requestId = 0L

    /**
     * Width changes of the host or container can make the slot eligible or ineligible, so every
     * layout pass re-runs the whole check.
     */
    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        updateVisibility()
    }

    /**
     * Scrolling can move the container into or out of full view; a null delay leaves an
     * already-running refresh untouched.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        scheduleRefresh(null)
    }

    /**
     * Views and listeners are attached only when a source exists, so an unavailable controller
     * leaves the container empty.
     */
    init {
        if (isAvailable) {
            LayoutInflater.from(activity).inflate(R.layout.recommend_ad_fragment, container, true)
            hostView.addOnLayoutChangeListener(layoutListener)
            container.addOnLayoutChangeListener(layoutListener)
            hostView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }
    }

    val isAvailable: Boolean
        get() = adSource != null

    /**
     * Tears down the current cycle and hides the slot; currentAd is kept.
     */
    fun pause() {
        active = false
        cancelRefresh()
        container.visibility = View.GONE
    }

    fun resume() {
        active = true
        updateVisibility()
    }

    /**
     * isDestroyed is set first so updateVisibility and isRequestValid reject anything that runs
     * afterwards. A ViewTreeObserver that is no longer alive throws IllegalStateException on
     * removal, hence the isAlive check.
     */
    fun destroy() {
        isDestroyed = true
        pause()
        hostView.removeOnLayoutChangeListener(layoutListener)
        container.removeOnLayoutChangeListener(layoutListener)
        hostView.viewTreeObserver.takeIf { it.isAlive }?.removeOnScrollChangedListener(scrollListener)
        releaseAd()
        container.removeAllViews()
    }

    private fun updateVisibility() {
        if (isDestroyed) {
            return
        }

        // Example: at density 2.0 minWidth is 640 px; a 700 px host with 16 px padding on each
        // side has 668 px of content width and passes.
        val minWidth = (320 * container.resources.displayMetrics.density).roundToInt()
        val canLoadAd = active && adSource != null && isEligible(style) && hostView.width - hostView.paddingLeft - hostView.paddingRight >= minWidth
        if (canLoadAd) {
            container.visibility = View.VISIBLE
            // Already registered for this cycle, so only the refresh state needs re-checking.
            if (loaded) {
                scheduleRefresh(null)
                return
            }

            // Starts a new cycle; the fresh requestId makes callbacks from any earlier listener
            // stale.
            loaded = true
            requestId += 1L
            val listener = createAdListener(requestId)
            AdManager.getInstance().registerLoadListener(adSource, listener)
            adListener = listener
            // After a pause and resume the kept ad is already shown, so a load is requested only
            // when nothing is displayed.
            if (currentAd == null) {
                AdManager.getInstance().loadAd(adSource)
            }
            scheduleRefresh(null)
            return
        }

        // Any failed condition tears down the cycle and hides the slot.
        cancelRefresh()
        container.visibility = View.GONE
    }

    // Callbacks are ignored once the request they were created for is no longer current.
    private fun createAdListener(requestId: Long) = object : AdListener2 {
        // Failed preloads are dropped; real failures retry after failDelay (2000ms) instead of the
        // full interval.
        override fun onAdLoadFailed(adInfo: AdInfo?, preload: Boolean, error: AdLoadException?) {
            if (preload) {
                return
            }

            // The validity check and the refresh run on the main thread, where all other state of
            // this class is touched.
            ThreadUtils.runOnMainThread {
                if (isRequestValid(requestId)) {
                    scheduleRefresh(resolveSettings().failDelay)
                }
            }
        }

        override fun onAdLoaded(adInfo: AdInfo?, adWrapper: AdWrapper?, isFromCache: Boolean) {
            // Cached results and null wrappers are dropped; only fresh loads reach showAd, which
            // checks the request itself on the main thread.
            if (isFromCache || adWrapper == null) {
                return
            }

            ThreadUtils.runOnMainThread {
                showAd(adWrapper, requestId)
            }
        }

        override fun onAdShown(adWrapper: AdWrapper) {
            ThreadUtils.runOnMainThread {
                // The next ad is preloaded only when the shown wrapper is the one this slot
                // displays in the live cycle.
                if (isRequestValid(requestId) && adWrapper === currentAd) {
                    AdManager.getInstance().preloadAds(adSource)
                }
            }
        }
    }

    private fun showAd(adWrapper: AdWrapper, requestId: Long) {
        // Skipped when the cycle is stale, the wrapper is already displayed, it holds no ad, or
        // its adId is not a bidding type.
        if (!isRequestValid(requestId) || adWrapper === currentAd || adWrapper.ad == null || !isBiddingType(adWrapper.adInfo)) {
            return
        }

        // The previous ad is released before the new one is rendered, so the controller holds at
        // most one wrapper.
        releaseAd()
        currentAd = adWrapper
        container.visibility = View.VISIBLE
        AdRenderer.renderInto(activity, container, null, adWrapper, "cdb1")
        scheduleRefresh(null)
    }

    // Auto-refresh runs only while the container is fully on screen; a non-null delay restarts it.
    private fun scheduleRefresh(delay: Long?) {
        val settings = resolveSettings()
        // isRequestValid gets the current id here, so it only tests the destroyed, active, loaded
        // and eligible flags. Example: an interval of 0, or a container partly scrolled off, makes
        // this false and stops any running refresh.
        val shouldRefresh = isRequestValid(requestId) && settings.enabled && settings.interval > 0L && isFullyVisible()
        if (!shouldRefresh) {
            if (refreshScheduled) {
                refreshScheduled = false
                AdManager.getInstance().stopAutoRefresh(adSource)
            }
            return
        }

        // Example: with interval 30000 and a null delay, initialDelay is 30000; after a failure,
        // failDelay gives 2000. coerceAtLeast keeps the first delay at 1 ms or more.
        if (!refreshScheduled || delay != null) {
            refreshScheduled = true
            val initialDelay: Long = delay ?: settings.delay.takeIf { it > 0L } ?: settings.interval
            AdManager.getInstance().autoRefresh(adSource, initialDelay.coerceAtLeast(1L), settings.interval)
        }
    }

    /**
     * Example: a 250 px tall container with 50 px scrolled off gives a visible rect 200 px tall,
     * so it is not fully visible.
     */
    private fun isFullyVisible(): Boolean {
        return container.isShown &&
            container.getGlobalVisibleRect(visibleRect) &&
            visibleRect.width() >= container.width &&
            visibleRect.height() >= container.height
    }

    private fun cancelRefresh() {
        // Nothing to undo when no cycle is running, so repeated pause calls are a no-op.
        if (!loaded) {
            return
        }

        loaded = false
        refreshScheduled = false
        // Bumping the id makes callbacks already queued for the listener being removed stale.
        requestId += 1L

        AdManager.getInstance().stopAutoRefresh(adSource)
        adListener?.let {
            AdManager.getInstance().unregisterLoadListener(it)
        }
        adListener = null
    }

    private fun releaseAd() {
        val oldAd = currentAd ?: return
        val manager = AdManager.getInstance()
        // discardAd is called only when the cache lookup for this adInfo still returns this exact
        // wrapper, compared by identity rather than equality.
        if (oldAd.adInfo?.let { manager.loadAdFromCache(it, false) } === oldAd) {
            manager.discardAd(oldAd)
        }
        AdRenderer.destroy(oldAd)
        currentAd = null
    }

    private fun resolveSettings() = settingsLazy.value

    /**
     * A callback's id must equal the live one, and the slot must still be undestroyed, active,
     * loaded and eligible. A change in pro status or remote flags mid-cycle also makes the
     * callback stale.
     */
    private fun isRequestValid(requestId: Long) = !isDestroyed && active && loaded && this.requestId == requestId && isEligible(style)

    companion object AdHelper {

        // closeStyle 1 is excluded, so the dialog's outside close style never gets an ad here; pro
        // users get none either.
        private fun isEligible(style: HDStickerRecommendStyle) = RemoteConfigLoader.getInstance().isHdStickerRecommendEnabled &&
            style.enable &&
            style.cdbEnable == 1 &&
            (style.closeStyle == 0 || style.closeStyle == 2) &&
            !UserCenter.getInstance().isProUser

        private fun loadAdSource(context: Context, style: HDStickerRecommendStyle): AdInfo? {
            // Checks the device width in dp first, matching the 320 dp minimum later applied to
            // the host's content width.
            if (!isEligible(style) || context.resources.configuration.screenWidthDp < 320) {
                return null
            }

            val adInfo = AdConfig2.getAdInfo("cdb1") ?: return null
            val shownAds = adInfo.adInfos
            // Invalid, disabled and non-bidding entries are removed from adInfo.adInfos in place;
            // shownAds and activeAds refer to the same list.
            shownAds.removeAll { ad -> !ad.isValid || !ad.isEnable || !isBiddingType(ad) }
            val activeAds = adInfo.adInfos
            val lastAd = activeAds.lastOrNull() ?: return null
            // The last surviving entry is applied to the container AdInfo through copyFrom, and
            // the container is returned as the source.
            adInfo.copyFrom(lastAd)
            return adInfo
        }

        // Lets callers warm the cache before any controller exists, using the style currently in
        // remote config.
        fun preload(context: Context) {
            val style = RemoteConfigLoader.getInstance().hdStickerRecommendStyle
            loadAdSource(context, style)?.let {
                AdManager.getInstance().preloadAds(it)
            }
        }

        private fun buildSettings(): RefreshSettings {
            val interval = AdConfig2.getAdRefreshInterval()
            // The first refresh waits one full interval, and failures retry after 2000 ms.
            return RefreshSettings(enabled = true, delay = interval, failDelay = 2000L, interval = interval)
        }

        // Bidding placements carry "B", "B_B" or "N_B" in the second ':'-separated field.
        private fun isBiddingType(adInfo: AdInfo?): Boolean {
            // Example: an adId of "x:N_B:y" yields "N_B" and passes; an id without ':' has no
            // second field and fails, as does a null adInfo.
            return when (adInfo?.adId?.split(":")?.getOrNull(1)) {
                "B", "B_B", "N_B" -> true
                else -> false
            }
        }
    }

    private data class RefreshSettings(val enabled: Boolean, val delay: Long, val failDelay: Long, val interval: Long)

    /**
     * Set only by destroy; once it is true, updateVisibility and every callback check return
     * early.
     */
    private var isDestroyed = false
}
