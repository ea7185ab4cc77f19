/*
 * Fetches one page of sticker templates from the server as a cold Flow and keeps the latest page
 * in items. Each fetchTemplates call sends one HTTP request. On success it parses the body,
 * replaces items, emits the list once and closes the flow; any failure closes the flow with
 * nothing emitted. page is shared across calls and goes up by one after each success.
 */
package emotion

import app.sticker.cloud.GlobalSettingsHelper
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.calrolin.common.data.ModelParser
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.StringUtils
import app.config2.RemoteConfigLoader
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class StickerTemplateRepository {

    val items: MutableList<OnlineSticker> = mutableListOf()

    /**
     * Next page number to request; reset to 1 when fetchTemplates gets no cursor.
     */
    var page = 1

    companion object {}

    private fun parseContent(content: String): List<OnlineSticker> {
        return ModelParser.createModels(content, OnlineSticker::class.java, GsonBuilder().setExclusionStrategies(FieldExclusionStrategy()).create()).also { model ->
            CollectionUtils.removeNulls(model);
        }
    }
    fun fetchTemplates(after: String? = null): Flow<List<OnlineSticker>> = callbackFlow {

        val params = mutableMapOf<String, Any>()
        params["limit"] = 50
        params["anim"] = 0
        if (after != null) {
            params["after"] = after
        }
        // A call without a cursor starts over. For example, after two successful calls page is 3,
        // and fetchTemplates() then requests page 1 again.
        if (after == null) {
            page = 1
        }
        params["page"] = page
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            params["client_ver"] = RemoteConfigLoader.getInstance().appVersionCode
            params["day"] = GlobalSettingsHelper.getActiveDay()
        }
        try {
            HttpApiHelper.get(
                "/r/s/tabs/templates",
                params,
                null,
                false,
                0,
                object : ResultCallback {
                    override fun onFailure(result: Result) {
                        channel.close()
                    }

                    override fun onSuccess(result: Result) {
                        page++
                        val model = runCatching {
                            parseContent(result.content)
                        }.getOrNull() ?: mutableListOf()
                        items.clear()
                        items.addAll(model)
                        trySend(model)
                        channel.close()
                    }

                })
        } catch (error: Throwable) {
            channel.close()
        }
        // Keeps the flow open until a callback closes the channel or the collector cancels.
        awaitClose()
    }

    /**
     * Makes Gson ignore any field named updateTime, author or area while parsing.
     */
    class FieldExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return StringUtils.equalsAny(f.name, "updateTime", "author", "area")
        }

        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }
    }
}
