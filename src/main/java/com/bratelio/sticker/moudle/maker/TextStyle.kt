/*
 * Holds the editable style of a sticker text (font, size, alignment, fill and background colours,
 * stroke, shadow) and turns it into the renderer objects the text editor draws with. The companion
 * keeps a shared font registry, which starts with the built-in fonts and merges in fonts added at
 * run time, with access synchronized on the companion. It also builds a colour palette lazily from
 * resources and converts sizes between a 512-wide web coordinate space and phone px or sp using
 * the current screen width. Parcel writing and reading must walk the fields in the same order.
 */
package com.bratelio.sticker.moudle.maker

import core.AppContext
import app.maker.textedit.ColorGradient
import app.maker.textedit.GradientColors
import app.maker.textedit.PlainGradient
import app.maker.textedit.ShadowColor
import app.maker.textedit.StrokeGradient
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import androidx.annotation.Keep
import com.calrolin.common.utils.DisplayUtils
import com.calrolin.libs.stickerpackuser.R
import java.io.Serializable

/**
 * A null field means "not set": the getStyle* methods below fall back to default renderer objects
 * for null colours and stroke, and getGravity falls back to centre.
 */
@Keep
data class TextStyle(
    var fontFamily: String? = null,
    var fontSize: Float = DEFAULT_FONT_SIZE,
    var align: String? = null, // start | center | end
    var textColor: StyledColor? = null,
    var textBgColor: StyledColor? = null,
    var stroke: String? = null, // 文字描边颜色
    var strokeWidth: Float? = null, // 文字描边宽度
    var textShadow: TextShadow? = null // 文字阴影
) : Serializable, Parcelable {

    companion object {

        const val DEFAULT_FONT_SIZE: Float = 52F

        const val DEFAULT_STROKE_WIDTH = 8F

        /**
         * These strings are the only values getGravity maps to START or END; null or any other
         * string is treated as centre.
         */
        const val ALIGNMENT_START = "start"
        const val ALIGNMENT_CENTER = "center"
        const val ALIGNMENT_END = "end"

        // 描边宽度换算为手机像素后的放大倍数
        const val FONT_WIDTH_SCALE = 2f

        // 最大
        private var MAX_FONT_SIZE =
            web512PxToPhoneSp(94208f / DisplayUtils.getScreenWidth(AppContext.getContext()))

        // 最小
        private var MIN_FONT_SIZE =
            web512PxToPhoneSp(22528f / DisplayUtils.getScreenWidth(AppContext.getContext()))

        /**
         * Key is a font resource id. The first name is the one matched against fontFamily and
         * returned by fontResIdToName, the second feeds getFontNameArray, and the file name is
         * only handed out through getAssetsFont.
         */
        private val innerFontMap =
            mapOf(
                R.font.lemonada to Triple("Lemonada", "Lemonada", "lemonada.ttf"),
                R.font.piedra to Triple("Piedra", "Piedra", "piedra.ttf"),
                R.font.butcherman to Triple("Butcherman", "Butcherman", "butcherman.ttf"),
                R.font.frijole to Triple("Frijole", "Frijole", "frijole.ttf"),
                R.font.vt to Triple("VT323", "VT323", "vt.ttf"),
                R.font.anton to Triple("Anton", "Anton", "anton.ttf"),
                R.font.black_and_white_picture to Triple(
                    "Black And White Picture", "BlackWhite",
                    "black_and_white_picture.ttf"
                ),
                R.font.chewy to Triple("Chewy", "Chewy", "chewy.ttf"),
                R.font.ranchers to Triple("Ranchers", "Ranchers", "ranchers.ttf"),
                R.font.opensans_extrabold to Triple("Opensans Extra Bold", "ExtraBold", "opensans_extrabold.ttf"),
                R.font.roboto_black to Triple("Roboto Black", "Roboto Black", "roboto_black.ttf"),
            )

        /**
         * Mutable copy without file names; toMutableMap keeps insertion order, so the name array
         * and the id array built from it line up index for index.
         */
        private val fontMap =
            innerFontMap.map { it.key to Pair(it.value.first, it.value.second) }.toMap().toMutableMap()

        /**
         * Each resource colour becomes a one-element list, and null entries are skipped. The six
         * multi-colour lists are then inserted at index 2, so the resource array needs at least
         * two readable entries or addAll throws.
         */
        private val sColorsStr: List<List<String>> by lazy {
            val list = mutableListOf<List<String>>()
            val arr = AppContext.getContext().resources.obtainTypedArray(R.array.text_colors)
            val count = AppContext.getContext().resources.getStringArray(R.array.text_colors).size
            for (index in 0 until count) {
                val colorStr = arr.getString(index)
                if (colorStr != null) {
                    list.add(listOf(colorStr))
                }
            }
            // The typed array is released here, after the loop; it must not be read after this
            // call.
            arr.recycle()
            list.addAll(2, listOf( // 索引从0开始 这是第三个位置索引为2
                listOf("#FF006D", "#5900FF"),
                listOf("#00FF2D", "#00BEFF"),
                listOf("#FF0000", "#F5FF00"),
                listOf("#0042FF", "#FF5B00"),
                listOf("#F7B500", "#B620E0", "#32C5FF"),
                listOf(
                    "#E02020",
                    "#FA6400",
                    "#F7B500",
                    "#6DD400",
                    "#0091FF",
                    "#6236FF",
                    "#B620E0"
                ),
            ))
            list
        }

        /**
         * Wraps each string list in order, so an index into colors matches the same index into
         * colorStrs.
         */
        private val sColors: List<PlainGradient> by lazy {
            sColorsStr.map { it -> PlainGradient(it) }
        }

        /**
         * Four fixed regions; getRandomRegion returns one of the same instances each time rather
         * than a copy.
         */
        private val randomRegions by lazy {
            arrayListOf(
                Region(
                    256f, 74f,
                    1.0f,
                    0f
                ),
                Region(
                    256f, 438f,
                    1.0f,
                    0f
                ),
                Region(
                    256f, 90f,
                    1.0f,
                    0f
                ),
                Region(
                    256f, 442f,
                    1.0f,
                    0f
                )
            )
        }

        /**
         * Fonts already in the registry are never replaced. Example: with the registry {A} and the
         * map {A, B}, the snapshot is {A}, the clear leaves it empty, B is added, and then A is
         * restored with its old value, giving {B, A}. Fonts added by earlier calls are part of the
         * snapshot, so they are kept too.
         */
        @JvmStatic
        @Synchronized
        fun addFontMap(map: Map<Int, Pair<String, String>>) {
            val innerNames = fontMap.toMap()

            // fontMap存在的字体不需覆盖
            fontMap.clear()
            map.forEach { entry ->
                if (innerNames.containsKey(entry.key).not()) {
                    fontMap[entry.key] = entry.value
                }
            }
            fontMap.putAll(innerNames)
        }

        /**
         * web页面使用的文字大小是基于512状态下转来的
         */
        @JvmStatic
        fun web512PxToPhonePX(web512Px: Float): Float {
            // Scales by screenWidth / 512; on a 1080 px wide screen, 256 becomes 540.
            return web512Px * 1f * DisplayUtils.getScreenWidth(AppContext.getContext()) / 512
        }

        /**
         * web页面使用的文字大小是基于512状态下转来的
         */
        @JvmStatic
        fun web512PxToPhoneSp(web512Px: Float): Float {
            // Same scaling, then divided by scaledDensity to get sp; with a 1080 px width and a
            // scaledDensity of 3, 52 becomes about 36.56.
            return web512Px * 1f * DisplayUtils.getScreenWidth(AppContext.getContext()) / 512 /
                    AppContext.getContext().resources.displayMetrics.scaledDensity
        }

        /**
         * A 512-web font size as phone sp, kept between the minimum and maximum sizes.
         */
        @JvmStatic
        fun convertFontSize(web512Px: Float): Float {
            // The bounds are computed once, when the companion is first initialized, from the
            // screen width and scaledDensity at that moment.
            return web512PxToPhoneSp(web512Px).coerceIn(MIN_FONT_SIZE, MAX_FONT_SIZE)
        }

        /**
         * android字体大小转为512网页下的字体大小
         */
        @JvmStatic
        fun spToWeb512Px(sp: Float): Float {
            // Inverse of web512PxToPhoneSp, so a round trip returns the original value, apart from
            // float rounding.
            val width = DisplayUtils.getScreenWidth(AppContext.getContext())
            return sp * 1f * AppContext.getContext().resources.displayMetrics.scaledDensity * 512 / width
        }

        /**
         * 手机Px转为Web512Px
         */
        @JvmStatic
        fun phonePxToWeb512Px(phonePx: Float): Float {
            // Inverse of web512PxToPhonePX; 540 px on a 1080 px wide screen gives 256.
            return phonePx * 512 / DisplayUtils.getScreenWidth(AppContext.getContext())
        }

        @JvmStatic
        val colorStrs: List<List<String>>
            get() = sColorsStr

        @JvmStatic
        val colors: List<GradientColors>
            get() = sColors

        @JvmStatic
        fun getRandomAlignment(): String = listOf(
            TextStyle.ALIGNMENT_CENTER,
            TextStyle.ALIGNMENT_END,
            TextStyle.ALIGNMENT_START
        ).random()

        @JvmStatic
        fun getRandomRegion(): Region = randomRegions.random()

        /**
         * Maps the first name to the resource id; if two fonts share a name, the one later in the
         * registry wins. The returned map is a new snapshot.
         */
        @JvmStatic
        @Synchronized
        fun getBackgroundNameResIDMap(): Map<String, Int> {
            return fontMap.map {
                it.value.first to it.key
            }.toMap()
        }

        /**
         * Returns only the built-in fonts, never the ones added through addFontMap.
         */
        @JvmStatic
        @Synchronized
        fun getAssetsFont(): Map<Int, Triple<String, String, String>> {
            return innerFontMap
        }

        @JvmStatic
        @Synchronized
        fun getFontNameArray(): Array<String> {
            return fontMap.map {
                it.value.second
            }.toTypedArray()
        }

        @JvmStatic
        @Synchronized
        fun getFontResIdArray(): IntArray {
            return fontMap.keys.toIntArray()
        }

        /**
         * random() would throw on an empty registry, but it starts with the built-in fonts and
         * addFontMap always puts its snapshot back, so it is never empty.
         */
        @JvmStatic
        @Synchronized
        fun getRandomFontNameKey(): String {
            return fontMap.map {
                it.value.first
            }.random()
        }

        @JvmStatic
        @Synchronized
        fun getRandomFontResId(): Int {
            return fontMap.keys.toIntArray().random()
        }

        @JvmStatic
        @Synchronized
        fun fontResIdToName(fontResId: Int): String {
            // Unknown ids give an empty string instead of null.
            return fontMap[fontResId]?.first ?: ""
        }

        @JvmField
        val CREATOR: Parcelable.Creator<TextStyle> = object : Parcelable.Creator<TextStyle> {
            // Reads in exactly the order writeToParcel writes. Each nullable object or float is
            // preceded by an int flag, where 0 means null and any other value means the data
            // follows.
            override fun createFromParcel(parcel: Parcel): TextStyle {
                val fontFamily = parcel.readString()
                val fontSize = parcel.readFloat()
                val align = parcel.readString()
                val textColor = if (parcel.readInt() == 0) null else StyledColor.CREATOR.createFromParcel(parcel)
                val textBgColor = if (parcel.readInt() == 0) null else StyledColor.CREATOR.createFromParcel(parcel)
                val stroke = parcel.readString()
                val strokeWidth = if (parcel.readInt() == 0) null else parcel.readFloat()
                    val textShadow = if (parcel.readInt() == 0) null else TextShadow.CREATOR.createFromParcel(parcel)
                    return TextStyle(
                    fontFamily = fontFamily,
                    fontSize = fontSize,
                    align = align,
                    textColor = textColor,
                    textBgColor = textBgColor,
                    stroke = stroke,
                    strokeWidth = strokeWidth,
                    textShadow = textShadow
                )
            }

            override fun newArray(size: Int): Array<TextStyle?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Falls back in steps: a null fontFamily uses the first registered name, an unregistered name
     * uses the "Anton" entry, and if that is missing R.font.anton is returned. Example: "Chewy"
     * resolves to R.font.chewy.
     */
    fun getFontResId(context: Context): Int {
        val nameResIdMap = getBackgroundNameResIDMap()
        val defaultName = nameResIdMap.keys.firstOrNull() ?: "Anton"
        return nameResIdMap[fontFamily ?: defaultName] ?: nameResIdMap["Anton"] ?: R.font.anton
    }

    fun getGravity(): Int {
        return when (align) {
            ALIGNMENT_START -> Gravity.START
            ALIGNMENT_END -> Gravity.END
            else -> Gravity.CENTER
        }
    }

    /**
     * Builds a new ColorGradient carrying the stored colours and direction; when no background
     * colour is set, the shared default is returned.
     */
    fun getStyleTextBgColor(): ColorGradient {
        return textBgColor?.run {
            ColorGradient(colors).also {
                it.direction = direction
            }
        } ?: ColorGradient.defaultGradient
    }

    /**
     * Same as the background colour, but for the fill, using PlainGradient.
     */
    fun getStyleTextColor(): PlainGradient {
        return textColor?.run {
            PlainGradient(colors).also {
                it.direction = direction
            }
        } ?: PlainGradient.defaultGradient
    }

    /**
     * Returns null when no shadow is set, so callers must handle the shadow being absent.
     */
    fun getStyleTextShadow(): ShadowColor? {
        return textShadow?.run {
            ShadowColor(dx, dy, radius, color)
        }
    }

    /**
     * Without a stroke colour the default instance is returned, whatever the width. Otherwise the
     * width is taken as a 512-web value (null counts as 0), converted to phone px and doubled.
     * Example: width 8 on a 1080 px screen gives 8 × 1080 / 512 = 16.875, and doubled that is
     * 33.75.
     */
    fun getStyleTextStrokeColor(): StrokeGradient {
        return stroke?.run {
            StrokeGradient(this, web512PxToPhonePX(strokeWidth ?: 0f) * FONT_WIDTH_SCALE)
        } ?: StrokeGradient.defaultInstance
    }

    override fun describeContents(): Int = 0

    /**
     * Any field added or reordered here must be mirrored in CREATOR.createFromParcel, or reading
     * will go out of step with writing.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(fontFamily)
        writeFloat(fontSize)
        writeString(align)

        if (textColor == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The !! is needed because a mutable property cannot be smart-cast after the null
            // check.
            textColor!!.writeToParcel(dest, flags)
        }

        if (textBgColor == null) {
            writeInt(0)
        } else {
            writeInt(1)
            textBgColor!!.writeToParcel(dest, flags)
        }

        writeString(stroke)

        if (strokeWidth == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeFloat(strokeWidth!!)
        }

        if (textShadow == null) {
            writeInt(0)
        } else {
            writeInt(1)
            textShadow!!.writeToParcel(dest, flags)
        }
    }
}
