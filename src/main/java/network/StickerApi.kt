/*
 * Retrofit service that pages an avatar's related emoji by limit and optional after cursor; the
 * leading slash resolves against the host root, ignoring any base-URL path.
 */
package network

import com.bratelio.sticker.moudle.maker.kit.KitMainCenterEmoji
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface StickerApi {

    /**
     * 拉取emoji
     */
    @GET("/v1/r/a/avatars/{id}/relateds")
    suspend fun getRelatedStickers(
        @Path("id") id: String,
        @Query("limit") pageSize: Int,
        @Query("after") pageAfter: String?
    ): List<KitMainCenterEmoji>
}
