/*
 * Bundles the editor's layer list with an optional toning list for JSON and Parcel transfer. In
 * the parcel, layers come first as a count followed by each Layer. A flag int follows: 0 for a
 * null toning list, or 1 followed by a count and each Toning. The creator mirrors exactly this
 * order.
 */
package com.bratelio.avatar.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * 编辑器数据
 */
@JsonClass(generateAdapter = true)
data class EditorData(
    val layers: List<Layer>,
    val tonings: List<Toning>? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditorData> = EditorDataCreator()
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(layers.size)
        layers.forEach { it.writeToParcel(this, flags) }
        if (tonings == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(tonings.size)
            tonings.forEach { it.writeToParcel(this, flags) }
        }
    }

    class EditorDataCreator : Parcelable.Creator<EditorData> {
        override fun createFromParcel(parcel: Parcel): EditorData = parcel.run {
            EditorData(
                mutableListOf<Layer>().apply {
                    repeat(readInt()) { add(Layer.CREATOR.createFromParcel(parcel)) }
                },
                if (readInt() == 0) null
                else ArrayList<Toning>().apply {
                    repeat(readInt()) { add(Toning.CREATOR.createFromParcel(parcel)) }
                }
            )
        }
        override fun newArray(size: Int): Array<EditorData?> = arrayOfNulls(size)
    }
}
