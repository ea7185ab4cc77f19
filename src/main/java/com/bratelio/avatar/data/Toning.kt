/*
 * Holds a named palette, with its `id` and a list of `ToningColor` entries, and can be passed
 * through an Android `Parcel`. `writeToParcel` and the `Parcel` constructor must handle the fields
 * in the same order: id, name, entry count, then each entry.
 */
package com.bratelio.avatar.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * 调色板对象
 *
 * @property id 该色板对象唯一标识
 * @property name 该色板对象名称
 * @property colors 色板色彩集合
 */
@JsonClass(generateAdapter = true)
data class Toning(
  val id: String,
  val name: String? = null,
  val colors: List<ToningColor>
): Parcelable {
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Toning> =
      object : Parcelable.Creator<Toning> {
        override fun createFromParcel(parcel: Parcel): Toning {
          return Toning(parcel)
        }

        override fun newArray(size: Int): Array<Toning?> {
          return arrayOfNulls<Toning?>(size)
        }
      }
  }

  /**
   * A null `id` in the parcel throws. The entry count read first sets how many `ToningColor`
   * entries are read in a row with their own `CREATOR`.
   */
  constructor(parcel: Parcel) : this(
    id = parcel.readString()!!,
    name = parcel.readString(),
    colors = List(parcel.readInt()) { ToningColor.CREATOR.createFromParcel(parcel) }
  )

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Entries are written inline with no type tag, which is why the reader calls
   * `ToningColor.CREATOR` directly.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(name)
    dest.writeInt(colors.size)
    for (color in colors) {
      color.writeToParcel(dest, flags)
    }
  }
}
