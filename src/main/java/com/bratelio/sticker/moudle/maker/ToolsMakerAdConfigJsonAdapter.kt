/*
 * Converts ToolsMakerAdConfig to and from a JSON object with seven fixed keys, sharing one Boolean
 * adapter and one Int adapter across all fields. While reading, a bitmask records which keys
 * appeared. If all seven appear, the primary constructor is called directly. Otherwise Kotlin's
 * default-argument constructor is looked up by reflection, cached, and given the mask so it fills
 * the missing parameters with their declared defaults. Writing always emits all seven keys in the
 * same order.
 */
package com.bratelio.sticker.moudle.maker

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ToolsMakerAdConfigJsonAdapter(moshi: Moshi) : JsonAdapter<ToolsMakerAdConfig>() {

    @Volatile
    private var constructorRef: Constructor<ToolsMakerAdConfig>? = null

    /**
     * selectName returns a key's position in this list, so this order must match the numbered
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "interstitialEnable", "interstitialBegin", "interstitialRate",
        "makePackInterstitialEnable", "templateToSimpleMaker", "simpleMakerAiCropRewardCount",
        "diyMakerRandomRewardCount"
    )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "interstitialEnable")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "interstitialBegin")

    override fun fromJson(reader: JsonReader): ToolsMakerAdConfig {
        var interstitialEnable = false
        var interstitialBegin = 0
        var interstitialRate = 0
        var makePackInterstitialEnable = false
        var templateToSimpleMaker = false
        var simpleMakerAiCropRewardCount = 0
        var diyMakerRandomRewardCount = 0
        // 每读到一个字段清除对应位，剩余的位表示需要使用默认值的参数
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // 未知字段，跳过
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for any key throws a JsonDataException naming the field and the
                    // reader's path; it does not fall back to the default.
                    interstitialEnable = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("interstitialEnable", "interstitialEnable", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    interstitialBegin = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("interstitialBegin", "interstitialBegin", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    interstitialRate = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("interstitialRate", "interstitialRate", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    makePackInterstitialEnable = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("makePackInterstitialEnable", "makePackInterstitialEnable", reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    templateToSimpleMaker = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("templateToSimpleMaker", "templateToSimpleMaker", reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    simpleMakerAiCropRewardCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("simpleMakerAiCropRewardCount", "simpleMakerAiCropRewardCount", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    diyMakerRandomRewardCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("diyMakerRandomRewardCount", "diyMakerRandomRewardCount", reader)
                    mask = mask and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // For example, if only interstitialRate is missing, bit 0x4 stays set and mask is -124, so
        // this test fails and the default-argument constructor is used.
        if (mask == -128) {
            return ToolsMakerAdConfig(
                interstitialEnable, interstitialBegin, interstitialRate, makePackInterstitialEnable,
                templateToSimpleMaker, simpleMakerAiCropRewardCount, diyMakerRandomRewardCount
            )
        }
        // 有字段缺失时通过带默认参数的构造方法创建
        val constructor = constructorRef ?: ToolsMakerAdConfig::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // The constructor's parameters are the seven field types, then the Int mask, then the
        // marker. Set mask bits make it use the declared default instead of the passed local, and
        // null fills the marker slot.
        return constructor.newInstance(
            interstitialEnable, interstitialBegin, interstitialRate, makePackInterstitialEnable,
            templateToSimpleMaker, simpleMakerAiCropRewardCount, diyMakerRandomRewardCount, mask, null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ToolsMakerAdConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, even those equal to their defaults, so reading this output back
        // always takes the direct-constructor path in fromJson.
        writer.beginObject()
        writer.name("interstitialEnable")
        booleanAdapter.toJson(writer, value_.interstitialEnable)
        writer.name("interstitialBegin")
        intAdapter.toJson(writer, value_.interstitialBegin)
        writer.name("interstitialRate")
        intAdapter.toJson(writer, value_.interstitialRate)
        writer.name("makePackInterstitialEnable")
        booleanAdapter.toJson(writer, value_.makePackInterstitialEnable)
        writer.name("templateToSimpleMaker")
        booleanAdapter.toJson(writer, value_.templateToSimpleMaker)
        writer.name("simpleMakerAiCropRewardCount")
        intAdapter.toJson(writer, value_.simpleMakerAiCropRewardCount)
        writer.name("diyMakerRandomRewardCount")
        intAdapter.toJson(writer, value_.diyMakerRandomRewardCount)
        writer.endObject()
    }

    /**
     * The 40 is only an initial StringBuilder capacity, not a length limit.
     */
    override fun toString(): String =
        StringBuilder(40).append("GeneratedJsonAdapter(").append("ToolsMakerAdConfig").append(')').toString()
}
