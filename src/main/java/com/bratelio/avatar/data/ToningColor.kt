/*
 * Holds one colour set, an `id` and a list of `Color` stops, each a colour string plus an `offset`
 * position. Both levels can be sent through an Android `Parcel`. Each class writes its fields in a
 * fixed order, and its `Parcel` constructor reads them back in the same order. The outer class
 * writes a count before the stops, and the stops are nested inline.
 */
package com.bratelio.avatar.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * 定义色板集合
 *
 * @property id 色板的id
 * @property colors 色彩数组 [Color[]]
 */
@JsonClass(generateAdapter = true)
data class ToningColor(
  val id: String,
  val colors: List<Color>
) : Parcelable {


  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<ToningColor> =
      object : Parcelable.Creator<ToningColor> {
        override fun createFromParcel(parcel: Parcel): ToningColor {
          return ToningColor(parcel)
        }

        override fun newArray(size: Int): Array<ToningColor?> {
          return arrayOfNulls(size)
        }
      }
  }

   /**
    * The count read after `id` decides how many `Color` values are taken from the parcel; a null
    * `id` throws.
    */
   constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    List(parcel.readInt()) { Color.CREATOR.createFromParcel(parcel) }
  ) {
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Must stay in step with the `Parcel` constructor. The order is id, stop count, then each stop
   * written by `Color.writeToParcel`.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeInt(colors.size)
    for (color in colors) {
      color.writeToParcel(parcel, flags)
    }
  }

  /**
   * color 颜色定义
   * @property color 色彩值
   * @property offset 具体颜色对应位置
   */
  @JsonClass(generateAdapter = true)
   data class Color(
    val color: String,
    val offset: Float
  ) : Parcelable {

    companion object {

      @JvmField
      val CREATOR: Parcelable.Creator<Color> =
        object : Parcelable.Creator<Color> {
          override fun createFromParcel(parcel: Parcel): Color {
            return Color(parcel)
          }

          override fun newArray(size: Int): Array<Color?> {
            return arrayOfNulls(size)
          }
        }
    }

    /**
     * Reads the colour string and then the float, matching `writeToParcel`; a null colour string
     * throws.
     */
    constructor(parcel: Parcel) : this(
      parcel.readString()!!,
      parcel.readFloat()
    )

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(color)
      parcel.writeFloat(offset)
    }
  }
}
