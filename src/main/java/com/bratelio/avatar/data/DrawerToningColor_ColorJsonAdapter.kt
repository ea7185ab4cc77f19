/*
 * Converts DrawerToningColor.Color to and from JSON objects with keys "c" for the color string and
 * "o" for the opacity float. Both keys are required and non-null: a JSON null that the adapters
 * return throws as soon as it is read, and an absent key throws after the object closes.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DrawerToningColor_ColorJsonAdapter(moshi: Moshi) :
    JsonAdapter<DrawerToningColor.Color>() {
  private val options: JsonReader.Options = JsonReader.Options.of("c", "o")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "c")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "o")

  public override fun toString(): String = "GeneratedJsonAdapter(" +
      "DrawerToningColor.Color" + ")"

  public override fun fromJson(reader: JsonReader): DrawerToningColor.Color {
    // Locals start null so that a key never seen can be told apart from a parsed value.
    var code: String? = null
    var opacity: Float? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("c", "c",
            reader)
        // A numeric value such as 0.5 is stored as the Float opacity; for {"c":"x"} the loop ends
        // with opacity still null, and the missingProperty check below throws.
        1 -> opacity = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("o", "o",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DrawerToningColor.Color(
        c = code ?: throw Util.missingProperty("c", "c", reader),
        o = opacity ?: throw Util.missingProperty("o", "o", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DrawerToningColor.Color?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("c")
    stringAdapter.toJson(writer, value_.c)
    writer.name("o")
    floatAdapter.toJson(writer, value_.o)
    writer.endObject()
  }
}
