/*
 * Converts Tag to and from JSON with Moshi, and keeps the JSON keys exactly as they are spelled in
 * options. fromJson requires imagUrl, text and tag, and tracks which of the four defaulted
 * properties appeared in mask0. When all four appeared, it calls the constructor directly.
 * Otherwise it calls the constructor that takes a default mask, found by reflection and cached in
 * constructorRef, so that Kotlin fills in defaults for the missing ones. toJson always writes all
 * seven keys.
 */
package com.bratelio.sticker.moudle.tag.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TagJsonAdapter(moshi: Moshi) : JsonAdapter<Tag>() {
    private val options: JsonReader.Options = JsonReader.Options.of("imagUrl", "text", "tag",
        "backgroudcolor", "isSuperTag", "bigImageUrl", "childTags")

    /**
     * The type says non-null, but fromJson still returns null for a JSON null, which the elvis
     * checks in fromJson turn into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "imagUrl")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "backgroudcolor")

    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isSuperTag")

    private val listAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(
        List::class.java, String::class.java), emptySet(), "childTags")

    /**
     * Concurrent first calls may each look up the constructor; the field simply keeps the last one
     * written.
     */
    @Volatile
    private var constructorRef: Constructor<Tag>? = null

    override fun toString(): String = buildString(capacity = 25) {
        append("GeneratedJsonAdapter(")
        append("Tag")
        append(')')
    }

    override fun fromJson(reader: JsonReader): Tag {
        var imagUrl: String? = null
        var text: String? = null
        var tag: String? = null
        var backgroudcolor: String? = null
        var isSuperTag: Boolean? = null
        var bigImageUrl: String? = null
        var childTags: List<String>? = null
        // Bits 3 to 6 stand for constructor parameters 3 to 6 (backgroudcolor, isSuperTag,
        // bigImageUrl, childTags); a set bit means the key was absent and the default should
        // apply.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null for a required key fails here with unexpectedNull; a key
                // that is missing altogether fails later with missingProperty.
                0 -> imagUrl = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imagUrl",
                    "imagUrl", reader)

                1 -> text = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                    "text", reader)

                2 -> tag = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag",
                    reader)

                3 -> {
                    backgroudcolor = this.nullableStringAdapter.fromJson(reader)
                    // Clears bit 3 (0x8), even when the value read is null, because an explicit
                    // null still counts as given.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    isSuperTag = this.booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    bigImageUrl = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    childTags = this.listAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff87 is -1 with bits 3 to 6 (0x78) cleared. For example, if childTags is missing,
        // mask0 is 0xffffffc7, so this path is skipped and childTags takes its default.
        @Suppress("DEPRECATED_SINCE_KOTLIN") return if (mask0 == 0xffffff87.toInt()) {
            Tag(
                imagUrl = imagUrl ?: throw Util.missingProperty("imagUrl", "imagUrl", reader),
                text = text ?: throw Util.missingProperty("text", "text", reader),
                tag = tag ?: throw Util.missingProperty("tag", "tag", reader),
                backgroudcolor = backgroudcolor,
                isSuperTag = isSuperTag,
                bigImageUrl = bigImageUrl,
                childTags = childTags,
            )
        } else {
            // The signature is the seven properties followed by the Int mask and Moshi's marker
            // type for a default-argument constructor.
            val constructorRef = this.constructorRef ?:
            Tag::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, String::class.java, Boolean::class.javaObjectType,
            String::class.java, List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The required values are checked before the call, and the marker argument is passed
            // as null.
            constructorRef.newInstance(imagUrl ?: throw Util.missingProperty("imagUrl", "imagUrl",
            reader), text ?: throw Util.missingProperty("text", "text", reader), tag ?:
            throw Util.missingProperty("tag", "tag", reader), backgroudcolor, isSuperTag,
            bigImageUrl, childTags, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Tag?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties go through their nullable adapters, so every key is emitted in the same
        // order as options.
        writer.beginObject()
        writer.name("imagUrl")
        this.stringAdapter.toJson(writer, value_.imagUrl)
        writer.name("text")
        this.stringAdapter.toJson(writer, value_.text)
        writer.name("tag")
        this.stringAdapter.toJson(writer, value_.tag)
        writer.name("backgroudcolor")
        this.nullableStringAdapter.toJson(writer, value_.backgroudcolor)
        writer.name("isSuperTag")
        this.booleanAdapter.toJson(writer, value_.isSuperTag)
        writer.name("bigImageUrl")
        this.nullableStringAdapter.toJson(writer, value_.bigImageUrl)
        writer.name("childTags")
        this.listAdapter.toJson(writer, value_.childTags)
        writer.endObject()
    }
}
