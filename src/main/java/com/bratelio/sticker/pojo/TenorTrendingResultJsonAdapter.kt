/*
 * Maps one result entry with ten keys, among them "tags", "media_formats", "created", "shares" and
 * "id", to TenorTrendingResult and back. Each key has its own index in options, its own when
 * branch and its own mask bit. Some adapters serve several properties, such as the one string
 * adapter used for url, itemurl, title and id. fromJson reads keys in any order and skips unknown
 * ones. When all ten keys appeared it calls the plain constructor; otherwise it passes the mask to
 * a cached default-argument constructor so that absent properties take their defaults. toJson
 * writes all ten keys in the order of options.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TenorTrendingResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TenorTrendingResult>() {
  /**
   * Position in this list is the contract: index n selects when branch n and mask bit n, and the
   * JSON key "media_formats" at index 2 feeds the media property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tags", "url", "media_formats",
      "created", "shares", "itemurl", "composite", "hasaudio", "title", "id")

  /**
   * Elements of "tags" come back as whatever Moshi's untyped adapter produces, so the list may mix
   * types and contain nulls.
   */
  private val nullableListOfNullableAnyAdapter: JsonAdapter<List<Any?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(), "tags")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  private val nullableTenorTrendingMediaAdapter: JsonAdapter<TenorTrendingMedia?> =
      moshi.adapter(TenorTrendingMedia::class.java, emptySet(), "media")

  /**
   * Boxed types are requested so that a JSON null can be returned as null instead of failing on a
   * primitive.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "created")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "shares")

  /**
   * Any maps to Moshi's untyped adapter, so "composite" may hold an object, array, string, number,
   * boolean or null.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "composite")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "hasaudio")

  @Volatile
  private var constructorRef: Constructor<TenorTrendingResult>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "TenorTrendingResult" + ')'

  override fun fromJson(reader: JsonReader): TenorTrendingResult {
    var tags: List<Any?>? = null
    var url: String? = null
    var media: TenorTrendingMedia? = null
    var created: Double? = null
    var shares: Long? = null
    var itemurl: String? = null
    var composite: Any? = null
    var hasaudio: Boolean? = null
    var title: String? = null
    var id: String? = null
    // Ten bits are tracked, so the fully read value is -1024 (bits 0 to 9 cleared), and the higher
    // bits always stay set.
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
          tags = nullableListOfNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          media = nullableTenorTrendingMediaAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          created = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          shares = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          itemurl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          composite = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          hasaudio = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
      }
    }
    reader.endObject()
    // If only "id" is missing, bit 9 stays set and mask0 is -512, which fails this test and routes
    // to the default-argument constructor.
    if (mask0 == (1 shl 0).inv() and (1 shl 1).inv() and (1 shl 2).inv() and (1 shl 3).inv() and
        (1 shl 4).inv() and (1 shl 5).inv() and (1 shl 6).inv() and (1 shl 7).inv() and (1 shl 8)
        .inv() and (1 shl 9).inv()) {
      return TenorTrendingResult(
          tags = tags,
          url = url,
          media = media,
          created = created,
          shares = shares,
          itemurl = itemurl,
          composite = composite,
          hasaudio = hasaudio,
          title = title,
          id = id
      )
    } else {
      // The looked-up signature is the ten property types in declaration order, followed by the
      // int mask and the marker parameter. Changing a property's type or order requires changing
      // this list and the newInstance arguments together.
      val localConstructor: Constructor<TenorTrendingResult> = this.constructorRef ?:
          TenorTrendingResult::class.java.getDeclaredConstructor(List::class.java, String::class.java,
          TenorTrendingMedia::class.java, Double::class.javaObjectType, Long::class.javaObjectType, String::class.java,
          Any::class.java, Boolean::class.javaObjectType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          tags,
          url,
          media,
          created,
          shares,
          itemurl,
          composite,
          hasaudio,
          title,
          id,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TenorTrendingResult?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tags")
    nullableListOfNullableAnyAdapter.toJson(writer, value.tags)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    // The property media is written back under "media_formats" so that the output can be read
    // again by fromJson.
    writer.name("media_formats")
    nullableTenorTrendingMediaAdapter.toJson(writer, value.media)
    writer.name("created")
    nullableDoubleAdapter.toJson(writer, value.created)
    writer.name("shares")
    nullableLongAdapter.toJson(writer, value.shares)
    writer.name("itemurl")
    nullableStringAdapter.toJson(writer, value.itemurl)
    writer.name("composite")
    nullableAnyAdapter.toJson(writer, value.composite)
    writer.name("hasaudio")
    nullableBooleanAdapter.toJson(writer, value.hasaudio)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.endObject()
  }
}
