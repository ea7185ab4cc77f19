/*
 * Converts SearchTabConfigRC to and from JSON objects keyed tabs and default. fromJson reads the
 * known keys through the list and string adapters, skips any other key, and rejects explicit
 * nulls. A bit mask records which keys appeared, so absent ones take the class defaults through
 * the synthetic constructor, which is looked up once and cached. toJson writes both keys.
 */
package com.bratelio.sticker.moudle.search.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress(
  "DEPRECATION",
  "unused",
  "RedundantVisibilityModifier",
  "RedundantUnitReturnType",
  "LocalVariableName",
  "JSON_FORMAT_REDUNDANT",
  "PrivatePropertyName",
  "REDUNDANT_PROJECTION",
  "RemoveRedundantBackticks",
  "LongLine"
)
public class SearchTabConfigRCJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchTabConfigRC>() {
  /**
   * Index order matters: selectName returns 0 for tabs and 1 for default, matching the when
   * branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tabs", "default")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), setOf(), "tabs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(),
      "default")

  @Volatile
  private var constructorRef: Constructor<SearchTabConfigRC>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "SearchTabConfigRC" + ")"

  override fun fromJson(reader: JsonReader): SearchTabConfigRC {
    var tabs: List<String>? = null
    var `default`: String? = null
    // Bit 0 tracks tabs and bit 1 tracks default, and a cleared bit means the key was read; for
    // example, JSON with only tabs leaves mask -2, so default falls back to "All".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          tabs = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
          if (tabs == null) {
            // An explicit JSON null is an error, not a fallback to the default, because the mask
            // bit is already cleared.
            throw Util.unexpectedNull("tabs", "tabs", reader)
          }
        }
        1 -> {
          `default` = stringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
          if (`default` == null) {
            throw Util.unexpectedNull("default", "default", reader)
          }
        }
      }
    }
    reader.endObject()

    // Both low bits cleared (mask -4) means every field was read, so no default is needed.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SearchTabConfigRC(tabs as List<String>, `default` as String) as SearchTabConfigRC
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SearchTabConfigRC> =
          this.constructorRef ?:
              SearchTabConfigRC::class.java.getDeclaredConstructor(List::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            // The volatile cache lets later calls skip the reflective lookup; racing first calls
            // at worst repeat the same lookup.
            this.constructorRef = it
          }
      // The mask tells the synthetic constructor which arguments to replace with defaults, and the
      // trailing null fills its marker parameter.
      return localConstructor.newInstance(tabs, `default`, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: SearchTabConfigRC?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tabs")
    nullableListOfStringAdapter.toJson(writer, value.tabs)
    writer.name("default")
    stringAdapter.toJson(writer, value.default)
    writer.endObject()
  }
}
