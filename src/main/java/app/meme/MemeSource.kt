/*
 * Pages meme templates for Paging 3, turning each returned sticker into a MemeItem. load calls
 * requestPage, which makes the HTTP call and hands the body to parseStickers. The list is shuffled
 * and then run through a slot counter and a pending item kept on the MemeViewModel, so both
 * survive between pages until page 1 resets them.
 */
package app.meme

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.config2.RemoteConfigLoader
import app.sticker.cloud.GlobalSettingsHelper
import com.google.gson.GsonBuilder
import com.calrolin.common.data.ModelParser
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.moudle.maker.StickerTemplate
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.StringUtils
import log.Logger2
import superman.SuperManConfig

/**
 * Paging key holding only a page number; a missing key is read as page 1.
 */
data class PageKey(
    val page: Int = 1
)

class MemeSource(private val memeViewModel: MemeViewModel) : PagingSource<PageKey, MemeItem>() {

    companion object {}

    /**
     * With no refresh key, a refresh loads page 1 and resets the shared counters.
     */
    override fun getRefreshKey(state: PagingState<PageKey, MemeItem>): PageKey? = null
    override val jumpingSupported: Boolean = true
    override suspend fun load(params: LoadParams<PageKey>): LoadResult<PageKey, MemeItem> {
        return try {
            val page = params.key?.page ?: 1

            if (page == 1) {
                memeViewModel.count = 0
                memeViewModel.pendingItem = null
            }
            // A failed request becomes an error result; any exception thrown in load is also
            // caught below and returned as an error.
            var finalList = requestPage(page) ?: return LoadResult.Error(RuntimeException("Net"))
            // An empty page ends paging because no next key is supplied.
            if (finalList.isEmpty()) {
                return LoadResult.Page(finalList, null, null)
            }
            finalList = finalList.shuffled().toMutableList()

            val result = ArrayList<MemeItem>()
            finalList.forEach { item ->
                if (memeViewModel.pendingItem != null) {
                    memeViewModel.pendingItem!!.another = item
                    memeViewModel.pendingItem = null
                } else {
                    val count = memeViewModel.count
                    // Slots 4 and 11 of every 16 take a partner: with count 4 the item is added
                    // and held as pending, and the next item becomes its another without being
                    // added or counted, so count stays 5.
                    if (count % 16 == 4 || count % 16 == 11) {
                        memeViewModel.pendingItem = item
                    }
                    result.add(item)
                    memeViewModel.count++
                }
            }
            // Steps back to the slot of this page's first visible item so the log shows overall
            // positions.
            var index = memeViewModel.count - result.size
            result.forEach { i ->
                Logger2.d("MEMESource", "build -> $index -> $i")
                index++
            }

            return LoadResult.Page(result, null, PageKey(page + 1))
        } catch (e: Throwable) {
            LoadResult.Error(e)
        }
    }

    private suspend fun requestPage(page: Int): List<MemeItem>? {
        val params = LinkedHashMap<String, Any>()
        params["limit"] = 21
        params["page"] = page
        // Client version and day are sent only when isPkgInjectionEnabledValue() is false.
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            params["client_ver"] = RemoteConfigLoader.getInstance().appVersionCode
            params["day"] = GlobalSettingsHelper.getActiveDay()
        }
        val httpResult = HttpApiHelper.getSuspend(
            "/r/s/stickerStyles/tabs/templateStickers",
            params,
            null,
            false
        )
        if (httpResult.isSuccess) {
            val content = httpResult.content
            return parseStickers(content)
        }
        return null
    }

    private fun parseStickers(content: String): List<MemeItem> {
        val stickers = ModelParser.createModels(
            content, OnlineSticker::class.java,
            GsonBuilder()
                .setExclusionStrategies(TemplateFieldExclusion())
                .create()
        )
        val list = ArrayList<MemeItem>()
        stickers.forEach { sticker ->
            var material = sticker.stickerTemplate?.materials?.find { it.material == "text" }
            // A non-empty debug_meme_tmpl config replaces that choice with the first material of
            // the parsed debug template, for every sticker.
            if (!StringUtils.isEmpty(SuperManConfig.providerString("debug_meme_tmpl"))) {
                val materials = ModelParser.createModel(
                    SuperManConfig.providerString("debug_meme_tmpl"),
                    StickerTemplate::class.java
                ).materials

                if (materials != null) {
                    val firstMaterial = materials.firstOrNull()
                    if (firstMaterial != null) {
                        material = firstMaterial
                    }
                }
            }
            // Stickers left without a material are dropped.
            if (material != null) {
                list.add(MemeItem(sticker, "", material, null, null))
            }
        }
        CollectionUtils.removeNulls(list)
        return list
    }
}
