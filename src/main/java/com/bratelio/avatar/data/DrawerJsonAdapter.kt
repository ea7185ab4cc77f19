/*
 * Converts Drawer to and from a JSON object with the keys cid, lid, w, h, x, y, z and t. The first
 * seven are required and rejected when null, while t is nullable and may be absent. Whether t
 * appears decides how fromJson builds the object: with t it uses the primary constructor, and
 * without t it uses, through cached reflection, the synthetic default-arguments constructor.
 * toJson writes all eight keys in the same fixed order.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DrawerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Drawer>() {
  /**
   * This order fixes the indices that selectName returns and that the when branches in fromJson
   * match, from 0 for cid to 7 for t.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("cid", "lid", "w", "h", "x", "y", "z", "t")

  /**
   * One String adapter serves cid and lid, and one Int adapter serves w, h, x, y and z, while t
   * gets its own nullable String adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "cid")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "w")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "t")

  @Volatile
  private var constructorCache: Constructor<Drawer>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Drawer").append(')')
  }

  override fun fromJson(reader: JsonReader): Drawer {
      var cid: String? = null
      var lid: String? = null
      var w: Int? = null
      var h: Int? = null
      var x: Int? = null
      var y: Int? = null
      var z: Int? = null
      var t: String? = null
      // Every bit starts set, and only bit 7, the position of t, is ever cleared.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                  reader.skipName()
                  reader.skipValue()
              }

              0 -> cid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cid", "cid", reader)
              1 -> lid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lid", "lid", reader)
              2 -> w = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("w", "w", reader)
              3 -> h = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("h", "h", reader)
              4 -> x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
              5 -> y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
              6 -> z = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("z", "z", reader)
              7 -> {
                  t = nullableStringAdapter.fromJson(reader)
                  // -129 equals ~128, which clears bit 7, so t is taken as given even when its
                  // JSON value is null. A plain assignment gives the same result as an and,
                  // because no other bit is ever cleared.
                  mask0 = -129
              }
          }
      }
      reader.endObject()
      // A present t means no default is needed, so the primary constructor runs, and each required
      // field still throws missingProperty if its key never appeared.
      if (mask0 == -129) {
          return Drawer(
              cid = cid ?: throw Util.missingProperty("cid", "cid", reader),
              lid = lid ?: throw Util.missingProperty("lid", "lid", reader),
              w = w ?: throw Util.missingProperty("w", "w", reader),
              h = h ?: throw Util.missingProperty("h", "h", reader),
              x = x ?: throw Util.missingProperty("x", "x", reader),
              y = y ?: throw Util.missingProperty("y", "y", reader),
              z = z ?: throw Util.missingProperty("z", "z", reader),
              t = t
          )
      }
      // This list mirrors the parameters passed below (two Strings, five ints, a String), followed
      // by the int mask and the DefaultConstructorMarker. A mismatch makes getDeclaredConstructor
      // throw NoSuchMethodException.
      val localConstructor = this.constructorCache
          ?: Drawer::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorCache = it }
      // Kotlin reads mask bits only for parameters that have defaults, so the set bits of the
      // seven required fields change nothing. The set bit 7 makes the constructor ignore the null
      // passed for t.
      return localConstructor.newInstance(
          cid ?: throw Util.missingProperty("cid", "cid", reader),
          lid ?: throw Util.missingProperty("lid", "lid", reader),
          w ?: throw Util.missingProperty("w", "w", reader),
          h ?: throw Util.missingProperty("h", "h", reader),
          x ?: throw Util.missingProperty("x", "x", reader),
          y ?: throw Util.missingProperty("y", "y", reader),
          z ?: throw Util.missingProperty("z", "z", reader),
          t,
          mask0,
          null
      ) as Drawer
  }

  override fun toJson(writer: JsonWriter, `value`: Drawer?) {
      // Writing a null Drawer directly throws, so a nullable use needs nullSafe().
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("cid")
      stringAdapter.toJson(writer, value.cid)
      writer.name("lid")
      stringAdapter.toJson(writer, value.lid)
      writer.name("w")
      intAdapter.toJson(writer, value.w)
      writer.name("h")
      intAdapter.toJson(writer, value.h)
      writer.name("x")
      intAdapter.toJson(writer, value.x)
      writer.name("y")
      intAdapter.toJson(writer, value.y)
      writer.name("z")
      intAdapter.toJson(writer, value.z)
      // The t key is always written, and a null t goes through the nullable adapter.
      writer.name("t")
      nullableStringAdapter.toJson(writer, value.t)
      writer.endObject()
  }
}
