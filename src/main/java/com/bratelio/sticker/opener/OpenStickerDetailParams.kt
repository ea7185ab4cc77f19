/*
 * Holds the parameters for opening a sticker detail and can travel through a Parcel.
 * resolvePushStyle derives a style label: a non-empty explicitPushStyle wins, and otherwise
 * externalSource and pushIsAnim together pick one. writeToParcel and StickerDetailParamsCreator
 * share one field order. The optional Item is preceded by a 0/1 presence flag.
 */
package com.bratelio.sticker.opener

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.bratelio.serverAnalysis.Item

data class OpenStickerDetailParams @JvmOverloads constructor(
    val externalSource: String? = null,
    val pushParentLabel: String? = null,
    val pushIsAnim: Int = -1,
    val strategy: String? = null,
    val serverAnalysisItem: Item? = null,
    val explicitPushStyle: String? = null,
    val searchType: String? = null,
) : Parcelable {
    /**
     * For example, with explicitPushStyle null, externalSource "push_wa" and pushIsAnim 1, the
     * result is "wa_anim". With the default pushIsAnim of -1, the same source gives "wa_static".
     * Empty strings count as absent.
     */
    fun resolvePushStyle(): String? {
        if (!TextUtils.isEmpty(explicitPushStyle)) {
            return explicitPushStyle
        }
        if (!TextUtils.isEmpty(externalSource)) {
            // Matching is exact and case-sensitive, and any source not listed gives null.
            return when (externalSource) {
                "push" -> {
                    if (pushIsAnim == 1) "anim" else "static"
                }

                "push_wa", "WASession" -> {
                    if (pushIsAnim == 1) "wa_anim" else "wa_static"
                }

                "Inapp" -> {
                    if (pushIsAnim == 1) "anim" else "static"
                }

                else -> null
            }
        }

        return null
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(externalSource)
        dest.writeString(pushParentLabel)
        dest.writeInt(pushIsAnim)
        dest.writeString(strategy)
        // The flag tells the reader whether Item data follows, so a null item can be told apart
        // from a written one.
        if (serverAnalysisItem == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            serverAnalysisItem.writeToParcel(dest, flags)
        }
        dest.writeString(explicitPushStyle)
        dest.writeString(searchType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OpenStickerDetailParams> = StickerDetailParamsCreator()
    }

    class StickerDetailParamsCreator : Parcelable.Creator<OpenStickerDetailParams> {
        /**
         * Reads in the same order as writeToParcel, and rebuilds the Item only when the flag read
         * is non-zero.
         */
        override fun createFromParcel(parcel: Parcel): OpenStickerDetailParams = OpenStickerDetailParams(
            externalSource = parcel.readString(),
            pushParentLabel = parcel.readString(),
            pushIsAnim = parcel.readInt(),
            strategy = parcel.readString(),
            serverAnalysisItem = if (parcel.readInt() == 0) null else Item.CREATOR.createFromParcel(parcel),
            explicitPushStyle = parcel.readString(),
            searchType = parcel.readString(),
        )

        override fun newArray(size: Int): Array<OpenStickerDetailParams?> = arrayOfNulls(size)
    }
}
