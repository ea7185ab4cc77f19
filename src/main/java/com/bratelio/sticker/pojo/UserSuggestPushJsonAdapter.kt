/*
 * Maps a JSON object with four optional string keys, "title", "body", "deeplink" and "thumb", to
 * UserSuggestPush and back, using one shared nullable string adapter for every key. fromJson reads
 * keys in any order, ignores unknown ones and records each key it sees in a bit mask. A full set
 * selects the plain constructor, while any gap sends the mask to a reflectively found
 * default-argument constructor cached in constructorRef.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSuggestPushJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserSuggestPush>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "body", "deeplink",
      "thumb")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  @Volatile
  private var constructorRef: Constructor<UserSuggestPush>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "UserSuggestPush" + ')'

  override fun fromJson(reader: JsonReader): UserSuggestPush {
    var title: String? = null
    var body: String? = null
    var deeplink: String? = null
    var thumb: String? = null
    // Starts with all bits set; bits 0 to 3 are cleared as title, body, deeplink and thumb are
    // read, following the order in options.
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
          // A duplicate key overwrites the earlier value, and since the mask bit is already
          // cleared, the outcome is unchanged.
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          body = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          deeplink = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          thumb = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
      }
    }
    reader.endObject()
    // All four keys seen gives -16; a payload lacking only "thumb" leaves bit 3 set, so mask0 is
    // -8 and thumb gets its constructor default.
    if (mask0 == (1 shl 0).inv() and (1 shl 1).inv() and (1 shl 2).inv() and (1 shl 3).inv()) {
      return UserSuggestPush(
          title = title,
          body = body,
          deeplink = deeplink,
          thumb = thumb
      )
    } else {
      val localConstructor: Constructor<UserSuggestPush> = this.constructorRef ?:
          UserSuggestPush::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also{
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          title,
          body,
          deeplink,
          thumb,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UserSuggestPush?) {
    // A null value is rejected rather than written as JSON null, so callers needing null output
    // must wrap the adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("body")
    nullableStringAdapter.toJson(writer, value.body)
    writer.name("deeplink")
    nullableStringAdapter.toJson(writer, value.deeplink)
    writer.name("thumb")
    nullableStringAdapter.toJson(writer, value.thumb)
    writer.endObject()
  }
}
