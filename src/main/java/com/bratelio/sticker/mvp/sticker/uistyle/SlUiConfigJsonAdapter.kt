/*
 * Converts SlUiConfig to and from JSON with Moshi, using a single key. When the key is present,
 * fromJson calls the constructor directly; when it is absent, it uses a cached reflective
 * default-argument constructor so the Kotlin default applies. toJson always writes the key.
 */
package com.bratelio.sticker.mvp.sticker.uistyle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SlUiConfigJsonAdapter(moshi: Moshi) : JsonAdapter<SlUiConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("itemBottomRightIconUrl")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "itemBottomRightIconUrl")

    @Volatile
    private var constructorRef: Constructor<SlUiConfig>? = null

    override fun toString(): String = buildString(capacity = 32) {
        append("GeneratedJsonAdapter(")
        append("SlUiConfig")
        append(')')
    }

    override fun fromJson(reader: JsonReader): SlUiConfig {
        var itemBottomRightIconUrl: String? = null
        // Bit 0 stays set while itemBottomRightIconUrl is absent, which tells the default
        // constructor to use its default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    itemBottomRightIconUrl = this.stringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit and is passed as given.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means the key was read; if it was absent, mask0 stays -1 and the else branch
        // runs.
        @Suppress("DEPRECATED_SINCE_KOTLIN") return if (mask0 == 0xfffffffe.toInt()) {
            SlUiConfig(
                itemBottomRightIconUrl = itemBottomRightIconUrl,
            )
        } else {
            // The constructor is looked up once and stored in the volatile field for later calls.
            val constructorRef = this.constructorRef ?:
            @Suppress("UNCHECKED_CAST") (SlUiConfig::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it })
            // The trailing null fills the marker parameter of the default-argument constructor.
            constructorRef.newInstance(itemBottomRightIconUrl, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: SlUiConfig?) {
        // A null root value is rejected; nullable callers must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("itemBottomRightIconUrl")
        this.stringAdapter.toJson(writer, value_.itemBottomRightIconUrl)
        writer.endObject()
    }
}
