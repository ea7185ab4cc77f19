/*
 * Converts GIF to and from a JSON object with the optional keys url, dims, preview and size.
 * fromJson accepts the keys in any order, keeps explicit nulls as null and skips unknown keys. It
 * records in a bit mask which keys were present, so absent ones can take GIF's constructor
 * defaults. toJson writes the four properties in a fixed order.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GIFJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GIF>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url", "dims", "preview", "size")

    /**
     * One nullable string adapter serves both url and preview.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "url")

    private val nullableListOfLongAdapter: JsonAdapter<List<Long>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
            emptySet(), "dims")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "size")

    @Volatile
    private var constructorRef: Constructor<GIF>? = null

    override fun fromJson(reader: JsonReader): GIF {
        var url: String? = null
        var dims: List<Long>? = null
        var preview: String? = null
        var size: Long? = null
        // Bits 0 to 3 stand for url, dims, preview and size. Reading a key clears its bit even
        // when the value is null, so a key present with null differs from an absent key.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    dims = nullableListOfLongAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    preview = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    size = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values so parsing continues at
                    // the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four fields were read: no defaults needed
        return if (mask == 0xfffffff0.toInt()) {
            // Here bits 0 to 3 are all cleared, so the values read, nulls included, go straight to
            // the plain constructor.
            GIF(
                url,
                dims,
                preview,
                size
            )
        } else {
            // Missing keys go through the cached defaults constructor, which fills each parameter
            // whose bit is still set. For example, {"url":"a","size":5} leaves the mask at
            // 0xfffffff6: bits 1 and 2 are set, so dims and preview take their defaults.
            val localConstructor: Constructor<GIF> = this.constructorRef ?:
                    GIF::class.java.getDeclaredConstructor(String::class.java, List::class.java,
                    String::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(url, dims, preview, size, mask, null)
        }
    }

    /**
     * A null GIF is rejected outright; a non-null one has each of its four values written through
     * the matching nullable adapter.
     */
    override fun toJson(writer: JsonWriter, value: GIF?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("dims")
        nullableListOfLongAdapter.toJson(writer, value.dims)
        writer.name("preview")
        nullableStringAdapter.toJson(writer, value.preview)
        writer.name("size")
        nullableLongAdapter.toJson(writer, value.size)
        writer.endObject()
    }

    /**
     * A capacity of 25 is exactly the length of GeneratedJsonAdapter(GIF).
     */
    override fun toString(): String = StringBuilder(25).apply {
        append("GeneratedJsonAdapter(").append("GIF").append(')')
    }.toString()
}
