/*
 * Reads and writes StickerGroupSection as a JSON object through Moshi, handing each field to a
 * String, nullable String, Boolean or Int adapter obtained once at construction. fromJson matches
 * names against the options table by index and clears one mask bit per property it sees. It then
 * calls the primary constructor when all eight properties were present, or otherwise the Kotlin
 * defaults constructor, so that absent properties get the class's declared defaults. toJson writes
 * all eight names in a fixed order.
 */
package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StickerGroupSectionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerGroupSection>() {

    /**
     * The index order here is what selectName returns, and the when branches and mask bits in
     * fromJson depend on it: key is 0 and isAnim is 7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("key", "title",
            "subtitle", "url", "showSeeAll", "seeAllText", "count", "isAnim")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "key")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "subtitle")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "showSeeAll")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "count")

    @Volatile
    private var constructor: Constructor<StickerGroupSection>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("StickerGroupSection").append(')')
    }

    override fun fromJson(reader: JsonReader): StickerGroupSection {
        var key: String? = null
        var title: String? = null
        var subtitle: String? = null
        var url: String? = null
        // These starting values are placeholders. A missing property keeps its bit set, so the
        // defaults constructor ignores the value passed and applies the class default instead (for
        // example showSeeAll true and count 7).
        var showSeeAll: Boolean? = false
        var seeAllText: String? = null
        var count: Int? = 0
        var isAnim: Boolean? = false
        // All bits start at 1, and bit i is cleared when property i is read, so only the low 8
        // bits carry information.
        var mask = -1
        reader.beginObject()
        // A name that appears twice overwrites the earlier value. A JSON null for a non-null
        // property throws through Util.unexpectedNull instead of falling back to the default.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name: skip it together with its value
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    key = stringAdapter.fromJson(reader)
                    if (key == null) {
                        throw Util.unexpectedNull("key", "key", reader)
                    }
                    // Clears bit 0. After key and title are read, the low byte of mask is
                    // 11111100.
                    mask = mask and (1.inv())
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                    mask = mask and ((1 shl 1).inv())
                }
                2 -> {
                    subtitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and ((1 shl 2).inv())
                }
                3 -> {
                    url = stringAdapter.fromJson(reader)
                    if (url == null) {
                        throw Util.unexpectedNull("url", "url", reader)
                    }
                    mask = mask and ((1 shl 3).inv())
                }
                4 -> {
                    showSeeAll = booleanAdapter.fromJson(reader)
                    if (showSeeAll == null) {
                        throw Util.unexpectedNull("showSeeAll", "showSeeAll", reader)
                    }
                    mask = mask and ((1 shl 4).inv())
                }
                5 -> {
                    seeAllText = nullableStringAdapter.fromJson(reader)
                    mask = mask and ((1 shl 5).inv())
                }
                6 -> {
                    count = intAdapter.fromJson(reader)
                    if (count == null) {
                        throw Util.unexpectedNull("count", "count", reader)
                    }
                    mask = mask and ((1 shl 6).inv())
                }
                7 -> {
                    isAnim = booleanAdapter.fromJson(reader)
                    if (isAnim == null) {
                        throw Util.unexpectedNull("isAnim", "isAnim", reader)
                    }
                    mask = mask and ((1 shl 7).inv())
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means all of the low 8 bits are cleared, so every property appeared. JSON
        // missing only count leaves bit 6 set, which gives 0xffffff40 and takes the else branch.
        return if (mask == 0xffffff00.toInt()) {
            // Every property was present: call the constructor directly
            StickerGroupSection(
                key = key!!,
                title = title!!,
                subtitle = subtitle,
                url = url!!,
                showSeeAll = showSeeAll!!,
                seeAllText = seeAllText,
                count = count!!,
                isAnim = isAnim!!,
            )
        } else {
            // Some properties were missing: use the synthetic constructor that applies the defaults
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<StickerGroupSection> =
                this.constructor ?: StickerGroupSection::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                        Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructor = it }
            // Arguments follow the declared parameter types: the eight values, the mask naming
            // which ones to replace with defaults, and null for the marker slot. A missing key,
            // title or url is passed as null and becomes "" because its bit is still set.
            localConstructor.newInstance(key, title, subtitle, url, showSeeAll, seeAllText, count,
                    isAnim, mask, null)
        }
    }

    /**
     * Only forwards to toJsonSection, which callers can also use directly.
     */
    override fun toJson(writer: JsonWriter, value_: StickerGroupSection?) = toJsonSection(writer, value_)

    fun toJsonSection(writer: JsonWriter, value_: StickerGroupSection?) {
        // This adapter never writes JSON null for the whole object itself; a null value is an
        // error unless the adapter is wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // A name is written for every property in options order. How a null subtitle or seeAllText
        // is emitted is left to nullableStringAdapter and the writer's settings.
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("showSeeAll")
        booleanAdapter.toJson(writer, value_.showSeeAll)
        writer.name("seeAllText")
        nullableStringAdapter.toJson(writer, value_.seeAllText)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.name("isAnim")
        booleanAdapter.toJson(writer, value_.isAnim)
        writer.endObject()
    }
}
