/*
 * Converts PlayIntegrityConfig to and from a JSON object with the keys enable,
 * cloud_project_number and rollout. fromJson reads the keys in any order, rejects explicit nulls
 * and skips unknown keys. It tracks in a bit mask which keys appeared, so absent keys can take the
 * class's constructor defaults. toJson writes all three values back through the getters, and the
 * delegate adapters are built once from the supplied Moshi instance.
 */
package com.bratelio.sticker.play_integrity_api.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PlayIntegrityConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlayIntegrityConfig>() {
    /**
     * The order of the keys here fixes the indices that selectName returns, and so which branch in
     * fromJson handles each key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "enable",
            "cloud_project_number",
            "rollout",
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType,
            emptySet(),
            "remoteEnabled",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "remoteCloudProjectNumber",
        )

    private val floatAdapter: JsonAdapter<Float> =
        moshi.adapter(
            Float::class.javaPrimitiveType,
            emptySet(),
            "remoteRollout",
        )

    @Volatile
    private var constructorRef: Constructor<PlayIntegrityConfig>? = null

    override fun fromJson(reader: JsonReader): PlayIntegrityConfig {
        var remoteEnabled: Boolean? = false
        var remoteCloudProjectNumber: String? = null
        var remoteRollout: Float? = 0f

        // All bits start set, and each key read clears its bit (enable bit 0, cloud_project_number
        // bit 1, rollout bit 2), so a bit still set later means that parameter takes its default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for any key throws a JsonDataException naming both the property
                    // and the JSON key instead of falling back to a default.
                    remoteEnabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "remoteEnabled",
                            "enable",
                            reader,
                        )
                    mask = mask and 0x1.inv()
                }

                1 -> {
                    remoteCloudProjectNumber = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "remoteCloudProjectNumber",
                            "cloud_project_number",
                            reader,
                        )
                    mask = mask and 0x2.inv()
                }

                2 -> {
                    remoteRollout = floatAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "remoteRollout",
                            "rollout",
                            reader,
                        )
                    mask = mask and 0x4.inv()
                }

                -1 -> {
                    // Unknown keys are consumed together with their values so the reader stays
                    // positioned at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All three fields were read: no defaults needed
        if (mask == 0xfffffff8.toInt()) {
            // The mask equals 0xfffffff8 only when bits 0 to 2 are all cleared, so every local
            // holds a parsed non-null value and the plain constructor is enough.
            return PlayIntegrityConfig(
                remoteEnabled = remoteEnabled!!,
                remoteCloudProjectNumber = remoteCloudProjectNumber!!,
                remoteRollout = remoteRollout!!,
            )
        }

        // The defaults constructor takes the mask plus a marker argument and substitutes defaults
        // wherever a bit is still set. For example, {"enable":true} leaves the mask at 0xfffffffe,
        // so the project number becomes "" and the rollout becomes 0.1f, and the placeholder null
        // and 0f passed below are ignored.
        val localConstructor =
            constructorRef ?: PlayIntegrityConfig::class.java
                .getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Float::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }

        return localConstructor.newInstance(
            remoteEnabled,
            remoteCloudProjectNumber,
            remoteRollout,
            mask,
            null,
        )
    }

    /**
     * Writes the raw stored values, not the trimmed project number or the clamped rollout, so a
     * round trip keeps them unchanged.
     */
    override fun toJson(
        writer: JsonWriter,
        value: PlayIntegrityConfig?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("enable")
        booleanAdapter.toJson(
            writer,
            value.isEnabled(),
        )

        writer.name("cloud_project_number")
        stringAdapter.toJson(
            writer,
            value.getCloudProjectNumber(),
        )

        writer.name("rollout")
        floatAdapter.toJson(
            writer,
            value.getRollout(),
        )

        writer.endObject()
    }

    override fun toString(): String {
        // A capacity of 41 is exactly the length of GeneratedJsonAdapter(PlayIntegrityConfig).
        return buildString(41) {
            append("GeneratedJsonAdapter(")
            append("PlayIntegrityConfig")
            append(')')
        }
    }
}
