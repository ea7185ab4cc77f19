/*
 * Converts NewUserTagSelectConfig to and from a JSON object whose keys enable, style and tags are
 * all required. fromJson reads the fields in any order, skips unknown keys, and rejects both JSON
 * nulls and absent keys. toJson writes the three keys in a fixed order. Each tag in the list is
 * decoded by whatever adapter the Moshi instance supplies for NewUserTag.
 */
package com.bratelio.sticker.moudle.tag.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class NewUserTagSelectConfigJsonAdapter(moshi: Moshi) : JsonAdapter<NewUserTagSelectConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enable", "style",
        "tags")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "enable")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "style")

    /**
     * tags has a non-null list type, so a JSON null or an absent tags key fails decoding rather
     * than yielding an empty list.
     */
    private val tagsAdapter: JsonAdapter<List<NewUserTag>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, NewUserTag::class.java),
        emptySet(), "tags")

    override fun fromJson(reader: JsonReader): NewUserTagSelectConfig {
        var enable: Boolean? = null
        var style: Int? = null
        var tags: List<NewUserTag>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value; unknown keys are skipped whole,
            // including nested objects or arrays.
            when (reader.selectName(options)) {
                0 ->
                    enable = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("enable", "enable", reader)
                1 ->
                    style = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("style", "style", reader)
                2 ->
                    tags = tagsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tags", "tags", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Missing keys are checked in the order enable, style, tags, so {"style":2} fails naming
        // enable even though tags is also absent.
        return NewUserTagSelectConfig(
            enable = enable ?: throw Util.missingProperty("enable", "enable", reader),
            style = style ?: throw Util.missingProperty("style", "style", reader),
            tags = tags ?: throw Util.missingProperty("tags", "tags", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: NewUserTagSelectConfig?) {
        // This adapter does not accept null itself; wrapping it with nullSafe() is what allows a
        // null value to be written.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value_.enable)
        writer.name("style")
        intAdapter.toJson(writer, value_.style)
        writer.name("tags")
        tagsAdapter.toJson(writer, value_.tags)
        writer.endObject()
    }

    /**
     * Capacity 44 matches the result: 21 characters of prefix, 22 for the type name and 1 closing
     * parenthesis.
     */
    override fun toString(): String = StringBuilder(44)
        .append("GeneratedJsonAdapter(")
        .append("NewUserTagSelectConfig")
        .append(')')
        .toString()
}
