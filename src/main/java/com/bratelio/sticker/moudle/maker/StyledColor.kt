/*
 * Describes a text colour as a mode string, a direction int and a list of colour strings. Solid
 * colours hold one entry with direction 0, and gradients hold several. The parcel write and the
 * creator use the same field order.
 */
package com.bratelio.sticker.moudle.maker

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class StyledColor(
    val mode: String? = MODE_GRADIENT,
    val direction: Int = 0,
    val colors: List<String>
) : Serializable, Parcelable {

    companion object {
        const val MODE_SOLID = "solid"
        const val MODE_GRADIENT = "gradient"
        @JvmField
        val CREATOR: Parcelable.Creator<StyledColor> = StyledColorCreator()

        /**
         * JvmStatic entry points for Java callers that delegate to createSolid and createGradient.
         */
        @JvmStatic
        fun solidColor(color: String): StyledColor = createSolid(color)

        @JvmStatic
        fun gradientColor(direction: Int, colors: List<String>): StyledColor = createGradient(direction, colors)


        fun createGradient(direction: Int, colors: List<String>): StyledColor {
            return StyledColor(
                mode = MODE_GRADIENT,
                direction = direction,
                colors = colors
            )
        }

        fun createSolid(color: String): StyledColor {
            return StyledColor(
                mode = MODE_SOLID,
                direction = 0,
                colors = listOf(color)
            )
        }
    }

    override fun describeContents() = 0
    /**
     * Field order here must match StyledColorCreator; a null mode is written as-is and read back
     * as null.
     */
    override fun writeToParcel(s: Parcel, flags: Int) {
        s.writeString(mode)
        s.writeInt(direction)
        s.writeStringList(colors)
    }

    class StyledColorCreator : Parcelable.Creator<StyledColor> {
        override fun createFromParcel(parcel: Parcel): StyledColor {
            return StyledColor(
                parcel.readString(),
                parcel.readInt(),
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<StyledColor?>(size)

    }
}
