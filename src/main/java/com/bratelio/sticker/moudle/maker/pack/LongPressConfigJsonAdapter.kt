/*
 * Moshi adapter that converts LongPressConfig to and from a JSON object with a Boolean "enable"
 * and an Int "duration". fromJson matches each key by its position in options, passes each value
 * to a Moshi-supplied adapter, and skips unknown keys. Both fields are required: an explicit null
 * raises unexpectedNull and a missing key raises missingProperty. toJson writes both keys and
 * throws on a null config.
 */
package com.bratelio.sticker.moudle.maker.pack

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LongPressConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LongPressConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("enable", "duration")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "enable")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "duration")

  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("LongPressConfig").append(')') }

  override fun fromJson(reader: JsonReader): LongPressConfig {
    var enable: Boolean? = null
    var duration: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "enable" and 1 for "duration", following the order given to
      // options, and -1 for any other key.
      when (reader.selectName(options)) {
        0 -> {
          enable = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("enable", "enable", reader)
        }

        1 -> {
          duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
              "duration", reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the last value read is the one used.
    return LongPressConfig(
        enable = enable ?: throw Util.missingProperty("enable", "enable", reader),
        duration = duration ?: throw Util.missingProperty("duration", "duration", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LongPressConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("enable")
    booleanAdapter.toJson(writer, value_.enable)
    writer.name("duration")
    intAdapter.toJson(writer, value_.duration)
    writer.endObject()
  }
}
