/*
 * Reads Remote Config values for the pack detail screen. Two values are captured once, when the
 * object initialises. The sticker mask JSON is turned into a PackStickerMaskConfig, and any
 * failure falls back to the defaults. The object also picks evenly spread sample positions across
 * a list.
 */
package app.sticker4

import android.net.Uri
import app.config2.RemoteConfigLoader
import kotlin.math.roundToInt
import log.Logger2
import org.json.JSONObject

/**
 * 描述：
 * 远程配置信息
 */
object PackDetailConfig {
    val configIntValue = RemoteConfigLoader.getInstance().prRelatedHeadPicStyle // 样式
    val configBoolFlag = RemoteConfigLoader.getInstance().isCollectionInPd


    private fun normalizeHttpsUrl(raw: String): String {
        // 这里是把配置的 url 写入到代码逻辑中，增加一层检查
        val uri = Uri.parse(raw.trim())
        // A missing scheme also fails this check, so any value that is not https or has no scheme
        // becomes empty.
        if (!uri.scheme.equals("https", ignoreCase = true)) {
            return ""
        }
        if (uri.host.isNullOrBlank()) {
            return ""
        }
        return uri.toString()
    }

    fun loadMaskConfig(): PackStickerMaskConfig {
        return try {
            val raw = RemoteConfigLoader.getInstance().getConfigString("pd_sticker_mask_config")
            if (raw.isBlank()) {
                return PackStickerMaskConfig()
            }

            val json = JSONObject(raw)
            val enabled = json.optBoolean("enable", false)
            val maskUrl = normalizeHttpsUrl(json.optString("mask_url"))
            PackStickerMaskConfig(
                enabled = enabled,
                maskUrl = maskUrl
            )
        } catch (e: Throwable) {
            Logger2.e("PackDetail2RC", e)
            PackStickerMaskConfig()
        }
    }

    /**
     * 将采样点均匀分布在列表上，避免采样点扎堆。
     *
     * 例如 [count] 为 100 时采样数 = 25，每段 4 个，取每段中间的位置作为采样点。
     */
    fun pickSampleIndices(count: Int): Set<Int> {
        if (count <= 0) return emptySet()
      // Takes one sample per four items, at least 1 and at most count. A count of 10 gives
      // round(2.5) = 3 samples at indices 1, 4 and 7, and a count of 1 gives index 0.
      val sampleCount = (count / 4f).roundToInt().coerceAtLeast(1).coerceAtMost(count)
        return buildSet(sampleCount) {
            repeat(sampleCount) { i ->
                val start = i * count / sampleCount
                val end = ((i + 1) * count / sampleCount) - 1
                add((start + end) / 2)
            }
        }
    }
}
