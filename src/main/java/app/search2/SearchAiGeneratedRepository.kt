/*
 * Turns two callback-based HTTP GET requests for AI search into flows: one fetches expansion words
 * for a keyword, the other fetches sticker templates paired with their text material. Each HTTP
 * callback sends its result into the callbackFlow channel. Failures become a null or empty-list
 * emission rather than a thrown error. Nothing is emitted until the HTTP callback fires, and
 * awaitClose keeps each flow open until its channel closes or collection is cancelled.
 */
package app.search2

import android.text.TextUtils
import app.config2.RemoteConfigLoader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.HttpCallback
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.moudle.maker.StickerTemplate
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerMix
import ai.tagsearch.TagStickerRepo
import expand.WordExpander
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import log.Logger2

class SearchAiGeneratedRepository {

    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun getExpandWords(keyword: String): Flow<WordExpander?> = callbackFlow {
        // A nullable var, so awaitClose can drop the reference; that is why the request call needs
        // the !! below.
        var callback: HttpCallback? = object : HttpCallback {
            override fun onFailure(result: Result?) {
                trySend(null)
            }

            @Suppress("UNCHECKED_CAST")
            override fun onSuccess(result: Result) {
                try {
                    Logger2.debug("SearchAiGeneratedReposi", "getExpandWords onSuccess: ${result.content}")
                    val json = result.content
                    val moshi: Moshi = Moshi.Builder()
                        .build()
                    // With this List<String> adapter, a body such as ["cat","cute cat"] gives a
                    // two-word expander, while a JSON null body gives a null list and so a null
                    // emission.
                    val type =
                        Types.newParameterizedType(List::class.java, String::class.java)
                    val adapter: JsonAdapter<List<String>> = moshi.adapter(type)
                    val list = adapter.fromJson(json)
                    val wordExpander = list?.let {
                        WordExpander(it)
                    }
                    trySend(wordExpander)
                } catch (e: Throwable) {
                    trySend(null)
                }
            }
        }

        val params = HashMap<String, Any?>()
        params["keyword"] = keyword
        params["limit"] = 8
        // client_ver is added only when isPkgInjectionEnabledValue returns false.
        if (!HttpApiHelper.isPkgInjectionEnabledValue()){
            params["client_ver"] = RemoteConfigLoader.getInstance().appVersionCode
        }
        HttpApiHelper.get(
            "/r/s/stickerStyles/tabs/aiExpandWords",
            params,
            callback = callback!!,
        )
        // Neither callback closes this channel, so the flow ends only when the collector cancels;
        // clearing callback then drops this flow's reference to it.
        awaitClose {
            callback = null
        }
    }

    /**
     * Emits one list of OnlineStickerMix for the keyword and page, then closes the channel; the
     * server is always asked for 18 items whatever limit is.
     */
    suspend fun getTemplates(
        keyword: String,
        limit: Int = -1, page: Int = 1,
    ): Flow<List<OnlineStickerMix>> =
        callbackFlow {
            val callback = object : HttpCallback {
                override fun onFailure(result: Result?) {
                    // On failure an empty list is sent, and closing the channel lets collection
                    // complete.
                    trySend(ArrayList())
                    channel.close()
                }

                override fun onSuccess(result: Result) {
                    Logger2.debug("SearchAiGeneratedReposi", "getTemplates onSuccess: ${result.content}")
                    // A parse error or a null result falls back to an empty list; shuffling before
                    // distinctBy means which sticker survives for a repeated id varies between
                    // calls.
                    val stickers = kotlin.runCatching {
                        val jsonStr = result.content
                        TagStickerRepo.parseStickers(jsonStr).shuffled()
                            .distinctBy { e -> e.id }
                    }.getOrElse {
                        null
                    } ?: ArrayList()

                    val result = mutableListOf<OnlineStickerMix>()
                    // Only stickers whose template has a material named "text" become mixes, each
                    // paired with that material and the keyword; the rest are dropped.
                    val mixStickers = stickers.mapNotNull { sticker ->
                        val textMaterial = sticker.stickerTemplate?.materials?.find {
                            TextUtils.equals(it.material, "text")
                        }
                        val mixSticker = textMaterial?.let { material ->
                            OnlineStickerMix(sticker, material, keyword)
                        }
                        mixSticker
                    }
                    result.addAll(mixStickers.shuffled().toMutableList())

                    // With the default of -1, at most four mixes are sent (10 shuffled mixes
                    // become the first 4); any other limit sends every mix untrimmed.
                    if (limit == -1){
                        trySend(result.take(4))
                    }else{
                        trySend(result)
                    }

                    channel.close()
                }
            }
            val params =
                hashMapOf<String, Any?>("keyword" to keyword, "limit" to 18, "page" to page)
            HttpApiHelper.get(
                "/r/s/stickerStyles/tabs/aiTemplates",
                params,
                callback = callback
            )
            // Suspends until a callback closes the channel or the collector cancels.
            awaitClose { channel }
        }
}
