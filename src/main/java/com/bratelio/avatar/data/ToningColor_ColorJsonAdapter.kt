/*
 * Reads and writes one `ToningColor.Color` stop as a JSON object with a `color` string and an
 * `offset` float. Both keys must be present and not null, unknown keys are skipped, and output
 * always writes `color` before `offset`.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ToningColor_ColorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ToningColor.Color>() {
  private val options: JsonReader.Options = JsonReader.Options.of("color", "offset")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "color")

  /**
   * Using the primitive float type means a JSON null offset comes back as null, and the read
   * branch then throws.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "offset")

  /**
   * For example, {"color":"x","offset":0.5,"extra":1} gives a `Color` with offset 0.5 and skips
   * "extra". Leaving out "offset" throws `missingProperty` once the object has been read.
   */
  override fun fromJson(reader: JsonReader): ToningColor.Color {
    var color: String? = null
    var offset: Float? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color",
            reader)
        1 -> offset = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "offset",
            reader)
      }
    }
    reader.endObject()
    return ToningColor.Color(
        color = color ?: throw Util.missingProperty("color", "color", reader),
        offset = offset ?: throw Util.missingProperty("offset", "offset", reader)
    )
  }

  /**
   * A null value throws `NullPointerException`, so nullable values must go through `nullSafe()`.
   */
  override fun toJson(writer: JsonWriter, value_: ToningColor.Color?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("color")
    stringAdapter.toJson(writer, value_.color)
    writer.name("offset")
    floatAdapter.toJson(writer, value_.offset)
    writer.endObject()
  }

  /**
   * The capacity of 39 fits the resulting text, "GeneratedJsonAdapter(ToningColor.Color)".
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ToningColor.Color").append(')') }
}
