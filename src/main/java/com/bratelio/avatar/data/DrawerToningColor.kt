/*
 * Holds one toning palette: an id plus a list of color entries, each a color string with an
 * opacity float, readable from JSON through Moshi and passable between Android components as a
 * Parcel. Writing and reading must agree on field order: the id string, then the entry count, then
 * each entry written by Color in turn, which the creator reads back in the same sequence.
 */
package com.bratelio.avatar.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * 补丁配色
 */
@JsonClass(generateAdapter = true)
data class DrawerToningColor(
    val id: String, //ID
    val toning: List<Color>
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DrawerToningColor> = DrawerToningColorCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(id)
        // The count goes before the entries so the creator knows how many Color records to read;
        // any change in this order shifts every later field.
        writeInt(toning.size)
        toning.forEach { it.writeToParcel(this, flags) }
    }

    @JsonClass(generateAdapter = true)
    data class Color(
        val c: String, //颜色
        val o: Float //透明度
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Color> = ColorCreator()
        }

        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeString(c)
            writeFloat(o)
        }

        class ColorCreator : Parcelable.Creator<Color> {
            override fun createFromParcel(parcel: Parcel): Color = parcel.run {
                // The !! throws NullPointerException when the parcel holds a null string at this
                // position.
                Color(readString()!!, readFloat())
            }
            override fun newArray(size: Int): Array<Color?> = arrayOfNulls(size)
        }
    }

    class DrawerToningColorCreator : Parcelable.Creator<DrawerToningColor> {
        override fun createFromParcel(parcel: Parcel): DrawerToningColor {
            val id = parcel.readString()!!
            return DrawerToningColor(
                id = id,
                toning = mutableListOf<Color>().apply {
                    // For a parcel holding count 2, this reads two Color records right after the
                    // id and leaves the parcel positioned after the last one.
                    repeat(parcel.readInt()) {
                        add(Color.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<DrawerToningColor?> = arrayOfNulls(size)
    }
}
