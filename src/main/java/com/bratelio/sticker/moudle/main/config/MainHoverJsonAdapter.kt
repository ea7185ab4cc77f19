/*
 * Reads and writes MainHover as a JSON object with Moshi. fromJson collects the name, the fixed
 * flag and the two image URLs from recognised keys, skips other keys, and marks in a bit mask
 * which defaulted parameters arrived. It then calls either the constructor directly or the cached
 * synthetic defaults constructor through reflection. The transient extra field is never read or
 * written and ends up with its default in both branches.
 */
package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MainHoverJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MainHover>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "fixed", "imageUrl",
        "imageShadowUrl")

    private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val fixedAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "fixed")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "imageUrl")

    @Volatile
    private var constructorRef: Constructor<MainHover>? = null

    override fun fromJson(reader: JsonReader): MainHover {
        var name: String? = null
        // Starts at false only to satisfy the type: the direct branch runs only after fixed was
        // read, and the reflective branch replaces a missing fixed with the constructor's default.
        var fixed: Boolean? = false
        var imageUrl: String? = null
        var imageShadowUrl: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                1 -> {
                    // fixed is non-null, so a JSON null throws instead of falling back to the
                    // default.
                    fixed = fixedAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fixed", "fixed", reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    imageShadowUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF1 has bits 1, 2 and 3 cleared, meaning fixed, imageUrl and imageShadowUrl were
        // all present. Bit 4, for extra, is never cleared. Example: a document with only name and
        // fixed gives 0xFFFFFFFD, which takes the reflective branch.
        if (mask0 == 0xFFFFFFF1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MainHover(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                fixed = fixed as Boolean,
                imageUrl = imageUrl,
                imageShadowUrl = imageShadowUrl)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<MainHover> = this.constructorRef ?:
            MainHover::class.java.getDeclaredConstructor(String::class.java,
                Boolean::class.javaPrimitiveType, String::class.java,
                String::class.java, Any::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Arguments follow the declared parameter order, with null passed for extra, then the
            // mask and the marker slot.
            return localConstructor.newInstance(name ?: throw Util.missingProperty("name", "name", reader),
                    fixed,
                    imageUrl,
                    imageShadowUrl, null,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: MainHover?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.name("fixed")
        fixedAdapter.toJson(writer, value.fixed)
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("imageShadowUrl")
        stringAdapter.toJson(writer, value.imageShadowUrl)
        writer.endObject()
    }

    /**
     * Capacity 31 is the exact length of GeneratedJsonAdapter(MainHover).
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("MainHover").append(')')
    }
}
