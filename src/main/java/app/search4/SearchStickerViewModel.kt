/*
 * Runs a sticker search in two stages: it first queries SearchApi with the keyword, and if that
 * gives too few results, none, or fails, it switches to a paged template-sticker request through
 * HttpApiHelper. Observers get results and errors as SearchState values through the results
 * LiveData. hasMore, cursor and page are shared across calls. A refresh resets them, each template
 * success advances page and cursor, and while hasMore is false every non-refresh call goes
 * straight to templates. Fallback searches are relaunched on the IO dispatcher from callbacks that
 * first switch to the main dispatcher.
 */
package app.search4

import android.graphics.Bitmap
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config2.RemoteConfigLoader
import app.listener.ItemListenerAdapter
import app.sticker.cloud.GlobalSettingsHelper
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.calrolin.common.data.ModelParser
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerMix
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.StringUtils
import debug.DebugConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.Logger
import tenor.SearchApi
import java.util.Locale
import java.util.WeakHashMap

class SearchStickerViewModel : ViewModel() {

    private val tag = "SearchStickerViewModel"

    sealed class SearchState {
        /**
         * refresh receives isRefresh on the template path but the local flag on the keyword path.
         */
        class ResultsState(val items: MutableList<Any>?, val refresh: Boolean) : SearchState()
        class ErrorState(private val message: String?) : SearchState()
    }

    /**
     * Makes Gson skip any field named updateTime, author or area when template stickers are
     * deserialized.
     */
    private class SearchExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return StringUtils.equalsAny(f.name, "updateTime", "author", "area")
        }

        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }
    }

    /**
     * Parses the response body into OnlineSticker models with the excluding Gson instance, then
     * drops null entries before returning.
     */
    private fun parseStickers(source: String): List<OnlineSticker?> {
        val models: List<OnlineSticker?> = ModelParser.createModels(
            source,
            OnlineSticker::class.java,
            GsonBuilder().setExclusionStrategies(SearchExclusionStrategy()).create()
        )
        CollectionUtils.removeNulls(models)
        return models
    }

    val results = MutableLiveData<SearchState>()
    /**
     * False routes search into the template branch, so keyword searching stops until a refresh
     * resets it.
     */
    var hasMore: Boolean = true
    /**
     * Holds the id of the last template sticker received and is sent as "after" only when
     * non-empty.
     */
    var cursor: String = ""
    /**
     * Starts at 1 and is incremented on every successful template response.
     */
    var page: Int = 1

    val cache = WeakHashMap<Any, Pair<String, Bitmap>>()

    // Search request
    fun search(isRefresh: Boolean, keyword: String, items: MutableList<Any>? = null, remote: Boolean = false) {
        Logger.d(tag, "search :isRefresh = $isRefresh, keyword = $keyword ")
        // A refresh starts a fresh paging sequence: page 1, no cursor, keyword search enabled
        // again.
        if (isRefresh) {
            hasMore = true
            cursor = ""
            page = 1
        }
        // When the keyword search has no more results, fall back to template stickers
        if (!hasMore || remote) {
            HttpApiHelper.get("/r/s/stickerStyles/tabs/templateStickers", mutableMapOf<String, Any>().apply {
                put("limit", 50)
                put("anim", 0)
                if (!TextUtils.isEmpty(cursor)) put("after", cursor)
                put("page", page)
                // client_ver and day are added only when package injection is not enabled.
                if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                    put("client_ver", RemoteConfigLoader.getInstance().getAppVersionCode())
                    put("day", GlobalSettingsHelper.getActiveDay())
                }
            }, null, false, 0L, object : ResultCallback {
                override fun onFailure(result: Result) {
                    viewModelScope.launch(Dispatchers.Main) {
                        // Keyword results carried into this stage are still shown when the
                        // template request fails, and an error is posted only when there is
                        // nothing to show.
                        if ((items?.size ?: 0) > 0) {
                            results.postValue(SearchState.ResultsState(items, isRefresh))
                        } else {
                            results.postValue(SearchState.ErrorState(result.msg))
                        }
                    }
                }

                override fun onSuccess(result: Result) {
                    // page advances before parsing, so an unreadable body still moves to the next
                    // page.
                    page++
                    val remoteData = try {
                        parseStickers(result.content)
                    } catch (th: Throwable) {
                        null
                    } ?: mutableListOf()
                    // A parse failure or empty page yields an empty key, and the next request then
                    // omits "after". For example, if the last sticker has id "x", the next request
                    // sends after=x.
                    val key = remoteData.lastOrNull()?.id ?: ""
                    cursor = key
                    // Refresh the UI on the main thread
                    viewModelScope.launch(Dispatchers.Main) {
                        val searchItems = mutableListOf<Any>()

                        //MAKER同款策略
                        val mixTemplates = mutableListOf<OnlineStickerMix>()
                        for(os in remoteData){
                            // Only templates with a material whose material value is "text" become
                            // OnlineStickerMix entries bound to the keyword, and the others are
                            // dropped.
                            val keyMaterial = os?.stickerTemplate?.materials?.find { material-> TextUtils.equals(material.material, "text") }
                            if(keyMaterial != null){
                                OnlineStickerMix(os, keyMaterial, keyword)?.let {
                                    mixTemplates.add(it)
                                }
                            }
                        }
                        searchItems.addAll(mixTemplates)

                        // Carried keyword results are inserted at index 0, so they come before the
                        // templates.
                        items?.let { searchItems.addAll(0, it) }
                        results.postValue(SearchState.ResultsState(searchItems, isRefresh))
                    }
                }
            })
            return
        }

        if (RemoteConfigLoader.getInstance().isSearchKeywordNormalize()) {
            keyword
        } else {
            keyword.lowercase(Locale.getDefault()).trim()
        }.let { query ->
            SearchApi.searchStickers(hashCode().toString(), isRefresh, query, false, object : ItemListenerAdapter() {
                override fun onItemsChanged(local: Boolean, hasMoreResult: Boolean, items: MutableList<Any?>?) {
                    @Suppress("UNCHECKED_CAST") val remoteItems = items as MutableList<Any>?
                    // Refresh the UI on the main thread
                    viewModelScope.launch(Dispatchers.Main) {
                        remoteItems?.let { CollectionUtils.removeNulls(it) }
                        if (DebugConfig.getValue("debug_search_count_0") == true) {
                            remoteItems?.clear()
                        }
                        // Too few local results, or no results while more were expected: fall back to template stickers
                        if (local && (remoteItems?.size ?: -1) < 6 || (hasMore && (remoteItems?.size ?: -1) <= 0)) {
                            // Cleared before relaunching, and the relaunch also passes
                            // remote=true, so the new call takes the template branch.
                            hasMore = false
                            viewModelScope.launch(Dispatchers.IO) {
                                search(isRefresh, keyword, remoteItems, true)
                            }
                        } else {
                            // The API's own flag decides whether the next non-refresh call keeps
                            // searching by keyword.
                            hasMore = hasMoreResult
                            results.postValue(SearchState.ResultsState(remoteItems, local))
                        }
                    }
                }

                override fun onItemsFailed(remoteItems: MutableList<Any?>?, message: String?) {
                    // Refresh the UI on the main thread
                    viewModelScope.launch(Dispatchers.Main) {
                        hasMore = false
                        viewModelScope.launch(Dispatchers.IO) {
                            // Partial items from the failure are discarded, and only templates are
                            // loaded.
                            search(isRefresh, keyword, null, true)
                        }
                    }
                }
            })
        }
    }
}
