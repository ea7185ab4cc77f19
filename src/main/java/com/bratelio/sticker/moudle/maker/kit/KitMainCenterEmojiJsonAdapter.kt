/*
 * Converts KitMainCenterEmoji to and from JSON with Moshi, matching thirteen keys against a fixed
 * options table and handing each value to a shared String, Long or Int adapter. Reading collects
 * fields into locals and clears one mask bit for each defaulted property it sees. When every
 * defaulted property was present, the data class constructor is called directly; otherwise a
 * cached reflective constructor receives the mask so Kotlin fills in the defaults. Writing emits
 * all thirteen fields in a fixed order and refuses a null value.
 */
package com.bratelio.sticker.moudle.maker.kit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KitMainCenterEmojiJsonAdapter(moshi: Moshi) : JsonAdapter<KitMainCenterEmoji>() {
    /**
     * Order matters: selectName returns the position in this list, so 0 is id and 12 is
     * authorAvatar, and the when branches in fromJson depend on that numbering.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "tid", "url", "authorId",
        "authorName", "updateTime", "contentLang", "likeCount", "reCreateCount", "subAvatarCount",
        "state", "shortId", "authorAvatar")

    /**
     * One adapter per value type serves every field of that type, not only the field named here.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "updateTime")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "contentLang")

    /**
     * Looked up the first time the defaults path runs and reused after that; volatile makes the
     * stored value visible to other threads, and concurrent first calls only repeat the same
     * lookup.
     */
    @Volatile
    private var cachedConstructor: Constructor<KitMainCenterEmoji>? = null

    override fun fromJson(reader: JsonReader): KitMainCenterEmoji {
        var emojiId: String? = null
        var templateId: String? = null
        var url: String? = null
        var authorId: String? = null
        var authorName: String? = null
        // Defaulted primitives start at zero so something can be passed for a primitive parameter;
        // while the matching mask bit stays set, the constructor ignores that value and uses the
        // declared default.
        var updateTime: Long? = 0L
        var contentLang: Int? = 0
        var likeCount: Int? = 0
        var reCreateCount: Int? = 0
        // subAvatarCount is required like id, tid and url and has no mask bit, so it starts null
        // and its absence makes fromJson throw.
        var subAvatarCount: Int? = null
        var state: Int? = 0
        var shortId: String? = null
        var authorAvatar: String? = null
        // All bits set means no defaulted property has been read yet; bit n stands for constructor
        // parameter n.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys (-1) are skipped whole. A repeated key overwrites the earlier value and
            // clears the same bit again. A known key with an explicit JSON null throws
            // unexpectedNull instead of falling back to a default.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    emojiId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                }
                1 -> {
                    templateId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tid",
                        "tid", reader)
                }
                2 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                }
                3 -> {
                    authorId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authorId",
                        "authorId", reader)
                    // Clearing bit 3 (value 8) tells the defaults constructor that parameter 3,
                    // authorId, was supplied; the later branches follow the same pattern for their
                    // own indexes.
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    authorName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authorName",
                        "authorName", reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    updateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateTime",
                        "updateTime", reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    contentLang = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentLang",
                        "contentLang", reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    likeCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("likeCount",
                        "likeCount", reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    reCreateCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reCreateCount",
                        "reCreateCount", reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    subAvatarCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subAvatarCount",
                        "subAvatarCount", reader)
                }
                10 -> {
                    state = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state",
                        reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    shortId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortId",
                        "shortId", reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    authorAvatar = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authorAvatar",
                        "authorAvatar", reader)
                    mask0 = mask0 and 4096.inv()
                }
            }
        }
        // The closing brace is consumed before any required-field check, so a missing property is
        // reported only after the whole object has been read.
        reader.endObject()
        // 0xffffe207 is -1 with bits 3–8 and 10–12 cleared (8+16+32+64+128+256+1024+2048+4096 =
        // 0x1DF8), meaning all nine defaulted parameters were read, which is when the unchecked
        // casts on their locals cannot hit null.
        if (mask0 == 0xffffe207.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return KitMainCenterEmoji(
                id = emojiId ?: throw Util.missingProperty("id", "id", reader),
                tid = templateId ?: throw Util.missingProperty("tid", "tid", reader),
                url = url ?: throw Util.missingProperty("url", "url", reader),
                authorId = authorId as String,
                authorName = authorName as String,
                updateTime = updateTime as Long,
                contentLang = contentLang as Int,
                likeCount = likeCount as Int,
                reCreateCount = reCreateCount as Int,
                subAvatarCount = subAvatarCount ?: throw Util.missingProperty("subAvatarCount", "subAvatarCount", reader),
                state = state as Int,
                shortId = shortId as String,
                authorAvatar = authorAvatar as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<KitMainCenterEmoji> =
                this.cachedConstructor ?: KitMainCenterEmoji::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Caches the synthetic constructor that takes the thirteen properties in
                // declaration order, followed by the Int mask and the marker type.
                cachedConstructor = it
            }
            // Example: JSON without likeCount leaves bit 7 set, so mask0 is 0xffffe287; likeCount
            // is passed as 0 but replaced by its default. The trailing null fills the marker slot,
            // and the required fields still throw missingProperty when absent.
            return localConstructor.newInstance(
                emojiId ?: throw Util.missingProperty("id", "id", reader),
                templateId ?: throw Util.missingProperty("tid", "tid", reader),
                url ?: throw Util.missingProperty("url", "url", reader),
                authorId,
                authorName,
                updateTime,
                contentLang,
                likeCount,
                reCreateCount,
                subAvatarCount ?: throw Util.missingProperty("subAvatarCount", "subAvatarCount", reader),
                state,
                shortId,
                authorAvatar,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: KitMainCenterEmoji?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, defaulted ones included, so output read back by fromJson
        // always takes the direct-constructor path.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("tid")
        stringAdapter.toJson(writer, value_.tid)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("authorId")
        stringAdapter.toJson(writer, value_.authorId)
        writer.name("authorName")
        stringAdapter.toJson(writer, value_.authorName)
        writer.name("updateTime")
        longAdapter.toJson(writer, value_.updateTime)
        writer.name("contentLang")
        intAdapter.toJson(writer, value_.contentLang)
        writer.name("likeCount")
        intAdapter.toJson(writer, value_.likeCount)
        writer.name("reCreateCount")
        intAdapter.toJson(writer, value_.reCreateCount)
        writer.name("subAvatarCount")
        intAdapter.toJson(writer, value_.subAvatarCount)
        writer.name("state")
        intAdapter.toJson(writer, value_.state)
        writer.name("shortId")
        stringAdapter.toJson(writer, value_.shortId)
        writer.name("authorAvatar")
        stringAdapter.toJson(writer, value_.authorAvatar)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("KitMainCenterEmoji").append(')')
        }
}
