/*
 * Holds the mask switch and URL, which default to off and empty.
 */
package app.sticker4

/**
 * 描述：Remote Config 中 pd_sticker_mask_config 的数据结构
 */
data class PackStickerMaskConfig(
    val enabled: Boolean = false,
    val maskUrl: String = ""
) {
    override fun toString(): String {
        return "PackStickerMaskConfig(enabled=$enabled, maskUrl=$maskUrl)"
    }
}
