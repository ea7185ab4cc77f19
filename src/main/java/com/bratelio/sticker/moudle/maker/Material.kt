/*
 * Models one sticker element: its kind, its placement region, and optional text, text style and
 * uri. It can be serialized, parceled or deep-copied. createDefault builds a randomly styled empty
 * text element from a random colour set, font, region and one of four looks. writeToParcel and
 * MaterialCreator must handle the fields in the same order, with an int flag marking whether a
 * text style follows.
 */
package com.bratelio.sticker.moudle.maker

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.calrolin.common.utils.RandomUtils
import java.io.Serializable

/**
 * tid defaults to an empty string, and text, textStyle and uri default to null; material and
 * region have no defaults and must be supplied.
 */
@Keep
data class Material(
    var tid: String? = "",
    var material: String,
    var region: Region,
    var text: String? = null,
    var textStyle: TextStyle? = null,
    var uri: String? = null
) :
    Serializable, Parcelable {

    companion object {
        const val MATERIAL_TEXT = "text"
        const val MATERIAL_XMAS = "xmas"
        const val MATERIAL_IMAGE = "image"
        const val MATERIAL_EMOJI = "emoji"
        const val MATERIAL_MEME = "meme"
        const val MATERIAL_MEME_ONLINE = "meme_online"

        @JvmField
        val CREATOR: Parcelable.Creator<Material> = MaterialCreator()

        fun createDefault(): Material {
            val colorStrs = TextStyle.colorStrs
            val colors = colorStrs[RandomUtils.randomInt(0, colorStrs.size)]
            val styleType = RandomUtils.randomInt(0, 4)
            var colorBg: StyledColor? = null
            var textBg: StyledColor? = null
            var borderColor: String? = "#FFFFFF"
            var mode = StyledColor.MODE_GRADIENT
            var borderWeight: Float? = null
            // A colour set with one entry uses solid mode; two or more entries make a gradient.
            if (colors.count() == 1) mode = StyledColor.MODE_SOLID
            val familyName = TextStyle.getRandomFontNameKey()

            // Style 0 fills the text with the colours and adds a width-8 stroke, which is white
            // unless the fill is white. Style 1 uses the same fill and stroke width but a black
            // stroke unless the fill is black. Style 2 fills the text with no stroke.
            when (styleType) {
                1 -> {
                    colorBg = StyledColor(mode = mode, colors= colors )
                    borderWeight = 8f
                    // For example, colours ["#000000"] give a solid black fill, so the stroke
                    // switches to white to stay visible.
                    if (colors.count() == 1 && colors[0].equals("#000000", true)) {
                        borderColor = "#FFFFFF"
                    } else {
                        borderColor = "#000000"
                    }
                }
                0 -> {
                    colorBg = StyledColor(mode = mode, colors= colors )
                    borderWeight = 8f
                    if (colors.count() == 1 && colors[0].equals("#FFFFFF", true)) {
                        borderColor = "#000000"
                    }
                }
                2 -> {
                    colorBg = StyledColor(mode = mode, colors= colors )
                    borderColor = null
                }
                else -> {
                    // Any other style value puts the random colours behind the text and picks a
                    // plain black text colour, or white when the background is single black.
                    textBg = StyledColor(mode = mode, colors= colors )
                    if (colors.count() == 1 && colors[0].equals("#000000", true)) {
                        // No mode is passed here, so this one-colour StyledColor keeps the default
                        // gradient mode.
                        colorBg = StyledColor(colors = listOf("#FFFFFF"))
                    } else {
                        colorBg = StyledColor(colors = listOf("#000000"))
                    }
                    borderColor = null
                }
            }

            val region = TextStyle.getRandomRegion()
            // colorBg becomes the text colour and textBg the text background; strokeWidth is null
            // for styles other than 0 and 1.
            val textStyle = TextStyle(fontFamily = familyName, align = "center", textColor = colorBg, stroke = borderColor, strokeWidth = borderWeight, textBgColor = textBg, textShadow = null )
            return Material(
                tid = "",
                material = MATERIAL_TEXT,
                region = region,
                text = "",
                textStyle = textStyle
            )
        }
    }


    override fun describeContents() = 0

    /**
     * The copy gets its own Region and TextStyle, so moving or restyling it leaves the source
     * untouched. The StyledColor values inside the style are passed along as the same references.
     */
    fun cloneMaterial(): Material {
        val style =
            textStyle?.run {
                // Arguments are positional, so their order must match TextStyle's constructor.
                TextStyle(
                    fontFamily,
                    fontSize,
                    align,
                    textColor,
                    textBgColor,
                    stroke,
                    strokeWidth,
                    textShadow
                )
            }

        return Material(
            tid,
            material,
            Region(region.cx, region.cy, region.scale, region.rotation),
            text,
            style,
            uri
        )
    }
    override fun writeToParcel(s: Parcel, flags: Int) {
        s.writeString(tid)
        s.writeString(material)
        region.writeToParcel(s, flags)
        s.writeString(text)
        // A 0/1 marker precedes the optional style so the reader knows whether to read one.
        if (textStyle == null) {
            s.writeInt(0)
        } else {
            s.writeInt(1)
            textStyle!!.writeToParcel(s, flags)
        }
        s.writeString(uri)
    }

    class MaterialCreator : Parcelable.Creator<Material> {
        /**
         * Reads in exactly the write order. material must have been written non-null, or the !!
         * throws.
         */
        override fun createFromParcel(parcel: Parcel): Material {
            return Material(
                parcel.readString(),
                parcel.readString()!!,
                Region.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt() == 0) null else TextStyle.CREATOR.createFromParcel(
                    parcel
                ),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<Material?>(size)

    }
}
