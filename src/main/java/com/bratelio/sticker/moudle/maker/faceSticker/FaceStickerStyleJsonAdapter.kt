/*
 * A Moshi adapter that converts FaceStickerStyle to and from a JSON object with the keys preview,
 * frame, materials and select. fromJson matches each key against a fixed options table and hands
 * the value to a nested adapter. It skips unknown keys and builds the style after the object
 * closes, so absent keys keep the defaults. toJson writes the same four keys in a fixed order
 * through the same nested adapters.
 */
package com.bratelio.sticker.moudle.maker.faceSticker

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * {@link JsonAdapter} for {@link FaceStickerStyle}.
 */
class FaceStickerStyleJsonAdapter(moshi: Moshi) : JsonAdapter<FaceStickerStyle>() {
  /**
   * selectName returns indices 0 to 3 in this order, and the when in fromJson depends on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("preview", "frame", "materials", "select")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "preview")

  private val materialListAdapter: JsonAdapter<List<Material>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Material::class.java), emptySet(),
      "materials")

  /**
   * The boxed Boolean type lets select hold a JSON null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "select")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("FaceStickerStyle").append(')')
  }

  override fun fromJson(reader: JsonReader): FaceStickerStyle {
    var preview: String? = null
    var frame: String? = null
    // These match the constructor defaults, so a missing key gives an empty materials list and a
    // false select; an explicit JSON null overrides them with null.
    var materials: List<Material>? = ArrayList()
    var select: Boolean? = false
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns -1 for any name not in options, which is handled by skipping both the name and its
      // value.
      when (reader.selectName(options)) {
        0 -> {
          preview = stringAdapter.fromJson(reader)
        }
        1 -> {
          frame = stringAdapter.fromJson(reader)
        }
        2 -> {
          materials = materialListAdapter.fromJson(reader)
        }
        3 -> {
          select = nullableBooleanAdapter.fromJson(reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are positional, so their order must match the constructor: preview, frame,
    // materials, select.
    return FaceStickerStyle(
        preview,frame,materials, select)
  }

  override fun toJson(writer: JsonWriter, value: FaceStickerStyle?) {
    if (value == null) {
      // A null style is rejected here rather than written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("preview")
    stringAdapter.toJson(writer, value.preview)
    writer.name("frame")
    stringAdapter.toJson(writer, value.frame)
    writer.name("materials")
    materialListAdapter.toJson(writer, value.materials)
    writer.name("select")
    nullableBooleanAdapter.toJson(writer, value.select)
    writer.endObject()
  }
}
