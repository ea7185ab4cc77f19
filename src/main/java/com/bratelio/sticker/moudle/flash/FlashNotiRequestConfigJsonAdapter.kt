/*
 * Moshi adapter that converts FlashNotiRequestConfig to and from a JSON object with the keys num,
 * style, scene and count. Fields are matched by their index in options, and unknown keys are
 * skipped. num and style are required non-null ints. scene and count are nullable, and mask0
 * records which of them appeared. When both appear, the plain constructor is called; otherwise the
 * class's defaults constructor is found by reflection, cached in constructorRef and given the mask
 * so that absent fields take their declared defaults.
 */
package com.bratelio.sticker.moudle.flash

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FlashNotiRequestConfigJsonAdapter(moshi: Moshi) : JsonAdapter<FlashNotiRequestConfig>() {

  private val options: JsonReader.Options = JsonReader.Options.of("num", "style", "scene", "count")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "num")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "scene")

  @Volatile
  private var constructorRef: Constructor<FlashNotiRequestConfig>? = null

  override fun fromJson(reader: JsonReader): FlashNotiRequestConfig {
    var num: Int? = null
    var style: Int? = null
    var scene: Int? = null
    var count: Int? = null
    // All bits start set, and a set bit means "use the default". Bit value 4 tracks scene and bit
    // value 8 tracks count.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          num = intAdapter.fromJson(reader)
          // An explicit JSON null throws unexpectedNull, while a missing key is caught after the
          // loop with missingProperty.
          if (num == null) {
            throw Util.unexpectedNull("num", "num", reader)
          }
        }
        1 -> {
          style = intAdapter.fromJson(reader)
          if (style == null) {
            throw Util.unexpectedNull("style", "style", reader)
          }
        }
        2 -> {
          scene = nullableIntAdapter.fromJson(reader)
          // Any scene key clears its bit, even one whose value is null, so an explicit null
          // overrides the default.
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        3 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }
      }
    }
    reader.endObject()
    // Both optional properties were read, so the plain constructor can be used
    if (mask0 == -13) {
      // num and style are still null here if their keys never appeared.
      if (num == null) {
        throw Util.missingProperty("num", "num", reader)
      }

      if (style == null) {
        throw Util.missingProperty("style", "style", reader)
      }

      @Suppress("UNCHECKED_CAST")
      return FlashNotiRequestConfig(
        num,
        style,
        scene,
        count
      )
    } else {
      // The reflective lookup happens once and is then reused. With @Volatile, other threads see
      // the cached constructor, and two first calls racing only repeat the lookup.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?:
          FlashNotiRequestConfig::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      if (num == null) {
        throw Util.missingProperty("num", "num", reader)
      }

      if (style == null) {
        throw Util.missingProperty("style", "style", reader)
      }

      // For example, if only scene is present, mask0 is -1 with 4 cleared, which is -5. Bit 8 is
      // still set, so count gets its default value.
      return localConstructor.newInstance(
        num,
        style,
        scene,
        count,
        mask0,
        null
      )
    }
  }

  /**
   * The value must be non-null; nullable use needs nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: FlashNotiRequestConfig?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("num")
    intAdapter.toJson(writer, value.num)
    writer.name("style")
    intAdapter.toJson(writer, value.style)
    writer.name("scene")
    // scene and count are always passed to the writer, including when they are null.
    nullableIntAdapter.toJson(writer, value.scene)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value.count)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("FlashNotiRequestConfig").append(')')
  }
}
