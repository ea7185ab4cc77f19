/*
 * Converts OnlineBookmarkSticker objects to and from JSON with three string properties. Reading
 * records which of "original" and "thumb" appeared in a bit mask, while "id" is required and never
 * enters the mask. When both optional properties are present the plain constructor is used;
 * otherwise a cached reflective defaults constructor fills in the missing ones.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OnlineBookmarkStickerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OnlineBookmarkSticker>() {

    /**
     * Index 0 is "id", 1 "original", 2 "thumb"; the when branches in fromJson rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "original",
        "thumb")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "original")

    /**
     * Caches the reflective constructor after the first lookup so later reads skip
     * getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<OnlineBookmarkSticker>? = null

    /**
     * The capacity 43 is 21 + 21 + 1 characters of the final string.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("OnlineBookmarkSticker").append(')')
    }

    override fun fromJson(reader: JsonReader): OnlineBookmarkSticker {
        var id: String? = null
        var original: String? = null
        var thumb: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Only bits 1 and 2 are ever cleared; bit 0 stays set, so id is never given a
                    // default.
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    original = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    thumb = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 means bits 1 and 2 were cleared. With only "id" and "original" present, the
        // mask is 0xfffffffb and the defaults constructor supplies thumb.
        if (mask0 == 0xfffffff9.toInt()) {
            return OnlineBookmarkSticker(
                id ?: throw Util.missingProperty("id", "id", reader),
                original, thumb)
        }
        val localConstructor: Constructor<OnlineBookmarkSticker> = this.constructorRef ?:
                OnlineBookmarkSticker::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Passing mask0 with bit 0 set is harmless because a real id is always supplied on this
        // path.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            original,
            thumb,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: OnlineBookmarkSticker?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("original")
        nullableStringAdapter.toJson(writer, value_.original)
        writer.name("thumb")
        nullableStringAdapter.toJson(writer, value_.thumb)
        writer.endObject()
    }
}
