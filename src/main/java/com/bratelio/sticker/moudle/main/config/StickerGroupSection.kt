/*
 * Holds one configured group of stickers (a key, a title, an optional subtitle and see-all text, a
 * url, a count that defaults to 7 and an animated flag) that Moshi can read from JSON and Android
 * can pass through a Parcel. createFromParcel reads the fields back in exactly the order
 * writeToParcel writes them, and booleans travel as the ints 1 and 0.
 */
package com.bratelio.sticker.moudle.main.config

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StickerGroupSection(val key: String = "",
        val title: String = "",
        val subtitle: String? = null,
        val url: String = "",
        val showSeeAll: Boolean = true,
        val seeAllText: String? = null,
        val count: Int = 7,
        val isAnim: Boolean = false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerGroupSection> {
            // Reads must follow writeToParcel field for field. The !! on key, title and url throws
            // if the parcel holds a null string in those slots, while subtitle and seeAllText may
            // come back null.
            override fun createFromParcel(parcel: Parcel): StickerGroupSection {
                return StickerGroupSection (
                    key = parcel.readString()!!,
                    title = parcel.readString()!!,
                    subtitle = parcel.readString(),
                    url = parcel.readString()!!,
                    showSeeAll = parcel.readInt() != 0,
                    seeAllText = parcel.readString(),
                    count = parcel.readInt(),
                    isAnim = parcel.readInt() != 0,
                    )
            }

            override fun newArray(size: Int): Array<StickerGroupSection?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(url)
        parcel.writeInt(if (showSeeAll) 1 else 0)
        parcel.writeString(seeAllText)
        parcel.writeInt(count)
        parcel.writeInt(if (isAnim) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
