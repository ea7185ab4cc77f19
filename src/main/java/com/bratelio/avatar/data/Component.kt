/*
 * Holds a component record that Moshi's generated adapters parse from JSON and that can be passed
 * through an Android Parcel, with a nested Crop of four ints. Parceling writes id, lid, pid and
 * pro, then Crop's four ints, into the same parcel with no names or header. ComponentCreator reads
 * them back in exactly that order, so both sides must change together. imageUrl builds an asset
 * address from id.
 */
package com.bratelio.avatar.data

import android.os.Parcel
import android.os.Parcelable
import com.bratelio.sticker.utils.DebugUtils
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Component(
        val id: String,
        val lid: String,
        val pid: String? = null,
        val pro: Int = 0,
        val crop: Crop
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(lid)
            writeString(pid)
            writeInt(pro)
            // Crop is written inline, not through writeParcelable, so the reader has to call
            // Crop.CREATOR directly at this same point, as ComponentCreator does.
            crop.writeToParcel(dest, flags)
        }
    }

    @JsonClass(generateAdapter = true)
    data class Crop(
            val w: Int,
            val h: Int,
            val x: Int,
            val y: Int
    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(w)
                writeInt(h)
                writeInt(x)
                writeInt(y)
            }
        }

        companion object {
            const val SIZE = 8
            @JvmField
            val CREATOR: Parcelable.Creator<Crop> = CropCreator()
        }

        class CropCreator: Parcelable.Creator<Crop> {
            override fun createFromParcel(parcel: Parcel): Crop = Crop(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())
            override fun newArray(size: Int): Array<Crop?> = arrayOfNulls(size)
        }
    }

    /**
     * The URL is computed on each access, so toggling the debug preference changes it for existing
     * instances. For example, id "abc" gives the chosen host followed by "/an1/ats/abc".
     */
    val imageUrl: String
    get()  {
        // With the debug preference on, the server chosen in the SuperMan screen, as ApiClient's base URL.
        return (if (DebugUtils.isDebugPref()) DebugUtils.getSuperApiHost() else "https://img.assets.example") + "/an1/ats/$id"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Component> = ComponentCreator()
    }

    class ComponentCreator: Parcelable.Creator<Component> {
        /**
         * The !! on id and lid throws if the parcel holds null there; pid may be null because
         * writeString accepts null.
         */
        override fun createFromParcel(parcel: Parcel): Component = Component(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                Crop.CREATOR.createFromParcel(parcel)
        )
        override fun newArray(size: Int): Array<Component?> = arrayOfNulls(size)
    }
}
