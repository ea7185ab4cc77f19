/*
 * Converts NewUserTag to and from a JSON object with the keys name and imageUrls. fromJson
 * collects fields by their position in options, then builds the tag, requiring name and allowing
 * imageUrls to be absent or null. toJson writes both keys in a fixed order.
 */
package com.bratelio.sticker.moudle.tag.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class NewUserTagJsonAdapter(moshi: Moshi) : JsonAdapter<NewUserTag>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "imageUrls")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val imageUrlsAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "imageUrls")

    override fun fromJson(reader: JsonReader): NewUserTag {
        var name: String? = null
        var imageUrls: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns an index into options, or -1 for unlisted keys; a repeated key
            // overwrites the earlier value. Example: {"name":"cats","x":1} gives name cats and
            // imageUrls null.
            when (reader.selectName(options)) {
                0 ->
                    name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                1 ->
                    imageUrls = imageUrlsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A JSON null for name already failed above with unexpectedNull; an absent name fails here
        // with missingProperty.
        return NewUserTag(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            imageUrls = imageUrls
        )
    }

    override fun toJson(writer: JsonWriter, value_: NewUserTag?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("imageUrls")
        imageUrlsAdapter.toJson(writer, value_.imageUrls)
        writer.endObject()
    }

    /**
     * Capacity 32 is exactly the result length: 21 characters of prefix, 10 for NewUserTag and 1
     * closing parenthesis.
     */
    override fun toString(): String = StringBuilder(32)
        .append("GeneratedJsonAdapter(")
        .append("NewUserTag")
        .append(')')
        .toString()
}
