/*
 * Converts `Template` objects to and from JSON objects by hand with Moshi's streaming reader and
 * writer, using one shared child adapter for each value type. `fromJson` matches each key against
 * a fixed name table and stores the value in a local. It also clears one bit of a mask for every
 * optional property it sees. At the end it calls the plain constructor when every optional
 * property was present, and otherwise calls the reflective defaults constructor so Kotlin fills in
 * the missing ones. `toJson` writes all fifteen keys in a fixed order.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplateJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Template>() {
  /**
   * The position of each name here is the number `selectName` returns, so the order must stay in
   * step with the `when` branches in `fromJson`; unknown names give -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "intro", "cover",
      "preview", "author", "authorName", "authorAvatar", "shortId", "labels", "likeCount",
      "reCreateCount", "updateTime", "level", "initData")

  /**
   * This adapter is reused for every non-null string property, not only `id`.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "preview")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "labels")

  /**
   * Uses the primitive int type, so a JSON null read through it is rejected at the call site
   * instead of becoming a null property.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "likeCount")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "updateTime")

  /**
   * The boxed `Integer` type lets a JSON null become a null `level`.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "level")

  private val drawerDataAdapter: JsonAdapter<DrawerData> = moshi.adapter(DrawerData::class.java,
      emptySet(), "initData")

  /**
   * The defaults constructor is looked up once and kept here; if two threads race, both may look
   * it up, and either result is stored.
   */
  @Volatile
  private var constructorRef: Constructor<Template>? = null

  override fun fromJson(reader: JsonReader): Template {
    // Bit i stands for constructor parameter i. A cleared bit means the JSON supplied that
    // parameter; a set bit tells the defaults constructor to use the declared default.
    var mask0 = -1
    var id: String? = null
    var name: String? = null
    var intro: String? = null
    var cover: String? = null
    var preview: String? = null
    var author: String? = null
    var authorName: String? = null
    var authorAvatar: String? = null
    var shortId: String? = null
    var labels: List<String>? = null
    // Starts at 0 rather than null so a primitive int can always be passed to the defaults
    // constructor; while its mask bit stays set, that value is ignored.
    var likeCount: Int? = 0
    var reCreateCount: Int? = 0
    // No mask bit for this one: `updateTime` is required, so if it is absent, building the object
    // throws.
    var updateTime: Long? = null
    var level: Int? = null
    var initData: DrawerData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped with their whole value, nested objects included. A repeated
          // known key overwrites the earlier value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // Required strings: an explicit JSON null throws here, and an absent key throws later as
          // a missing property.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          intro = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intro", "intro",
              reader)
        }
        3 -> {
          cover = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cover", "cover",
              reader)
        }
        4 -> {
          preview = nullableStringAdapter.fromJson(reader)
          // `preview` is parameter 4, and 0xffffffef has only bit 4 clear, so -1 becomes
          // 0xffffffef after this line.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          author = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("author", "author",
              reader)
        }
        6 -> {
          authorName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authorName",
              "authorName", reader)
        }
        7 -> {
          authorAvatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          shortId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          labels = listOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          likeCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("likeCount",
              "likeCount", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          reCreateCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reCreateCount",
              "reCreateCount", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          updateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateTime",
              "updateTime", reader)
        }
        13 -> {
          level = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          initData = drawerDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffff906f is all ones with bits 4, 7, 8, 9, 10, 11, 13 and 14 cleared, which are the eight
    // defaulted parameters. An equal mask means every one of them was read, so no defaults are
    // needed and reflection is avoided.
    if (mask0 == 0xffff906f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Template(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          intro = intro ?: throw Util.missingProperty("intro", "intro", reader),
          cover = cover ?: throw Util.missingProperty("cover", "cover", reader),
          preview = preview,
          author = author ?: throw Util.missingProperty("author", "author", reader),
          authorName = authorName ?: throw Util.missingProperty("authorName", "authorName", reader),
          authorAvatar = authorAvatar,
          shortId = shortId,
          labels = labels,
          likeCount = likeCount!!,
          reCreateCount = reCreateCount!!,
          updateTime = updateTime ?: throw Util.missingProperty("updateTime", "updateTime", reader),
          level = level,
          initData = initData
      )
    } else {
      @Suppress("UNCHECKED_CAST", "RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS",
          "DEPRECATION")
      // The parameter list is the fifteen properties in declaration order, then the int mask, then
      // the marker type Kotlin adds to its default-argument constructor.
      val localConstructor: Constructor<Template> = this.constructorRef ?:
          Template::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          java.lang.Integer::class.java, DrawerData::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Required properties are still checked here. The trailing null fills the marker slot, and
      // `mask0` tells the constructor which arguments to replace with defaults.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          intro ?: throw Util.missingProperty("intro", "intro", reader),
          cover ?: throw Util.missingProperty("cover", "cover", reader),
          preview,
          author ?: throw Util.missingProperty("author", "author", reader),
          authorName ?: throw Util.missingProperty("authorName", "authorName", reader),
          authorAvatar,
          shortId,
          labels,
          likeCount,
          reCreateCount,
          updateTime ?: throw Util.missingProperty("updateTime", "updateTime", reader),
          level,
          initData,
          mask0,
          null
      )
    }
  }

  /**
   * Keys are always written in the same order as `options`. Nullable properties go through
   * nullable adapters, and a null `Template` is rejected unless the caller wraps the adapter with
   * `nullSafe()`.
   */
  override fun toJson(writer: JsonWriter, value_: Template?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("intro")
    stringAdapter.toJson(writer, value_.intro)
    writer.name("cover")
    stringAdapter.toJson(writer, value_.cover)
    writer.name("preview")
    nullableStringAdapter.toJson(writer, value_.preview)
    writer.name("author")
    stringAdapter.toJson(writer, value_.author)
    writer.name("authorName")
    stringAdapter.toJson(writer, value_.authorName)
    writer.name("authorAvatar")
    nullableStringAdapter.toJson(writer, value_.authorAvatar)
    writer.name("shortId")
    nullableStringAdapter.toJson(writer, value_.shortId)
    writer.name("labels")
    listOfStringAdapter.toJson(writer, value_.labels)
    writer.name("likeCount")
    intAdapter.toJson(writer, value_.likeCount)
    writer.name("reCreateCount")
    intAdapter.toJson(writer, value_.reCreateCount)
    writer.name("updateTime")
    longAdapter.toJson(writer, value_.updateTime)
    writer.name("level")
    nullableIntAdapter.toJson(writer, value_.level)
    writer.name("initData")
    drawerDataAdapter.toJson(writer, value_.initData)
    writer.endObject()
  }

  /**
   * The capacity of 30 fits the resulting text, "GeneratedJsonAdapter(Template)".
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Template").append(')') }
}
