/*
 * Reads and writes MainNavigation as a JSON object with Moshi. fromJson takes name, hotStyle and
 * hidden from recognised keys, skips the rest, and clears one mask bit for each defaulted
 * parameter it finds. When both defaulted keys were present it calls the constructor directly.
 * Otherwise it passes the mask to the synthetic defaults constructor, found by reflection and
 * cached in constructorRef.
 */
package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MainNavigationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MainNavigation>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "hotStyle", "hidden")

    private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "hotStyle")

    /**
     * Uses the boxed Boolean type so that a JSON null for hidden can be read and kept, matching
     * the nullable property.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
        "hidden")

    @Volatile
    private var constructorRef: Constructor<MainNavigation>? = null

    override fun fromJson(reader: JsonReader): MainNavigation {
        var name: String? = null
        var hotStyle: Int? = 0
        var hidden: Boolean? = null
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
                    // hotStyle is a primitive int, so a JSON null throws rather than using the
                    // default 0.
                    hotStyle = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hotStyle", "hotStyle", reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    // An explicit null still clears bit 2, so hidden becomes null instead of its
                    // default false.
                    hidden = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF9 means bits 1 and 2 are cleared. Example: a document holding only name and
        // hotStyle gives 0xFFFFFFFD, so the reflective branch runs and hidden takes its default
        // false.
        if (mask0 == 0xFFFFFFF9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MainNavigation(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                hotStyle = hotStyle as Int,
                hidden = hidden)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<MainNavigation> = this.constructorRef ?:
            MainNavigation::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The set bits of the mask pick which arguments the synthetic constructor replaces
            // with defaults, and the trailing null fills the marker slot.
            return localConstructor.newInstance(name ?: throw Util.missingProperty("name", "name", reader),
                    hotStyle,
                    hidden,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: MainNavigation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.name("hotStyle")
        intAdapter.toJson(writer, value.hotStyle)
        writer.name("hidden")
        booleanAdapter.toJson(writer, value.hidden)
        writer.endObject()
    }

    /**
     * Capacity 36 is the exact length of GeneratedJsonAdapter(MainNavigation).
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("MainNavigation").append(')')
    }
}
