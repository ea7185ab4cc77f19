/*
 * Loads pages of related stickers for one pack from the sticker API. The id of the last sticker in
 * each page is passed as the key for the next request.
 */
package app.feed

import androidx.paging.PagingState
import app.mediafile.ReadyState
import com.bratelio.sticker.moudle.maker.kit.KitMainCenterEmoji
import network.ApiClient

class EmojiKitLoader(private val packId: String) :
    ReadyState<String, KitMainCenterEmoji>() {
    override suspend fun load(params: LoadParams<String>): LoadResult<String, KitMainCenterEmoji> {
        try {
            val loadSize = params.loadSize
            val key = params.key
            val emojiBeans = ApiClient.stickerApi
                .getRelatedStickers(packId, loadSize, key)
            return LoadResult.Page(
                emojiBeans,
                null,
                if (emojiBeans.isEmpty()) null else emojiBeans.last().id
            )
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
    }

    /**
     * Without a refresh key, a refresh has no saved position to resume from.
     */
    override fun getRefreshKey(state: PagingState<String, KitMainCenterEmoji>): String? {
        return null
    }
}
