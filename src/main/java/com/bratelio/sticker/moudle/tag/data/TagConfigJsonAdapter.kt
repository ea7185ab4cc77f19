/*
 * Converts TagConfig to and from a four-key JSON object with Moshi. fromJson reads the values into
 * local nullable variables, matches each key by its index in options, skips unknown keys, and then
 * builds TagConfig from whatever it found. toJson writes all four keys in a fixed order.
 */
package com.bratelio.sticker.moudle.tag.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class TagConfigJsonAdapter(moshi: Moshi) : JsonAdapter<TagConfig>() {
    /**
     * The position of each name here is the index that selectName returns, so the order must stay
     * in step with the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "enable", "tags", "type", "key")

    private val enableAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "enable")

    private val tagsAdapter: JsonAdapter<List<Tag>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Tag::class.java),
        emptySet(), "tags")

    /**
     * This one nullable string adapter reads and writes both "type" and "key".
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "type")

    override fun toString(): String = buildString(capacity = 31) {
        append("GeneratedJsonAdapter(")
        append("TagConfig")
        append(')')
    }

    override fun fromJson(reader: JsonReader): TagConfig {
        var enable: Boolean? = null
        var tags: List<Tag>? = null
        var type: String? = null
        var key: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key that is not in options, and that value is then
            // skipped.
            when (reader.selectName(this.options)) {
                0 -> enable = this.enableAdapter.fromJson(reader)

                1 -> tags = this.tagsAdapter.fromJson(reader)

                2 -> type = this.stringAdapter.fromJson(reader)

                3 -> key = this.stringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that is absent stays null, so {} yields a TagConfig with all four properties null;
        // if a key is repeated, its last value wins.
        return TagConfig(
            enable = enable,
            tags = tags,
            type = type,
            key = key,
        )
    }

    override fun toJson(writer: JsonWriter, value_: TagConfig?) {
        // This adapter rejects a null root value; callers that may pass null must use nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        this.enableAdapter.toJson(writer, value_.enable)
        writer.name("tags")
        this.tagsAdapter.toJson(writer, value_.tags)
        writer.name("type")
        this.stringAdapter.toJson(writer, value_.type)
        writer.name("key")
        this.stringAdapter.toJson(writer, value_.key)
        writer.endObject()
    }
}
