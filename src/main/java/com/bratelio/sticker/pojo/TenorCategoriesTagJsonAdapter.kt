/*
 * Converts TenorCategoriesTag to and from a JSON object with four optional string keys. fromJson
 * matches each key by its index in options and clears one mask bit per key it sees. If all four
 * keys appeared, it calls the plain constructor. Otherwise a cached reflective constructor takes
 * the mask, and the class's own defaults fill the rest.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("JsonClassNotSpecified", "RedundantVisibilityModifier", "RedundantNullableReturnType", "RedundantSemicolon", "UNCHECKED_CAST", "SpellCheckingInspection", "LocalVariableName", "PrivatePropertyName", "unused") public class TenorCategoriesTagJsonAdapter(moshi: Moshi) : JsonAdapter<TenorCategoriesTag>() {
  /**
   * Index order here must match the when branches in fromJson, so searchterm is 0 and name is 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("searchterm", "path", "image",
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "searchterm")

  @Volatile
  private var constructorRef: Constructor<TenorCategoriesTag>? = null

  override fun fromJson(reader: JsonReader): TenorCategoriesTag {
    var searchterm: String? = null
    var path: String? = null
    var image: String? = null
    var name: String? = null
    // Starts with every bit set, and each key read clears its own bit, so a set bit marks a
    // property left to its default. A key given as JSON null still clears its bit.
    var mask_ = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          searchterm = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 0))
        }
        1 -> {
          path = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 1))
        }
        2 -> {
          image = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 2))
        }
        3 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 3))
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 is -1 with bits 0 to 3 cleared. If only searchterm and name arrive, mask_ is
    // 0xfffffff6, so path and image go to the defaults path below.
    if (mask_ == 0xfffffff0.toInt()) {
      // All parameters are present
      return TenorCategoriesTag(
        searchterm = searchterm,
        path = path,
        image = image,
        name = name
      )
    }
    // Looked up once and cached, and concurrent first calls that each look it up get equivalent
    // constructors.
    val localConstructorRef = this.constructorRef ?: TenorCategoriesTag::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    val _result = localConstructorRef.newInstance(
        searchterm,
        path,
        image,
        name,
        mask_,
        null
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: TenorCategoriesTag?): Unit  {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("searchterm")
    nullableStringAdapter.toJson(writer, value_.searchterm)
    writer.name("path")
    nullableStringAdapter.toJson(writer, value_.path)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }

  /**
   * Capacity 40 is exactly 21 + 18 + 1 characters of the built string.
   */
  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("TenorCategoriesTag").append(')')
  }
}
