/*
 * Holds one text overlay for the animated sticker maker: its text, a type code, three colors kept
 * as serialized strings, a style index, a size and a position. The color getters decode those
 * strings on each call. Parcel writing and reading use the same field order. The companion caches
 * a palette and four placement rects, and its create method picks random colors, style and
 * position for new text.
 */
package com.bratelio.sticker.moudle.maker.anim

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.calrolin.common.utils.DisplayUtils
import com.calrolin.common.utils.RandomUtils
import com.dratetia.personal.R
import com.bratelio.sticker.moudle.maker.TextStyle
import og.ColorStops
import og.GradientColor
import og.OutlineColor
import og.SolidColor
import core.AppContext
import java.io.Serializable
import kotlin.random.Random

class AnimMakerText(
    val text: String,
    val type: Int,
    private val textColorStr: String,
    private val textStrokeColorStr: String,
    private val textBgColorStr: String,
    val colorIndex: Int,
    var textSize: Float,
    var point: Pair<Float, Float>
) : Serializable, Parcelable {
    fun getTextColor(): GradientColor {
        return GradientColor.deserializeStyleColor(textColorStr ?: "")
    }

    fun getTextStrokeColor(): OutlineColor {
        return OutlineColor.deserializeStyleColor(textStrokeColorStr ?: "")
    }

    fun getTextBgColor(): SolidColor {
        return SolidColor.deserializeStyleColor(textBgColorStr ?: "")
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the argument order read in createFromParcel, or values land
     * in the wrong fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeInt(type)
        out.writeString(textColorStr)
        out.writeString(textStrokeColorStr)
        out.writeString(textBgColorStr)
        out.writeInt(colorIndex)
        out.writeFloat(textSize)
        out.writeSerializable(point)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AnimMakerText> {
            override fun createFromParcel(parcel: Parcel): AnimMakerText? {
                // Reads fields back in writeToParcel order. A null string fails its !! check and
                // throws, and the point is cast back from the serialized Pair.
                return AnimMakerText(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readSerializable() as Pair<Float, Float>
                )
            }

            override fun newArray(size: Int): Array<AnimMakerText?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Computed once when the companion loads, from the screen width at that moment. For a
         * 1080-pixel screen, the raw width is 512 * 92 / 1080, about 43.6, before
         * TextStyle.scaleSize is applied.
         */
        val DEFAULT_WIDTH = TextStyle.scaleSize(512 * 92f / DisplayUtils.getScreenWidth(AppContext.getContext()))
        val DEFAULT_HEIGHT = TextStyle.scaleSize(512 * 44f / DisplayUtils.getScreenWidth(AppContext.getContext()))

        @JvmStatic
        fun getDefaultColors(): List<ColorStops> {
            return colors
        }

        /**
         * Wraps each resource array entry as a gradient, then inserts six gradients at index 2.
         * For a resource array of 10 colors, the list has 16 entries, with the gradients at
         * indices 2 to 7. The resource array needs at least two entries, or addAll throws.
         */
        private fun makeColors(): List<ColorStops> {
            return mutableListOf<ColorStops>().apply {
                val ta = AppContext.getContext().resources.obtainTypedArray(R.array.text_mark_color_array)
                val count = AppContext.getContext().resources.getStringArray(R.array.text_mark_color_array).size
                for (index in 0 until count) {
                    add(GradientColor(ta.getString(index)))
                }
                ta.recycle()
                val specialColors = arrayListOf<ColorStops>(
                    GradientColor(arrayOf("#FF006D", "#5900FF")),
                    GradientColor(arrayOf("#00FF2D", "#00BEFF")),
                    GradientColor(arrayOf("#FF0000", "#F5FF00")),
                    GradientColor(arrayOf("#0042FF", "#FF5B00")),
                    GradientColor(arrayOf("#F7B500", "#B620E0", "#32C5FF")),
                    GradientColor(arrayOf("#E02020", "#FA6400", "#F7B500", "#6DD400", "#0091FF", "#6236FF", "#B620E0"))
                )
                // Gradients are placed after the first two resource colors
                addAll(2, specialColors)
            }
        }

        /**
         * Built on first use, then shared by getDefaultColors and create for as long as the
         * companion lives.
         */
        private val colors by lazy { makeColors() }

        private fun makeRects(): ArrayList<Rect> {
            return arrayListOf(
                Rect(0, 0, 512, 148),
                Rect(0, 364, 512, 512),
                Rect(0, 0, 512, 180),
                Rect(0, 332, 512, 512)
            )
        }

        /**
         * Holds four full-width bands in a 512 by 512 space, two at the top and two at the bottom.
         * pickRect returns these shared instances, so editing one changes it for later picks.
         */
        private val rects by lazy { makeRects() }

        fun create(text: String): AnimMakerText {
            // Picks one palette entry at random. Its stop array is copied below, so the new text
            // never shares the palette's array.
            val colorStops = colors[RandomUtils.randomInt(0, colors.size)].colors

            val random = RandomUtils.randomInt(0, 4)
            val textColor: GradientColor
            val textStrokeColor: OutlineColor
            val textBgColor: SolidColor
            // Either the text or the background gets the picked colors
            when (random) {
                0 -> {
                    textColor = GradientColor(colorStops.copyOf())
                    textStrokeColor = OutlineColor.PRIMARY
                    textBgColor = SolidColor.NONE
                }
                1 -> {
                    textColor = GradientColor(colorStops.copyOf())
                    textStrokeColor = OutlineColor.SECONDARY
                    textBgColor = SolidColor.NONE
                }
                2 -> {
                    textColor = GradientColor(colorStops.copyOf())
                    textStrokeColor = OutlineColor.NONE
                    textBgColor = SolidColor.NONE
                }
                else -> {
                    textColor = GradientColor.DEFAULT
                    textStrokeColor = OutlineColor.NONE
                    textBgColor = SolidColor(colorStops.copyOf())
                }
            }
            // Every result carries type 17 and size 52, a random style id, and a position whose
            // two coordinates each fall in [0, 1) from Random.nextFloat.
            return AnimMakerText(
                text = text,
                type = 17,
                textColorStr = GradientColor.serializeStyleColor(textColor),
                textStrokeColorStr = OutlineColor.serializeStyleColor(textStrokeColor),
                textBgColorStr = SolidColor.serializeStyleColor(textBgColor),
                colorIndex = TextStyle.styleIds().random(Random),
                textSize = 52f,
                point = Pair(Random.nextFloat(), Random.nextFloat())
            )
        }

        fun pickRect(): Rect {
            return rects.random(Random)
        }
    }
}
