/*
 * Reads and writes `ToningColor` as a JSON object with the keys `id` and `colors`. Stops in the
 * list are handled by whatever adapter the given `Moshi` returns for `ToningColor.Color`. Both
 * keys are required and must not be null, and unknown keys are skipped.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class ToningColorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ToningColor>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "colors")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * The element adapter comes from `Moshi` for `List<ToningColor.Color>`, so the handling of each
   * stop depends on the adapter registered for `ToningColor.Color`.
   */
  private val colorsAdapter: JsonAdapter<List<ToningColor.Color>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ToningColor.Color::class.java),
      emptySet(), "colors")

  /**
   * Keys may come in any order. A repeated key keeps its last value. An explicit null throws
   * `unexpectedNull` at once, and an absent key throws `missingProperty` after the object is
   * closed.
   */
  override fun fromJson(reader: JsonReader): ToningColor {
    var id: String? = null
    var colors: List<ToningColor.Color>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> colors = colorsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("colors",
            "colors", reader)
      }
    }
    reader.endObject()
    return ToningColor(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        colors = colors ?: throw Util.missingProperty("colors", "colors", reader)
    )
  }

  /**
   * Always writes `id` then `colors`. A null value is rejected unless the caller wraps the adapter
   * with `nullSafe()`.
   */
  override fun toJson(writer: JsonWriter, value_: ToningColor?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("colors")
    colorsAdapter.toJson(writer, value_.colors)
    writer.endObject()
  }

  /**
   * The capacity of 33 fits the resulting text, "GeneratedJsonAdapter(ToningColor)".
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ToningColor").append(')') }
}
