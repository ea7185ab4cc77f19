/*
 * Turns the callback-based HTTP request for tag stickers into a one-shot Flow. search builds the
 * query parameters and issues a GET, and whichever callback fires sends one list and then closes
 * the channel. A network failure and unparsable JSON both produce an empty list rather than an
 * error, so collectors see an empty result instead of an exception. Parsing uses Moshi with
 * OnlineStickerAdapter registered, and the parser is built again on each success.
 */
package app.search.tag

import android.util.Log
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.moudle.search.tag.tab.model.OnlineStickerAdapter
import com.bratelio.sticker.moudle.search.tag.tab.model.SearchTagTabEntity
import app.config2.RemoteConfigLoader
import java.lang.reflect.Type
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class SearchTagRepository {
    companion object{}
    fun search(keyword: String,limit:Int=6,page:Int=1): Flow<List<SearchTagTabEntity>> {
        return callbackFlow {
            val params = hashMapOf<String, Any>("keyword" to keyword,"limit" to limit,"page" to page)

            // The content language parameter is added only when the helper reports this flag as
            // disabled.
            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                params["lang"] = RemoteConfigLoader.getInstance().getContentLangId()
            }
            HttpApiHelper.get(
                "/r/s/stickers/list/tags",
                params,
                callback = object : ResultCallback {
                    override fun onFailure(result: Result?) {
                        trySend(ArrayList())
                    close()
                    }

                    override fun onSuccess(result: Result) {
                        val content = result.getContent()
                        val moshi: Moshi = Moshi.Builder()
                            .add(OnlineStickerAdapter())
                            .build()
                        val type: Type = Types.newParameterizedType(
                            MutableList::class.java,
                            SearchTagTabEntity::class.java
                        )
                        val adapter = moshi.adapter<List<SearchTagTabEntity>>(type)
                        val runCatching = runCatching {
                            return@runCatching adapter.fromJson(content)
                        }
                        runCatching.exceptionOrNull()?.apply {
                            Log.d("SearchTagTabRepository", "onSuccess: ${this.stackTraceToString()}")
                        }
                        // A parse exception and a null result from fromJson both fall back to an
                        // empty list.
                        val templates: List<SearchTagTabEntity> = runCatching.getOrNull()?:ArrayList()
                        trySend(templates)
                        close()
                    }
                }
            )
            // This keeps the flow open until a callback calls close, and the empty block does
            // nothing if the collector stops early.
            awaitClose { }
        }
    }
}
