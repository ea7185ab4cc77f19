/*
 * Converts RCFetchOptimizedConfig to and from JSON with Moshi, mapping six snake_case keys to its
 * properties. Reading matches each key by its position in options, hands the value to a shared
 * primitive adapter, rejects explicit nulls, and clears one mask bit per key seen. The mask then
 * selects either the primary constructor or a reflectively found defaults constructor, which is
 * cached in constructorRef. Writing always emits all six keys in a fixed order.
 */
package com.bratelio.sticker.data.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RCFetchOptimizedConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RCFetchOptimizedConfig>() {

    /**
     * The index of each key here must match the branch of the same number in fromJson and the mask
     * bit 1 shl n; reordering keys without updating both breaks the mapping.
     */
    private val options = JsonReader.Options.of(
        "enable",
        "inactive_user_threshold_seconds",
        "active_fetch_interval_seconds",
        "inactive_fetch_interval_seconds",
        "retry_count",
        "fetch_min_interval_seconds"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(),
        "enable"
    )

    /**
     * One adapter serves all four Long properties, not only the one named here.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java,
        emptySet(),
        "inactiveUserThresholdSeconds"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "retryCount"
    )

    override fun fromJson(reader: JsonReader): RCFetchOptimizedConfig {
        reader.beginObject()

        // These starting values are placeholders: a key missing from the JSON keeps its 0 or
        // false, but its mask bit stays set, so the constructor uses its own default instead.
        var isEnable: Boolean? = false
        var inactiveUserThresholdSeconds: Long? = 0L
        var activeFetchIntervalSeconds: Long? = 0L
        var inactiveFetchIntervalSeconds: Long? = 0L
        var retryCount: Int? = 0
        var fetchMinIntervalSeconds: Long? = 0L

        // All 32 bits start set, and bit n (n from 0 to 5) is cleared when key n is read; for
        // example, JSON with only enable and retry_count clears bits 0 and 4.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // The whole unknown entry is consumed so that the reader stays positioned at
                    // the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    isEnable = booleanAdapter.fromJson(reader)
                    if (isEnable == null) {
                        // A literal null is an error, not a fallback to the default; only a key
                        // that is absent gets the default.
                        throw Util.unexpectedNull("enable", "enable", reader)
                    }
                    // Clearing the same bit twice has no further effect, so a repeated key simply
                    // overwrites the value with the later one.
                    mask = mask and 1.inv()
                }
                1 -> {
                    inactiveUserThresholdSeconds = longAdapter.fromJson(reader)
                    if (inactiveUserThresholdSeconds == null) {
                        throw Util.unexpectedNull("inactiveUserThresholdSeconds", "inactive_user_threshold_seconds", reader)
                    }
                    mask = mask and 2.inv()
                }
                2 -> {
                    activeFetchIntervalSeconds = longAdapter.fromJson(reader)
                    if (activeFetchIntervalSeconds == null) {
                        throw Util.unexpectedNull("activeFetchIntervalSeconds", "active_fetch_interval_seconds", reader)
                    }
                    mask = mask and 4.inv()
                }
                3 -> {
                    inactiveFetchIntervalSeconds = longAdapter.fromJson(reader)
                    if (inactiveFetchIntervalSeconds == null) {
                        throw Util.unexpectedNull("inactiveFetchIntervalSeconds", "inactive_fetch_interval_seconds", reader)
                    }
                    mask = mask and 8.inv()
                }
                4 -> {
                    retryCount = intAdapter.fromJson(reader)
                    if (retryCount == null) {
                        throw Util.unexpectedNull("retryCount", "retry_count", reader)
                    }
                    mask = mask and 16.inv()
                }
                5 -> {
                    fetchMinIntervalSeconds = longAdapter.fromJson(reader)
                    if (fetchMinIntervalSeconds == null) {
                        throw Util.unexpectedNull("fetchMinIntervalSeconds", "fetch_min_interval_seconds", reader)
                    }
                    mask = mask and 32.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is -1 with the low six bits cleared, meaning all six keys were seen; the !!
        // below cannot fail because every branch throws on null.
        if (mask == 0xffffffc0.toInt()) {
            // Every property was present in the JSON, so the primary constructor is enough.
            return RCFetchOptimizedConfig(
                isEnable!!,
                inactiveUserThresholdSeconds!!,
                activeFetchIntervalSeconds!!,
                inactiveFetchIntervalSeconds!!,
                retryCount!!,
                fetchMinIntervalSeconds!!,
            )
        } else {
            // Some properties are missing: use the synthetic defaults constructor, looked up once and cached.
            val localConstructor: Constructor<RCFetchOptimizedConfig>? = this.constructorRef
            return (
                if (localConstructor == null) {
                    // The signature is the six property types followed by an Int mask and the
                    // marker type, matching the arguments passed to newInstance.
                    val localConstructor: Constructor<RCFetchOptimizedConfig> = RCFetchOptimizedConfig::class.java.getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                    // Stored in the volatile field so that later calls reuse it; concurrent first
                    // calls may each do the lookup.
                    this.constructorRef = localConstructor
                    localConstructor
                } else {
                    localConstructor
                }
                ).newInstance(
                isEnable,
                inactiveUserThresholdSeconds,
                activeFetchIntervalSeconds,
                inactiveFetchIntervalSeconds,
                retryCount,
                fetchMinIntervalSeconds,
                mask, // set bits mark parameters that take their default value
                null // default constructor marker
            )
        }
    }

    fun writeConfig(writer: JsonWriter, value: RCFetchOptimizedConfig?) {
        if (value == null) {
            // Null values are rejected here; nullable handling must come from wrapping the adapter
            // with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property is written, defaults included, so the output carries all six keys that
        // fromJson reads.
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.name("inactive_user_threshold_seconds")
        longAdapter.toJson(writer, value.inactiveUserThresholdSeconds)
        writer.name("active_fetch_interval_seconds")
        longAdapter.toJson(writer, value.activeFetchIntervalSeconds)
        writer.name("inactive_fetch_interval_seconds")
        longAdapter.toJson(writer, value.inactiveFetchIntervalSeconds)
        writer.name("retry_count")
        intAdapter.toJson(writer, value.retryCount)
        writer.name("fetch_min_interval_seconds")
        longAdapter.toJson(writer, value.fetchMinIntervalSeconds)
        writer.endObject()
    }

    override fun toJson(writer: JsonWriter, value: RCFetchOptimizedConfig?) {
        writeConfig(writer, value)
    }

    @Volatile
    private var constructorRef: Constructor<RCFetchOptimizedConfig>? = null

    /**
     * 44 is only the builder's initial capacity.
     */
    override fun toString(): String =
        StringBuilder(44)
            .append("GeneratedJsonAdapter(")
            .append("RCFetchOptimizedConfig")
            .append(')')
            .toString()
}
