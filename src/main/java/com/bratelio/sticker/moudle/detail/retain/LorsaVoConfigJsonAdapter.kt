/*
 * Moshi adapter for LorsaVoConfig. fromJson matches keys through options and records each key it
 * sees by clearing a bit in a mask. If all four keys were present it calls the primary
 * constructor. Otherwise it passes the mask to the Kotlin defaults constructor, found once by
 * reflection and cached. toJson writes the four fields in a fixed order.
 */
package com.bratelio.sticker.moudle.detail.retain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LorsaVoConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LorsaVoConfig>() {
    /**
     * The index of each name here is the branch number in fromJson's when, so the order must
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enable", "ad_position",
            "trigger_count", "daily_show_limit")

    private val enableAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "enable")

    /**
     * This one Int? adapter is shared by ad_position, trigger_count and daily_show_limit.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "ad_position")

    @Volatile
    private var constructorRef: Constructor<LorsaVoConfig>? = null

    override fun fromJson(reader: JsonReader): LorsaVoConfig {
        reader.beginObject()
        var enable: Boolean? = null
        var adPosition: Int? = null
        var triggerCount: Int? = null
        var dailyShowLimit: Int? = null
        // Starts with all bits set, and each key found clears its bit (bit 0 enable through bit 3
        // daily_show_limit). For example, with only enable and trigger_count present the mask is
        // -1 and ~1 and ~4, which is 0xFFFFFFFA.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    enable = enableAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    adPosition = integerAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    triggerCount = integerAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    dailyShowLimit = integerAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra JSON fields do
                    // not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four low bits cleared means every key appeared, even with an explicit null, so no
        // default is needed.
        if (mask0 == 0xfffffff0.toInt()) {
            return LorsaVoConfig(
                    enable = enable,
                    ad_position = adPosition,
                    trigger_count = triggerCount,
                    daily_show_limit = dailyShowLimit
            )
        } else {
            // Bits still set in the mask tell this constructor which parameters take their
            // declared defaults; the primitive Int slot receives the mask.
            val localConstructor: Constructor<LorsaVoConfig> =
                constructorRef ?: LorsaVoConfig::class.java.getDeclaredConstructor(
                        Boolean::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    constructorRef = it
                }
            // The trailing null fills the DefaultConstructorMarker parameter.
            return localConstructor.newInstance(
                    enable,
                    adPosition,
                    triggerCount,
                    dailyShowLimit,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: LorsaVoConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        enableAdapter.toJson(writer, value.enable)
        writer.name("ad_position")
        integerAdapter.toJson(writer, value.ad_position)
        writer.name("trigger_count")
        integerAdapter.toJson(writer, value.trigger_count)
        writer.name("daily_show_limit")
        integerAdapter.toJson(writer, value.daily_show_limit)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("LorsaVoConfig").append(')')
    }
}
