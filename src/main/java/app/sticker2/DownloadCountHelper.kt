/*
 * Keeps per-page download and download-intent counters in PreferenceStore, with one integer key
 * per enum constant and 0 when a key is unset. Recording a download only increments its counter
 * and logs it. Recording an intent also reads the other two intent counters and classifies the
 * user from the three totals. When a class results, it is set as a Firebase Analytics user
 * property.
 */
package app.sticker2

import app.storage.PreferenceStore
import com.google.firebase.analytics.FirebaseAnalytics
import core.AppContext
import log.Logger2

object DownloadCountHelper {

    /**
     * Each constant names the preference key holding that page's completed-download count. The
     * keys differ from IntentPageType's, so the two counters never share storage.
     */
    enum class DownloadPageType(private val countKey: String) {
        SD("user_sd_download_count"),
        PD("user_pd_download_count"),
        SP("user_sp_download_count");

        fun getKey(): String = countKey
    }

    enum class IntentPageType(private val countKey: String) {
        SD("user_sd_download_intent_count"),
        PD("user_pd_download_intent_count"),
        SP("user_sp_download_intent_count");

        fun getKey(): String = countKey
    }

    fun getIntentCount(pageType: IntentPageType): Int {
        return PreferenceStore.getInstance().getInt(pageType.getKey(), 0)
    }

    fun getDownloadCount(pageType: DownloadPageType): Int {
        return PreferenceStore.getInstance().getInt(pageType.getKey(), 0)
    }

    fun recordDownload(pageType: DownloadPageType) {
        val ps = PreferenceStore.getInstance()
        val curCount = ps.increment(pageType.getKey())
        Logger2.debug("DownloadCountHelper", "record page: ${pageType.name} cur count = $curCount")
    }

    fun recordIntent(pageType: IntentPageType) {
        val ps = PreferenceStore.getInstance()
        val curCount = ps.increment(pageType.getKey())
        Logger2.debug("DownloadCountHelper", "record intent page: ${pageType.name} cur count = $curCount")

        // The current page uses the value just returned by increment instead of re-reading the
        // store. The other two pages are read back, defaulting to 0.
        val sdCount = if (pageType == IntentPageType.SD) {
            curCount
        } else {
            getIntentCount(IntentPageType.SD)
        }
        val pdCount = if (pageType == IntentPageType.PD) {
            curCount
        } else {
            getIntentCount(IntentPageType.PD)
        }
        val spCount = if (pageType== IntentPageType.SP) {
            curCount
        } else {
            getIntentCount(IntentPageType.SP)
        }

        Logger2.debug(
            "DownloadCountHelper",
            "stickerCount = $sdCount pdCount = $pdCount spCount = $spCount pd+sp = ${pdCount + spCount}"
        )

        contentType(sdCount, pdCount, spCount)?.let {
            FirebaseAnalytics.getInstance(AppContext.getContext()).setUserProperty("user_content_types", it)
            Logger2.debug("DownloadCountHelper", "set user property user_content_types = $it")
        }
    }

    /**
     * Compares single-sticker intents with the combined PD+SP total. For example, 3 against 1+1
     * gives "Sticker", 1 against 2+0 gives "Pack", 2 against 1+1 gives "Equals", and all zeros
     * give null, so no property is set.
     */
    fun contentType(sdCount: Int, pdCount: Int, spCount: Int): String? {
        val packCount = pdCount + spCount
        if (sdCount > 0 && sdCount > packCount) {
            return "Sticker"
        } else if (packCount > 0 && packCount > sdCount) {
            return "Pack"
        } else if (sdCount > 0 && sdCount == packCount) {
            return "Equals"
        }

        return null
    }
}
