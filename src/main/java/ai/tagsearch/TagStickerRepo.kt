/*
 * Fetches pages of online stickers from several HTTP list endpoints and exposes each request as a
 * cold Flow built with callbackFlow. Each function builds its query parameters and passes an
 * HttpCallback to HttpApiHelper.get. On success the callback parses the body through
 * parseStickers, sends the list into the channel and closes it, so one list is sent per request.
 * On failure it sends an empty list rather than an error. Locale, day and client-version
 * parameters are added only when HttpApiHelper.isPkgInjectionEnabledValue() returns false.
 */
package ai.tagsearch

import app.config2.RemoteConfigLoader
import app.sticker.cloud.GlobalSettingsHelper
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.calrolin.common.data.ModelParser
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.HttpCallback
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.StringUtils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.net.URLEncoder

object TagStickerRepo {
    /**
     * Page-number pagination for one tag: page and tag go straight into the query, with the page
     * size fixed at 18 and anim at 0.
     */
    fun tagTabs(page: Int, tag: String): Flow<List<OnlineSticker>> = callbackFlow {

        val params = hashMapOf<String, Any>()

        params["tag"] = tag
        params["limit"] = 18
        params["page"] = page
        params["anim"] = 0

        // The lang and day parameters are sent only when package injection is off; otherwise the
        // request carries just tag, limit, page and anim.
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            params["lang"] = RemoteConfigLoader.getInstance().contentLangId
            params["day"] = GlobalSettingsHelper.getActiveDay()
        }

        HttpApiHelper.get(
            "/r/s/stickers/list/tags/tab",
            params,
            callback = object : HttpCallback {
                override fun onFailure(result: Result) {
                    // An empty list stands in for any failure, so collectors cannot tell an error
                    // from an empty page; closing the channel ends the flow after this single
                    // emission.
                    trySend(arrayListOf())
                    channel.close()
                }

                override fun onSuccess(result: Result) {
                    val content = result.content
                    val list: List<OnlineSticker> = parseStickers(content)
                    trySend(list)
                    channel.close()
                }
            }
        )
        // Suspends the producer until a callback closes the channel or the collector cancels; the
        // block does nothing on close, so the HTTP request itself is not cancelled.
        awaitClose { channel }
    }

    /**
     * Deserializes with a Gson that skips updateTime, author and area, so those fields stay at
     * their defaults; null entries are stripped before the list is returned.
     */
    fun parseStickers(jsonStr: String): List<OnlineSticker> {
        val list = ModelParser.createModels(
            jsonStr,
            OnlineSticker::class.java,
            GsonBuilder().setExclusionStrategies(StickerExclusionStrategy()).create()
        )
        CollectionUtils.removeNulls(list)
        return list
    }

    fun tagStickers(page: Int): Flow<List<OnlineSticker>> = callbackFlow {
        // The current user's id is put into the path, and only page plus, when injection is off,
        // client_ver go in the query.
        val url = "/r/u/users/${UserCenter.getInstance().getUserId()}/tagStickers"
        val params = hashMapOf<String, Any>("page" to page)
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            params["client_ver"] = RemoteConfigLoader.getInstance().appVersionCode
        }
        HttpApiHelper.get(url, params, callback = object : HttpCallback {
            override fun onFailure(result: Result) {
                trySend(arrayListOf())
                channel.close()
            }

            override fun onSuccess(result: Result) {
                val content = result.content
                val list: List<OnlineSticker> = parseStickers(content)
                trySend(list)
                channel.close()
            }
        })
        awaitClose { channel }
    }

    /**
     * Same parameters as tagTabs, except the tag is sent as keyword to the AI tag search endpoint.
     */
    fun searchAiTags(page: Int, tag: String): Flow<List<OnlineSticker>> = callbackFlow {


        val params = hashMapOf<String, Any>()

        params["keyword"] = tag
        params["limit"] = 18
        params["page"] = page
        params["anim"] = 0

        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            params["lang"] = RemoteConfigLoader.getInstance().contentLangId
            params["day"] = GlobalSettingsHelper.getActiveDay()
        }

        HttpApiHelper.get("/r/s/stickers/list/aiTagSearch", params,
            callback = object : HttpCallback {
                override fun onFailure(result: Result) {
                    trySend(arrayListOf())
                    channel.close()
                }

                override fun onSuccess(result: Result) {
                    val content = result.content
                    val list: List<OnlineSticker> = parseStickers(content)
                    trySend(list)
                    channel.close()
                }
            }
        )
        awaitClose { channel }
    }

    fun multiAiTags(page: Int, tags: ArrayList<String>): Flow<List<OnlineSticker>> =
        callbackFlow {
            requestMultiAiTags(page, tags, object : HttpCallback {
                override fun onFailure(result: Result) {
                    trySend(arrayListOf())
                    channel.close()
                }

                override fun onSuccess(result: Result) {
                    val content = result.content
                    val list: List<OnlineSticker> = parseStickers(content)
                    trySend(list)
                    channel.close()
                }
            })
            awaitClose { channel }
        }

    /**
     * Builds the query string by hand so the tags key can repeat. Tags are sorted, so the same set
     * gives the same URL in any order, and each tag is URL-encoded as UTF-8. For example, page 2
     * with tags [b, a] gives ?limit=18&page=2&tags=a&tags=b, plus client_ver when injection is
     * off. An empty list adds no tags. The caller's listener is passed straight through.
     */
    fun requestMultiAiTags(page: Int, tags: ArrayList<String>, listener: HttpCallback) {
        val builder = StringBuilder()
        builder.append("?")
        builder.append("limit=18")
        builder.append("&page=$page")
        if (!HttpApiHelper.isPkgInjectionEnabledValue())
            builder.append("&client_ver=" + RemoteConfigLoader.getInstance().appVersionCode)
        tags.sorted().forEach { tag ->
            builder.append("&tags=" + URLEncoder.encode(tag, "UTF-8"))
        }
        HttpApiHelper.get(
            "/r/s/stickers/list/multiAITag$builder", callback = listener
        )
    }

    /**
     * Cursor pagination: a null after is sent as an empty string, and this endpoint gets lang and
     * client_ver but no day or page.
     */
    fun tabStickers(tag: String, after: String?): Flow<List<OnlineSticker>> = callbackFlow {
        val params = hashMapOf<String, Any>()

        params["after"] = after ?: ""
        params["limit"] = 18
        params["anim"] = 0
        params["tag"] = tag

        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            params["lang"] = RemoteConfigLoader.getInstance().contentLangId
            params["client_ver"] = RemoteConfigLoader.getInstance().appVersionCode
        }
        HttpApiHelper.get(
            "/r/t/tabs/stickers",
            params,
            callback = object : HttpCallback {
                override fun onFailure(result: Result) {
                    trySend(arrayListOf())
                    channel.close()
                }

                override fun onSuccess(result: Result) {
                    val content = result.content
                    val list: List<OnlineSticker> = parseStickers(content)
                    trySend(list)
                    channel.close()
                }
            }
        )
        awaitClose { channel }
    }


    /**
     * Matches by field name alone, so a field called updateTime, author or area is skipped on any
     * class Gson visits, not only OnlineSticker.
     */
    class StickerExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return StringUtils.equalsAny(
                f.getName(),
                "updateTime",
                "author",
                "area"
            )
        }

        /**
         * No class is excluded as a whole; the filtering relies entirely on the field-name check.
         */
        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }
    }
}
