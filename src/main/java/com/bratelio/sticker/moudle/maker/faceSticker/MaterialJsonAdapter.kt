/*
 * A Moshi adapter for Material in which both point and url are required. An explicit JSON null for
 * either key throws unexpectedNull as soon as it is read. A key that never appears throws
 * missingProperty after the object closes. Unknown keys are skipped. toJson writes point and then
 * url, and it rejects a null Material.
 */
package com.bratelio.sticker.moudle.maker.faceSticker

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * {@link JsonAdapter} for {@link Material}.
 */
class MaterialJsonAdapter(moshi: Moshi) : JsonAdapter<Material>() {
    /**
     * Index 0 is point and index 1 is url; fromJson's when branches follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("point", "url")

    private val pointAdapter: JsonAdapter<Point> =
        moshi.adapter(Point::class.java, emptySet(), "point")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "url")


    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Material").append(')')
    }

    override fun fromJson(reader: JsonReader): Material {
        var point: Point? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    point = pointAdapter.fromJson(reader)
                    // Non-null fields cannot take a JSON null, so the error is thrown at that key
                    // rather than at construction.
                    if (point == null) {
                        throw Util.unexpectedNull("point", "point", reader)
                    }
                }
                1 -> {
                    url = stringAdapter.fromJson(reader)
                    if (url == null) {
                        throw Util.unexpectedNull("url", "url", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"url":"x"} reaches this point with point still null and throws
        // missingProperty for "point".
        var result = Material(
            point = point ?: throw Util.missingProperty("point", "point", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader)
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: Material?) {
        if (value == null) {
            // Callers that need to write null must wrap the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("point")
        pointAdapter.toJson(writer, value.point)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
