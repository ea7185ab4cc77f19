/*
 * Handles private sticker pack sharing: generating a private link for a pack, and unlocking a pack
 * by resource ID and password. Both calls return null on any failure. An unlocked pack is parsed
 * with Gson through a strategy that drops a fixed set of fields, so those fields stay unset on the
 * returned object.
 */
package tenor

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.calrolin.common.data.ModelParser
import com.squareup.moshi.Moshi
import com.bratelio.sticker.data.api.http.PrivateShareGenerateResult
import com.bratelio.sticker.data.api.http.PrivateShareGenerateResultJsonAdapter
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.StringUtils

object SharedPackApi {
    private class PackExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            // Skipping goes by field name alone, so a field with one of these names is dropped in
            // any class Gson meets while parsing, nested ones included.
            return StringUtils.equalsAny(f.name, "updateTime", "author", "timestamp", "stickers")
        }

        override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
    }

    fun parseStickerPack(json: String?): OnlineStickerPack? {
        return ModelParser.createModel(
            json,
            OnlineStickerPack::class.java,
            GsonBuilder().setExclusionStrategies(PackExclusionStrategy()).create()
        )
    }

    /**
     * 获取私有贴纸包链接
     * @param packId 贴纸包ID
     * @return 私有分享接口返回结果
     */
    suspend fun fetchPrivateLink(packId: String?): PrivateShareGenerateResult? = runCatching {
        // The pack ID goes into the path placeholder, with null replaced by an empty string. It
        // also goes into the body, where it may stay null.
        val result = HttpApiHelper.postSuspend(
            "/r/p/packs/{packId}/privateLink",
            mutableMapOf(),
            bodyParams = mutableMapOf("packId" to packId),
            placeholders = mapOf("packId" to packId.orEmpty())
        )
        runCatching {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = PrivateShareGenerateResultJsonAdapter(moshi)
            jsonAdapter.fromJson(result.content)
        }.getOrNull()
    }.getOrNull()

    /**
     * 解锁私有贴纸包
     * @param resId 贴纸包资源ID
     * @param password 贴纸包密码
     * @return 贴纸包对象
     */
    suspend fun unlockPrivatePack(
        resId: String?,
        password: String?
    ): OnlineStickerPack? = runCatching {
        val result = HttpApiHelper.getSuspend(
            "/r/p/packs/{resId}/privateAccess",
            params = mutableMapOf("password" to password),
            placeholders = mapOf("resId" to resId.orEmpty())
        )
        SharedPackApi.parseStickerPack(result.content)
    }.getOrNull()

}
