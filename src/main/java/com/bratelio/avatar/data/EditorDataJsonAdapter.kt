/*
 * Converts EditorData to and from JSON with keys "layers" and "tonings"; layers is required, and
 * tonings may be null or absent. fromJson records in mask0 whether tonings appeared. If it did,
 * the primary constructor is called directly; otherwise a reflective call to Kotlin's synthetic
 * defaults constructor applies the declared default. The reflected constructor is cached in a
 * volatile field for reuse.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class EditorDataJsonAdapter(moshi: Moshi) : JsonAdapter<EditorData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("layers", "tonings")

  private val layersAdapter: JsonAdapter<List<Layer>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Layer::class.java), emptySet(),
      "layers")

  private val toningsAdapter: JsonAdapter<List<Toning>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Toning::class.java), emptySet(),
      "tonings")

  @Volatile
  private var constructorRef: Constructor<EditorData>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(" + "EditorData" + ")"

  public override fun fromJson(reader: JsonReader): EditorData {
    var layers: List<Layer>? = null
    var tonings: List<Toning>? = null
    // Each set bit marks a parameter still needing its default; clearing bit 1 with 0xfffffffd
    // marks tonings, the second constructor parameter, as supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> layers = layersAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("layers", "layers", reader)
        1 -> {
          // There is no null check here: an explicit JSON null is accepted and still clears the
          // bit, so it counts as present.
          tonings = toningsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // {"layers":[],"tonings":null} leaves mask0 at 0xfffffffd and takes this direct path with
    // tonings null, while {"layers":[]} keeps mask0 at -1 and goes through the defaults
    // constructor.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return EditorData(
          layers = layers ?: throw Util.missingProperty("layers", "layers", reader),
          tonings = tonings
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<EditorData> = this.constructorRef ?:
          EditorData::class.java.getDeclaredConstructor(List::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // Threads racing here may each look up the constructor; any of the results works,
              // and volatile makes the stored reference visible to other threads.
              this.constructorRef = it
            }
      return localConstructor.newInstance(
          layers ?: throw Util.missingProperty("layers", "layers", reader),
          tonings,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: EditorData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("layers")
    layersAdapter.toJson(writer, value_.layers)
    writer.name("tonings")
    toningsAdapter.toJson(writer, value_.tonings)
    writer.endObject()
  }
}
