/*
 * Moshi adapter that reads and writes SearchTagTabEntity, which pairs a "tag" string with a
 * "stickers" list of OnlineSticker. It gets its string and list adapters from the Moshi instance
 * at construction, so list elements use whatever OnlineSticker adapter that Moshi has registered.
 * Reading requires both keys to be present and non-null, and writing always emits both keys in the
 * same order.
 */
package com.bratelio.sticker.moudle.search.tag.tab.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.bratelio.sticker.pojo.OnlineSticker

class SearchTagTabEntityJsonAdapter(moshi: Moshi) : JsonAdapter<SearchTagTabEntity>() {
  /**
   * selectName returns an index in this order: 0 for "tag", 1 for "stickers" and -1 for any other
   * name. The when branches depend on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tag", "stickers")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tag")

  private val listAdapter: JsonAdapter<List<OnlineSticker>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OnlineSticker::class.java),
      emptySet(), "stickers")

  public override fun fromJson(reader: JsonReader): SearchTagTabEntity {
    var tag: String? = null
    var stickers: List<OnlineSticker>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here. A key that is missing altogether fails later, when
          // the entity is built.
          tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag", reader)
        }
        1 -> {
          stickers = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stickers",
              "stickers", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unknown name and its value must be consumed so that the loop resumes at the
          // next key. If a key repeats, its last value wins.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Throws missingProperty for whichever required key was never seen.
    return SearchTagTabEntity(
      tag = tag ?: throw Util.missingProperty("tag", "tag", reader),
      stickers = stickers ?: throw Util.missingProperty("stickers", "stickers", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: SearchTagTabEntity?) {
    // Writing a null entity throws, and nullSafe() is the wrapper that handles nulls.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tag")
    stringAdapter.toJson(writer, value.tag)
    writer.name("stickers")
    listAdapter.toJson(writer, value.stickers)
    writer.endObject()
  }

  /**
   * 40 is only the StringBuilder's starting capacity.
   */
  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("SearchTagTabEntity").append(')')
    }
}
