/*
 * Carries optional push and event labels as a Parcelable value so they can be passed between
 * Android components. writeToParcel writes the five fields in declaration order, and
 * PackDetailParamsCreator reads them back in that same order, so the two must change together.
 * pushIsAnim defaults to -1 when no value is given.
 */
package com.bratelio.sticker.opener

import android.os.Parcel
import android.os.Parcelable

data class OpenPackDetailParams @JvmOverloads constructor(
    val externalSource: String? = null,
    val pushParentLabel: String? = null,
    val pushIsAnim: Int = -1,
    val explicitPushStyle: String? = null,
    val eventType: String? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(externalSource)
        dest.writeString(pushParentLabel)
        dest.writeInt(pushIsAnim)
        dest.writeString(explicitPushStyle)
        dest.writeString(eventType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OpenPackDetailParams> = PackDetailParamsCreator()
    }

    class PackDetailParamsCreator : Parcelable.Creator<OpenPackDetailParams> {
        /**
         * The read order must match writeToParcel exactly: string, string, int, string, string.
         */
        override fun createFromParcel(parcel: Parcel): OpenPackDetailParams = OpenPackDetailParams(
            externalSource = parcel.readString(),
            pushParentLabel = parcel.readString(),
            pushIsAnim = parcel.readInt(),
            explicitPushStyle = parcel.readString(),
            eventType = parcel.readString(),
        )

        override fun newArray(size: Int): Array<OpenPackDetailParams?> = arrayOfNulls(size)
    }
}
