/*
 * Holds a drawer record of two ids, five ints and an optional string t, parsed by Moshi and passed
 * through an Android Parcel. writeToParcel and DrawerCreator must list the fields in the same
 * order because the parcel carries no names.
 */
package com.bratelio.avatar.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Drawer(
        val cid: String,
        val lid: String,
        val w: Int,
        val h: Int,
        val x: Int,
        val y: Int,
        val z: Int,
        val t: String? = null
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(cid)
            writeString(lid)
            writeInt(w)
            writeInt(h)
            writeInt(x)
            writeInt(y)
            writeInt(z)
            // t is written last and may be null; readString then returns null for it.
            writeString(t)
        }
    }

    companion object {
        const val SIZE = 8
        @JvmField
        val CREATOR: Parcelable.Creator<Drawer> = DrawerCreator()
    }

    class DrawerCreator: Parcelable.Creator<Drawer> {
        /**
         * The !! throws if cid or lid was written as null.
         */
        override fun createFromParcel(parcel: Parcel): Drawer = Drawer(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()
        )
        override fun newArray(size: Int): Array<Drawer?> = arrayOfNulls(size)
    }
}
