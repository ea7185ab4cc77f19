/*
 * Enforces per-scene usage limits for the tool makers and shows an ad for each use. Each constant
 * reads its limit from remote config when the enum is first used, and -1 means there is no limit.
 * `tryConsume` and `isExhausted` track uses in memory. `showOrLoad` renders a cached ad straight
 * away; otherwise it shows a loading dialog and waits for `listener`, which `preload` registers
 * with `AdManager`. Load results reach `loadedListener`, and ad events reach `resultCallback`. All
 * of this state lives in enum singletons, so it is shared across the whole process.
 */
package app.tools

import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads2.AdLoadException
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStateAtLeast
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.config2.RemoteConfigLoader
import core.AppContext
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle
import com.bratelio.sticker.utils.ToastUtils
import com.bratelio.sticker.utils.ActivityUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import ads.listener.AdListener2

/**
 * Both constants pass the same sceneTag, so they request the same ad info and differ only in their
 * max count.
 */
enum class MakerType(val maxCount: Int, private val sceneTag: String) {
    DiyMakerRandom(RemoteConfigLoader.getInstance().getToolsMakerAdConfig().diyRandomMaxCount(), "smr1"),
    SimpleMakerAiCrop(RemoteConfigLoader.getInstance().getToolsMakerAdConfig().aiCropMaxCount(), "smr1");

    /**
     * This count is held in memory only, and only `reset` or `resetAll` sets it back to zero.
     */
    var usageCount: Int = 0
        private set
    private val isLoading = AtomicBoolean(false)

    fun hasLimit(): Boolean = maxCount != -1

    /**
     * With maxCount 3, a usageCount of 2 becomes 3 and the call returns true; the next call
     * returns false. Unlimited types also return false, so false alone does not mean exhausted.
     */
    fun tryConsume(): Boolean {
        if (!hasLimit()) return false
        if (usageCount < maxCount) {
            usageCount++
            return true
        }
        return false
    }

    /**
     * Unlimited types are never exhausted.
     */
    fun isExhausted(): Boolean {
        if (!hasLimit()) return false
        return usageCount >= maxCount
    }

    /**
     * Set only when `showOrLoad` misses the cache; cleared once the result is handled or the
     * activity is destroyed.
     */
    private var loadedListener : ((AdWrapper?) -> Unit)? = null

    /**
     * Set just before rendering and invoked from `onAdEvent`, so the caller hears back only after
     * the rendered ad reports event 6.
     */
    private var resultCallback: ((Boolean, Boolean) -> Unit)? = null

    fun showOrLoad(
        activity: FragmentActivity?,
        parentFragmentManager: FragmentManager,
        callback: (Boolean, Boolean) -> Unit,
    ) {
        // Unlimited types report (false, false) at once and show no ad.
        if (!hasLimit()) {
            callback(false, false)
            return
        }
        // A null activity returns without ever invoking the callback.
        if (activity == null) return
        // Clearing both lambdas on destroy stops these process-wide singletons from keeping the
        // captured activity and callback alive.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                resultCallback = null
                loadedListener = null
            }
        })
        val adInfo = AdConfig2.getAdInfo(sceneTag)
        val ad = AdManager.getInstance().loadAdFromCache(adInfo, true)
        if (ad != null) {
            resultCallback = callback
            AdRenderer.render(activity, ad, sceneTag)
        } else {
            LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE, false)
                .showLoading(parentFragmentManager)
            // This lambda runs only when `listener` calls it, which requires `preload` to have
            // registered `listener` for this ad info.
            loadedListener = fun(ad: AdWrapper?) = ad.onLoadResult(activity, parentFragmentManager, callback)
            AdManager.getInstance().loadAd(adInfo)
        }
    }

    private fun AdWrapper?.onLoadResult(
        activity: FragmentActivity,
        manager: FragmentManager,
        g: (Boolean, Boolean) -> Unit,
    ) {
        // Once the activity is gone, the result is dropped and no fragment work is done.
        if (!ActivityUtils.isActivityGone(activity)) {
            LoadingWithTitleFragment.dismissLoading(manager)
            loadedListener = null
            if (this != null) {
                resultCallback = g
                AdRenderer.render(activity, this, sceneTag)
            } else {
                loadedListener = null
                ToastUtils.showShortToastById(
                    AppContext.get(),
                    R.string.toast_ai_crop_failed,
                )
            }
        }
    }
    fun preload() {
        if (!hasLimit()) return
        AdConfig2.getAdInfo(sceneTag).let { adInfo ->
            AdManager.getInstance().run {
                // Unregistering first keeps `listener` registered once, even when `preload` runs
                // several times.
                unregisterLoadListener(listener)
                registerLoadListener(adInfo, listener)
                preloadAds(adInfo)
            }
        }
    }

    private val listener = object : AdListener2 {
        override fun onAdLoaded(info: AdInfo?, ad: AdWrapper?, flag: Boolean) {
            super.onAdLoaded(info, ad, flag)
            // A successful load hands the ad to the pending `showOrLoad` request, if there is one.
            loadedListener?.invoke(ad)
        }

        override fun onAdLoadFailed(
            info: AdInfo?,
            flag: Boolean,
            exception: AdLoadException?,
        ) {
            super.onAdLoadFailed(info, flag, exception)
            // A failure is passed on as a null ad, which `onLoadResult` turns into the toast.
            loadedListener?.invoke(null)
        }

        override fun onAdEvent(
            ad: AdWrapper?,
            event: Int,
            map: Map<Any?, Any?>?,
        ) {
            super.onAdEvent(ad, event, map)
            // Event 6 reports to the result callback whether event 1 came before it
            if (event == 1) {
                isLoading.set(true)
            }
            if (event == 6) {
                resultCallback?.invoke(true, isLoading.get())
                // Clearing the flag after reporting means the next ad starts without an earlier
                // event 1.
                isLoading.set(false)
            }
        }
    }

    fun reset() {
        // Only the count is reset; any pending callbacks stay in place.
        usageCount = 0
    }

    companion object {
        fun resetAll() {
            entries.forEach { it.reset() }
        }

        /** Preloads the ad of every maker type that has a limit (MainActivity, on start). */
        fun preloadAll() {
            entries.forEach { it.preload() }
        }
    }
}
