/*
 * Chooses which attribution map to pass on. A conversion-data JSON string stored in SuperManConfig
 * under a fixed key replaces the map passed in only when it parses and has non-blank media_source
 * and campaign values. resolve reads that string and hands it to resolveStoredData, which can also
 * be called with any string.
 */
package com.bratelio.sticker.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import superman.SuperManConfig

object AppsFlyerConversionDataResolver {
    private const val KEY_CONVERSION_DATA = "superman_af_conversionData"
    private const val KEY_MEDIA_SOURCE = "media_source"
    private const val KEY_CAMPAIGN = "campaign"

    private val gson = Gson()
    private val mapType = object : TypeToken<Map<String, Any?>>() {}.type

    /**
     * A value counts after toString, so a number passes, while a missing key or null fails.
     */
    private fun isValidConversionData(data: Map<String, Any?>): Boolean =
        data[KEY_MEDIA_SOURCE]?.toString()?.isNotBlank() == true &&
            data[KEY_CAMPAIGN]?.toString()?.isNotBlank() == true

    /** 解析存储的 conversionData JSON 字符串，解析失败返回 null。 */
    private fun parseConversionData(json: String): Map<String, Any?>? = runCatching {
        // Null values in the parsed map become empty strings. A parse exception, or JSON that
        // yields null, gives null.
        gson.fromJson<Map<String, Any?>>(json, mapType)?.mapValuesTo(HashMap()) { (_, v) -> v ?: "" }
    }.getOrNull()

    fun resolve(incomingData: Map<String, Any?>): Map<String, Any?> =
        resolveStoredData(incomingData, SuperManConfig.providerString(KEY_CONVERSION_DATA))

    /**
     * 纯函数：判断是否使用存储的归因数据。
     *
     * 仅当存储数据有效（media_source 与 campaign 均非空白）时才返回存储数据，
     * 否则降级使用本次回调的 [incomingData]。
     */
    fun resolveStoredData(
        incomingData: Map<String, Any?>,
        storedJson: String?
    ): Map<String, Any?> {
        if (storedJson.isNullOrBlank()) return incomingData
        val stored = parseConversionData(storedJson) ?: return incomingData
        return if (isValidConversionData(stored)) stored else incomingData
    }
}
