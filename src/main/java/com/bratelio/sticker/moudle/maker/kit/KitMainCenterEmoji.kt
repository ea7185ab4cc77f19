/*
 * Holds one emoji record that is parsed by Moshi and passed between Android components as a
 * Parcelable. A Parcel is read back by position, so writeToParcel and createFromParcel must keep
 * the same field order and types. A new field has to be added at the same position in both.
 */
package com.bratelio.sticker.moudle.maker.kit

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitMainCenterEmoji(
    val id: String,
    val tid: String,
    val url: String,
    val authorId: String = "",
    val authorName: String = "",
    val updateTime: Long = 0,
    val contentLang: Int = 0,
    val likeCount: Int = 0,
    val reCreateCount: Int = 0,
    val subAvatarCount: Int,
    val state: Int = 0,
    val shortId: String = "",
    val authorAvatar: String = "",
): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<KitMainCenterEmoji> {
            // Each readString()!! relies on writeToParcel writing non-null strings, which holds
            // because every String property is non-null.
            override fun createFromParcel(parcel: Parcel) = KitMainCenterEmoji(
                id = parcel.readString()!!,
                tid = parcel.readString()!!,
                url = parcel.readString()!!,
                authorId = parcel.readString()!!,
                authorName = parcel.readString()!!,
                updateTime = parcel.readLong(),
                contentLang = parcel.readInt(),
                likeCount = parcel.readInt(),
                reCreateCount = parcel.readInt(),
                subAvatarCount = parcel.readInt(),
                state = parcel.readInt(),
                shortId = parcel.readString()!!,
                authorAvatar = parcel.readString()!!,
            )
            override fun newArray(size: Int) = arrayOfNulls<KitMainCenterEmoji>(size)
        }
    }

    /**
     * Returning 0 declares no special objects, such as file descriptors, in the parcel.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(tid)
        dest.writeString(url)
        dest.writeString(authorId)
        dest.writeString(authorName)
        dest.writeLong(updateTime)
        dest.writeInt(contentLang)
        dest.writeInt(likeCount)
        dest.writeInt(reCreateCount)
        dest.writeInt(subAvatarCount)
        dest.writeInt(state)
        dest.writeString(shortId)
        dest.writeString(authorAvatar)
    }
}
