package deeplink

import app.deeplink2.DeepLinkValidator
import app.deeplink2.FirstDeepLinkParser
import app.deeplink2.FirstDeepLinkRecord
import app.storage.PreferenceStore

/**
 * Keeps the first deep link the app was opened with (source link / AdsFB / AdsGG and its URI);
 * later links leave it as it is.
 */
object DeepLinkTracker {

    private const val KEY = "first_deep_link"

    @JvmStatic
    fun track(source: String?, link: String?) {
        val store = PreferenceStore.getInstance()
        val stored = FirstDeepLinkParser.parseRecord(store.getString(KEY))
        val record = DeepLinkValidator.buildRecord(stored, source, link) ?: return
        if (record != stored) {
            store.putString(KEY, FirstDeepLinkParser.serializeRecord(record))
        }
    }

    /** The first deep link kept by track, or null when none was tracked yet. */
    @JvmStatic
    fun getRecord(): FirstDeepLinkRecord? = FirstDeepLinkParser.parseRecord(PreferenceStore.getInstance().getString(KEY))
}
