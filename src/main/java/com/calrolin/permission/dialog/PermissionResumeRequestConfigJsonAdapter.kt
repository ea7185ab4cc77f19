/*
 * Converts `PermissionResumeRequestConfig` to and from JSON by matching six snake_case keys
 * against a precomputed options table. `fromJson` walks the object once and keeps each matched
 * value in a local. When the object ends it builds the config, so absent keys stay null. `toJson`
 * always writes the same six names in a fixed order and delegates every value to one shared
 * nullable string adapter.
 */
package com.calrolin.permission.dialog

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PermissionResumeRequestConfigJsonAdapter(moshi: Moshi) : JsonAdapter<PermissionResumeRequestConfig>() {
    /**
     * Each name's position here is the index that `selectName` returns, so it must match the
     * `when` branches 0 to 5; reordering the names would swap fields.
     */
    private val options =
        JsonReader.Options.of("title", "subtitle", "image", "confirm_title", "cancel_title", "display_times")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

    override fun fromJson(reader: JsonReader): PermissionResumeRequestConfig {
        var title: String? = null
        var subtitle: String? = null
        var image: String? = null
        var confirmTitle: String? = null
        var cancelTitle: String? = null
        var displayTimes: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the index of the matching name, or -1 for a name not in the options.
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, so {"title":"a","title":"b"} yields
                // title "b".
                0 -> title = nullableStringAdapter.fromJson(reader)
                1 -> subtitle = nullableStringAdapter.fromJson(reader)
                2 -> image = nullableStringAdapter.fromJson(reader)
                3 -> confirmTitle = nullableStringAdapter.fromJson(reader)
                4 -> cancelTitle = nullableStringAdapter.fromJson(reader)
                5 -> displayTimes = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PermissionResumeRequestConfig(
            title = title,
            subtitle = subtitle,
            image = image,
            confirm_title = confirmTitle,
            cancel_title = cancelTitle,
            display_times = displayTimes,
        )
    }

    /**
     * A null config throws rather than writing JSON null; callers wanting null support wrap the
     * adapter with `nullSafe()`.
     */
    override fun toJson(writer: JsonWriter, value_: PermissionResumeRequestConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("confirm_title")
        nullableStringAdapter.toJson(writer, value_.confirm_title)
        writer.name("cancel_title")
        nullableStringAdapter.toJson(writer, value_.cancel_title)
        writer.name("display_times")
        nullableStringAdapter.toJson(writer, value_.display_times)
        writer.endObject()
    }

    /**
     * The 51 only sets the builder's initial capacity and does not limit the length.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(")
        append("PermissionResumeRequestConfig")
        append(')')
    }
}
