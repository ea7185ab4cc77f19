/*
 * Shows ad dialogs over a BaseActivity, either a quit ad when the user is leaving or a
 * main-placement ad during normal use. showQuitAd and preloadAd take an ad from the cache,
 * register adCallback for that ad info and hand the ad to tryShowAd, which picks one of three
 * dialog kinds. Ads that load later arrive in onAdLoaded and go to AdRenderer or back to
 * tryShowAd. Each dialog field is set while its dialog is open and cleared on dismissal, and
 * tryShowAd and preloadAd check these fields to decide whether another ad may open. detach drops
 * the activity and unregisters the listener.
 */
package app.quit

import android.view.View
import ads.manager.AdManager
import ads.manager.AdPlacement
import ads.model.AdInfo
import ads.model.AdType
import ads.model.AdWrapper
import ads.util.AdHelper
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.ads2.InterstitialAdState
import app.analytics2.Analytics
import app.base.BaseActivity
import app.config2.RemoteConfigLoader
import app.dialogs.RateDialogFragment
import app.dialogs2.AdDialog
import app.dialogs2.QuitDialog
import app.dialogs2.QuitDialogFragment
import app.sticker.cloud.GlobalSettingsHelper
import app.sticker2.PageChangeAds
import com.google.android.gms.ads.nativead.NativeAd
import com.calrolin.common.utils.ThreadUtils
import com.bratelio.sticker.moudle.search.SearchActivity
import com.bratelio.sticker.utils.ActivityUtils
import ads.listener.AdListener2

class QuitAdManager(activity: BaseActivity?) {
    var activity: BaseActivity? = activity
        private set
    private var adDialog: AdDialog? = null
    private var bannerDialog: QuitDialog? = null
    private var fragmentDialog: QuitDialogFragment? = null

    private val adEnabled = GlobalSettingsHelper.isFirstIn()

    init {
        AdManager.getInstance().logStatsAsync()
        PageChangeAds.reset()
    }

    /**
     * Shared listener registered by showQuitAd and preloadAd and removed in detach; onAdShown
     * preloads the next main-placement ad and records the show in InterstitialAdState with the
     * configured interval.
     */
    private val adCallback: AdListener2 = object : AdListener2 {
        override fun onAdShown(adWrapper: AdWrapper) {
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(AdPlacement.mainPlacement()))
            InterstitialAdState.markInterstitialShowed(AdConfig2.getMiAdShowInterval())
        }

        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, preload: Boolean) {
            // Interstitials are rendered directly by AdRenderer, and every other type goes through
            // tryShowAd as a non-quit ad, so it opens an AdDialog only when no dialog is open.
            ThreadUtils.post({
                if (AdHelper.isInterstitial(adWrapper)) {
                    AdRenderer.render(activity, adWrapper, AdPlacement.mainPlacement())
                } else {
                    tryShowAd(adWrapper, false)
                }
            })
        }

        override fun onAdClosed(adWrapper: AdWrapper) {
            // Only the AdDialog and the fragment dialog close with the ad; a QuitDialog stays
            // open.
            adDialog?.takeIf { it.isShowing }?.let { adDialog?.dismiss() }
            fragmentDialog?.dialog?.takeIf { it.isShowing }?.let {
                fragmentDialog?.dismiss()
            }
        }
    }

    /**
     * Returns true only when a dialog was opened. A null activity passes the resumed check, but a
     * gone activity or a paused one blocks it, and so does any open dialog. For example, a quit ad
     * of type NATIVE with nothing open goes to showFragmentAd, logs Main_Quit_Ad_Showed and
     * returns true. Any other quit type uses the QuitDialog, and non-quit ads use AdDialog.
     */
    private fun tryShowAd(adWrapper: AdWrapper, isQuitAd: Boolean): Boolean {
        if (!ActivityUtils.isActivityGone(activity) && (activity == null || activity!!.isPageResumed)) {
            if (adDialog == null && bannerDialog == null && fragmentDialog == null) {
                if (adWrapper.ad is NativeAd) {
                    (adWrapper.ad as NativeAd).adChoicesInfo
                }
                if (isQuitAd) {
                    if (adWrapper.adInfo.type == AdType.NATIVE) {
                        showFragmentAd(adWrapper)
                    } else {
                        showBannerAd(adWrapper)
                    }
                } else {
                    showAdDialog(adWrapper)
                }
                if (isQuitAd) {
                    Analytics.logEvent("Main_Quit_Ad_Showed")
                }
                return true
            }
            return false
        }
        return false
    }

    private fun showAdDialog(adWrapper: AdWrapper?) {
        // The field is set before show so that concurrent calls see the dialog as open, and
        // clearing it on dismiss lets the next ad show.
        AdDialog(activity).also { adDialog = it }.apply {
            setAd(adWrapper)
            setCancelable(false)
            setOnDismissListener {
                adDialog = null
            }
            show()
        }
    }

    private fun showBannerAd(adWrapper: AdWrapper?) {
        QuitDialog(activity).also { bannerDialog = it }.apply {
            setAd(adWrapper)
            setCancelable(false)
            // Clicking the dialog's button finishes the activity; adWrapper is null when
            // showQuitAd falls back to the recommendation dialog.
            setClickListener(View.OnClickListener { activity?.finish() })
            setOnDismissListener {
                bannerDialog = null
            }
            show()
        }
    }

    private fun showFragmentAd(adWrapper: AdWrapper?) {
        // The remote config flag isAdQd1Style chooses the fragment's style. Confirm finishes the
        // activity, and cancel opens SearchActivity instead of quitting.
        fragmentDialog = QuitDialogFragment.newInstance(RemoteConfigLoader.getInstance().isAdQd1Style)
        fragmentDialog?.apply {
            this.setAd(adWrapper)
            setOnConfirm {
                Analytics.logEvent("Main_Quit_OK")
                this@QuitAdManager.activity?.finish()
            }
            setOnCancel {
                this@QuitAdManager.activity?.let { SearchActivity.launch(it, "Qiut") }
                Analytics.logEvent("Main_Quit_Search")
            }
            setOnDismissed {
                fragmentDialog = null
            }
            // Needs a non-null activity, because its support fragment manager hosts the dialog.
            show(this@QuitAdManager.activity!!.supportFragmentManager, "main_quit_dlg")
        }
    }

    fun detach() {
        // After this, loads delivered to adCallback no longer reach this manager.
        activity = null
        AdManager.getInstance().unregisterLoadListener(adCallback)
    }

    fun dismissAll() {
        // The dismiss listeners set when each dialog was created clear the matching fields.
        adDialog?.dismiss()
        bannerDialog?.dismiss()
        fragmentDialog?.dismiss()
    }

    /**
     * Returns whether anything was shown. On a cache miss it shows the QuitDialog with no ad and
     * returns true only when quitRecConfig exists and recEnable is true; with a null config or
     * recEnable false or null it returns false.
     */
    fun showQuitAd(): Boolean {
        Analytics.logEvent("Main_Quit_Ad_PreShow")
        val quitAdInfo = AdConfig2.getAdInfo(AdPlacement.quitPlacement())
        val quitWrapper = AdManager.getInstance().loadAdFromCache(quitAdInfo, true)
        if (quitWrapper == null) {
            RemoteConfigLoader.getInstance().quitRecConfig?.let {
                if (it.recEnable == true) {
                    showBannerAd(null)
                    return true
                }
            }
            return false
        }
        AdManager.getInstance().registerLoadListener(quitAdInfo, adCallback)
        return tryShowAd(quitWrapper, true)
    }

    fun preloadAd() {
        // Nothing starts while any dialog is open.
        if (adDialog != null || bannerDialog != null || fragmentDialog != null) {
            return
        }
        // While InterstitialAdState reports that no interstitial may show yet, the rate dialog is
        // offered instead.
        if (!InterstitialAdState.canShowInterstitial()) {
            RateDialogFragment.showIfNeeded(activity, false)
            return
        }
        val adInfo = AdConfig2.getAdInfo(AdPlacement.mainPlacement())
        AdManager.getInstance().preloadAds(adInfo)
        // The preload refills the cache for later. A cached ad is shown at once, and with an empty
        // cache nothing opens and no listener is registered here.
        val adWrapper = AdManager.getInstance().loadAdFromCache(adInfo, false)
        if (adWrapper != null) {
            AdManager.getInstance().registerLoadListener(adInfo, adCallback)
            tryShowAd(adWrapper, false)
        }
    }
}
