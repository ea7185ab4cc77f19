/*
 * Converts PushRecallConfig to and from JSON while keeping the data class defaults for keys the
 * JSON leaves out. fromJson records in a bit mask which of the six keys it read. When all six were
 * present it calls the normal constructor. Otherwise it calls the Kotlin synthetic defaults
 * constructor through reflection and passes the mask so that unread parameters take their declared
 * defaults. toJson writes every field in a fixed order.
 */
package com.bratelio.sticker.data.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PushRecallConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PushRecallConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("count", "delay", "type", "style",
      "importance", "largeIcon")

  /**
   * One Int adapter serves count, style and importance.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "delay")

  private val typeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val largeIconAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "largeIcon")

  @Volatile
  private var cachedConstructor: Constructor<PushRecallConfig>? = null

  override fun fromJson(reader: JsonReader): PushRecallConfig {
    // These starting values are placeholders, because the defaults constructor ignores any
    // argument whose mask bit is still set.
    var count: Int? = 0
    var delay: Long? = 0L
    var type: String? = null
    var style: Int? = 0
    var importance: Int? = 0
    var largeIcon: String? = null
    // Starts with every bit set, and each key read clears its parameter's bit, from bit 0 for
    // count up to bit 5 for largeIcon.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
          // For example, reading count and then delay clears bits 0 and 1, which leaves mask0 at
          // 0xfffffffc.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          delay = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("delay", "delay", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          style = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("style", "style", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          importance = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("importance",
              "importance", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // largeIcon is the only field that accepts a JSON null, and it still counts as present
          // and clears bit 5.
          largeIcon = largeIconAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value means bits 0 to 5 are all cleared, so every key appeared and no default is
    // needed.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PushRecallConfig(
          count = count!!,
          delay = delay!!,
          type = type as String,
          style = style!!,
          importance = importance!!,
          largeIcon = largeIcon
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PushRecallConfig> = this.cachedConstructor ?:
          PushRecallConfig::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
      // The mask tells the synthetic constructor which parameters to replace with defaults, and
      // the trailing null fills its marker parameter. With only delay read, count becomes 2, type
      // "sticker", style 0, importance 1 and largeIcon null.
      return localConstructor.newInstance(
          count,
          delay,
          type,
          style,
          importance,
          largeIcon,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PushRecallConfig?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("count")
    intAdapter.toJson(writer, value.count)
    writer.name("delay")
    longAdapter.toJson(writer, value.delay)
    writer.name("type")
    typeAdapter.toJson(writer, value.type)
    writer.name("style")
    intAdapter.toJson(writer, value.style)
    writer.name("importance")
    intAdapter.toJson(writer, value.importance)
    writer.name("largeIcon")
    largeIconAdapter.toJson(writer, value.largeIcon)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PushRecallConfig").append(')')
    }
}
