/*
 * Describes one editor layer: its code, optional name, cover image key, selection and ordering
 * numbers, optional toning id and its components, with defaults for fields that JSON may omit. It
 * parcels every field in declaration order, writing opt as 1 or 0 and the components as a count
 * followed by each Component. LayerCreator reads them back in that same order.
 */
package com.bratelio.avatar.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Layer(
    val id: String, //分区code
    val name: String? = null,
    val cover: String, //分区封面(图标)
    val opt: Boolean = true, //默认选中
    val z: Int, //显示顺序
    val max: Int = 1, //允许选中部位数量
    val playIndex: Int, //播放顺序
    val watermark: Int = 0,//是否禁用水印，0否 1是
    val toning: String? = null,//此分区使用的调色id, 栏目级调色，分区级透明度
    val components: List<Component> = listOf(),
    val bodymark: Int = 0 //分区构造:0 |1 上（下分区）
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Layer> = LayerCreator()
    }

    /**
     * Computed on each access by appending cover to a fixed image base address; it is not a
     * constructor property, so it is neither parceled nor part of equals.
     */
    val coverUrl get() = "https://img.cdn.example/an1/acs/$cover"

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(id)
        writeString(name)
        writeString(cover)
        writeInt(if (opt) 1 else 0)
        writeInt(z)
        writeInt(max)
        writeInt(playIndex)
        writeInt(watermark)
        writeString(toning)
        writeInt(components.size)
        components.forEach { it.writeToParcel(this, flags) }
        writeInt(bodymark)
    }

    class LayerCreator : Parcelable.Creator<Layer> {
        override fun createFromParcel(parcel: Parcel): Layer = parcel.run {
            Layer(
                id = readString()!!,
                name = readString(),
                cover = readString()!!,
                opt = readInt() != 0,
                z = readInt(),
                max = readInt(),
                playIndex = readInt(),
                watermark = readInt(),
                toning = readString(),
                components = mutableListOf<Component>().apply {
                    repeat(readInt()) {
                        add(Component.CREATOR.createFromParcel(parcel))
                    }
                },
                bodymark = readInt()
            )
        }
        override fun newArray(size: Int): Array<Layer?> = arrayOfNulls(size)
    }
}
