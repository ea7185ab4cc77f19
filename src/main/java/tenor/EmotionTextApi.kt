/*
 * Fetches a list of emotion text strings from the sticker server and decodes the JSON array body
 * with Moshi. The suspend call returns null on any failure, and the callback variant runs it on
 * the IO dispatcher and passes on that same result.
 */
package tenor

import app.sticker5.ServiceLocator
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.bratelio.sticker.http.HttpApiHelper
import remoteconfig.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object EmotionTextApi {
    private const val EMOTION_TEXT_PATH = "/r/s/stickers/list/emmotionText"

    /**
     * Any exception thrown inside, such as from a null response body, becomes a null return.
     */
    suspend fun getEmotionTexts(): List<String>? = runCatching {
        val params = mutableMapOf<String, Any>()
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            params["client_ver"] = ServiceLocator.getService(AppConfig::class.java).getClientVersion()
        }
        val result = HttpApiHelper.getSuspend(
            EMOTION_TEXT_PATH,
            params = params,
            placeholders = null
        )
        val jsonContent = result.content
        val moshi = Moshi.Builder().build()
        val listType = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter = moshi.adapter<List<String>>(listType)
        adapter.fromJson(jsonContent!!)
    }.getOrNull()

    // Fire-and-forget async convenience
    fun fetchEmotionTextsAsync(callback: (List<String>?) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            // The callback runs on an IO thread, not on the caller's thread.
            callback(getEmotionTexts())
        }
    }
}
