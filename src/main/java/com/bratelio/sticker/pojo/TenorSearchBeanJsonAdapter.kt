/*
 * Converts TenorSearchBean to and from JSON with the keys results and next. fromJson rejects a
 * null results, tracks the keys it sees in a bitmask, and uses the plain constructor only when
 * both keys appeared. Otherwise a cached reflective constructor fills the missing ones from the
 * class defaults, such as an empty results list. toJson writes both keys in a fixed order.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("JsonClassNotSpecified", "RedundantVisibilityModifier", "RedundantNullableReturnType", "RedundantSemicolon", "UNCHECKED_CAST", "SpellCheckingInspection", "LocalVariableName", "PrivatePropertyName", "unused") public class TenorSearchBeanJsonAdapter(moshi: Moshi) : JsonAdapter<TenorSearchBean>() {
  private val options: JsonReader.Options = JsonReader.Options.of("results", "next")

  private val listOfTenorSearchResultAdapter: JsonAdapter<List<TenorSearchResult>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TenorSearchResult::class.java), emptySet(),
      "results")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "next")

  @Volatile
  private var constructorRef: Constructor<TenorSearchBean>? = null

  override fun fromJson(reader: JsonReader): TenorSearchBean {
    var results: List<TenorSearchResult>? = null
    var next: String? = null
    var mask_ = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws rather than storing null, because results is non-nullable. An
          // absent key instead leaves bit 0 set, so the empty-list default applies.
          results = listOfTenorSearchResultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results", "results", reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 0))
        }
        1 -> {
          next = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 1))
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means bits 0 and 1 were both cleared. For {"next":"abc"}, mask_ is 0xfffffffd and
    // results becomes emptyList(). The cast below holds because bit 0 clears only after a non-null
    // list is read.
    if (mask_ == 0xfffffffc.toInt()) {
      // All parameters are present
      return TenorSearchBean(
        results = results as List<TenorSearchResult>,
        next = next
      )
    }
    // The parameter types must match the class's properties in order, followed by the Int mask and
    // the marker, or the lookup throws NoSuchMethodException.
    val localConstructorRef = this.constructorRef ?: TenorSearchBean::class.java.getDeclaredConstructor(java.util.List::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    val _result = localConstructorRef.newInstance(
        results,
        next,
        mask_,
        null
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: TenorSearchBean?): Unit  {
    // A null value throws here; wrapping this adapter with nullSafe() writes JSON null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    listOfTenorSearchResultAdapter.toJson(writer, value_.results)
    writer.name("next")
    nullableStringAdapter.toJson(writer, value_.next)
    writer.endObject()
  }

  /**
   * 37 is the exact length of the built string.
   */
  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("TenorSearchBean").append(')')
  }
}
