/*
 * Reads and writes WaPushConfigEntity as a JSON object with one key, new_user_delay_hours, which
 * holds a Long. fromJson records in a bit mask which properties it read. If all are present it
 * calls the plain constructor; otherwise it calls a cached reflective defaults constructor. toJson
 * writes the single key back.
 */
package com.bratelio.sticker.push.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WaPushConfigEntityJsonAdapter(moshi: Moshi) : JsonAdapter<WaPushConfigEntity>() {
    public override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(")
        append("WaPushConfigEntity")
        append(')')
    }

    /**
     * The position in this list is the index selectName returns, so 0 means new_user_delay_hours.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("new_user_delay_hours")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(),
            "new_user_delay_hours")

    /**
     * Set on the first lookup and then reused; volatile so a constructor found on one thread is
     * visible to others.
     */
    @Volatile
    private var constructorCache: Constructor<WaPushConfigEntity>? = null

    public override fun fromJson(reader: JsonReader): WaPushConfigEntity {
        // Only a placeholder: when the key is absent, the mask makes the defaults constructor
        // ignore this value and use the declared default.
        var newUserDelayHours: Long? = 0L
        // Each cleared bit marks a property read from JSON; bit 0 is new_user_delay_hours, so -1
        // means nothing has been read yet.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected rather than treated as a missing key.
                    newUserDelayHours = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("new_user_delay_hours",
                            "new_user_delay_hours", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // With the key present, -1 and 0xfffffffe gives 0xfffffffe and the direct constructor
        // runs; with the key absent the mask stays -1 and the else branch runs.
        return if (mask0 == 0xfffffffe.toInt()) {
            WaPushConfigEntity(
                newUserDelayHours = newUserDelayHours!!
            )
        } else {
            // Missing fields fall back to the constructor's defaults via the synthetic default constructor
            val localConstructor: Constructor<WaPushConfigEntity> = this.constructorCache
                    ?: WaPushConfigEntity::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
            // The trailing null fills the marker parameter, and bit 0 still set in mask0 makes the
            // declared default apply.
            localConstructor.newInstance(
                newUserDelayHours,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: WaPushConfigEntity?) {
        if (value_ == null) {
            // Only a non-null entity can be written.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("new_user_delay_hours")
        longAdapter.toJson(writer, value_.newUserDelayHours)
        writer.endObject()
    }
}
