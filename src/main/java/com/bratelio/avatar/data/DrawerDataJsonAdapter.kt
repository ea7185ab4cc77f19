/*
 * Reads and writes DrawerData as a JSON object with the keys canvas, drawers and tonings, handing
 * each value to an adapter obtained from the Moshi instance. fromJson records in a bitmask which
 * optional keys were present. When both were, it calls the primary constructor. Otherwise it calls
 * Kotlin's synthetic default-arguments constructor through reflection, looked up once and cached,
 * so that absent properties take the class defaults.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DrawerDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DrawerData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("canvas", "drawers", "tonings")

  private val canvasAdapter: JsonAdapter<DrawerData.Canvas?> =
      moshi.adapter(DrawerData.Canvas::class.java, emptySet(), "canvas")

  private val drawersAdapter: JsonAdapter<List<Drawer>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Drawer::class.java), emptySet(), "drawers")

  private val tonesAdapter: JsonAdapter<Map<String, Map<String, DrawerToningColor>>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(Map::class.java, String::class.java, DrawerToningColor::class.java)), emptySet(), "tonings")

  @Volatile
  private var constructorCache: Constructor<DrawerData>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("DrawerData").append(')')
  }

  override fun fromJson(reader: JsonReader): DrawerData {
      var canvas: DrawerData.Canvas? = null
      var drawers: List<Drawer>? = null
      var tonings: Map<String, Map<String, DrawerToningColor>>? = null
      // All bits start set. Bit 0 (canvas) and bit 2 (tonings) are cleared when their key appears,
      // while bit 1 for drawers stays set because that parameter has no default.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                  // Unknown keys are skipped together with their values, and a repeated known key
                  // overwrites the earlier value.
                  reader.skipName()
                  reader.skipValue()
              }

              0 -> {
                  canvas = canvasAdapter.fromJson(reader)
                  mask0 = mask0 and 0x0001.inv()
              }

              // An explicit JSON null for drawers raises unexpectedNull, while an absent drawers
              // key is caught only after the object ends.
              1 -> drawers = drawersAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("drawers", "drawers", reader)

              2 -> {
                  tonings = tonesAdapter.fromJson(reader)
                  mask0 = mask0 and 0x0004.inv()
              }
          }
      }
      reader.endObject()
      // With both optional keys present the mask is -1 & ~1 & ~4 = 0xFFFFFFFA, so the plain
      // constructor runs. With only drawers the mask stays -1, and both canvas and tonings fall
      // back to their null defaults.
      if (mask0 == 0xFFFFFFFA.toInt()) {
          return DrawerData(canvas, drawers ?: throw Util.missingProperty("drawers", "drawers", reader),
              tonings)
      }
      // These parameter types must match the synthetic constructor: the three properties, then an
      // int mask and the DefaultConstructorMarker. Map erases to java.util.Map, which
      // MutableMap::class.java also names.
      val localConstructor = this.constructorCache
          ?: DrawerData::class.java.getDeclaredConstructor(DrawerData.Canvas::class.java, List::class.java,
              MutableMap::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorCache = it }
      return localConstructor.newInstance(
          canvas,
          drawers ?: throw Util.missingProperty("drawers", "drawers", reader),
          tonings,
          mask0,
          null
      ) as DrawerData
  }

  /**
   * Every key is written even when its value is null, and the null handling is left to
   * canvasAdapter and tonesAdapter.
   */
  override fun toJson(writer: JsonWriter, `value`: DrawerData?) {
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("canvas")
      canvasAdapter.toJson(writer, value.canvas)
      writer.name("drawers")
      drawersAdapter.toJson(writer, value.drawers)
      writer.name("tonings")
      tonesAdapter.toJson(writer, value.tonings)
      writer.endObject()
  }
}
