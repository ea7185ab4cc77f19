/*
 * Converts PrivateShareGenerateResult to and from a JSON object with the keys url, password and
 * type. fromJson reads the keys in any order into nullable locals, skips unknown keys and builds
 * the result only after the object closes. toJson writes all three keys in a fixed order. One
 * String adapter serves all three fields.
 */
package com.bratelio.sticker.data.api.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PrivateShareGenerateResultJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PrivateShareGenerateResult>() {
    /**
     * The position of each name here is the number selectName returns in fromJson, so this order
     * must match the branches of the when.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "password", "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

    override fun fromJson(reader: JsonReader): PrivateShareGenerateResult {
        var url: String? = null
        var password: String? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any of the three fields throws at once, before the
                // missing-property check is reached.
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password", reader)
                2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                -1 -> {
                    // selectName returns -1 for a name not in options, and both the name and its
                    // value are skipped so the reader stops at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object leaves its local null, which throws a missing-property
        // error, and a key given twice keeps the last value read.
        return PrivateShareGenerateResult(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: PrivateShareGenerateResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PrivateShareGenerateResult)"
    }
}
