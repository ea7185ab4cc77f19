/*
 * Converts Toning to and from a JSON object with "id", "name" and "colors" keys, using one adapter
 * per value type that is obtained from Moshi at construction. Reading collects the values and
 * notes whether "name" appeared. It then builds Toning with its primary constructor, or with a
 * reflected default-filling constructor cached in constructorCache when "name" was absent. Writing
 * emits all three keys in a fixed order, including a null name.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [Toning].
 * Unknown keys are skipped; "id" and "colors" are required and non-null, "name" may be null
 * and falls back to its default value when the key is absent.
 */
class ToningJsonAdapter(moshi: Moshi) : JsonAdapter<Toning>() {
    /**
     * The order sets the indices selectName returns: 0 for "id", 1 for "name", 2 for "colors", and
     * -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "colors")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")
    private val colorsAdapter: JsonAdapter<List<ToningColor>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, ToningColor::class.java),
        emptySet(),
        "colors"
    )

    /**
     * This is filled lazily on the first read that lacks "name". Threads racing here may each look
     * the constructor up and store an equivalent one.
     */
    @Volatile
    private var constructorCache: Constructor<Toning>? = null

    override fun toJson(writer: JsonWriter, value_: Toning?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("colors")
        colorsAdapter.toJson(writer, value_.colors)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Toning? {
        var id: String? = null
        var name: String? = null
        // This tells an explicit "name": null, which stays null, apart from a missing key, which
        // gets the default.
        var nameHasBeenSet = false
        var colors: List<ToningColor>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for "id" or "colors" fails here. A missing key fails only
                // after the object closes, through missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    nameHasBeenSet = true
                }
                2 -> colors = colorsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("colors", "colors", reader)
                -1 -> {
                    // Both the name and the value must be skipped so the reader stays aligned on
                    // the next pair.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The "name" key was present, so the primary 3-arg constructor is used.
        if (nameHasBeenSet) {
            return Toning(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name,
                colors = colors ?: throw Util.missingProperty("colors", "colors", reader)
            )
        }
        // The "name" key was absent: the synthetic 5-arg constructor fills in its default value.
        val ctor = constructorCache ?: Toning::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorCache = it }
        // For example, {"id":"a","colors":[]} reaches this path with name still null, and the mask
        // replaces it with Toning's default.
        return ctor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name,
            colors ?: throw Util.missingProperty("colors", "colors", reader),
            -1,  // default mask: "name" takes its default value.
            null
        )
    }

    /**
     * The capacity of 28 matches the length of "GeneratedJsonAdapter(Toning)".
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Toning").append(')')
    }
}
