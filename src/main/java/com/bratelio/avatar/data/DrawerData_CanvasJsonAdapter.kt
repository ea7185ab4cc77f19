/*
 * Converts DrawerData.Canvas to and from a JSON object with the integer keys w and h, both
 * required, using one shared Int adapter for the two values.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DrawerData_CanvasJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DrawerData.Canvas>() {
  private val options: JsonReader.Options = JsonReader.Options.of("w", "h")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "w")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("DrawerData.Canvas").append(')')
  }

  override fun fromJson(reader: JsonReader): DrawerData.Canvas {
      var w: Int? = null
      var h: Int? = null
      reader.beginObject()
      // Unknown keys are skipped, and a repeated w or h keeps its last value.
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                  reader.skipName()
                  reader.skipValue()
              }

              // An explicit null is rejected here, while an absent key is only detected after the
              // object ends.
              0 -> w = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("w", "w", reader)
              1 -> h = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("h", "h", reader)
          }
      }
      reader.endObject()
      // Canvas declares no default parameters, so no mask or reflective constructor is needed, and
      // a missing w or h throws missingProperty.
      return DrawerData.Canvas(
          w = w ?: throw Util.missingProperty("w", "w", reader),
          h = h ?: throw Util.missingProperty("h", "h", reader)
      )
  }

  override fun toJson(writer: JsonWriter, `value`: DrawerData.Canvas?) {
      // Writing a null Canvas directly throws, and the message points to nullSafe() for nullable
      // use.
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("w")
      intAdapter.toJson(writer, value.w)
      writer.name("h")
      intAdapter.toJson(writer, value.h)
      writer.endObject()
  }
}
