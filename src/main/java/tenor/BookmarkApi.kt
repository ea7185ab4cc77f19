/*
 * Loads paged bookmark lists and the stickers inside a bookmark over HTTP, and posts requests that
 * create, subscribe to and add stickers to bookmarks. Paging runs per portal string through three
 * shared synchronized collections: a cursor map, a page map and a set of portals with a load in
 * flight. Each load reads its paging state, builds the query and calls HttpApiHelper.get; the
 * callback releases the portal, stores the new cursor and page, then notifies the ItemListener. A
 * failed top load falls back to a synchronous fetch, and for bookmarks to the bundled default
 * collections asset. Write calls run suspend functions on Dispatchers.IO and report a Boolean to
 * an optional callback.
 */
package tenor

import android.util.Pair
import app.analytics2.Analytics
import core.AppContext
import app.listener.ItemListener
import app.storage.PreferenceStore
import app.sticker2.PresetAssetsHelper
import app.sticker5.ServiceLocator
import events.EventParamsBuilder
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.calrolin.common.data.ModelParser
import com.calrolin.common.utils.ThreadUtils
import com.calrolin.uc.UserCenter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.pojo.OnlineBookmark
import com.bratelio.sticker.pojo.OnlineBookmarkJsonAdapter
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import remoteconfig.AppConfig
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

object BookmarkApi {
    /**
     * Per-portal cursor: the id of the last item of the last full page, or "end" once a page held
     * fewer than 18 items or a top load failed. Only non-top loads read it.
     */
    private val queryIndexes = Collections.synchronizedMap(HashMap<String, String>())
    /**
     * Next page number per portal, set to the sent page plus one after each successful load.
     */
    private val pageIndexes = Collections.synchronizedMap(HashMap<String, Int>())
    /**
     * Portals with a request in flight. add returns false for a portal already present, so an
     * overlapping call returns at once and its listener is never called; each exit path must
     * remove the portal.
     */
    private val loadingPortals = Collections.synchronizedSet(HashSet<String>())

    /**
     * isTop restarts at page 1 with no cursor, and any other call continues from the stored
     * cursor. A top call with isInit false also delivers a synchronously fetched page through
     * onItemsSelected before the network answer. Results arrive as onItemsChanged(isTop, hasMore,
     * models).
     */
    fun loadBookmarkList(portal: String, action: String, isTop: Boolean, isInit: Boolean, listener: ItemListener?) {
        if (!loadingPortals.add(portal)) return
        val pair = getPagingState(portal, isTop)
        // Once the cursor is "end", later non-top loads report an empty page with hasMore false,
        // make no request and release the portal.
        if (!isTop && StringUtils.equalsText(pair.first, "end")) {
            listener?.onItemsChanged(false, false, emptyList<OnlineBookmark>())
            loadingPortals.remove(portal)
            return
        }
        val queryParams = LinkedHashMap<String, Any?>()
        queryParams["limit"] = 18
        // The first page has an empty cursor, so "after" is left out and the query is just
        // limit=18, page=1.
        if (!StringUtils.isEmpty(pair.first)) queryParams["after"] = pair.first
        if (pair.second != null) queryParams["page"] = pair.second
        // client_ver and day are only sent when isPkgInjectionEnabledValue returns false.
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            queryParams["client_ver"] = ServiceLocator.getService(AppConfig::class.java).clientVersion()
            queryParams["day"] = ServiceLocator.getService(AppConfig::class.java).day()
        }
        Logger2.debug("Api.Collections", "loadOnlineBookmarkList: /r/b/tabs/list; param=" + queryParams)
        try {
            Analytics.logEvent("Api_Bookmark_Request")
            if (!StringUtils.equalsText(action, "onPull")) {
                Analytics.logEvent("Api_List_OnLoad_Request")
            } else {
                // The pull time is stored before the duration is computed, so each pull measures
                // from the previous pull.
                val prev: Long = PreferenceStore.getInstance().getLong("last_pull_time", 0L)
                val now: Long = System.currentTimeMillis()
                PreferenceStore.getInstance().putLong("last_pull_time", now)
                // With no earlier pull, stored as 0, the duration is reported as "0". For example,
                // prev 1000 and now 61000 give 60000 ms for formatDuration.
                val duration: Long = if (prev == 0L) 0L else now - prev
                val params = EventParamsBuilder.builder().put("duration", if (duration == 0L) "0" else EventParamsBuilder.formatDuration(duration)).build()
                Analytics.logEventWithParams("Api_List_OnPull_Request", params)
            }
            // This fetchSync runs on the calling thread before the async request starts. A
            // non-empty result is posted 20 ms later, and requestCollectionPage falls back to the
            // default asset, so an empty result only comes when both are empty.
            if (isTop && !isInit) {
                val cachedModels = requestCollectionPage("/r/b/tabs/list", queryParams)
                if (!CollectionUtils.isEmptyCollection(cachedModels)) {
                    ThreadUtils.postDelayed(Runnable {
                        deliverResult(listener, cachedModels)
                    }, 20L)
                }
            }
            // cache is true for every action except "onPull".
            HttpApiHelper.get("/r/b/tabs/list", queryParams, cache = !StringUtils.equalsText("onPull", action), callback = object : ResultCallback {
                override fun onSuccess(response: Result) {
                    Analytics.logEvent("Api_Bookmark_Request_Online_Succ")
                    // The portal is removed before anything else; if it was already gone, this
                    // response is dropped.
                    if (!loadingPortals.remove(portal)) return
                    try {
                        val models = parseBookmarkJson(response.content)
                        // A page shorter than the limit ends paging. For example, 18 items store
                        // the 18th item's id as cursor with hasMore true, while 7 items store
                        // "end" with hasMore false.
                        val prevLoadEnd = CollectionUtils.sizeOf(models) < 18
                        val index = if (prevLoadEnd) "end" else models[CollectionUtils.sizeOf(models) - 1].id
                        queryIndexes[portal] = index
                        // pair.second is the page sent in this request, so page 2 stores 3. A
                        // failure in the cast or the parse is caught below and reported through
                        // onItemsFailed.
                        pageIndexes[portal] = (pair.second as Int) + 1
                        listener?.onItemsChanged(isTop, !prevLoadEnd, models)
                    } catch (e: Throwable) {
                        Logger2.error("Api.Collections", "loadOnlineBookmarkList 0: ", e)
                        listener?.onItemsFailed(emptyList<OnlineBookmark>(), e.message)
                    }
                }

                override fun onFailure(response: Result) {
                    Analytics.logEvent("Api_Bookmark_Request_Online_Failed")
                    if (!loadingPortals.remove(portal)) return
                    // A failed top load marks the portal "end" and then reports a synchronous
                    // fetch, or the default collections, with hasMore false. That fetch runs on
                    // whatever thread delivers this callback.
                    if (isTop) {
                        queryIndexes[portal] = "end"
                        if (listener != null) {
                            val models = requestCollectionPage("/r/b/tabs/list", queryParams)
                            listener.onItemsChanged(true, false, models)
                        }
                    } else {
                        Logger2.warn("Api.Collections", "loadOnlineBookmarkList 1: " + response.msg)
                        listener?.onItemsFailed(emptyList<OnlineBookmark>(), response.msg)
                    }
                }
            })
        } catch (e: Throwable) {
            Logger2.error("Api.Collections", "loadOnlineBookmarkList: ", e)
            loadingPortals.remove(portal)
            listener?.onItemsFailed(emptyList<OnlineBookmark>(), e.message)
        }
    }

    /**
     * Uses the same paging scheme and the same portal-keyed maps as loadBookmarkList, so both
     * methods share one cursor and one in-flight lock for a given portal. isInit is not read here,
     * and no day parameter is sent.
     */
    fun loadStickers(portal: String, action: String, isTop: Boolean, isInit: Boolean, bookmarkId: String, listener: ItemListener?) {
        if (!loadingPortals.add(portal)) return
        val pair = getPagingState(portal, isTop)
        if (!isTop && StringUtils.equalsText(pair.first, "end")) {
            listener?.onItemsChanged(false, false, emptyList<OnlineBookmark>())
            loadingPortals.remove(portal)
            return
        }
        val pathTemplate = "/r/b/bookmarks/{bookmarkId}/stickers"
        val queryParams = LinkedHashMap<String, Any?>()
        // HttpApiHelper fills {bookmarkId} in the path template from this map.
        val placeHolders = mapOf("bookmarkId" to bookmarkId)
        queryParams["limit"] = 18
        if (!StringUtils.isEmpty(pair.first)) queryParams["after"] = pair.first
        if (pair.second != null) queryParams["page"] = pair.second
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            queryParams["client_ver"] = ServiceLocator.getService(AppConfig::class.java).clientVersion()
        }
        Logger2.debug("Api.Collections", "loadOnlineBookmarkList: /r/b/bookmarks/{bookmarkId}/stickers; param=" + queryParams + "; placeholders=" + placeHolders)
        try {
            Analytics.logEvent("Api_Bookmark_Stickers_Request")
            // The arguments are the template, the query, the placeholders, the same cache rule as
            // the list load (false only for "onPull"), 0L and the callback.
            HttpApiHelper.get(pathTemplate, queryParams, placeHolders, !StringUtils.equalsText("onPull", action), 0L, object : ResultCallback {
                override fun onSuccess(response: Result) {
                    Analytics.logEvent("Api_Bookmark_Stickers_Request_Succ")
                    if (!loadingPortals.remove(portal)) return
                    try {
                        val models = ArrayList<OnlineSticker>()
                        // This Gson skips fields named updateTime and area while parsing.
                        val gson = GsonBuilder().setExclusionStrategies(object : com.google.gson.ExclusionStrategy {
                            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false

                            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                                return StringUtils.equalsAny(f?.name, "updateTime", "area")
                            }
                        }).create()
                        val parsed = ModelParser.createModels(response.content, OnlineSticker::class.java, gson)
                        models.clear()
                        models.addAll(parsed)
                        // Same end rule as the bookmark list: fewer than 18 stickers stores "end",
                        // otherwise the last sticker's id becomes the cursor.
                        val prevLoadEnd = CollectionUtils.sizeOf(models) < 18
                        val index = if (prevLoadEnd) "end" else models[CollectionUtils.sizeOf(models) - 1].id
                        queryIndexes[portal] = index
                        pageIndexes[portal] = (pair.second as Int) + 1
                        listener?.onItemsChanged(isTop, !prevLoadEnd, models)
                    } catch (e: Throwable) {
                        Logger2.error("Api.Collections", "loadOnlineBookmarkList 0: ", e)
                        listener?.onItemsFailed(emptyList<OnlineBookmark>(), e.message)
                    }
                }

                override fun onFailure(response: Result) {
                    Analytics.logEvent("Api_Bookmark_Stickers_Request_Failed")
                    if (!loadingPortals.remove(portal)) return
                    if (isTop) {
                        queryIndexes[portal] = "end"
                        if (listener != null) {
                            // The fallback parses with parseStickers, whose exclusions differ from
                            // the Gson above, and adds no default stickers when the fetch comes
                            // back empty.
                            val models = fetchStickerPage(pathTemplate, placeHolders, pathTemplate, queryParams, false)
                            listener.onItemsChanged(true, false, models)
                        }
                    } else {
                        Logger2.warn("Api.Collections", "loadOnlineBookmarkList 1: " + response.msg)
                        listener?.onItemsFailed(emptyList<OnlineBookmark>(), response.msg)
                    }
                }
            })
        } catch (e: Throwable) {
            Logger2.error("Api.Collections", "loadOnlineBookmarkList: ", e)
            loadingPortals.remove(portal)
            listener?.onItemsFailed(emptyList<OnlineBookmark>(), e.message)
        }
    }

    /**
     * Top loads, and portals without a stored cursor, get ("", 1). After a full first page, a
     * non-top load gets (lastId, 2).
     */
    private fun getPagingState(portal: String, isTop: Boolean): Pair<String?, Int?> {
        var nextIndex: String? = ""
        var page: Int? = 1
        if (queryIndexes[portal] != null && !isTop) {
            nextIndex = queryIndexes[portal]
            page = pageIndexes[portal]
        }
        return Pair(nextIndex, page)
    }

    /**
     * Delivers the early page through onItemsSelected rather than onItemsChanged. Every exception
     * is swallowed, including the one from a null listener.
     */
    private fun deliverResult(listener: ItemListener?, models: MutableList<OnlineBookmark>) {
        try {
            Analytics.logEvent("Api_Pack_Request_Preview_Succ")
            listener!!.onItemsSelected(models)
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * Synchronous fetch with true as the fourth argument. Empty, unparseable or empty-list content
     * is replaced by the bundled default collections.
     */
    private fun requestCollectionPage(path: String, queryParams: MutableMap<String, Any?>): MutableList<OnlineBookmark> {
        val content = HttpApiHelper.fetchSync(path, queryParams, null, true)
        val models = mutableListOf<OnlineBookmark>()
        if (!StringUtils.isEmpty(content)) {
            models.addAll(parseBookmarkJson(content))
        }
        if (CollectionUtils.isEmptyCollection(models)) {
            models.addAll(loadDefaultCollections())
        }
        return models
    }

    private fun fetchStickerPage(actualPath: String, placeHolders: Map<String, Any?>, pathTemplate: String, queryParams: MutableMap<String, Any?>, includeDefault: Boolean): MutableList<OnlineSticker> {
        // Placeholder values are turned into strings, and a null response body becomes "", which
        // parseStickers receives as is.
        val content = HttpApiHelper.fetchSync(actualPath, queryParams, placeHolders.mapValues { it.value.toString() }) ?: ""
        return parseStickers(content)
    }

    /**
     * Skips fields named updateTime and timestamp, unlike the parser in loadStickers, which skips
     * updateTime and area.
     */
    private fun parseStickers(json: String): MutableList<OnlineSticker> {
        val gson = GsonBuilder().setExclusionStrategies(object : com.google.gson.ExclusionStrategy {
            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false

            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                return StringUtils.equalsAny(f?.name, "updateTime", "timestamp")
            }
        }).create()
        return ModelParser.createModels(json, OnlineSticker::class.java, gson)
    }

    /**
     * Never throws: blank or malformed JSON gives an empty list. Each call builds a new Moshi with
     * the OnlineBookmark adapter registered for the list element type.
     */
    private fun parseBookmarkJson(json: String?): MutableList<OnlineBookmark> {
        if (json.isNullOrBlank()) return mutableListOf()
        return try {
            val base = Moshi.Builder().build()
            val listType = Types.newParameterizedType(MutableList::class.java, OnlineBookmark::class.java)
            val moshi = Moshi.Builder().add(OnlineBookmark::class.java, OnlineBookmarkJsonAdapter(base)).build()
            val adapter = moshi.adapter<MutableList<OnlineBookmark>>(listType)
            // A JSON literal null makes fromJson return null; the !! then throws, and the catch
            // turns that into an empty list.
            adapter.fromJson(json)!!
        } catch (e: Throwable) {
            mutableListOf()
        }
    }

    /**
     * Returns null for the "fake_id" user, for a response that is not a success, and for any
     * exception. The body carries id, allowSearch=1, name, authorInfo and contentLang.
     */
    suspend fun createBookmark(bookmarkId: String, name: String): OnlineBookmark? {
        return try {
            if (UserCenter.getInstance().getUserId() == "fake_id") return null
            val body = HashMap<String, Any>()
            body["id"] = bookmarkId
            body["allowSearch"] = 1
            body["name"] = name
            val author = JSONObject()
            author.put("id", UserCenter.getInstance().getUserId())
            author.put("name", UserCenter.getInstance().getUserOrFake().getName())
            val photo = UserCenter.getInstance().getUserOrFake().getPhotoUrl()
            // avatar is only added when the photo URL is non-blank.
            if (!photo.isNullOrBlank()) {
                author.put("avatar", UserCenter.getInstance().getUserOrFake().getPhotoUrl())
            }
            body["authorInfo"] = author
            body["contentLang"] = ServiceLocator.getService(AppConfig::class.java).contentLang
            val params = mutableMapOf<String, Any>()
            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                params["client_ver"] = ServiceLocator.getService(AppConfig::class.java).clientVersion()
            }
            val placeHolders = mapOf("bookmarkId" to bookmarkId)
            val result = HttpApiHelper.postSuspend("/r/b/bookmarks/{bookmarkId}", params, body, placeHolders)
            if (result.isSuccess) {
                val codec = OnlineBookmarkJsonAdapter(Moshi.Builder().build())
                // A success with null content throws at !!, and the catch turns that into null.
                return codec.fromJson(result.content!!)
            }
            null
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Runs the suspend createBookmark on Dispatchers.IO. The callback gets true when a bookmark
     * was parsed, and runs on GlobalScope's default dispatcher, not on the main thread.
     */
    fun createBookmark(onlineId: String, name: String, callback: ((Boolean) -> Unit)?) {
        GlobalScope.launch {
            val result = withContext(Dispatchers.IO) {
                createBookmark(onlineId, name)
            }
            callback?.invoke(result != null)
        }
    }

    /**
     * The callback is invoked on the IO dispatcher thread.
     */
    fun subscribeBookmark(bookmarkId: String, callback: ((Boolean) -> Unit)? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = subscribeInternal(bookmarkId)
            callback?.invoke(result)
        }
    }

    fun addStickers(bookmarkId: String, stickerIds: List<String>, callback: ((Boolean) -> Unit)?) {
        GlobalScope.launch {
            val result = withContext(Dispatchers.IO) {
                addStickersInternal(bookmarkId, stickerIds)
            }
            callback?.invoke(result)
        }
    }

    /**
     * Returns false without a request for the "fake_id" user or a blank id, and false on any
     * failure or exception. The body only carries userId.
     */
    private suspend fun subscribeInternal(bookmarkId: String): Boolean {
        return try {
            if (UserCenter.getInstance().getUserId() == "fake_id") return false
            if (bookmarkId.isBlank()) return false
            val placeHolders = mapOf("bookmarkId" to bookmarkId)
            val params = mutableMapOf<String, Any>()
            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                params["client_ver"] = ServiceLocator.getService(AppConfig::class.java).clientVersion()
            }
            val body = mutableMapOf<String, Any>()
            body["userId"] = UserCenter.getInstance().getUserId()
            val result = HttpApiHelper.postSuspend("/r/b/bookmarks/{bookmarkId}/subscribe", params, body, placeHolders)
            result.isSuccess
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The body is a raw JSON array of ids, for example ["a","b"]. An empty list or a blank
     * bookmark id returns false without a request.
     */
    suspend fun addStickersInternal(bookmarkId: String, stickerIds: List<String>): Boolean {
        return try {
            if (stickerIds.isEmpty() || bookmarkId.isBlank()) return false
            val placeHolders = mapOf("bookmarkId" to bookmarkId)
            val params = mutableMapOf<String, Any>()
            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                params["client_ver"] = ServiceLocator.getService(AppConfig::class.java).clientVersion()
            }
            val jsonArray = JSONArray()
            for (id in stickerIds) jsonArray.put(id)
            val media = "application/json; charset=utf-8".toMediaType()
            val requestBody = (jsonArray.toString()).toRequestBody(media)
            val result = HttpApiHelper.postBodySuspend("/r/b/bookmarks/{bookmarkId}/stickers", params, requestBody, placeHolders)
            result.isSuccess
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The preference key is built from the source value, for example "report_collection_ids".
     */
    fun getCollectionIds(action: CollectionSource): MutableList<String> {
        return PreferenceStore.getInstance().getStringArray("${action.value}_collection_ids").toMutableList()
    }

    /**
     * Reads the preset asset in a single read of available() bytes and decodes it with the
     * platform default charset. Any failure gives an empty list.
     */
    fun loadDefaultCollections(): MutableList<OnlineBookmark> {
        val models = mutableListOf<OnlineBookmark>()
        try {
            val assetPath = PresetAssetsHelper.resolvePresetPath("default_collections.json")
            val am = AppContext.get().assets
            am.open(assetPath).use { stream ->
                val size = stream.available()
                val buffer = ByteArray(size)
                stream.read(buffer)
                val content = String(buffer)
                models.addAll(parseBookmarkJson(content))
            }
        } catch (e: Throwable) {
            // ignore
        }
        return models
    }

    /**
     * Returns the parsed bookmark on success, and null on any failure, on null content or on any
     * exception.
     */
    suspend fun fetchBookmark(bookmarkId: String): OnlineBookmark? {
        return try {
            val placeHolders = mapOf("bookmarkId" to bookmarkId)
            val params = mutableMapOf<String, Any>()
            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                params["client_ver"] = ServiceLocator.getService(AppConfig::class.java).clientVersion()
            }
            val result = HttpApiHelper.getSuspend("/r/b/bookmarks/{bookmarkId}", params, placeHolders)
            if (result.isSuccess) {
                val codec = OnlineBookmarkJsonAdapter(Moshi.Builder().build())
                return codec.fromJson(result.content!!)
            }
            null
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * value is the prefix of the preference key used by getCollectionIds and recordCollection.
     */
    enum class CollectionSource(val value: String) {
        REPORT("report"),
        OTHER("other")
    }

    /**
     * OTHER is never stored. For REPORT, the id is appended on the IO dispatcher only when the
     * stored array does not already contain it.
     */
    fun recordCollection(id: String, action: CollectionSource) {
        GlobalScope.launch(Dispatchers.IO) {
            if (action == CollectionSource.OTHER) return@launch
            val exists = PreferenceStore.getInstance().getStringArray("${action.value}_collection_ids").contains(id)
            if (!exists) {
                PreferenceStore.getInstance().addToList("${action.value}_collection_ids", id)
            }
        }
    }

    /**
     * Follows addStickers: runs on IO and hands the Boolean to the callback on GlobalScope's
     * default dispatcher.
     */
    fun addStickersFallback(bookmarkId: String, stickerIds: List<String>, callback: ((Boolean) -> Unit)?) {
        GlobalScope.launch {
            val result = withContext(Dispatchers.IO) {
                addStickersFallbackInternal(bookmarkId, stickerIds)
            }
            callback?.invoke(result)
        }
    }

    /**
     * Sends the same endpoint, query and JSON array body as addStickersInternal, with the same
     * early false for an empty list or a blank id.
     */
    suspend fun addStickersFallbackInternal(bookmarkId: String, stickerIds: List<String>): Boolean {
        return try {
            if (stickerIds.isEmpty() || bookmarkId.isBlank()) return false
            val placeHolders = mapOf("bookmarkId" to bookmarkId)
            val params = mutableMapOf<String, Any>()
            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                params["client_ver"] = ServiceLocator.getService(AppConfig::class.java).clientVersion()
            }
            val jsonArray = JSONArray()
            for (id in stickerIds) jsonArray.put(id)
            val media = "application/json; charset=utf-8".toMediaType()
            val requestBody = (jsonArray.toString()).toRequestBody(media)
            val result = HttpApiHelper.postBodySuspend("/r/b/bookmarks/{bookmarkId}/stickers", params, requestBody, placeHolders)
            result.isSuccess
        } catch (e: Throwable) {
            false
        }
    }
}
