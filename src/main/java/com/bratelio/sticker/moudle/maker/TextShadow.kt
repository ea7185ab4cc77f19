/*
 * Carries a text shadow as three floats and a colour string, storable by Java serialization or in
 * a Parcel. The fields are read back in the order they are written: dx, dy, radius, color.
 * writeString and readString carry null as well, so a shadow with no colour comes back with a null
 * colour.
 */
package com.bratelio.sticker.moudle.maker

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

/** Text shadow of a TextStyle: offset (dx, dy), blur radius and colour ("#RRGGBB"). */
@Keep
data class TextShadow(
    var dx: Float = 0f,
    var dy: Float = 0f,
    var radius: Float = 0f,
    var color: String? = null
) : Serializable, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(dx)
        parcel.writeFloat(dy)
        parcel.writeFloat(radius)
        parcel.writeString(color)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextShadow> = object : Parcelable.Creator<TextShadow> {
            override fun createFromParcel(parcel: Parcel): TextShadow =
                TextShadow(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readString())

            override fun newArray(size: Int): Array<TextShadow?> = arrayOfNulls(size)
        }
    }
}
