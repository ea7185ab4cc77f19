/*
 * Reads and writes MainTab as a JSON object holding two lists of Tab, stickers and packs, both
 * handled by one shared list adapter. fromJson records in a bit mask which of the two keys
 * appeared. It calls the constructor directly when both did, and the cached synthetic defaults
 * constructor otherwise.
 */
package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MainTabJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MainTab>() {
    private val options: JsonReader.Options = JsonReader.Options.of("stickers", "packs")

    /**
     * Reused for packs as well, since both keys hold the same list type.
     */
    private val listAdapter: JsonAdapter<List<Tab>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Tab::class.java), emptySet(), "stickers")

    @Volatile
    private var constructorRef: Constructor<MainTab>? = null

    override fun fromJson(reader: JsonReader): MainTab {
        var stickers: List<Tab>? = null
        var packs: List<Tab>? = null
        // Both parameters are optional, so bits 0 and 1 track them and there is no required-field
        // check.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    stickers = listAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    packs = listAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFC means bits 0 and 1 are cleared. Example: an empty object leaves mask0 at -1,
        // so both lists come from the constructor's defaults. An explicit null still clears its
        // bit and is kept as null.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MainTab(
                stickers = stickers,
                packs = packs)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<MainTab> = this.constructorRef ?:
            MainTab::class.java.getDeclaredConstructor(List::class.java, List::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(stickers,
                packs,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value: MainTab?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stickers")
        listAdapter.toJson(writer, value.stickers)
        writer.name("packs")
        listAdapter.toJson(writer, value.packs)
        writer.endObject()
    }

    /**
     * Capacity 29 is the exact length of GeneratedJsonAdapter(MainTab).
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("MainTab").append(')')
    }
}
