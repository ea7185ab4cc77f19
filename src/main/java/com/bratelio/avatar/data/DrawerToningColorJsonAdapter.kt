/*
 * Converts DrawerToningColor to and from JSON objects keyed "id" and "toning" using Moshi.
 * fromJson accepts the keys in any order and hands the string and the color list to adapters
 * fetched once from the Moshi instance at construction. It builds the object only after the
 * closing brace. toJson writes both keys in a fixed order.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class DrawerToningColorJsonAdapter(moshi: Moshi) :
    JsonAdapter<DrawerToningColor>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "toning")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val toningAdapter: JsonAdapter<List<DrawerToningColor.Color>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      DrawerToningColor.Color::class.java), emptySet(), "toning")

  public override fun toString(): String = "GeneratedJsonAdapter(" + "DrawerToningColor" + ")"

  public override fun fromJson(reader: JsonReader): DrawerToningColor {
    var id: String? = null
    var toning: List<DrawerToningColor.Color>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the matched name in options, 0 for id and 1 for toning, or
      // -1 for anything else; a repeated key simply overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("id", "id", reader)
        1 -> toning = toningAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("toning", "toning", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, so missingProperty throws here instead of
    // building a partial object.
    return DrawerToningColor(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        toning = toning ?: throw Util.missingProperty("toning", "toning", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DrawerToningColor?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("toning")
    toningAdapter.toJson(writer, value_.toning)
    writer.endObject()
  }
}
