/*
 * Converts Component to and from a JSON object with keys id, lid, pid, pro and crop, handing each
 * value to an adapter taken from the Moshi instance. toJson writes the keys in a fixed order.
 * fromJson collects fields in any order, skips unknown keys, and rejects explicit nulls for every
 * key except pid. When pid or pro is absent, it calls Kotlin's synthetic defaults constructor
 * through reflection, passing a bitmask of the parameters to default, and caches that constructor
 * for later calls.
 */
package com.bratelio.avatar.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [Component].
 */
class ComponentJsonAdapter(moshi: Moshi) : JsonAdapter<Component>() {
    /**
     * The position of each name here is what selectName returns in fromJson, so this order must
     * match the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "lid", "pid", "pro", "crop")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "pid")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pro")
    private val cropAdapter: JsonAdapter<Component.Crop> = moshi.adapter(Component.Crop::class.java, emptySet(), "crop")

    @Volatile
    private var constructorCache: Constructor<Component>? = null

    /**
     * 31 is the length of "GeneratedJsonAdapter(Component)": 21 + 9 + 1 characters.
     */
    override fun toString(): String = StringBuilder(31).append("GeneratedJsonAdapter(").append("Component").append(')').toString()

    override fun toJson(writer: JsonWriter, value_: Component?) {
        if (value_ == null) {
            // Null is refused here; wrapping the adapter with nullSafe() makes it write a JSON
            // null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("lid")
        stringAdapter.toJson(writer, value_.lid)
        writer.name("pid")
        nullableStringAdapter.toJson(writer, value_.pid)
        writer.name("pro")
        intAdapter.toJson(writer, value_.pro)
        writer.name("crop")
        cropAdapter.toJson(writer, value_.crop)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Component  {
        var id: String? = null
        var lid: String? = null
        var pid: String? = null
        // pro starts at 0, so pro!! below cannot fail. When the key is absent, the constructor
        // uses its declared default because bit 3 of the mask stays set.
        var pro: Int? = 0
        var crop: Component.Crop? = null

        reader.beginObject()
        // All bits set means every parameter takes its default. Each branch clears the bit at its
        // parameter's index: pid is index 2 (value 4), pro is index 3 (value 8).
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> lid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lid", "lid", reader)

                2 -> {
                    pid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    pro = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pro", "pro", reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> crop = cropAdapter.fromJson(reader) ?: throw Util.unexpectedNull("crop", "crop", reader)
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required fields are checked only after the object is closed, so a missing id, lid or
        // crop is reported once the whole object has been read.
        reader.endObject()

        // -13 means both "pid" and "pro" were read, so no defaults are needed
        if (mask0 == -13) {
            return Component(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                lid = lid ?: throw Util.missingProperty("lid", "lid", reader),
                pid = pid,
                pro = pro!!,
                crop = crop ?: throw Util.missingProperty("crop", "crop", reader)
            )
        } else {
            // The lookup runs only while the cache is empty. The extra Int parameter carries the
            // mask, and the last parameter's type is Kotlin's default-constructor marker.
            val localConstructor = this.constructorCache ?: run {
                val constructor = Component::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Component.Crop::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorCache = constructor
                constructor
            }
            // Example: if only pid is present, the mask is -1 & ~4 = -5, so bit 3 stays set and
            // pro takes its default while pid uses the value read.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                lid ?: throw Util.missingProperty("lid", "lid", reader),
                pid,
                pro,
                crop ?: throw Util.missingProperty("crop", "crop", reader),
                /* mask0 = */ mask0,
                /* DefaultConstructorMarker = */ null
            )
        }
    }
}
