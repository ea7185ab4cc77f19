/*
 * Reads and writes MainContent as a JSON object whose only field is the string "name", using
 * Moshi's String adapter for the value.
 */
package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MainContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MainContent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun fromJson(reader: JsonReader): MainContent {
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "name" and -1 for any other key, which is skipped. A repeated
      // "name" overwrites the earlier one, so {"name":"a","name":"b","x":1} yields name "b".
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "name" throws here, while an explicit null was already rejected by unexpectedNull.
    return MainContent(
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: MainContent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  /**
   * 33 is the exact length of the string built here.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("MainContent").append(')')
  }
}
