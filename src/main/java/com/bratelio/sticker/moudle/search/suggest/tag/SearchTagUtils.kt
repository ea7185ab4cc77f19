/*
 * Fetches up to 10 recommended tags over HTTP and exposes them as a Flow, and stores in
 * preferences where a tag search started. The flow emits at most one list and then completes. A
 * failed request completes it without emitting, and content that fails to parse yields an empty
 * list.
 */
package com.bratelio.sticker.moudle.search.suggest.tag

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.utils.CollectionUtils
import app.config2.RemoteConfigLoader
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import app.storage.PreferenceStore
import app.sticker.cloud.GlobalSettingsHelper

object SearchTagUtils {

    fun observeRecommendTags(): Flow<List<SearchTagItemEntity>> = callbackFlow {
        val params = mutableMapOf<String, Any?>().apply {
            this["limit"] = 10
            // Version and active-day parameters are sent only when isPkgInjectionEnabledValue is
            // false.
            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                this["client_ver"] = RemoteConfigLoader.getInstance().getAppVersionCode()
                this["day"] = GlobalSettingsHelper.getActiveDay()
            }
        }
        val tagRes = object : ResultCallback {
            override fun onFailure(result: Result?) {
                // Closing without sending ends the flow with no emission for collectors.
                channel.close()
            }

            override fun onSuccess(result: Result) {
                val tags = runCatching {
                    buildResults(result.content)
                }.getOrDefault(mutableListOf())
                // trySend does not suspend; the close that follows ends collection after the list
                // is delivered.
                trySend(tags)
                channel.close()
            }
        }
        HttpApiHelper.get(recommendPath, params, null, false, 0, tagRes)
        // Keeps the producer alive until a callback closes the channel; the empty block releases
        // nothing if the collector cancels first.
        awaitClose {

        }
    }


    fun trackSearchSource(where: String) {
        // A single value under search_tag_where, overwritten by each call.
        PreferenceStore.getInstance()
            .putString("search_tag_where", where)
    }

    // ==================================== server data ==================================

    private fun buildResults(content: String): MutableList<SearchTagItemEntity> {
        val listType = object : TypeToken<MutableList<SearchTagItemEntity>>() {}.type
        val list: MutableList<SearchTagItemEntity>? = Gson().fromJson(content, listType)
        CollectionUtils.removeNulls(list)
        // A null parse result throws here, and the runCatching in onSuccess turns that into an
        // empty list.
        return list!!
    }

    private val recommendPath: String by lazy { "/r/t/tags/recommends" }
}
