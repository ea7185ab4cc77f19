/*
 * Converts AdStyleConfig to and from JSON objects with Moshi, keyed by the sixteen names in
 * options. fromJson reads the fields in any order into locals and records which ones were present
 * in the bit mask mask0. When all sixteen arrive it calls the constructor directly; otherwise it
 * calls the Kotlin default-arguments constructor through cached reflection, so absent fields keep
 * the class defaults. toJson writes every field in a fixed order. The three delegate adapters and
 * the cached constructor are shared by every call on one adapter instance.
 */
package com.bratelio.sticker.ads.base

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdStyleConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AdStyleConfig>() {
    /**
     * Option index n is the bit that fromJson clears in mask0, so the order of these names must
     * match the when branches and the parameter order of AdStyleConfig's constructor.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("widthDp", "heightDp",
            "cornerDp", "elevationDp", "textColor", "textSizeSp", "backgroundColors",
            "backgroundOrientation", "smallWidthDp", "smallHeightDp", "smallCornerDp",
            "smallElevationDp", "smallTextSizeSp", "smallTextColor", "smallBackgroundColors",
            "smallBackgroundOrientation")

    /**
     * One float adapter serves all ten float fields, in the same way that stringAdapter serves the
     * four string fields and listOfStringAdapter serves the two list fields.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
            emptySet(), "widthDp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "textColor")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "backgroundColors")

    @Volatile
    private var cachedConstructor: Constructor<AdStyleConfig>? = null

    override fun fromJson(reader: JsonReader): AdStyleConfig {
        // All 32 bits start set, which means every parameter uses its default; each field that is
        // read clears its own bit.
        var mask0 = -1
        // These placeholders reach a constructor only for absent fields, and the set mask bits for
        // those fields make the default constructor replace them with the class defaults.
        var widthDp: Float? = 0.0f
        var heightDp: Float? = 0.0f
        var cornerDp: Float? = 0.0f
        var elevationDp: Float? = 0.0f
        var textColor: String? = null
        var textSizeSp: Float? = 0.0f
        var backgroundColors: List<String>? = null
        var backgroundOrientation: String? = null
        var smallWidthDp: Float? = 0.0f
        var smallHeightDp: Float? = 0.0f
        var smallCornerDp: Float? = 0.0f
        var smallElevationDp: Float? = 0.0f
        var smallTextSizeSp: Float? = 0.0f
        var smallTextColor: String? = null
        var smallBackgroundColors: List<String>? = null
        var smallBackgroundOrientation: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped together with their whole value, nested or not, so
                    // extra fields in the JSON are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a non-null float throws a JsonDataException that names the
                    // field and path. A repeated key overwrites the earlier value and clears the
                    // same bit again.
                    widthDp = this.floatAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("widthDp", "widthDp", reader)
                    // This clears bit 0; each later branch clears bit n for option n, ending with
                    // 0xffff7fff for bit 15.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    heightDp = this.floatAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("heightDp", "heightDp", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    cornerDp = this.floatAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("cornerDp", "cornerDp", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    elevationDp = this.floatAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("elevationDp", "elevationDp", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // String and list fields accept a JSON null without error and still clear
                    // their bit, so an explicit null overrides the class default instead of
                    // falling back to it.
                    textColor = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    textSizeSp = this.floatAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("textSizeSp", "textSizeSp", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    backgroundColors = this.listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    backgroundOrientation = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    smallWidthDp = this.floatAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("smallWidthDp", "smallWidthDp", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    smallHeightDp = this.floatAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("smallHeightDp", "smallHeightDp", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    smallCornerDp = this.floatAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("smallCornerDp", "smallCornerDp", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    smallElevationDp = this.floatAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("smallElevationDp", "smallElevationDp", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    smallTextSizeSp = this.floatAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("smallTextSizeSp", "smallTextSizeSp", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    smallTextColor = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    smallBackgroundColors = this.listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    smallBackgroundOrientation = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
            }
        }
        reader.endObject()
        // Clearing all sixteen low bits leaves only the upper sixteen set, which gives 0xffff0000.
        // The !! checks here cannot fail, because the float locals only ever receive non-null
        // values.
        return if (mask0 == 0xffff0000.toInt()) {
            AdStyleConfig(
                widthDp = widthDp!!,
                heightDp = heightDp!!,
                cornerDp = cornerDp!!,
                elevationDp = elevationDp!!,
                textColor = textColor,
                textSizeSp = textSizeSp!!,
                backgroundColors = backgroundColors,
                backgroundOrientation = backgroundOrientation,
                smallWidthDp = smallWidthDp!!,
                smallHeightDp = smallHeightDp!!,
                smallCornerDp = smallCornerDp!!,
                smallElevationDp = smallElevationDp!!,
                smallTextSizeSp = smallTextSizeSp!!,
                smallTextColor = smallTextColor,
                smallBackgroundColors = smallBackgroundColors,
                smallBackgroundOrientation = smallBackgroundOrientation
            )
        } else {
            // Example: {"widthDp":10,"textColor":null} clears bits 0 and 4, so mask0 is 0xffffffee
            // and this branch runs. It takes widthDp and textColor from the JSON and the defaults
            // for the other fourteen fields.
            val localConstructor: Constructor<AdStyleConfig>? = this.cachedConstructor
            if (localConstructor == null) {
                // The parameter list mirrors AdStyleConfig's constructor in order and type,
                // followed by the int mask and the marker type of Kotlin's synthetic default
                // constructor. If the class changes and this list does not, the lookup throws
                // NoSuchMethodException.
                this.cachedConstructor = AdStyleConfig::class.java.getDeclaredConstructor(
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    String::class.java,
                    Float::class.javaPrimitiveType,
                    List::class.java,
                    String::class.java,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    String::class.java,
                    List::class.java,
                    String::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
            }
            // The final null fills the marker parameter. The float locals are boxed here and
            // unboxed by reflection.
            this.cachedConstructor!!.newInstance(
                widthDp,
                heightDp,
                cornerDp,
                elevationDp,
                textColor,
                textSizeSp,
                backgroundColors,
                backgroundOrientation,
                smallWidthDp,
                smallHeightDp,
                smallCornerDp,
                smallElevationDp,
                smallTextSizeSp,
                smallTextColor,
                smallBackgroundColors,
                smallBackgroundOrientation,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AdStyleConfig?) {
        // This adapter rejects a null value; callers that need to write null wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All sixteen keys are written in option order, nullable ones included, and the delegate
        // adapters decide how a null value is emitted.
        writer.name("widthDp")
        this.floatAdapter.toJson(writer, value.widthDp)
        writer.name("heightDp")
        this.floatAdapter.toJson(writer, value.heightDp)
        writer.name("cornerDp")
        this.floatAdapter.toJson(writer, value.cornerDp)
        writer.name("elevationDp")
        this.floatAdapter.toJson(writer, value.elevationDp)
        writer.name("textColor")
        this.stringAdapter.toJson(writer, value.textColor)
        writer.name("textSizeSp")
        this.floatAdapter.toJson(writer, value.textSizeSp)
        writer.name("backgroundColors")
        this.listOfStringAdapter.toJson(writer, value.backgroundColors)
        writer.name("backgroundOrientation")
        this.stringAdapter.toJson(writer, value.backgroundOrientation)
        writer.name("smallWidthDp")
        this.floatAdapter.toJson(writer, value.smallWidthDp)
        writer.name("smallHeightDp")
        this.floatAdapter.toJson(writer, value.smallHeightDp)
        writer.name("smallCornerDp")
        this.floatAdapter.toJson(writer, value.smallCornerDp)
        writer.name("smallElevationDp")
        this.floatAdapter.toJson(writer, value.smallElevationDp)
        writer.name("smallTextSizeSp")
        this.floatAdapter.toJson(writer, value.smallTextSizeSp)
        writer.name("smallTextColor")
        this.stringAdapter.toJson(writer, value.smallTextColor)
        writer.name("smallBackgroundColors")
        this.listOfStringAdapter.toJson(writer, value.smallBackgroundColors)
        writer.name("smallBackgroundOrientation")
        this.stringAdapter.toJson(writer, value.smallBackgroundOrientation)
        writer.endObject()
    }

    /**
     * The capacity 35 is the exact length of the result: 21 characters for the prefix, 13 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = StringBuilder(35)
            .append("GeneratedJsonAdapter(").append("AdStyleConfig")
            .append(')').toString()
}
