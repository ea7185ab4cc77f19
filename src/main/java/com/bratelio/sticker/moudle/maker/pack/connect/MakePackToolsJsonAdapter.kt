/*
 * Moshi adapter for MakePackTools that reads "name" and "imageUrl" and skips any other keys. name
 * is required and non-null: an explicit null raises unexpectedNull, and absence raises
 * missingProperty in either constructor branch. Only imageUrl has a default, tracked as bit 1 of
 * mask0. When that key is present, even as null, the constructor is called directly. Otherwise the
 * synthetic defaults constructor is called through reflection and cached. toJson writes both keys
 * and throws on a null value.
 */
package com.bratelio.sticker.moudle.maker.pack.connect

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MakePackToolsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MakePackTools>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "imageUrl")

  private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  private val imageUrlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "imageUrl")

  @Volatile
  private var constructorRef: Constructor<MakePackTools>? = null

  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("MakePackTools").append(')') }

  override fun fromJson(reader: JsonReader): MakePackTools {
    var name: String? = null
    var imageUrl: String? = null
    // Bit 0 is never cleared because name has no default, so only bit 1 decides the branch below.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }

        1 -> {
          imageUrl = imageUrlAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"name":"Text","imageUrl":null} gives -1 and 0xFFFFFFFD = 0xFFFFFFFD, so the
    // constructor is called directly with a null imageUrl. {"name":"Text"} leaves the mask at -1
    // and takes the reflective path.
    return if (mask0 == 0xFFFFFFFD.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      MakePackTools(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          imageUrl = imageUrl
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MakePackTools> =
          this.constructorRef ?:
          MakePackTools::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // The name check is repeated here so that a missing name fails the same way in both
      // branches.
      localConstructor.newInstance(name ?: throw Util.missingProperty("name", "name", reader), imageUrl,
          mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: MakePackTools?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nameAdapter.toJson(writer, value_.name)
    writer.name("imageUrl")
    imageUrlAdapter.toJson(writer, value_.imageUrl)
    writer.endObject()
  }
}
