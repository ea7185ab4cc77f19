/*
 * Converts QuitRecConfig to and from a JSON object using Moshi delegate adapters for each field
 * type. Reading matches each name against a fixed option table by index and stores the decoded
 * value in a local, building the object only after the closing brace. Writing emits all four names
 * in a fixed order, including null fields.
 */
package com.bratelio.sticker.moudle.main.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class QuitRecConfigJsonAdapter(moshi: Moshi) : JsonAdapter<QuitRecConfig>() {
  /**
   * Indexes 0 to 3 select the when branches in fromJson, so reordering these names changes which
   * field a value lands in.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("recEnable", "img",
      "uiBtnStyle", "btnAction")

  /**
   * Boxed types keep the adapters nullable, so a JSON null decodes to null instead of failing.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "recEnable")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "img")

  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "uiBtnStyle")

  override fun fromJson(reader: JsonReader): QuitRecConfig {
    var recEnable: Boolean? = null
    var img: String? = null
    var uiBtnStyle: Int? = null
    var btnAction: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> recEnable = booleanAdapter.fromJson(reader)
        1 -> img = stringAdapter.fromJson(reader)
        2 -> uiBtnStyle = integerAdapter.fromJson(reader)
        3 -> btnAction = integerAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every field is nullable, so a missing key simply leaves null and no property is required.
    return QuitRecConfig(
        recEnable = recEnable,
        img = img,
        uiBtnStyle = uiBtnStyle,
        btnAction = btnAction
    )
  }

  override fun toJson(writer: JsonWriter, value_: QuitRecConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("recEnable")
    booleanAdapter.toJson(writer, value_.recEnable)
    writer.name("img")
    stringAdapter.toJson(writer, value_.img)
    writer.name("uiBtnStyle")
    integerAdapter.toJson(writer, value_.uiBtnStyle)
    writer.name("btnAction")
    integerAdapter.toJson(writer, value_.btnAction)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("QuitRecConfig").append(')') }
}
