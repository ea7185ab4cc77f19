/*
 * Holds an ad slot id and banner type parsed from JSON by Gson. It exposes the id with "" in place
 * of null and maps type codes to an AdSize, while create returns null when parsing fails.
 */
package com.talbevo.mediation.admob

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.talbevo.kern.enums.AdSize

/**
 * Kept from shrinking so the field names still match the JSON keys Gson reads.
 */
@Keep
data class CloudMobiConfig(private val slotId: String? = null, private val bannerType: String? = "B") {

    val slotID get() = slotId ?: ""

    /**
     * "B" maps to 320x50, "LB" to 320x100 and "MB" to 300x250; any other code, including null,
     * falls back to 320x50.
     */
    val bannerSize
        get() = when {
            TextUtils.equals(bannerType, "B") -> AdSize.AD_SIZE_320X50
            TextUtils.equals(bannerType, "LB") -> AdSize.AD_SIZE_320X100
            TextUtils.equals(bannerType, "MB") -> AdSize.AD_SIZE_300X250
            else -> AdSize.AD_SIZE_320X50
        }

    override fun toString(): String {
        return "CloudMobiConfig:{slotId:\"$slotId\",bannerType:\"$bannerType\"}"
    }

    companion object {
        @JvmStatic
        fun create(parameter: String?): CloudMobiConfig? {
            // Malformed JSON yields null, and Gson also returns null for a null parameter.
            return try {
                Gson().fromJson(parameter, CloudMobiConfig::class.java)
            } catch (e: JsonParseException) {
                null
            }
        }
    }
}
