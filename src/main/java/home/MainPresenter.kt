package home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import app.base.DeepLinkRouter
import app.deeplink2.DeferredDeepLink

/**
 * The home screen's link handling: on start a deferred deep link (stored by the install source,
 * or fetched from Facebook app links) is attached to the launch intent, and an intent's
 * "deep_link" is opened through DeepLinkRouter.
 */
class MainPresenter(
    private val activity: Activity,
    private val runner: DeferredDeepLink.DeepLinkRunner,
) {
    private var released = false

    fun start() {
        DeferredDeepLink.attachDeferredLink(activity.intent)
        DeferredDeepLink.fetchDeferredLink(activity, runner)
    }

    fun resume() {
        DeferredDeepLink.attachDeferredLink(activity.intent)
    }

    fun handleIntent(intent: Intent?) {
        if (released || intent == null) return
        val uri = intent.getParcelableExtra<Parcelable>("deep_link") as? Uri ?: return
        if (DeepLinkRouter.isEnabled()) {
            DeepLinkRouter.open(activity, uri, DeferredDeepLink.getSourceLink(intent, "main"), intent.extras)
        }
    }

    fun release() {
        released = true
    }
}
