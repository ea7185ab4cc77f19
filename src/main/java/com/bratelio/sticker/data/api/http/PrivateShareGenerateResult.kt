/*
 * Holds the url, password and type of a generated private share, built from JSON by Moshi and
 * passed between Android components as a Parcelable, so writeToParcel and createFromParcel must
 * keep the same field order.
 */
package com.bratelio.sticker.data.api.http

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PrivateShareGenerateResult(
    val url: String,
    val password: String,
    val type: String,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PrivateShareGenerateResult> {
            // Reads the three strings in the order writeToParcel wrote them, and a null string in
            // the parcel throws here because of the non-null assertion.
            override fun createFromParcel(parcel: Parcel): PrivateShareGenerateResult {
                return PrivateShareGenerateResult(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<PrivateShareGenerateResult?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(password)
        dest.writeString(type)
    }
}
