/*
 * Serves the whole shuffled list from ObteniaRepository as one page with no previous or next key,
 * so paging stops after one load.
 */
package obtenia

import androidx.paging.PagingSource
import androidx.paging.PagingState

class ObteniaPagingSource(
    private val repository: ObteniaRepository,
) : PagingSource<String, ObteniaListEntity>() {

    override val keyReuseSupported: Boolean
        get() = true

    /**
     * A constant refresh key, with key reuse allowed, makes each refresh reload and reshuffle the
     * list.
     */
    override fun getRefreshKey(state: PagingState<String, ObteniaListEntity>): String {
        return "force_refresh_key"
    }

    override suspend fun load(params: PagingSource.LoadParams<String>): PagingSource.LoadResult<String, ObteniaListEntity> {
        return PagingSource.LoadResult.Page(
            repository.buildShuffledList(),
            null,
            null,
        )
    }
}
