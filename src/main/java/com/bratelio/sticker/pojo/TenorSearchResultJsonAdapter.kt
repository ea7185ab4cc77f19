/*
 * Converts TenorSearchResult to and from a JSON object of fifteen optional keys, several of whose
 * JSON names differ from the Kotlin properties. fromJson matches keys against options by index,
 * decodes each with a nullable adapter chosen for its type, and clears one mask bit per key seen.
 * When all fifteen bits are cleared, it calls the constructor directly. Otherwise it uses a cached
 * reflective constructor that takes the mask, so the class defaults apply to the missing
 * properties. toJson writes every key in options order.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("JsonClassNotSpecified", "RedundantVisibilityModifier", "RedundantNullableReturnType", "RedundantSemicolon", "UNCHECKED_CAST", "SpellCheckingInspection", "LocalVariableName", "PrivatePropertyName", "unused") public class TenorSearchResultJsonAdapter(moshi: Moshi) : JsonAdapter<TenorSearchResult>() {
  /**
   * A key's position in this list is its when branch number in fromJson, so inserting a key shifts
   * every later index and bit. media_formats feeds media, h1_title feeds h1Title, bg_color feeds
   * bgColor and source_id feeds sourceID.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "h1_title",
      "media_formats", "bg_color", "created", "itemurl", "url", "tags", "flags", "shares", "hasaudio",
      "hascaption", "source_id", "composite")

  /**
   * One string adapter serves id, title, h1_title, bg_color, itemurl, url and source_id.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableTenorTrendingMediaAdapter: JsonAdapter<TenorTrendingMedia?> =
      moshi.adapter(TenorTrendingMedia::class.java, emptySet(), "media")

  /**
   * The boxed type lets a JSON null decode to null instead of failing, and the Long and Boolean
   * adapters below follow the same rule.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "created")

  /**
   * Shared by tags and flags. Elements decode through Moshi's generic value adapter, so JSON
   * numbers come back as Double and objects as maps.
   */
  private val nullableListOfNullableAnyAdapter: JsonAdapter<List<Any?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(), "tags")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "shares")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasaudio")

  /**
   * composite accepts any JSON shape, decoded the same generic way as tag elements.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "composite")

  @Volatile
  private var constructorRef: Constructor<TenorSearchResult>? = null

  override fun fromJson(reader: JsonReader): TenorSearchResult {
    var id: String? = null
    var title: String? = null
    var h1Title: String? = null
    var media: TenorTrendingMedia? = null
    var bgColor: String? = null
    var created: Double? = null
    var itemurl: String? = null
    var url: String? = null
    var tags: List<Any?>? = null
    var flags: List<Any?>? = null
    var shares: Long? = null
    var hasaudio: Boolean? = null
    var hascaption: Boolean? = null
    var sourceID: String? = null
    var composite: Any? = null
    // Starts as -1 with all bits set, and key n clears bit n, so any bit still set at the end
    // marks a property left to its default. An explicit JSON null still clears the bit.
    var mask_ = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 0))
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 1))
        }
        2 -> {
          h1Title = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 2))
        }
        3 -> {
          // A nested object goes to the TenorTrendingMedia adapter from the Moshi instance, and a
          // JSON null stays null.
          media = nullableTenorTrendingMediaAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 3))
        }
        4 -> {
          bgColor = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 4))
        }
        5 -> {
          created = nullableDoubleAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 5))
        }
        6 -> {
          itemurl = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 6))
        }
        7 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 7))
        }
        8 -> {
          tags = nullableListOfNullableAnyAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 8))
        }
        9 -> {
          flags = nullableListOfNullableAnyAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 9))
        }
        10 -> {
          shares = nullableLongAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 10))
        }
        11 -> {
          hasaudio = nullableBooleanAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 11))
        }
        12 -> {
          hascaption = nullableBooleanAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 12))
        }
        13 -> {
          sourceID = nullableStringAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 13))
        }
        14 -> {
          composite = nullableAnyAdapter.fromJson(reader)
          mask_ = mask_ and (0xffffffff.toInt() xor (1 shl 14))
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value leaves the reader at the next key, so extra
          // fields in the response are ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff8000 is -1 with bits 0 to 14 cleared. If only id and url arrive, mask_ ends as
    // 0xffffff7e, and the other thirteen properties take their defaults through the reflective
    // path.
    if (mask_ == 0xffff8000.toInt()) {
      // All parameters are present
      return TenorSearchResult(
        id = id,
        title = title,
        h1Title = h1Title,
        media = media,
        bgColor = bgColor,
        created = created,
        itemurl = itemurl,
        url = url,
        tags = tags,
        flags = flags,
        shares = shares,
        hasaudio = hasaudio,
        hascaption = hascaption,
        sourceID = sourceID,
        composite = composite
      )
    }
    // The list mirrors the fifteen property types in order, plus the Int mask and the marker.
    // Changing a property's type or order without changing this list makes the lookup throw
    // NoSuchMethodException. The result is cached after the first lookup.
    val localConstructorRef = this.constructorRef ?: TenorSearchResult::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, TenorTrendingMedia::class.java, String::class.java,
        Double::class.javaObjectType, String::class.java, String::class.java, java.util.List::class.java,
        java.util.List::class.java, Long::class.javaObjectType, Boolean::class.javaObjectType,
        Boolean::class.javaObjectType, String::class.java, Any::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    val _result = localConstructorRef.newInstance(
        id,
        title,
        h1Title,
        media,
        bgColor,
        created,
        itemurl,
        url,
        tags,
        flags,
        shares,
        hasaudio,
        hascaption,
        sourceID,
        composite,
        mask_,
        null
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: TenorSearchResult?): Unit  {
    // A null value throws here; wrapping this adapter with nullSafe() writes JSON null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all fifteen names in options order, and whether names with null values appear depends
    // on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("h1_title")
    nullableStringAdapter.toJson(writer, value_.h1Title)
    writer.name("media_formats")
    nullableTenorTrendingMediaAdapter.toJson(writer, value_.media)
    writer.name("bg_color")
    nullableStringAdapter.toJson(writer, value_.bgColor)
    writer.name("created")
    nullableDoubleAdapter.toJson(writer, value_.created)
    writer.name("itemurl")
    nullableStringAdapter.toJson(writer, value_.itemurl)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("tags")
    nullableListOfNullableAnyAdapter.toJson(writer, value_.tags)
    writer.name("flags")
    nullableListOfNullableAnyAdapter.toJson(writer, value_.flags)
    writer.name("shares")
    nullableLongAdapter.toJson(writer, value_.shares)
    writer.name("hasaudio")
    nullableBooleanAdapter.toJson(writer, value_.hasaudio)
    writer.name("hascaption")
    nullableBooleanAdapter.toJson(writer, value_.hascaption)
    writer.name("source_id")
    nullableStringAdapter.toJson(writer, value_.sourceID)
    writer.name("composite")
    nullableAnyAdapter.toJson(writer, value_.composite)
    writer.endObject()
  }

  /**
   * 39 is the exact length of the built string.
   */
  override fun toString(): String = buildString(39) {
    append("GeneratedJsonAdapter(").append("TenorSearchResult").append(')')
  }
}
