/*
 * Converts PushRecallData to and from a JSON object with Moshi, using the keys title, subTitle,
 * cover and shortLink. Reading matches each key against a prebuilt options table and leaves the
 * three optional strings null when they are absent or JSON null. shortLink must be present and
 * non-null. Writing emits all four keys in a fixed order.
 */
package com.bratelio.sticker.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PushRecallDataJsonAdapter(moshi: Moshi) : JsonAdapter<PushRecallData>() {
  /**
   * Positions in this list are the indexes selectName returns, so their order must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "subTitle", "cover",
      "shortLink")

  /**
   * Shared by title, subTitle and cover, since all three are nullable strings.
   */
  private val titleAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "title")

  private val shortLinkAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "shortLink")

  override fun fromJson(reader: JsonReader): PushRecallData {
    var title: String? = null
    var subTitle: String? = null
    var cover: String? = null
    var shortLink: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = titleAdapter.fromJson(reader)
        1 -> subTitle = titleAdapter.fromJson(reader)
        2 -> cover = titleAdapter.fromJson(reader)
        // A JSON null for shortLink fails here, while an absent key fails later when the object is
        // built.
        3 -> shortLink = shortLinkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortLink",
            "shortLink", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PushRecallData(
        title = title,
        subTitle = subTitle,
        cover = cover,
        shortLink = shortLink ?: throw Util.missingProperty("shortLink", "shortLink", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PushRecallData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    titleAdapter.toJson(writer, value_.title)
    writer.name("subTitle")
    titleAdapter.toJson(writer, value_.subTitle)
    writer.name("cover")
    titleAdapter.toJson(writer, value_.cover)
    writer.name("shortLink")
    shortLinkAdapter.toJson(writer, value_.shortLink)
    writer.endObject()
  }

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("PushRecallData").append(')')
    }
}
