/*
 * Feeds a Paging list of styles with the built-in default first. The first load, a null key
 * treated as NoStyle, returns the default plus any cached repository styles, and asks for a
 * LoadNormalData append only when that cache was empty. Later loads return the cache or fetch once
 * through fetchStylesFlow. Every page has a null previous key.
 */
package com.bratelio.sticker.moudle.maker.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.bratelio.sticker.moudle.maker.data.MakerStyleEntity
import com.bratelio.sticker.utils.StringUtils
import kotlinx.coroutines.flow.last
import log.Logger2

/**
 * 分页数据源
 */
class StyleListSource
    (
    private val repository: StyleListRepository,
    private val query: String?,
    private val callback: ((selected: String?) -> Unit)?
) : PagingSource<String, MakerStyleEntity>() {
    override fun getRefreshKey(state: PagingState<String, MakerStyleEntity>): String? {
        // Every refresh uses this fixed key, which is neither NoStyle nor LoadNormalData, so it
        // returns the cache or fetches.
        return "force_refresh"
    }

    override val jumpingSupported: Boolean
        get() = true

    override suspend fun load(params: LoadParams<String>): LoadResult<String, MakerStyleEntity> {
        try {
            val key = params.key ?: "NoStyle"
            Logger2.log("StyleListSource", "style list load key = $key")
            // Read once at load start; the NoStyle page picks its next key from this value.
            val isEmptyList = repository.styles.isEmpty()
            if (StringUtils.equalsText(key, "NoStyle")) {
                return LoadResult.Page(
                    repository.getDefaultStyles() + repository.styles,
                    null,
                    if (isEmptyList) "LoadNormalData" else null
                )
            }
            if (!isEmptyList) {
                return LoadResult.Page(
                    repository.styles,
                    null,
                    null
                )
            }
            // The query is passed as after, so a null query resets the repository page to 1.
            val result = repository.fetchStylesFlow(query).last()
            return if (result.isNotEmpty()) {
                LoadResult.Page(
                    result,
                    null,
                    null
                )
            } else {
                // An empty response sets nextKey "LoadNormalData", so the next append fetches
                // again, unless this load already used that key.
                LoadResult.Page(
                    listOf(),
                    null,
                    if (StringUtils.equalsText(key, "LoadNormalData")) null else "LoadNormalData"
                )
            }
        } catch (e: Throwable) {
            // Any failure becomes LoadResult.Error, including a flow closed without emitting, for
            // which last throws NoSuchElementException.
            Logger2.e("StyleListRepository", "error ", e)
            return LoadResult.Error(e)
        }
    }
}
