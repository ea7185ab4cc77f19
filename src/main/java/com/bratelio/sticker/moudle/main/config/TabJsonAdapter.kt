/*
 * Converts Tab objects to and from JSON with Moshi, following the shape of a generated adapter.
 * fromJson reads each known key into a local variable through a shared options table and skips
 * unknown keys. It also records in a bit mask which of the ten optional constructor parameters
 * were seen. When all were seen it calls the Tab constructor directly; otherwise it looks up the
 * Kotlin default-arguments constructor by reflection once, caches it, and passes the mask so
 * absent parameters take their defaults. hotSaveKey is assigned on the built object afterwards,
 * and toJson delegates to writeTab, which writes every property in a fixed order.
 */
package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [Tab].
 */
public class TabJsonAdapter(moshi: Moshi) : JsonAdapter<Tab>() {

    /**
     * Key order fixes the index selectName returns, so positions 0 to 12 must match the when
     * branches in fromJson; inserting a key in the middle shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "key",
        "uiStyle",
        "hotStyle",
        "isAnim",
        "url",
        "children",
        "redDotCount",
        "redDotTapBehavior",
        "redDotStyle",
        "span",
        "sections",
        "hotSaveKey"
    )

    /**
     * Shared by title, key and hotSaveKey; a JSON null for any of them is rejected in fromJson
     * through Util.unexpectedNull.
     */
    private val titleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * Primitive int adapter reused for uiStyle, hotStyle and the three red-dot fields; the name
     * argument only labels error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "uiStyle")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isAnim")
    private val urlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")
    private val childrenAdapter: JsonAdapter<List<Tab>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Tab::class.java), emptySet(), "children")
    /**
     * Boxed Integer adapter, so a JSON null for span becomes a Kotlin null instead of failing the
     * way the primitive int adapter would.
     */
    private val spanAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "span")
    private val sectionsAdapter: JsonAdapter<List<StickerGroupSection>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, StickerGroupSection::class.java), emptySet(), "sections")

    /**
     * Filled lazily with the reflective default-arguments constructor; volatile so other threads
     * see the stored value, and a race at worst repeats the lookup.
     */
    @Volatile
    private var constructorCache: Constructor<Tab>? = null

    override fun fromJson(reader: JsonReader): Tab {
        reader.beginObject()
        var title: String? = null
        var key: String? = null
        var uiStyle = 0
        var hotStyle = 0
        var isAnim = false
        var url: String? = null
        var children: List<Tab>? = null
        var redDotCount: Int = 0
        var redDotTapBehavior: Int = 0
        var redDotStyle: Int = 0
        var span: Int? = null
        var sections: List<StickerGroupSection>? = null
        var hotSaveKey: String? = null
        // Bit i clear means constructor parameter i was read; it starts with every bit set, and
        // only bits 2 through 11 are ever cleared, one per optional field.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    title = titleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("title", "title", reader)
                }
                1 -> {
                    key = titleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("key", "key", reader)
                }
                2 -> {
                    uiStyle = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uiStyle", "uiStyle", reader)
                    // 0xFFFFFFFB clears bit 2, the position of uiStyle in the constructor; each
                    // later branch clears the bit for its own parameter index.
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    hotStyle = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hotStyle", "hotStyle", reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    isAnim = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isAnim", "isAnim", reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    // url, children, span and sections accept JSON null, and their bit is still
                    // cleared, so an explicit null replaces the default.
                    url = urlAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    children = childrenAdapter.fromJson(reader)
                    // -65 is ~64 and clears bit 6 for children; the negative literals below follow
                    // the same pattern up to -2049 for bit 11.
                    mask = mask and -65
                }
                7 -> {
                    redDotCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("redDotCount","redDotCount",reader)
                    mask = mask and -129
                }
                8 -> {
                    redDotTapBehavior = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("redDotTapBehavior","redDotTapBehavior",reader)
                    mask = mask and -257
                }
                9 -> {
                    redDotStyle = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("redDotStyle","redDotStyle",reader)
                    mask = mask and -513
                }
                10 -> {
                    span = spanAdapter.fromJson(reader)
                    mask = mask and -1025
                }
                11 -> {
                    sections = sectionsAdapter.fromJson(reader)
                    mask = mask and -2049
                }
                // hotSaveKey clears no bit because it is not a constructor parameter; it is
                // assigned after construction.
                12 -> hotSaveKey = titleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("hotSaveKey","hotSaveKey",reader)
            }
        }
        // -4093 equals ~0xFFC, meaning bits 2 through 11 were all cleared, so every optional field
        // appeared and the primary constructor is used; JSON holding only title and key leaves
        // mask at -1 and takes the reflective path.
        reader.endObject()

        // 构造对象
        val result: Tab = if (mask == -4093) {
            // all args present
            Tab(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                key = key ?: throw Util.missingProperty("key", "key", reader),
                uiStyle = uiStyle,
                hotStyle = hotStyle,
                isAnim = isAnim,
                url = url,
                children = children,
                redDotCount = redDotCount,
                redDotTapBehavior = redDotTapBehavior,
                redDotStyle = redDotStyle,
                span = span,
                sections = sections
            )
        } else {
            // use constructor invocation with placeholder last DefaultConstructorMarker
            var constructor = this.constructorCache
            if (constructor == null) {
                // parameter types: title(String), key(String), uiStyle(I), hotStyle(I), isAnim(Z), url(String),
                // children(List), redDotCount(I), redDotTapBehavior(I), redDotStyle(I), span(Ljava/lang/Integer;),
                // sections(List), mask(I), marker(DefaultConstructorMarker)
                val paramTypes = arrayOfNulls<Class<*>>(14)
                paramTypes[0] = String::class.java
                paramTypes[1] = String::class.java

                paramTypes[2] = Int::class.javaPrimitiveType!!
                paramTypes[3] = Int::class.javaPrimitiveType!!

                paramTypes[4] = Boolean::class.javaPrimitiveType!!
                paramTypes[5] = String::class.java
                paramTypes[6] = List::class.java
                paramTypes[7] = Int::class.javaPrimitiveType!!
                paramTypes[8] = Int::class.javaPrimitiveType!!

                paramTypes[9] = Int::class.javaPrimitiveType!!
                // span uses Integer rather than int, matching its nullable Int type in the
                // constructor signature.
                paramTypes[10] = Integer::class.java
                paramTypes[11] = List::class.java
                paramTypes[12] = Int::class.javaPrimitiveType!!    // masks are ints
                // The default-arguments constructor ends with a DefaultConstructorMarker
                // parameter, whose class Moshi's Util exposes.
                paramTypes[13] = Util.DEFAULT_CONSTRUCTOR_MARKER
                // The types must match that constructor's signature exactly, or
                // getDeclaredConstructor throws NoSuchMethodException.
                constructor = Tab::class.java.getDeclaredConstructor(*paramTypes)
                this.constructorCache = constructor
            }
            // Arguments follow the same order as paramTypes; reflection unboxes the Int and
            // Boolean values for primitive parameters.
            val args = arrayOfNulls<Any>(14)
            // title and key have no cleared mask bit, so a missing one throws here before the
            // reflective call.
            args[0] = title ?: throw Util.missingProperty("title", "title", reader)
            args[1] = key ?: throw Util.missingProperty("key", "key", reader)

            args[2] = uiStyle
            args[3] = hotStyle

            args[4] = isAnim
            args[5] = url
            args[6] = children
            args[7] = redDotCount
            args[8] = redDotTapBehavior

            args[9] = redDotStyle
            args[10] = span
            args[11] = sections
            // The constructor substitutes defaults for parameters whose bit is still set, ignoring
            // the zero or null values stored for them in args.
            args[12] = mask
            // The marker argument is null; it only distinguishes this constructor's signature.
            args[13] = null // DefaultConstructorMarker placeholder
            constructor.newInstance(*args)
        }

        // When the key was absent, this keeps whatever hotSaveKey the constructor produced; an
        // explicit JSON null has already thrown above.
        result.hotSaveKey = hotSaveKey ?: result.hotSaveKey

        return result

    }

    /**
     * Writes all thirteen keys in the same order as options; whether null values appear depends on
     * the writer's serializeNulls setting, and a null Tab throws, so nullable use needs
     * nullSafe().
     */
    public fun writeTab(writer: JsonWriter, value_: Tab?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("title")
        titleAdapter.toJson(writer, value_.title)

        writer.name("key")
        titleAdapter.toJson(writer, value_.key)

        writer.name("uiStyle")
        intAdapter.toJson(writer, value_.uiStyle)

        writer.name("hotStyle")
        intAdapter.toJson(writer, value_.hotStyle)

        writer.name("isAnim")
        booleanAdapter.toJson(writer, value_.isAnim)

        writer.name("url")
        urlAdapter.toJson(writer, value_.url)

        writer.name("children")
        childrenAdapter.toJson(writer, value_.children)

        writer.name("redDotCount")
        intAdapter.toJson(writer,value_.redDotCount)

        writer.name("redDotTapBehavior")
        intAdapter.toJson(writer,value_.redDotTapBehavior)

        writer.name("redDotStyle")
        intAdapter.toJson(writer,value_.redDotStyle)

        writer.name("span")
        spanAdapter.toJson(writer, value_.span)

        writer.name("sections")
        sectionsAdapter.toJson(writer, value_.sections)

        writer.name("hotSaveKey")
        titleAdapter.toJson(writer, value_.hotSaveKey)

        writer.endObject()
    }

    /**
     * Entry point Moshi calls for serialization; all work happens in writeTab.
     */
    override fun toJson(writer: JsonWriter, value: Tab?) {
        writeTab(writer,value)
    }

    override fun toString(): String {
        // Capacity 25 is exactly the length of "GeneratedJsonAdapter(Tab)".
        return buildString(25) {
            append("GeneratedJsonAdapter(").append("Tab").append(')')
        }
    }
}
