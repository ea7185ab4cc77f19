/*
 * Maps a JSON object with a "results" string array to TenorSearchSuggestion and back through
 * Moshi's streaming reader and writer. fromJson records in a bit mask whether the key appeared,
 * then uses either the plain constructor or a cached default-argument constructor; toJson writes
 * the single key.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TenorSearchSuggestionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TenorSearchSuggestion>() {
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "results")

  @Volatile
  private var constructorRef: Constructor<TenorSearchSuggestion>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "TenorSearchSuggestion" + ')'

  override fun fromJson(reader: JsonReader): TenorSearchSuggestion {
    var results: List<String>? = null
    // All bits start set, and reading "results" clears bit 0 even when its value is JSON null, so
    // an explicit null is kept while a missing key leaves the constructor default in place.
    var mask0 = -1
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
          continue@loop
        }
        0 -> {
          results = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
      }
    }
    reader.endObject()
    // (1 shl 0).inv() is -2, which is reached only if "results" was seen; an absent key leaves
    // mask0 at -1, which selects the reflective path.
    if (mask0 == (1 shl 0).inv()) {
      return TenorSearchSuggestion(
          results = results
      )
    } else {
      val localConstructor: Constructor<TenorSearchSuggestion> = this.constructorRef ?:
          TenorSearchSuggestion::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{
            this.constructorRef = it
          }
      return localConstructor.newInstance(
          results,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TenorSearchSuggestion?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    nullableListOfStringAdapter.toJson(writer, value.results)
    writer.endObject()
  }
}
