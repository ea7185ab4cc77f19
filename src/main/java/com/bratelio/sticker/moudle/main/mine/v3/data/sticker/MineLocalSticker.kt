/*
 * Describes a locally saved sticker, with its template, background and style ids. It exposes the
 * sticker through a fixed set of generate and is accessors and carries it between screens as a
 * Parcelable. Both URIs point at the same file, named by name under the app files directory. The
 * timestamps written to the parcel are not what generateCreateTime reports.
 */
package com.bratelio.sticker.moudle.main.mine.v3.data.sticker

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.calrolin.common.data.ModelParser
import com.bratelio.sticker.utils.UriUtils
import core.AppContext
import java.io.File

@Keep
class MineLocalSticker(
    val id: String,
    val name: String,
    val anim: Int = -1,
    val classification: String? = "",
    val templateId: String? = "",
    val bgId: String? = "",
    val styleTid: String? = "",
    val createTime: Long = 0L,
    val updateTime: Long = 0L
) : ModelParser(), Parcelable {
    /**
     * A local sticker is identified by its id alone; the short id, save id and author name below
     * are always empty.
     */
    fun generateStickerId(): String {
        return id
    }

    fun generateShortId(): String {
        return ""
    }

    fun generateSaveId(): String {
        return ""
    }

    fun generateStickerUri(): Uri {
        return UriUtils.parseUri(path)
    }

    fun generateSecondUri(): Uri {
        return UriUtils.parseUri(path)
    }

    fun generateAuthName(): String {
        return ""
    }

    /**
     * Reports 0 whatever createTime holds.
     */
    fun generateCreateTime(): Long {
        return 0
    }

    /**
     * All four of these flags are false for every local sticker.
     */
    fun isTemplateSticker(): Boolean {
        return false
    }

    fun isHdSticker(): Boolean {
        return false
    }

    fun isDiyFlag(): Boolean {
        return false
    }

    fun isStyleDiy(): Boolean {
        return false
    }

    val isAnim: Boolean get() = anim == 1

    val path: String get() = File(AppContext.get().filesDir, name).absolutePath

    /**
     * Writes nine values in the same order that createFromParcel reads them; the nullable strings
     * may be written as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(anim)
        dest.writeString(classification)
        dest.writeString(templateId)
        dest.writeString(bgId)
        dest.writeString(styleTid)
        dest.writeLong(createTime)
        dest.writeLong(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MineLocalSticker> = MineLocalStickerCreator()
    }

    class MineLocalStickerCreator : Parcelable.Creator<MineLocalSticker> {
        /**
         * id and name must be non-null in the parcel or the !! throws, while the four optional
         * strings may come back null.
         */
        override fun createFromParcel(parcel: Parcel): MineLocalSticker {
            return MineLocalSticker(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<MineLocalSticker?> {
            return arrayOfNulls(size)
        }
    }
}
