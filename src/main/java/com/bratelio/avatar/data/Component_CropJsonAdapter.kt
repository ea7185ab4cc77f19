/*
 * Converts Component.Crop to and from a JSON object with integer keys w, h, x and y, using one Int
 * adapter from Moshi for all four. toJson writes the keys in that order. fromJson accepts them in
 * any order, skips unknown keys, and requires all four to be present and non-null. Because Crop
 * declares no default values, no reflective constructor or mask is needed.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [Component.Crop].
 */
class Component_CropJsonAdapter(moshi: Moshi) : JsonAdapter<Component.Crop>() {
    /**
     * Each name's index is the value selectName returns for the branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("w", "h", "x", "y")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "w")


    /**
     * 36 is the length of the built text: 21 + 14 + 1 characters.
     */
    override fun toString(): String = StringBuilder(36).append("GeneratedJsonAdapter(").append("Component.Crop").append(')').toString()

    override fun toJson(writer: JsonWriter, value_: Component.Crop?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("w")
        intAdapter.toJson(writer, value_.w)
        writer.name("h")
        intAdapter.toJson(writer, value_.h)
        writer.name("x")
        intAdapter.toJson(writer, value_.x)
        writer.name("y")
        intAdapter.toJson(writer, value_.y)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Component.Crop  {
        var w: Int? = null
        var h: Int? = null
        var x: Int? = null
        var y: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws at once. A missing key throws only after endObject, in
                // the checks at the end.
                0 -> w = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("w", "w", reader)
                1 -> h = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("h", "h", reader)
                2 -> x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
                3 -> y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated key has already overwritten the earlier value, so the last occurrence of each
        // key is used here.
        return Component.Crop(
                w = w ?: throw Util.missingProperty("w", "w", reader),
                h = h ?: throw Util.missingProperty("h", "h", reader),
                x = x ?: throw Util.missingProperty("x", "x", reader),
                y = y ?: throw Util.missingProperty("y", "y", reader)
        )
    }

}
