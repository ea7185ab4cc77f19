package launch

import android.app.Activity
import android.content.Intent
import app.deeplink2.DeferredDeepLink
import home.MainPresenter

/**
 * The link handling of the style and plain homes (StyleActivity, MarketActivity): the same work as
 * MainActivity's MainPresenter, tied to the activity's lifecycle calls. A deferred deep link that
 * arrives later is handled on the spot.
 */
class LaunchHelper(private val activity: Activity) : DeferredDeepLink.DeepLinkRunner {

    private val presenter = MainPresenter(activity, this)

    fun onCreate() = presenter.start()

    fun onResume() = presenter.resume()

    fun onDestroy() = presenter.release()

    fun handleIntent(intent: Intent?) = presenter.handleIntent(intent)

    override fun run() = handleIntent(activity.intent)

    /** The tab's resource entry name (e.g. "tab_style"), for the Main_<tab> event. */
    fun getTabName(tabId: Int): String = activity.resources.getResourceEntryName(tabId)
}
