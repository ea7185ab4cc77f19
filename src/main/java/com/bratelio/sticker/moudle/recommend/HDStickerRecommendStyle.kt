package com.bratelio.sticker.moudle.recommend

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

@JsonClass(generateAdapter = true)
data class HDStickerRecommendStyle(
    val enable: Boolean = false,
    val bg: String? = null,
    val buttonNormal: String? = null,
    val buttonAd: String? = null,
    val closeStyle: Int = 0,
    val closeDelayMillis: Long = 0,
    val cdbEnable: Int = 0
) {
    companion object {
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun parse(config: String): HDStickerRecommendStyle {
            // Malformed config text throws JSONException.
            val json = JSONObject(config)
            // Normalize cdbEnable to 0/1 whether it arrives as a number or a string
            val cdbEnable = when (val v = json.opt("cdbEnable")) {
                is Number -> if (v.toDouble() == 1.0) 1 else 0
                is String -> if (v == "1") 1 else 0
                else -> 0
            }
            // Written back as an Int so the generated adapter's int reader accepts it.
            json.put("cdbEnable", cdbEnable)
            val moshi = Moshi.Builder().build()
            return HDStickerRecommendStyleJsonAdapter(moshi)
                .fromJson(json.toString())
                ?: HDStickerRecommendStyle()
        }
    }
}
