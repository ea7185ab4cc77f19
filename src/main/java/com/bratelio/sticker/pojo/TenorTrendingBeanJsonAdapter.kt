/*
 * Maps a paged JSON object with a "results" array of TenorTrendingResult and a "next" string to
 * TenorTrendingBean and back. List elements are decoded by a Moshi list adapter that delegates to
 * whatever adapter Moshi holds for TenorTrendingResult. fromJson tracks which keys appeared in a
 * bit mask and picks the plain constructor when both did, or a cached default-argument constructor
 * otherwise.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TenorTrendingBeanJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TenorTrendingBean>() {
  /**
   * Index 0 ("results") and index 1 ("next") must line up with the when branches and with mask
   * bits 0 and 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("results", "next")

  private val nullableListOfTenorTrendingResultAdapter: JsonAdapter<List<TenorTrendingResult>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TenorTrendingResult::class.java), emptySet(),
      "results")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "next")

  @Volatile
  private var constructorRef: Constructor<TenorTrendingBean>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "TenorTrendingBean" + ')'

  override fun fromJson(reader: JsonReader): TenorTrendingBean {
    var results: List<TenorTrendingResult>? = null
    var next: String? = null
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
          results = nullableListOfTenorTrendingResultAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          next = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
      }
    }
    reader.endObject()
    // Both keys seen gives -4; with only "results" present mask0 is -2, so bit 1 stays set and the
    // constructor fills in the default for next.
    if (mask0 == (1 shl 0).inv() and (1 shl 1).inv()) {
      return TenorTrendingBean(
          results = results,
          next = next
      )
    } else {
      // Later calls reuse the constructor stored here; concurrent first calls may each look it up,
      // which only repeats work.
      val localConstructor: Constructor<TenorTrendingBean> = this.constructorRef ?:
          TenorTrendingBean::class.java.getDeclaredConstructor(List::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          results,
          next,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TenorTrendingBean?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    nullableListOfTenorTrendingResultAdapter.toJson(writer, value.results)
    writer.name("next")
    nullableStringAdapter.toJson(writer, value.next)
    writer.endObject()
  }
}
