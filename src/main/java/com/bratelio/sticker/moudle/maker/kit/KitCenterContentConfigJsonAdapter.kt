/*
 * Reads and writes KitCenterContentConfig as JSON for Moshi. fromJson walks the object's keys and
 * records in a bit mask which of the three properties appeared. If all three appeared, it calls
 * the primary constructor; otherwise it calls the defaults constructor so that missing properties
 * take their Kotlin defaults. toJson always writes all three keys in a fixed order.
 */
package com.bratelio.sticker.moudle.maker.kit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
internal class KitCenterContentConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KitCenterContentConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tabs",
      "headers", "headersV2")

  /**
   * The same list-of-strings adapter serves both tabs and headers.
   */
  private val tabsAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "tabs")

  private val contentListAdapter: JsonAdapter<List<KitCenterContent>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, KitCenterContent::class.java), emptySet(), "headersV2")

  @Volatile
  private var constructor: Constructor<KitCenterContentConfig>? = null

  override fun fromJson(reader: JsonReader): KitCenterContentConfig {
    var tabs: List<String>? = null
    var headers: List<String>? = null
    var headersV2: List<KitCenterContent>? = null
    // Bits left set mark properties missing from the JSON, so their defaults apply.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for an unknown key, which is skipped
      // together with its value.
      when (reader.selectName(options)) {
        0 -> {
          tabs = tabsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tabs", "tabs",
            reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          headers = tabsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("headers", "headers",
            reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          headersV2 = contentListAdapter.fromJson(reader)
          // An explicit null for headersV2 is accepted and still counts as present.
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 is -1 with bits 0, 1 and 2 cleared, so all three keys were present. For example, JSON
    // with only tabs leaves the mask at -2, and the defaults path fills in headers and headersV2.
    if (mask0 == -8) {
      return KitCenterContentConfig(
        tabs = tabs as List<String>,
        headers = headers as List<String>,
        headersV2 = headersV2
      )
    } else {
      val localConstructor = this.constructor
          ?: (KitCenterContentConfig::class.java.getDeclaredConstructor(List::class.java, MutableList::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructor = it })
      return localConstructor.newInstance(
          tabs,
          headers,
          headersV2,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: KitCenterContentConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tabs")
    this.tabsAdapter.toJson(writer, value_.tabs)
    writer.name("headers")
    this.tabsAdapter.toJson(writer, value_.headers)
    writer.name("headersV2")
    this.contentListAdapter.toJson(writer, value_.headersV2)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(")
      append("KitCenterContentConfig")
      append(')')
    }
}
