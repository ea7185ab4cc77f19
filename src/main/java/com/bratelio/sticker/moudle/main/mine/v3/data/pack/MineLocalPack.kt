/*
 * Describes a locally stored sticker pack and lets it pass between screens as a Parcelable. Its
 * file lives under the app files directory, named by name. The attached StickerPack is not written
 * to the parcel, so it is null after unparcelling.
 */
package com.bratelio.sticker.moudle.main.mine.v3.data.pack

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.bratelio.sticker.pojo.StickerPack
import core.AppContext
import java.io.File

@Keep
class MineLocalPack constructor(
    val id: String,
    val name: String,
    val anim: Int = -1,
    val createTime: Long = 0L,
    val updateTime: Long = 0L,
): Parcelable {
    var stickerPack: StickerPack? = null

    /**
     * Only anim equal to 1 counts as animated; the default of -1 does not.
     */
    val isAnim: Boolean get() = anim == 1

    val path: String get() = File(AppContext.get().filesDir, name).absolutePath

    /**
     * The field order here must match the reads in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(anim)
        dest.writeLong(createTime)
        dest.writeLong(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MineLocalPack> = MineLocalPackCreator()
    }

    class MineLocalPackCreator : Parcelable.Creator<MineLocalPack> {
        override fun createFromParcel(parcel: Parcel): MineLocalPack {
            return MineLocalPack(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<MineLocalPack?> {
            return arrayOfNulls(size)
        }
    }
}
