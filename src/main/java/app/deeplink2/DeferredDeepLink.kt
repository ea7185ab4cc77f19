/*
 * Puts deferred deep links into launch intents along two paths. fetchDeferredLink asks Facebook's
 * AppLinkData for a link, falling back to a config debug string, and logs an analytics event. On
 * the UI thread it then writes the link into the activity's intent tagged AdsFB and calls the
 * caller's DeepLinkRunner. attachDeferredLink instead reads a link and timestamp from a private
 * SharedPreferences file and tags the link AdsGG. getSourceLink later reports which tag an intent
 * carries.
 */
package app.deeplink2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import app.analytics2.Analytics
import core.AppContext
import events.EventParams
import app.storage.PreferenceStore
import superman.SuperManConfig
import com.facebook.applinks.AppLinkData
import com.calrolin.common.utils.ThreadUtils
import com.bratelio.sticker.utils.UriUtils
import log.Logger2

object DeferredDeepLink {

    @get:JvmName("prefsValue")
    private val prefs: SharedPreferences by lazy {
        createPrefs()
    }

    private val prefsListener: SharedPreferences.OnSharedPreferenceChangeListener by lazy {
        createPrefsListener()
    }


    @JvmStatic
    fun getSourceLink(intent: Intent?, fallback: String): String {

        // Prefers a non-empty link_type extra, then a non-empty external_source, else the
        // fallback; a null intent gives the fallback.
        return intent?.getStringExtra("link_type")?.takeIf {
            !TextUtils.isEmpty(
                it
            )
        } ?: intent?.getStringExtra("external_source")?.takeIf {
            !TextUtils.isEmpty(it)
        } ?: fallback
    }


    private fun getPrefs(): SharedPreferences {
        return prefs
    }

    @JvmStatic
    fun consumeDeferredLink(): String? {
        val lastsaved = PreferenceStore.getInstance().getLong("ddl_last_show_ad_timestamp", 0L)
        val timestamp = getPrefs().getLong("timestamp", 0L)
        val link = getPrefs().getString("deeplink", "")
        // The link is handed out only when its stored timestamp is newer than the last one
        // recorded. For example, stored 500 and last seen 0 returns the link and records 500. The
        // next call compares 500 < 500, which is false, and returns null until a newer timestamp
        // is stored.
        if (lastsaved < timestamp) {
            PreferenceStore.getInstance().putLong(
                "ddl_last_show_ad_timestamp",
                timestamp
            )
            return link
        } else {
            return null
        }
    }

    private fun createPrefsListener(): SharedPreferences.OnSharedPreferenceChangeListener {
        return SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            onPrefsChanged(
                prefs,
                key
            )
        }

    }

    private fun onPrefsChanged(prefs: SharedPreferences, key: String?) {
        Logger2.debug("DeferredDeepLink", "OnSharedPreferenceChangeListener : $key")
        if ("deeplink" == key) {

        }
    }

    private fun createPrefs(): SharedPreferences {
        val context = AppContext.getContext()
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE)
        return sharedPreferences
    }


    @JvmStatic
    fun fetchDeferredLink(activity: Activity, deeplinkRunner: DeepLinkRunner) {
        try {
            AppLinkData.fetchDeferredAppLinkData(
                activity
            ) { appLinkData ->
                var deeplink = appLinkData?.targetUri?.toString()
                if (deeplink == null) {
                    // With no target URI from Facebook, a non-empty debug_fb_deeplink config value
                    // is used instead.
                    deeplink = if (!TextUtils.isEmpty(SuperManConfig.providerString("debug_fb_deeplink"))) {
                        SuperManConfig.providerString("debug_fb_deeplink")
                    } else {
                        null
                    }
                }
                if (!TextUtils.isEmpty(deeplink)) {
                    val eventParams: EventParams = EventParams().withPortal("AdsFB")
                    Analytics.logEvent("Main_Open_Ads_Source", eventParams)

                    deeplink?.let {
                        ThreadUtils.runOnUiThread {
                            try {
                                val intent = activity.intent ?: Intent()
                                intent.putExtra("deep_link",
                                    UriUtils.parseUri(it.replace("memesticker", "https")))
                                // Removing link_type lets getSourceLink fall through to
                                // external_source, so the intent reports AdsFB.
                                intent.removeExtra("link_type")
                                intent.putExtra("external_source", "AdsFB") // Force it to fb.
                                activity.intent = intent
                                deeplinkRunner.run()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun attachDeferredLink(intent: Intent?) {
        // An intent that already has a deep_link is left alone, so the stored link is not consumed
        // on a launch that already has one.
        if (intent != null && !intent.hasExtra("deep_link")) {
            val link: String? = consumeDeferredLink()
            if (link != null) {
                Logger2.debug("DeferredDeepLink", "link : $link")
                if (!TextUtils.isEmpty(link)) {
                    try {
                        intent.putExtra("deep_link", Uri.parse(link))
                        intent.putExtra("external_source", "AdsGG")
                        val eventParams: EventParams = EventParams().withPortal(link)
                        Analytics.logEvent("Main_Open_With_Ads", eventParams)
                    } catch (err: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Called on the UI thread once fetchDeferredLink has put the link into the activity's intent.
     */
    interface DeepLinkRunner {
        fun run()
    }

}
