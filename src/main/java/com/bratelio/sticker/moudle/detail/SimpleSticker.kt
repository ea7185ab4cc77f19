/*
 * Holds one sticker's id, uri and two flags, and implements Parcelable by hand. writeToParcel
 * writes the id, the uri, then each flag as an int, and StickerCreator reads them back in that
 * same order. CREATOR exposes the creator under the static field name that Android's Parcelable
 * mechanism looks up.
 */
package com.bratelio.sticker.moudle.detail

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.calrolin.common.data.ModelParser

data class SimpleSticker(
    val id: String?,
    val uri: Uri,
    val animatedStickerPack: Boolean = false,
    var isDownloaded: Boolean = false,
) : ModelParser(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    /**
     * The write order here must match the read order in createFromParcel, and each boolean is
     * written as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(uri, flags)
        dest.writeInt(if (animatedStickerPack) 1 else 0)
        dest.writeInt(if (isDownloaded) 1 else 0)
    }

    class StickerCreator : Parcelable.Creator<SimpleSticker> {
        override fun createFromParcel(parcel: Parcel): SimpleSticker {
            return SimpleSticker(
                id = parcel.readString(),
                uri = parcel.readParcelable(SimpleSticker::class.java.classLoader)!!,
                animatedStickerPack = when (parcel.readInt()) {
                    // Any nonzero int reads back as true, so the 1 written for true round-trips
                    // correctly.
                    0 -> false
                    else -> true
                },
                isDownloaded = when (parcel.readInt()) {
                    0 -> false
                    else -> true
                }
            )
        }

        override fun newArray(size: Int): Array<SimpleSticker?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleSticker> = StickerCreator()
}
}
