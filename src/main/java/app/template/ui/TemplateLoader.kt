/*
 * Loads template pages for one tag going forward by cursor: the id of each page's last template
 * becomes the next key, and the first request carries a null cursor.
 */
package app.template.ui

import app.mediafile.ReadyState
import com.bratelio.avatar.data.Template
import androidx.paging.PagingState
import network.ApiClient

class TemplateLoader(private val tag: String) : ReadyState<String, Template>() {
    override suspend fun load(params: LoadParams<String>): LoadResult<String, Template> {
        return try {
            val page = params.loadSize
            val cursor = params.key
            val response =
                ApiClient.instance.avatarApi.getTemplatesByTag(tag, page, cursor)
            LoadResult.Page<String, Template>(
                data = response,
                prevKey = null,
                nextKey = if (response.isEmpty()) null else response.last().id
            )
        } catch (e: Exception) {
            LoadResult.Error<String, Template>(e)
        }
    }

    override fun getRefreshKey(state: PagingState<String, Template>): String? {
        // Returning null makes every refresh restart from the first page.
        return null
    }
}
