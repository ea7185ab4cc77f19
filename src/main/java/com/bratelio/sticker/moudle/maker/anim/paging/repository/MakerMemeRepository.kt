/*
 * Loads a list of memes from a remote endpoint and exposes it as a cold flow. fetchMemes builds
 * query parameters and issues a callback-based GET, then bridges the callback into the flow.
 * buildResults turns the response body into a list of untyped Gson values.
 */
package com.bratelio.sticker.moudle.maker.anim.paging.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.utils.CollectionUtils
import app.config2.RemoteConfigLoader
import app.sticker.cloud.GlobalSettingsHelper
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import log.Logger2

class MakerMemeRepository {

    companion object {}

    private var page = 1

    /**
     * Without a target class, Gson maps JSON into maps, lists, strings, Double numbers and
     * booleans, so the elements stay untyped.
     */
    fun buildResults(jsonStr: String): List<Any> {
        val listType = object : TypeToken<List<Any>>() {}.type
        val results:List<Any> = Gson().fromJson(jsonStr, listType)
        val memes = results
        CollectionUtils.removeNulls(memes)
        return memes
    }

    fun fetchMemes(tag: String?): Flow<List<Any>?> = callbackFlow {
        Logger2.debug("EmojiRepository", "load start")
        val params: MutableMap<String, Any> = mutableMapOf()
        params["limit"] = 50
        if (!tag.isNullOrEmpty()) {
            params["tag"] = tag
        }
        // The version and active-day parameters are sent only when the injection flag is off.
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            params["client_ver"] =
                RemoteConfigLoader.getInstance().getAppVersionCode()
            params["day"] = GlobalSettingsHelper.getActiveDay()
        }
        Logger2.debug("EmojiRepository", "load get")
        runCatching {
            HttpApiHelper.get(
                "/r/s/stickers/list/memes",
                params, null, false, 0L,
                object : ResultCallback {
                    override fun onSuccess(result: Result) {
                        Logger2.debug("EmojiRepository", "load onSuccess")
                        // A parse failure or a null result yields an empty list, so the success
                        // path always emits a non-null list.
                        val res = runCatching {
                            buildResults(result.content)
                        }.getOrNull() ?: kotlin.run { arrayListOf<Any>() }
                        Logger2.debug("EmojiRepository", "return emoji data = ${res.size}")
                        trySend(res)
                        channel.close()
                    }

                    // Failure closes the channel without emitting, so collectors see the flow
                    // complete with no value.
                    override fun onFailure(result: Result) {
                        Logger2.debug("EmojiRepository", "load onFailed error = ${result.msg} ${result.error}")
                        channel.close()
                    }
                }
            )
        }
        // Keeps the producer suspended until a callback closes the channel or the collector
        // cancels.
        awaitClose { }
    }

}
