/*
 * Holds the tool header list in two forms, plain names and MakePackTools objects. resolveHeadersV2
 * returns one list of MakePackTools, using headersV2 unless it is null or empty.
 */
package com.bratelio.sticker.moudle.maker.pack.connect

import com.squareup.moshi.JsonClass

/**
 * 支持V1向后兼容的V2数据格式
 */
@JsonClass(generateAdapter = true)
data class MakePackToolsConfig(
    val headers: List<String> = defaultHeaders.toMutableList(),
    /**
     * V2格式：单个MakePackTools对象列表
     * 如果非空，将使用此格式而忽略旧格式
     */
    val headersV2: List<MakePackTools>? = null,
) {
    companion object {
        private val defaultHeaders = listOf("Emotion", "Text", "NGallery", "Meme", "Mask")
    }

    /**
     * 将旧的V1格式转换为新的V2格式（如果需要）
     */
    fun resolveHeadersV2(): List<MakePackTools> {
        return if (headersV2.isNullOrEmpty()) {
            // Example: with the default headers this yields five entries such as
            // MakePackTools(name = "Emotion") with a null imageUrl.
            headers.map { MakePackTools(name = it) }
        } else {
            headersV2
        }
    }
}
