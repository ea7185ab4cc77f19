/*
 * Converts OnlineBookmark objects to and from JSON objects through Moshi, handing each property's
 * value to a per-type adapter fetched from the Moshi instance at construction. Reading matches
 * each name against a fixed options table, keeps the value in a local and clears one bit per
 * property in a mask. The mask then picks between the plain constructor, used when all twelve
 * properties appeared, and a cached reflective defaults constructor. Writing emits all twelve
 * names in one fixed order.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OnlineBookmarkJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OnlineBookmark>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson must keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
        "state", "stickerCount", "subscribeCount", "authorInfo", "allowSearch", "createTime",
        "updateTime", "previews", "shortId", "subscribeStatus")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Nullable fields use the boxed Long adapter, while stickerCount and subscribeCount use the
     * primitive one, whose result is then checked for null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "state")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "stickerCount")

    private val nullableOnlineBookmarkAuthorInfoAdapter: JsonAdapter<OnlineBookmarkAuthorInfo?> =
            moshi.adapter(OnlineBookmarkAuthorInfo::class.java, emptySet(), "authorInfo")

    private val listOfOnlineBookmarkStickerAdapter: JsonAdapter<List<OnlineBookmarkSticker>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, OnlineBookmarkSticker::class.java),
            emptySet(), "previews")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "shortId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "subscribeStatus")

    @Volatile
    private var constructorRef: Constructor<OnlineBookmark>? = null

    /**
     * The capacity 36 is the exact result length: 21 for "GeneratedJsonAdapter(", 14 for the class
     * name and 1 for the bracket.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("OnlineBookmark").append(')')
    }

    override fun fromJson(reader: JsonReader): OnlineBookmark {
        var id: String? = null
        var name: String? = null
        var state: Long? = null
        // Primitive-typed locals start at zero rather than null because the reflective call passes
        // them to long and int parameters, which cannot take null even when the default is used.
        var stickerCount: Long? = 0L
        var subscribeCount: Long? = 0L
        var authorInfo: OnlineBookmarkAuthorInfo? = null
        var allowSearch: Long? = null
        var createTime: Long? = null
        var updateTime: Long? = null
        var previews: List<OnlineBookmarkSticker>? = null
        var shortId: String? = null
        var subscribeStatus: Int? = 0
        // Starts with all bits set; bit n stands for options index n and is cleared once that
        // property is read, so a set bit later means "use the default".
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names outside the options table are dropped together with their value, so
                    // extra server fields do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // A JSON null for a non-null property fails with the exception built by
                    // Util.unexpectedNull, naming the property and the reader's path.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    // 0xfffffffe clears bit 0; each later branch clears the next bit, up to
                    // 0xfffff7ff for bit 11. A repeated key clears the same bit again and its last
                    // value wins.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    state = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    stickerCount = longAdapter.fromJson(reader)
                    if (stickerCount == null) {
                        throw Util.unexpectedNull("stickerCount", "stickerCount", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    subscribeCount = longAdapter.fromJson(reader)
                    if (subscribeCount == null) {
                        throw Util.unexpectedNull("subscribeCount",
                                "subscribeCount", reader)
                    }
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    authorInfo = nullableOnlineBookmarkAuthorInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    allowSearch = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    createTime = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    updateTime = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    previews = listOfOnlineBookmarkStickerAdapter.fromJson(reader)
                    if (previews == null) {
                        throw Util.unexpectedNull("previews", "previews", reader)
                    }
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    shortId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    subscribeStatus = intAdapter.fromJson(reader)
                    if (subscribeStatus == null) {
                        throw Util.unexpectedNull("subscribeStatus",
                                "subscribeStatus", reader)
                    }
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
            }
        }
        reader.endObject()
        // Twelve cleared bits give 0xfffff000. If only "state" was missing, bit 2 stays set, the
        // mask is 0xfffff004 and the reflective path below is taken instead.
        if (mask0 == 0xfffff000.toInt()) {
            return OnlineBookmark(
                id!!,
                name!!,
                state,
                stickerCount!!,
                subscribeCount!!,
                authorInfo,
                allowSearch,
                createTime,
                updateTime,
                previews!!.toMutableList(),
                shortId,
                subscribeStatus!!
            )
        }
        // Looks up the Kotlin defaults constructor: the twelve property types, then an int mask
        // and the marker type; the boxed or primitive Long classes must match the property
        // declarations exactly.
        val localConstructor: Constructor<OnlineBookmark> = this.constructorRef
            ?: OnlineBookmark::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Long::class.javaObjectType, Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType, OnlineBookmarkAuthorInfo::class.java,
                    Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                    List::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
        // The mask tells the constructor which arguments to replace with their declared defaults;
        // the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            id,
            name,
            state,
            stickerCount,
            subscribeCount,
            authorInfo,
            allowSearch,
            createTime,
            updateTime,
            previews,
            shortId,
            subscribeStatus,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: OnlineBookmark?) {
        // This adapter does not accept null; callers that need to write null must go through the
        // nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("state")
        // Null values are handed to the writer, and the writer's serializeNulls setting decides
        // whether the name stays in the output.
        nullableLongAdapter.toJson(writer, value_.state)
        writer.name("stickerCount")
        longAdapter.toJson(writer, value_.stickerCount)
        writer.name("subscribeCount")
        longAdapter.toJson(writer, value_.subscribeCount)
        writer.name("authorInfo")
        nullableOnlineBookmarkAuthorInfoAdapter.toJson(writer, value_.authorInfo)
        writer.name("allowSearch")
        nullableLongAdapter.toJson(writer, value_.allowSearch)
        writer.name("createTime")
        nullableLongAdapter.toJson(writer, value_.createTime)
        writer.name("updateTime")
        nullableLongAdapter.toJson(writer, value_.updateTime)
        writer.name("previews")
        listOfOnlineBookmarkStickerAdapter.toJson(writer, value_.previews)
        writer.name("shortId")
        nullableStringAdapter.toJson(writer, value_.shortId)
        writer.name("subscribeStatus")
        intAdapter.toJson(writer, value_.subscribeStatus)
        writer.endObject()
    }
}
