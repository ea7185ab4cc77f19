/*
 * Reads and writes MainContentRC as a JSON object with Moshi, handing each value to a nested
 * adapter built once in the constructor. fromJson walks the object's keys, keeps each recognised
 * value in a local and skips unknown keys. It also records in a bit mask which optional parameters
 * were present. Once the object closes, the mask decides between calling the constructor directly
 * and calling the synthetic defaults constructor through reflection, whose lookup is cached in
 * constructorRef. toJson writes every key in a fixed order, however the value was read.
 */
package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.bratelio.sticker.moudle.tag.data.Tag
import java.lang.reflect.Constructor

class MainContentRCJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MainContentRC>() {
    /**
     * Order matters here: selectName returns the position of the key in this list, and the when
     * branches and mask bits in fromJson are keyed to these positions, so inserting a name shifts
     * every case.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("navigations", "hovers",
        "hover_style", "maker_btn_select_style", "maker_btn_unselect_style", "float_config",
        "recommend")

    private val navigationsAdapter: JsonAdapter<List<MainNavigation>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, MainNavigation::class.java),
            emptySet(), "navigations")

    private val hoversAdapter: JsonAdapter<List<MainHover>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, MainHover::class.java),
            emptySet(), "hovers")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "hover_style")

    private val floatConfigAdapter: JsonAdapter<FloatConfig?> =
        moshi.adapter(FloatConfig::class.java, emptySet(), "float_config")

    private val recommendAdapter: JsonAdapter<Tag> =
        moshi.adapter(Tag::class.java, emptySet(), "recommend")

    /**
     * Cached reflective constructor. Volatile makes a lookup done on one thread visible to the
     * others; threads racing on the first call may each look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<MainContentRC>? = null

    override fun fromJson(reader: JsonReader): MainContentRC {
        var navigations: List<MainNavigation>? = null
        var hovers: List<MainHover>? = null
        var hoverStyle: String? = null
        var makerBtnSelectStyle: String? = null
        var makerBtnUnselectStyle: String? = null
        var floatConfig: FloatConfig? = null
        var recommend: Tag? = null
        // Starts with every bit set, and each optional parameter clears its bit when its key
        // appears, so a bit still set at the end means the default is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // navigations is required: an explicit JSON null fails here, while an absent
                    // key fails later with missingProperty. No mask bit is cleared, so bit 0 stays
                    // set.
                    navigations = navigationsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("navigations",
                        "navigations", reader)
                }
                1 -> {
                    // An explicit null is kept as null and still clears the bit, so it overrides
                    // the default instead of triggering it.
                    hovers = hoversAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    hoverStyle = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    makerBtnSelectStyle = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    makerBtnUnselectStyle = stringAdapter.fromJson(reader)
                    // 0xFFFFFFEF equals (1 shl 4).inv() and clears bit 4; the next two constants
                    // clear bits 5 and 6 the same way.
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    floatConfig = floatConfigAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    recommend = recommendAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFBF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFF81 means bits 1 through 6 are all cleared, so every optional key was present.
        // Example: a document holding only navigations and hovers leaves mask0 at 0xFFFFFFFD, so
        // the reflective branch runs.
        if (mask0 == 0xFFFFFF81.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MainContentRC(
                navigations = navigations ?: throw Util.missingProperty("navigations",
                    "navigations", reader),
                hovers = hovers,
                hoverStyle = hoverStyle,
                makerBtnSelectStyle = makerBtnSelectStyle,
                makerBtnUnselectStyle = makerBtnUnselectStyle,
                floatConfig = floatConfig,
                recommend = recommend)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<MainContentRC> = this.constructorRef ?:
            MainContentRC::class.java.getDeclaredConstructor(List::class.java, List::class.java,
                String::class.java, String::class.java,
                String::class.java, FloatConfig::class.java,
                Tag::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The trailing mask tells the synthetic constructor which parameters to replace with
            // defaults, and the final null fills the marker parameter.
            return localConstructor.newInstance(navigations ?: throw Util.missingProperty("navigations",
                    "navigations", reader),
                    hovers,
                    hoverStyle, makerBtnSelectStyle, makerBtnUnselectStyle, floatConfig,
                    recommend,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: MainContentRC?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("navigations")
        navigationsAdapter.toJson(writer, value.navigations)
        writer.name("hovers")
        hoversAdapter.toJson(writer, value.hovers)
        writer.name("hover_style")
        stringAdapter.toJson(writer, value.hoverStyle)
        writer.name("maker_btn_select_style")
        stringAdapter.toJson(writer, value.makerBtnSelectStyle)
        writer.name("maker_btn_unselect_style")
        stringAdapter.toJson(writer, value.makerBtnUnselectStyle)
        writer.name("float_config")
        floatConfigAdapter.toJson(writer, value.floatConfig)
        writer.name("recommend")
        recommendAdapter.toJson(writer, value.recommend)
        writer.endObject()
    }

    /**
     * Capacity 35 is the exact length of GeneratedJsonAdapter(MainContentRC): 21 plus 13 plus 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("MainContentRC").append(')')
    }
}
