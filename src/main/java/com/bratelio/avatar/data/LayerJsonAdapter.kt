/*
 * Converts Layer objects to and from JSON objects with Moshi. fromJson walks the object's names
 * through a fixed Options table and decodes each value with one of five per-type delegate
 * adapters. It also records in a bit mask which optional properties appeared. When every optional
 * property appeared, it calls the Layer constructor directly; otherwise it uses reflection to call
 * a constructor that also takes the mask and a marker, and caches that constructor in a volatile
 * field. toJson writes all eleven properties in a fixed order through the same delegates.
 */
package com.bratelio.avatar.data

/**
 * JSON adapter for [Layer].
 */
class LayerJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<com.bratelio.avatar.data.Layer>() {
  /**
   * The index of each name in this list is the number selectName returns, so the when branches in
   * fromJson depend on this order; adding or reordering a name means renumbering those branches.
   */
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("id", "name",
      "cover", "opt", "z", "max", "playIndex", "watermark", "toning", "components", "bodymark")

  /**
   * Serves id and cover; a null result from it is turned into an unexpectedNull error where it is
   * called.
   */
  private val stringAdapter: com.squareup.moshi.JsonAdapter<kotlin.String> =
      moshi.adapter(kotlin.String::class.java, emptySet(), "id")

  /**
   * Used for name and toning, which may hold JSON null without error.
   */
  private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<kotlin.String?> =
      moshi.adapter(kotlin.String::class.java, emptySet(), "name")

  private val booleanAdapter: com.squareup.moshi.JsonAdapter<kotlin.Boolean> =
      moshi.adapter(kotlin.Boolean::class.java, emptySet(), "opt")

  /**
   * Shared by z, max, playIndex, watermark and bodymark.
   */
  private val intAdapter: com.squareup.moshi.JsonAdapter<kotlin.Int> =
      moshi.adapter(kotlin.Int::class.java, emptySet(), "z")

  private val componentsAdapter: com.squareup.moshi.JsonAdapter<kotlin.collections.List<com.bratelio.avatar.data.Component>>
      = moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.List::class.java,
      com.bratelio.avatar.data.Component::class.java), emptySet(), "components")

  /**
   * Filled on the first fromJson call that misses an optional property; a race between threads can
   * only repeat the lookup and store an equivalent constructor.
   */
  @Volatile
  private var constructorRef: java.lang.reflect.Constructor<com.bratelio.avatar.data.Layer>? = null

  /**
   * The capacity of 27 is exactly the length of the resulting text.
   */
  override fun toString(): kotlin.String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Layer").append(')')
      }

  override fun fromJson(reader: com.squareup.moshi.JsonReader): com.bratelio.avatar.data.Layer {
      var id: kotlin.String? = null
      var name: kotlin.String? = null
      var cover: kotlin.String? = null
      // opt, max, watermark and bodymark start with placeholder values rather than null because
      // their constructor parameters are primitive, and reflection would reject a null argument
      // for them; when their mask bit stays set, the constructor ignores these values.
      var opt: kotlin.Boolean? = false
      var zIndex: kotlin.Int? = null
      var max: kotlin.Int? = 0
      var playIndex: kotlin.Int? = null
      var watermark: kotlin.Int? = 0
      var toning: kotlin.String? = null
      var components: kotlin.collections.List<com.bratelio.avatar.data.Component>? = null
      var bodymark: kotlin.Int? = 0
      // Starts with every bit set, and each optional property that is read clears its own bit:
      // name 2, opt 8, max 32, watermark 128, toning 256, components 512, bodymark 1024. The
      // required properties id, cover, z and playIndex have no bit.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(this.options)) {
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // Both the name and its value must be skipped so the reader lands on the next name.
            reader.skipValue()
          }
          0 -> {
            // id
            id = this.stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("id",
                "id", reader)
          }
          1 -> {
            // name
            name = this.nullableStringAdapter.fromJson(reader)
            // Cleared even when the value is JSON null, so an explicit null is passed to the
            // constructor instead of the default.
            mask0 = mask0 and (2).inv()
          }
          2 -> {
            // cover
            cover = this.stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("cover",
                "cover", reader)
          }
          3 -> {
            // opt
            opt = this.booleanAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("opt",
                "opt", reader)
            mask0 = mask0 and (8).inv()
          }
          4 -> {
            // z
            zIndex = this.intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("z", "z",
                reader)
          }
          5 -> {
            // max
            max = this.intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("max", "max",
                reader)
            mask0 = mask0 and (32).inv()
          }
          6 -> {
            // playIndex
            playIndex = this.intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("playIndex",
                "playIndex", reader)
          }
          7 -> {
            // watermark
            watermark = this.intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("watermark",
                "watermark", reader)
            mask0 = mask0 and (128).inv()
          }
          8 -> {
            // toning
            toning = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (256).inv()
          }
          9 -> {
            // components
            components = this.componentsAdapter.fromJson(reader) ?:
                throw com.squareup.moshi.internal.Util.unexpectedNull("components", "components", reader)
            mask0 = mask0 and (512).inv()
          }
          10 -> {
            // bodymark
            bodymark = this.intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("bodymark",
                "bodymark", reader)
            mask0 = mask0 and (1024).inv()
          }
        }
      }
      reader.endObject()
      // The seven cleared bits sum to 1962, and -1 with them cleared is -1963, so this test holds
      // only when every optional property was read.
      if (mask0 == -1963) {
        // Every parameter that has a default was present, so the constructor can be called directly.
        return com.bratelio.avatar.data.Layer(
            id = id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
            name,
            cover = cover ?: throw com.squareup.moshi.internal.Util.missingProperty("cover", "cover", reader),
            opt = opt!!,
            z = zIndex ?: throw com.squareup.moshi.internal.Util.missingProperty("z", "z", reader),
            max = max!!,
            playIndex = playIndex ?: throw com.squareup.moshi.internal.Util.missingProperty("playIndex", "playIndex",
                reader),
            watermark = watermark!!,
            toning = toning,
            components = components as kotlin.collections.List<com.bratelio.avatar.data.Component>,
            bodymark = bodymark!!,
        )
      } else {
        // Cache the constructor and use defaults-mask constructor.
        val localConstructor: java.lang.reflect.Constructor<com.bratelio.avatar.data.Layer>? = this.constructorRef
        // The parameter list is the eleven properties in order, then an int mask and the marker;
        // it must match the Layer constructor exactly, or the lookup throws.
        val constructor: java.lang.reflect.Constructor<com.bratelio.avatar.data.Layer> = localConstructor ?:
            com.bratelio.avatar.data.Layer::class.java.getDeclaredConstructor(java.lang.String::class.java,
            java.lang.String::class.java, java.lang.String::class.java, java.lang.Boolean::class.javaPrimitiveType,
            java.lang.Integer::class.javaPrimitiveType, java.lang.Integer::class.javaPrimitiveType,
            java.lang.Integer::class.javaPrimitiveType, java.lang.Integer::class.javaPrimitiveType,
            java.lang.String::class.java, java.util.List::class.java, java.lang.Integer::class.javaPrimitiveType,
            java.lang.Integer::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
        // A set bit in mask0 tells the constructor to use its default for that parameter. For
        // example, JSON lacking only max gives -1963 | 32 = -1931, so max falls back to its
        // default while the other values are used as read. Required properties are still checked
        // here and raise missingProperty when absent.
        return constructor.newInstance(
            id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
            name,
            cover ?: throw com.squareup.moshi.internal.Util.missingProperty("cover", "cover", reader),
            opt, // boolean
            zIndex ?: throw com.squareup.moshi.internal.Util.missingProperty("z", "z", reader),
            max, // int
            playIndex ?: throw com.squareup.moshi.internal.Util.missingProperty("playIndex", "playIndex", reader),
            watermark, // int
            toning,
            components,
            bodymark, // int
            mask0,
            null,
        )
      }
  }

  /**
   * Writes every property, defaults included, with the same delegates fromJson uses, so the name
   * strings here must match the options table.
   */
  override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: com.bratelio.avatar.data.Layer?): Unit {
      if (value_ == null) {
        // A null Layer cannot be written by this adapter itself; callers that want null output
        // must wrap it.
        throw kotlin.NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("id")
      this.stringAdapter.toJson(writer, value_.id)
      writer.name("name")
      this.nullableStringAdapter.toJson(writer, value_.name)
      writer.name("cover")
      this.stringAdapter.toJson(writer, value_.cover)
      writer.name("opt")
      this.booleanAdapter.toJson(writer, value_.opt)
      writer.name("z")
      this.intAdapter.toJson(writer, value_.z)
      writer.name("max")
      this.intAdapter.toJson(writer, value_.max)
      writer.name("playIndex")
      this.intAdapter.toJson(writer, value_.playIndex)
      writer.name("watermark")
      this.intAdapter.toJson(writer, value_.watermark)
      writer.name("toning")
      this.nullableStringAdapter.toJson(writer, value_.toning)
      writer.name("components")
      this.componentsAdapter.toJson(writer, value_.components)
      writer.name("bodymark")
      this.intAdapter.toJson(writer, value_.bodymark)
      writer.endObject()
  }
}
