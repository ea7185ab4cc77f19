/*
 * Converts TenorCategoriesBean objects to and from JSON objects holding an optional locale string
 * and a list of category tags. Reading marks which of the two keys appeared in a bit mask and then
 * either calls the constructor directly or, when a key is missing, uses a cached reflective
 * defaults constructor so the data class defaults apply. Writing always emits both names.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TenorCategoriesBeanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TenorCategoriesBean>() {

    private val options: JsonReader.Options = JsonReader.Options.of("locale", "tags")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "locale")

    /**
     * Built from a parameterized List type so the element adapter for TenorCategoriesTag comes
     * from the same Moshi instance.
     */
    private val listOfTenorCategoriesTagAdapter: JsonAdapter<List<TenorCategoriesTag>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TenorCategoriesTag::class.java),
            emptySet(), "tags")

    @Volatile
    private var constructorRef: Constructor<TenorCategoriesBean>? = null

    /**
     * 21 + 19 + 1 = 41 characters, the exact length of the returned string.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("TenorCategoriesBean").append(')')
    }

    override fun fromJson(reader: JsonReader): TenorCategoriesBean {
        var locale: String? = null
        var tags: List<TenorCategoriesTag>? = null
        // Bit 0 tracks "locale" and bit 1 tracks "tags"; any other key is skipped together with
        // its value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    locale = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    tags = listOfTenorCategoriesTagAdapter.fromJson(reader)
                    // An explicit JSON null for "tags" is an error, while an absent "tags" falls
                    // back to the empty list default.
                    if (tags == null) {
                        throw Util.unexpectedNull("tags", "tags", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Both bits cleared gives 0xfffffffc. With only "locale" present, the mask is 0xfffffffe
        // and tags becomes emptyList() through the defaults constructor.
        if (mask0 == 0xfffffffc.toInt()) {
            return TenorCategoriesBean(
                locale,
                tags!!
            )
        }
        val localConstructor: Constructor<TenorCategoriesBean> = this.constructorRef ?:
                TenorCategoriesBean::class.java.getDeclaredConstructor(String::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        return localConstructor.newInstance(
            locale,
            tags,
            mask0,
            null
        )
    }

    /**
     * Rejects a null bean; callers needing null output wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: TenorCategoriesBean?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("locale")
        nullableStringAdapter.toJson(writer, value_.locale)
        writer.name("tags")
        listOfTenorCategoriesTagAdapter.toJson(writer, value_.tags)
        writer.endObject()
    }
}
