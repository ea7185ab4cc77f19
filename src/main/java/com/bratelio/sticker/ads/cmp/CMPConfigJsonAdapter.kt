/*
 * Converts CMPConfig to and from JSON with Moshi, using the five keys that match its property
 * names. fromJson reads keys in any order, skips unknown ones and marks each present field by
 * clearing a bit in mask0. With all five present it calls the constructor directly; otherwise it
 * calls the Kotlin default-arguments constructor through a reflectively cached handle, so missing
 * keys take CMPConfig's defaults. toJson always writes all five keys.
 */
package com.bratelio.sticker.ads.cmp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CMPConfigJsonAdapter(moshi: Moshi) : JsonAdapter<CMPConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enable_time", "update_timeout",
            "retry_mode", "detail_gate_enable", "notice_countdown_seconds")

    /**
     * longAdapter serves both Long fields and intAdapter serves both Int fields, so each adapter
     * is resolved once per adapter instance.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "enable_time")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "retry_mode")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "detail_gate_enable")

    @Volatile
    private var cachedConstructor: Constructor<CMPConfig>? = null

    override fun fromJson(reader: JsonReader): CMPConfig {
        // The default constructor discards these placeholder values for absent keys, because their
        // mask bits stay set.
        var enableTime: Long? = 0L
        var updateTimeout: Long? = 0L
        var retryMode: Int? = 0
        var detailGateEnable: Boolean? = false
        var noticeCountdownSeconds: Int? = 0
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for any of these primitive fields throws instead of falling back
                    // to the default; only a missing key gets the default.
                    enableTime = this.longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("enable_time", "enable_time", reader)
                    // The key at option index n clears bit n, from 0xfffffffe for bit 0 to
                    // 0xffffffef for bit 4.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    updateTimeout = this.longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("update_timeout", "update_timeout", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    retryMode = this.intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("retry_mode", "retry_mode", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    detailGateEnable = this.booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("detail_gate_enable", "detail_gate_enable", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    noticeCountdownSeconds = this.intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("notice_countdown_seconds", "notice_countdown_seconds", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Clearing the low five bits of -1 leaves 0xffffffe0. Example: {"retry_mode":2} clears
        // only bit 2, which gives 0xfffffffb, so the reflective branch runs with retry_mode 2 and
        // the defaults for the other four fields.
        return if (mask0 == 0xffffffe0.toInt()) {
            CMPConfig(
                enable_time = enableTime!!,
                update_timeout = updateTimeout!!,
                retry_mode = retryMode!!,
                detail_gate_enable = detailGateEnable!!,
                notice_countdown_seconds = noticeCountdownSeconds!!
            )
        } else {
            val localConstructor: Constructor<CMPConfig>? = this.cachedConstructor
            if (localConstructor == null) {
                // The types long, long, int, boolean, int match the five properties in order. The
                // extra int is the mask, and the last type marks Kotlin's synthetic default
                // constructor.
                this.cachedConstructor = CMPConfig::class.java.getDeclaredConstructor(
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Integer.TYPE,
                    Boolean::class.javaPrimitiveType,
                    Integer.TYPE,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
            }
            // The trailing null fills the marker parameter, and mask0 tells the constructor which
            // arguments to replace with defaults.
            this.cachedConstructor!!.newInstance(
                enableTime,
                updateTimeout,
                retryMode,
                detailGateEnable,
                noticeCountdownSeconds,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CMPConfig?) {
        // Only non-null values are accepted here; wrapping the adapter with nullSafe() adds null
        // handling.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable_time")
        this.longAdapter.toJson(writer, value.enable_time)
        writer.name("update_timeout")
        this.longAdapter.toJson(writer, value.update_timeout)
        writer.name("retry_mode")
        this.intAdapter.toJson(writer, value.retry_mode)
        writer.name("detail_gate_enable")
        this.booleanAdapter.toJson(writer, value.detail_gate_enable)
        writer.name("notice_countdown_seconds")
        this.intAdapter.toJson(writer, value.notice_countdown_seconds)
        writer.endObject()
    }

    /**
     * The capacity 31 is the exact length of the result: 21 characters for the prefix, 9 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(31)
            .append("GeneratedJsonAdapter(").append("CMPConfig")
            .append(')').toString()
    }
}
