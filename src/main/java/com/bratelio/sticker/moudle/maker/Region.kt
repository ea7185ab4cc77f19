/*
 * Carries a material's placement as four floats, so it can be stored with Java serialization or
 * passed in a Parcel. writeToParcel and CREATOR keep the same field order: cx, cy, scale,
 * rotation. A new field must be added to both, at the same position, or every later value is read
 * into the wrong field.
 */
package com.bratelio.sticker.moudle.maker

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

/**
 * Where a material sits on the 512 x 512 sticker: its centre (cx, cy), scale and rotation in
 * degrees.
 */
@Keep
data class Region(
    var cx: Float,
    var cy: Float,
    var scale: Float,
    var rotation: Float
) : Serializable, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(cx)
        parcel.writeFloat(cy)
        parcel.writeFloat(scale)
        parcel.writeFloat(rotation)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Region> = object : Parcelable.Creator<Region> {
            // Kotlin evaluates arguments left to right, so the four reads fill cx, cy, scale and
            // rotation in the order they were written.
            override fun createFromParcel(parcel: Parcel): Region =
                Region(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat())

            override fun newArray(size: Int): Array<Region?> = arrayOfNulls(size)
        }
    }
}
