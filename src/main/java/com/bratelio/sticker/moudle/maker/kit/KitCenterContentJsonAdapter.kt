/*
 * Reads and writes KitCenterContent as JSON for Moshi. fromJson requires a non-null name and
 * tracks in a bit mask which optional URLs appeared. It uses the primary constructor when both
 * URLs were present and the defaults constructor otherwise. toJson writes all three keys, nulls
 * included.
 */
package com.bratelio.sticker.moudle.maker.kit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
internal class KitCenterContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KitCenterContent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name",
      "imageUrl", "imageShadowUrl")

  private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * This nullable String adapter is shared by imageUrl and imageShadowUrl, both of which may be
   * null in the JSON.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "imageUrl")

  @Volatile
  private var constructor: Constructor<KitCenterContent>? = null

  override fun fromJson(reader: JsonReader): KitCenterContent {
    var name: String? = null
    var imageUrl: String? = null
    var imageShadowUrl: String? = null
    // Bits left set mark optional properties missing from the JSON, so their defaults apply.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // name gets no mask bit because it has no default. An explicit null throws here, and a
          // missing key throws missingProperty after the loop.
          name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        1 -> {
          imageUrl = stringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          imageShadowUrl = stringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -7 is -1 with bits 1 and 2 cleared, so both URL keys were present; bit 0 stays set because
    // name never clears it. For example, JSON with only name and imageUrl gives -3 and takes the
    // defaults path for imageShadowUrl.
    if (mask0 == -7) {
      return KitCenterContent(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        imageUrl = imageUrl,
        imageShadowUrl = imageShadowUrl
      )
    } else {
      val localConstructor = this.constructor
          ?: (KitCenterContent::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructor = it })
      // The name check is repeated here because this path also needs a non-null name.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          imageUrl,
          imageShadowUrl,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: KitCenterContent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    this.nameAdapter.toJson(writer, value_.name)
    writer.name("imageUrl")
    this.stringAdapter.toJson(writer, value_.imageUrl)
    writer.name("imageShadowUrl")
    this.stringAdapter.toJson(writer, value_.imageShadowUrl)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(")
      append("KitCenterContent")
      append(')')
    }
}
