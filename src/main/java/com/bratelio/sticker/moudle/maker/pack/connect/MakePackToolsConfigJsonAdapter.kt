/*
 * Moshi adapter for MakePackToolsConfig. fromJson reads "headers" and "headersV2" and records in a
 * bit mask which defaulted parameters actually appeared. If both appeared, it calls the
 * constructor directly. Otherwise it calls the synthetic defaults constructor through reflection,
 * so absent fields take their declared defaults: the five default header names, or null. That
 * constructor is looked up once and cached in a volatile field. toJson always writes both keys.
 */
package com.bratelio.sticker.moudle.maker.pack.connect

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MakePackToolsConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MakePackToolsConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("headers", "headersV2")

  private val headersAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "headers")

  private val headersV2Adapter: JsonAdapter<List<MakePackTools>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      MakePackTools::class.java), emptySet(), "headersV2")

  @Volatile
  private var constructorRef: Constructor<MakePackToolsConfig>? = null

  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("MakePackToolsConfig").append(')') }

  override fun fromJson(reader: JsonReader): MakePackToolsConfig {
    var headers: List<String>? = null
    var headersV2: List<MakePackTools>? = null
    // Bit 0 stands for headers and bit 1 for headersV2. A set bit means "use the default", so the
    // mask starts with every bit set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          headers = headersAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("headers", "headers", reader)
          mask0 = mask0 and 0xFFFFFFFE.toInt()
        }

        1 -> {
          headersV2 = headersV2Adapter.fromJson(reader)
          // Because headersV2 is nullable, an explicit JSON null is accepted. The bit is still
          // cleared, so the null is kept rather than replaced by the default.
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with both keys present, -1 with bits 0 and 1 cleared is 0xFFFFFFFC. With only
    // headersV2 present, the mask is 0xFFFFFFFD, and bit 0 still set makes the defaults
    // constructor fill in the default headers.
    return if (mask0 == 0xFFFFFFFC.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      MakePackToolsConfig(headers as List<String>, headersV2)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MakePackToolsConfig> =
          this.constructorRef ?:
          MakePackToolsConfig::class.java.getDeclaredConstructor(List::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // headers may be null here, and the constructor then replaces it because its mask bit is
      // set. The trailing null fills the DefaultConstructorMarker parameter.
      localConstructor.newInstance( headers,
          headersV2,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: MakePackToolsConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("headers")
    headersAdapter.toJson(writer, value_.headers)
    writer.name("headersV2")
    headersV2Adapter.toJson(writer, value_.headersV2)
    writer.endObject()
  }
}
