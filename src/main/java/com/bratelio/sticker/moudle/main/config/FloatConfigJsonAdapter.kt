/*
 * Converts FloatConfig to and from a JSON object through Moshi adapters for Int, List<String> and
 * String. Reading keeps width and height as nullable locals so their absence can be detected, and
 * seeds the other locals with the class defaults. After the closing brace it requires width and
 * height before building the object; writing emits all six names in declaration order.
 */
package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FloatConfigJsonAdapter(moshi: Moshi) : JsonAdapter<FloatConfig>() {
  /**
   * Indexes 0 to 5 select the when branches below, so this order must match them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("width", "height", "marginEnd",
      "marginBottom", "images", "action")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "width")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "images")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "action")

  override fun fromJson(reader: JsonReader): FloatConfig {
    var width: Int? = null
    var height: Int? = null
    // Absent optional properties keep the defaults of FloatConfig.
    var marginEnd: Int = 0
    var marginBottom: Int = 0
    var images: List<String> = mutableListOf()
    var action: String? = "Maker"
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for any Int or list field throws rather than falling back to the
        // default.
        0 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
            reader)
        1 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
            "height", reader)
        2 -> marginEnd = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marginEnd",
            "marginEnd", reader)
        3 -> marginBottom = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marginBottom",
            "marginBottom", reader)
        4 -> images = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images",
            "images", reader)
        // Only action accepts null, so {"action":null} yields a null action even though the
        // default is "Maker".
        5 -> action = stringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Example: {"width":10,"height":20} yields margins 0, an empty image list and action "Maker";
    // omitting height throws here.
    return FloatConfig(
        width = width ?: throw Util.missingProperty("width", "width", reader),
        height = height ?: throw Util.missingProperty("height", "height", reader),
        marginEnd = marginEnd,
        marginBottom = marginBottom,
        images = images,
        action = action
    )
  }

  override fun toJson(writer: JsonWriter, value_: FloatConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("width")
    intAdapter.toJson(writer, value_.width)
    writer.name("height")
    intAdapter.toJson(writer, value_.height)
    writer.name("marginEnd")
    intAdapter.toJson(writer, value_.marginEnd)
    writer.name("marginBottom")
    intAdapter.toJson(writer, value_.marginBottom)
    writer.name("images")
    listOfStringAdapter.toJson(writer, value_.images)
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("FloatConfig").append(')') }
}
