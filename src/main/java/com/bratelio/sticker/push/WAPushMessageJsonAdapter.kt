/*
 * Parses and writes WAPushMessage JSON with Moshi. fromJson walks the object once, storing each
 * known key in a local and tracking in a bit mask which optional keys arrived. The five required
 * fields throw on a null or absent value. When both optional keys were present it calls the
 * primary constructor directly; otherwise it calls the Kotlin default-argument constructor, found
 * by reflection and cached in constructorRef. toJson writes only the seven JSON keys, leaving out
 * thumbUri and isAnim.
 */
package com.bratelio.sticker.push

import android.net.Uri
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WAPushMessageJsonAdapter(moshi: Moshi) : JsonAdapter<WAPushMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("style", "title", "body",
      "deeplink", "label", "thumb", "buttonText")

  private val styleAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "style")

  /**
   * Reused for title, body, deeplink and label, all of which are non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "title")

  private val thumbAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "thumb")

  private val buttonTextAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "buttonText")

  /**
   * Cached after the first reflective lookup and volatile so other threads see the stored value; a
   * race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<WAPushMessage>? = null

  override fun fromJson(reader: JsonReader): WAPushMessage {
    var style: Int? = null
    var title: String? = null
    var body: String? = null
    var deeplink: String? = null
    var label: String? = null
    var thumb: String? = null
    var buttonText: List<String>? = null
    // Every bit starts set, meaning "use the default" for that constructor parameter; bit 5 is
    // thumb and bit 6 is buttonText, matching their parameter positions.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> style = styleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("style", "style",
            reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        2 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
            reader)
        3 -> deeplink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deeplink",
            "deeplink", reader)
        4 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
            reader)
        5 -> {
          thumb = thumbAdapter.fromJson(reader)
          // Cleared even when the value is JSON null, since the key itself was given.
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          buttonText = buttonTextAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff9f is all bits set except 5 and 6, so this holds only when both the thumb and
    // buttonText keys were seen. For example, a message with thumb but no buttonText leaves mask0
    // as 0xffffffdf and takes the reflective path.
    if (mask0 == 0xffffff9f.toInt()) {

      return WAPushMessage(
          style = style ?: throw Util.missingProperty("style", "style", reader),
          title = title ?: throw Util.missingProperty("title", "title", reader),
          body = body ?: throw Util.missingProperty("body", "body", reader),
          deeplink = deeplink ?: throw Util.missingProperty("deeplink", "deeplink", reader),
          label = label ?: throw Util.missingProperty("label", "label", reader),
          thumb = thumb,
          buttonText = buttonText
      )
    } else {

      // The parameter list is the nine declared properties, then the int mask and the marker type
      // that Kotlin adds to constructors with default arguments.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<WAPushMessage>? = constructorRef ?:
          WAPushMessage::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, List::class.java, Uri::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          constructorRef = it
        }
      // thumbUri and isAnim receive null and 0 here, but bits 7 and 8 stay set in mask0 so their
      // declared defaults apply; the final marker argument is null.
      return localConstructor!!.newInstance(
          style ?: throw Util.missingProperty("style", "style", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          body ?: throw Util.missingProperty("body", "body", reader),
          deeplink ?: throw Util.missingProperty("deeplink", "deeplink", reader),
          label ?: throw Util.missingProperty("label", "label", reader),
          thumb,
          buttonText,
          null,
          0,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: WAPushMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("style")
    styleAdapter.toJson(writer, value_.style)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.name("deeplink")
    stringAdapter.toJson(writer, value_.deeplink)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.name("thumb")
    thumbAdapter.toJson(writer, value_.thumb)
    writer.name("buttonText")
    buttonTextAdapter.toJson(writer, value_.buttonText)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("WAPushMessage").append(')')
    }
}
