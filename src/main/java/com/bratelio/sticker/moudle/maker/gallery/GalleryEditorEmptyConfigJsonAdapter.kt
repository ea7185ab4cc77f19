/*
 * Reads and writes GalleryEditorEmptyConfig as a JSON object with the nullable keys image,
 * imageRatio, title, subtitle and action. While reading, a bit mask records which keys appeared.
 * When all five are present, the primary constructor is called. Otherwise the Kotlin defaults
 * constructor, found once by reflection and cached, fills each missing field with its declared
 * default. Writing goes through the same keys in a fixed order.
 */
package com.bratelio.sticker.moudle.maker.gallery

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [GalleryEditorEmptyConfig].
 */
public class GalleryEditorEmptyConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GalleryEditorEmptyConfig>() {
  /**
   * selectName returns this list's index of the matched key (0 for image through 4 for action), or
   * -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("image", "imageRatio", "title",
      "subtitle", "action")

  /**
   * One nullable String adapter serves image, title, subtitle and action.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "image")

  /**
   * The boxed Float type lets imageRatio be null.
   */
  private val floatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "imageRatio")

  /**
   * Marked volatile so that a constructor found on one thread is seen by others; if two threads
   * race, the reflective lookup just runs twice.
   */
  @Volatile
  private var constructorCache: Constructor<GalleryEditorEmptyConfig>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("GalleryEditorEmptyConfig").append(')')
    }

  public override fun fromJson(reader: JsonReader): GalleryEditorEmptyConfig {
    var image: String? = null
    var imageRatio: Float? = null
    var title: String? = null
    var subtitle: String? = null
    var action: String? = null
    // All 32 bits start set. Each key read clears its own bit, from 1 for image up to 16 for
    // action, even when the JSON value is null, so an explicit null overrides a default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped as well, so unknown keys never fail the read.
          reader.skipValue()
        }
        0 -> {
          image = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          imageRatio = floatAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          title = stringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          subtitle = stringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          action = stringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
      }
    }
    reader.endObject()
    // Clearing all five low bits leaves exactly 0xffffffe0. For example, reading only image and
    // title clears bits 1 and 4 and leaves 0xfffffffa, so the defaults path runs.
    if (mask0 == 0xffffffe0.toInt()) {
      // Every field was read, so the constructor can be called directly.
      return GalleryEditorEmptyConfig(
          image = image,
          imageRatio = imageRatio,
          title = title,
          subtitle = subtitle,
          action = action
      )
    }
    // The parameter types match the synthetic constructor: the five fields, then an int mask whose
    // set bits select defaults, then the DefaultConstructorMarker.
    val localConstructor: Constructor<GalleryEditorEmptyConfig> = this.constructorCache
        ?: GalleryEditorEmptyConfig::class.java.getDeclaredConstructor(String::class.java,
        Float::class.javaObjectType, String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      this.constructorCache = it
    }
    // The trailing null fills the marker parameter, which only serves to tell the synthetic
    // signature apart.
    return localConstructor.newInstance(
        image,
        imageRatio,
        title,
        subtitle,
        action,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: GalleryEditorEmptyConfig?) {
    // A null config is rejected here; wrapping the adapter with nullSafe() deals with nulls before
    // this method is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Each key is named before its value. Whether a null value is written as JSON null or dropped
    // together with its name depends on the writer's serializeNulls setting.
    writer.name("image")
    stringAdapter.toJson(writer, value_.image)
    writer.name("imageRatio")
    floatAdapter.toJson(writer, value_.imageRatio)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("subtitle")
    stringAdapter.toJson(writer, value_.subtitle)
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.endObject()
  }
}
