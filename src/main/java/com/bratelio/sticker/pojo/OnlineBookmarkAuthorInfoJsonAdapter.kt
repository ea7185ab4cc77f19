/*
 * Converts OnlineBookmarkAuthorInfo to and from JSON objects keyed name, id, avatar and artist.
 * The three strings go through a nullable String adapter and artist through an Int adapter.
 * Reading records which keys appeared in a bitmask. When all four appear it calls the primary
 * constructor; otherwise it calls Kotlin's synthetic defaults constructor by reflection, so
 * missing fields take their declared defaults.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * auto json adapter
 */
class OnlineBookmarkAuthorInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OnlineBookmarkAuthorInfo>() {
    /**
     * Key order fixes the indices selectName returns, which the when branches in fromJson match
     * on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "id", "avatar",
        "artist")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "artist")

    @Volatile
    private var constructorRef: Constructor<OnlineBookmarkAuthorInfo>? = null

    override fun toJson(writer: JsonWriter, value: OnlineBookmarkAuthorInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)

        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)

        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value.avatar)

        writer.name("artist")
        intAdapter.toJson(writer, value.artist)

        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("OnlineBookmarkAuthorInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): OnlineBookmarkAuthorInfo {
        var name: String? = null
        var id: String? = null
        var avatar: String? = null
        var artist: Int? = 0
        // Starts with all bits set, and each known key clears its own bit (name 1, id 2, avatar 4,
        // artist 8), so a bit left set means that field takes its default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // name
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }

                1 -> {
                    // id
                    id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }

                2 -> {
                    // avatar
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000004.inv()
                }
                // An explicit JSON null for artist throws rather than falling back to the default.
                3 -> {
                    // artist
                    artist = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("artist", "artist", reader)
                    mask = mask and 0x00000008.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Seeing all four keys turns -1 into 0xFFFFFFF0. With only name and id, the mask is
        // 0xFFFFFFFC and the defaults path runs.
        if (mask == 0xFFFFFFF0.toInt()) {
            return OnlineBookmarkAuthorInfo(
                name,
                id,
                avatar,
                artist!!
            )
        }

        // The signature is the four fields, then the mask as an int, then the marker that Kotlin
        // adds to defaults constructors.
        @Suppress("UNCHECKED_CAST")
        val localConstructor = constructorRef ?: OnlineBookmarkAuthorInfo::class.java.getDeclaredConstructor(String::class.java,String::class.java,String::class.java,Int::class.java,Int::class.java,Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // artist may still hold its placeholder 0 here, and the constructor replaces it with the
        // default when bit 8 is set.
        return localConstructor.newInstance(
            name,
            id,
            avatar,
            artist,
            mask,
            /*DefaultConstructorMarker*/null
        )
    }
}
