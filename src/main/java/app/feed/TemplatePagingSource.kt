/*
 * A PagingSource keyed by string cursors that loads template stickers from /r/s/tabs/templates.
 * load() maps the special key "refresh" to a first-page request and passes any other key on as the
 * "after" cursor. fetchTemplates builds the query, parses the JSON with Gson while skipping a few
 * fields, and removes null entries. A private page counter is reset on a first-page request and
 * goes up after each successful fetch, so it advances alongside the cursor.
 */
package app.feed

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.config2.RemoteConfigLoader
import app.sticker.cloud.GlobalSettingsHelper
import android.os.SystemClock
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.calrolin.common.data.ModelParser
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.StringUtils
import app.analytics2.Analytics

class TemplatePagingSource: PagingSource<String, OnlineSticker>() {

    /**
     * During deserialization, drops only the fields named updateTime, author and area; no whole
     * class is ever skipped.
     */
    class StickerFieldExclusion : ExclusionStrategy {
        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }

        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return StringUtils.equalsAny(f.name, "updateTime", "author", "area")
        }
    }

    /**
     * Shared across calls, so loads must run in order for "page" to match "after".
     */
    private var page = 1

    /**
     * Returns null when the request fails. A null "after" value means the first page.
     */
    suspend fun fetchTemplates(after: String?, isNetwork: Boolean): List<OnlineSticker>? {
        val start = SystemClock.elapsedRealtime()
        Analytics.logEvent("Api_Sticker_Request")
        // Resets the counter so that a refresh starts again from page 1.
        if (after == null) {
            page = 1
        }
        val params = mutableMapOf<String, Any>().apply {
            put("limit", 18)
            put("anim", 0)
            after?.let { put("after", it) }
            put("page", page)
            // Language, client version and active day are sent only when this flag is false.
            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                put("lang", RemoteConfigLoader.getInstance().getContentLangId())
                put("client_ver", RemoteConfigLoader.getInstance().getAppVersionCode())
                put("day", GlobalSettingsHelper.getActiveDay())
            }
        }
        val result = HttpApiHelper.getSuspend("/r/s/tabs/templates", params, null, isNetwork, 0L)
        if (result.isSuccess) {
            Analytics.logEvent("Api_Sticker_Request_Succ")
            val gson = GsonBuilder().setExclusionStrategies(StickerFieldExclusion()).create()
            val models = ModelParser.createModels(result.getContent(), OnlineSticker::class.java, gson)
            // Removes null entries in place, so callers get a list without gaps.
            if (models != null && models.isNotEmpty()) {
                val iterator = models.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() == null) {
                        iterator.remove()
                    }
                }
            }
            // Increases even when an empty list arrives.
            page++
            return models
        }
        Analytics.logEvent("Api_Sticker_Request_Failed")
        return null
    }

    /**
     * Always returns "refresh", so any invalidation restarts from the first page instead of the
     * current position.
     */
    override fun getRefreshKey(state: PagingState<String, OnlineSticker>): String? {
        return "refresh"
    }

    // 加载数据
    override suspend fun load(params: PagingSource.LoadParams<String>): PagingSource.LoadResult<String, OnlineSticker> {
        val loadingKey = params.key
        return try {
            // "refresh" becomes after = null and isNetwork = true. A null key (no initial key)
            // also fetches page 1, but with isNetwork = false.
            val list = fetchTemplates(if (loadingKey == "refresh") null else loadingKey,
                loadingKey == "refresh")
            // On failure, list!! throws and the catch turns that into an Error result. prevKey is
            // null, so paging only appends. A full page of 18 items uses the last item's id as the
            // next key; a shorter page ends paging.
            PagingSource.LoadResult.Page(
                list!!,
                null,
                if (list.size >= 18) list.lastOrNull()?.id else null
            )
        } catch (e: Throwable) {
            PagingSource.LoadResult.Error(e)
        }
    }

    /**
     * Allows two loads in a row to return the same next key without Paging rejecting it.
     */
    override val keyReuseSupported: Boolean
        get() = true


}
