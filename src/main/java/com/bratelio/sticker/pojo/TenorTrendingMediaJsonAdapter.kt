/*
 * Maps a media object with optional "gif" and "nanogif" entries to TenorTrendingMedia and back,
 * handing each value to the adapter Moshi supplies for GIF or NanoGIF. fromJson skips unknown keys
 * and clears one mask bit per key it reads. It uses the plain constructor only when both keys were
 * present; otherwise it passes the mask to a cached default-argument constructor.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TenorTrendingMediaJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TenorTrendingMedia>() {
  private val options: JsonReader.Options = JsonReader.Options.of("gif", "nanogif")

  private val nullableGIFAdapter: JsonAdapter<GIF?> = moshi.adapter(GIF::class.java, emptySet(),
      "gif")

  private val nullableNanoGIFAdapter: JsonAdapter<NanoGIF?> = moshi.adapter(NanoGIF::class.java,
      emptySet(), "nanogif")

  @Volatile
  private var constructorRef: Constructor<TenorTrendingMedia>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "TenorTrendingMedia" + ')'

  override fun fromJson(reader: JsonReader): TenorTrendingMedia {
    var gif: GIF? = null
    var nanogif: NanoGIF? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value, including nested objects, must be consumed so the
          // next hasNext call starts at the following key.
          reader.skipValue()
        }
        0 -> {
          gif = nullableGIFAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          nanogif = nullableNanoGIFAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
      }
    }
    reader.endObject()
    // For example, a body holding only "nanogif" leaves mask0 at -3 rather than -4, so gif takes
    // its constructor default.
    if (mask0 == (1 shl 0).inv() and (1 shl 1).inv()) {
      return TenorTrendingMedia(
          gif = gif,
          nanogif = nanogif
      )
    } else {
      val localConstructor: Constructor<TenorTrendingMedia> = this.constructorRef ?:
          TenorTrendingMedia::class.java.getDeclaredConstructor(GIF::class.java, NanoGIF::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          gif,
          nanogif,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TenorTrendingMedia?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in a fixed order, gif then nanogif, each through the same adapter used for
    // reading.
    writer.name("gif")
    nullableGIFAdapter.toJson(writer, value.gif)
    writer.name("nanogif")
    nullableNanoGIFAdapter.toJson(writer, value.nanogif)
    writer.endObject()
  }
}
