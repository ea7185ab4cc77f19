package com.calrolin.uc

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import core.AppContext
import java.util.Locale
import java.util.concurrent.Executors
import app.sticker5.ServiceLocator
import log.Logger2
import app.push3.PushApi
import app.storage.PreferenceStore

/**
 * Posts the uid and advertising id pair to /r/u/users/device. The last pair posted successfully is
 * kept in PreferenceStore.
 */
object MultiAppTracker {

    private var uid: String? = null
    private var aaid: String? = null

    private val appName: String = ServiceLocator.getService(app.network.AppConfig::class.java).getAppName()
    /**
     * Set in doPost before the request and cleared in PostResultCallback.onSuccess. While set,
     * doPost returns without posting.
     */
    private var posting = false

    @Synchronized
    fun fetchAaidAsync() {
        // getAdvertisingIdInfo blocks, so it runs on a fresh single-thread executor created for
        // each call.
        Executors.newSingleThreadExecutor().execute(AaidFetchTask())
    }

    @Synchronized
    fun setUid(gotUserId: String) {
        MultiAppTracker.uid = gotUserId
        Logger2.log("MultiAppTracking", "setUid: uid : $gotUserId")

        // Whichever of uid and aaid arrives last triggers the post. doPost returns early until
        // both are set.
        if (aaid == null) {
            fetchAaidAsync()
        } else {
            doPost()
        }
    }

    private class AaidFetchTask : Runnable {
        override fun run() {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext())
                aaid = adInfo.id

                MultiAppTracker.doPost()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger2.log("MultiAppTracking", "getAaid: " + Unit)
            }
        }
    }

    @Synchronized
    private fun doPost() {
        val uid = uid ?: return
        val aaid = aaid ?: return
        if (posting) return

        PreferenceStore.getInstance().run {
            Logger2.log(
                "MultiAppTracking",
                "post: " + """
                    ${contains("key_last_post_aaid")}
                    ${getString("key_last_post_aaid")}
                    ${contains("key_last_post_uid")}
                    ${getString("key_last_post_uid")}
                """.trimIndent()
            )
            // Skips the request when both stored values equal the current pair. Changing either
            // one posts again.
            if (
                contains("key_last_post_aaid")
                && getString("key_last_post_aaid").equals(aaid)
                && contains("key_last_post_uid")
                && getString("key_last_post_uid").equals(uid)
            ) {
                return
            }
        }

        posting = true

        val header = HashMap<String, String?>()
        // The client_ver header is sent only when package injection is off.
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            header["client_ver"] = ServiceLocator.getService(remoteconfig.AppConfig::class.java).getClientVersion()
        }
        val configSnapshot = ServiceLocator.getService(remoteconfig.AppConfig::class.java).getConfigSnapshot()
        val params = hashMapOf<String, Any>(
            "app" to appName,
            "country" to Locale.getDefault().country,
            "uid" to uid,
            "lang" to Locale.getDefault().language,
            "contentLang" to configSnapshot.getContentLang().toString(),
            "deviceId" to aaid
        )
        // The log below reads contentLang from params, so it shows the value after this call.
        PushApi.fillContentLangFromSnapshot(params, configSnapshot)

        Logger2.log(
            "MultiAppTracking",
            "post: " + """
                app : $appName
                country : ${Locale.getDefault().country}
                uid : $uid
                lang : ${Locale.getDefault().language}
                contentLang : ${params["contentLang"]}
                deviceId : $aaid
                """.trimIndent()
        )

        HttpApiHelper.post(
            "/r/u/users/device",
            header,
            params,
            callback = PostResultCallback(uid, aaid)
        )
    }

    /**
     * Keeps the pair that was sent, so the stored pair matches this request even if setUid changes
     * uid meanwhile.
     */
    private class PostResultCallback(
        private val uid: String,
        private val aaid: String,
    ) : ResultCallback {
        override fun onFailure(result: Result?) {
            Logger2.log("MultiAppTracking", "onFailed: " + result?.msg)
        }

        override fun onSuccess(result: Result?) {
            Logger2.log("MultiAppTracking", "onSuccess: " + result?.msg)
            // Stored only on success; these keys are what the skip check in doPost compares
            // against.
            PreferenceStore.getInstance().run {
                putString("key_last_post_uid", uid)
                putString("key_last_post_aaid", aaid)
            }
            posting = false
        }
    }

}
