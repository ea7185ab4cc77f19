/*
 * Connects AdManager callbacks for one AdInfo to a StateFlow that the UI can observe. loadAd
 * registers the private listener through loadAdWithCallback. When an ad loads, the listener stores
 * it as currentAd and emits Loaded on the main thread. When an ad is shown, the listener triggers
 * a preload and sets loaded. onCleared destroys the last loaded ad, and removeListener detaches
 * the listener from AdManager.
 */
package app.ad.viewmodel

import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads2.AdLoadException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import com.bratelio.sticker.http.ExecutorCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ads.listener.AdListener2

class AdViewModel(val adInfo: AdInfo) : ViewModel() {
  /**
   * Becomes true after the first onAdShown and is never reset here.
   */
  var loaded = false
  /**
   * Latest loaded ad, replaced on every load; onCleared passes it to AdRenderer.destroy.
   */
  private var currentAd: AdWrapper? = null

  /**
   * Loaded is not a data class, so each new instance differs from the last and always emits, even
   * for the same wrapper.
   */
  val state = MutableStateFlow<AdState>(AdState.Idle)

  var client = ExecutorCache()
    private set

  private var listener = object : AdListener2 {
    override fun onAdShown(adWrapper: AdWrapper) {
      AdManager.getInstance().preloadAds(adInfo)
      if (!loaded) {
        if ("sdb1" == adWrapper.pid) {
        }
      }
      loaded = true
    }

    override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, preload: Boolean) {
      // Main dispatcher keeps currentAd and state updates on the main thread, whatever thread
      // delivers the callback.
      viewModelScope.launch(Dispatchers.Main) {
        currentAd = adWrapper
        state.emit(
          AdState.Loaded(
            adWrapper, System.currentTimeMillis()
          )
        )
      }
    }

    override fun onAdClicked(adWrapper: AdWrapper) {
      if ("sdb1" == adWrapper.pid) {
      }
    }

    override fun onAdLoadFailed(adInfo: AdInfo, preload: Boolean, e: AdLoadException) {
      // Failed preloads get no retry; other errors hand adInfo to autoRefresh.
      if (preload) return
      AdManager.getInstance()
        .autoRefresh(adInfo, 2000, AdConfig2.getAdRefreshInterval())
    }

  }

  override fun onCleared() {
    AdRenderer.destroy(currentAd)
    super.onCleared()
  }

  fun loadAd() {
    // Results arrive via listener; call removeListener to stop receiving them.
    AdManager.getInstance().loadAdWithCallback(adInfo, listener)
  }

  fun removeListener() {
    AdManager.getInstance().unregisterLoadListener(listener)
  }
}
