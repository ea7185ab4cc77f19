/*
 * Holds an optional canvas, a required list of drawers and an optional two-level map of toning
 * colors. The generated Moshi adapters read it from JSON, and it moves between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed order, putting a 0 or 1 flag before
 * each nullable part and a size before each collection. DrawerCreator.createFromParcel must read
 * them back in exactly that order. Canvas, Drawer and DrawerToningColor each write and read their
 * own fields within that sequence.
 */
package com.bratelio.avatar.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DrawerData(
    val canvas: Canvas? = null,
    val drawers: List<Drawer>,
    val tonings: Map<String, Map<String, DrawerToningColor>>? = null,
) : Parcelable {

    @JsonClass(generateAdapter = true)
    data class Canvas(
        val w: Int, val h: Int
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(w)
            parcel.writeInt(h)
        }

        override fun describeContents(): Int {
            return 0
        }

        class CanvasCreator : Parcelable.Creator<Canvas> {
            override fun createFromParcel(parcel: Parcel): Canvas {
                // Kotlin evaluates arguments left to right, so the first readInt becomes w and the
                // second becomes h, which matches the order writeToParcel uses.
                return Canvas(parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<Canvas?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Canvas> = CanvasCreator()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 marks a missing canvas and a 1 a present one, so the reader knows whether
        // Canvas fields follow.
        if (canvas == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            canvas.writeToParcel(parcel, flags)
        }
        parcel.writeInt(drawers.size)
        drawers.forEach { it.writeToParcel(parcel, flags) }
        // For tonings {"a": {"b": c}} the parcel gets 1, outer size 1, "a", inner size 1, "b", and
        // then the fields that c writes itself.
        if (tonings != null) {
            parcel.writeInt(1)
            parcel.writeInt(tonings.size)
            tonings.entries.forEach {
                parcel.writeString(it.key)
                parcel.writeInt(it.value.size)
                it.value.entries.forEach { entry ->
                    parcel.writeString(entry.key)
                    entry.value.writeToParcel(parcel, flags)
                }
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class DrawerCreator : Parcelable.Creator<DrawerData> {

        override fun createFromParcel(parcel: Parcel): DrawerData {
            val canvas = if (parcel.readInt() == 0) null else Canvas.CREATOR.createFromParcel(parcel)
            val drawerCount = parcel.readInt()
            val drawers = ArrayList<Drawer>(drawerCount)
            repeat(drawerCount) {
                drawers.add(Drawer.CREATOR.createFromParcel(parcel))
            }
            val tonings = if (parcel.readInt() == 0) null else {
                val outer = parcel.readInt()
                // LinkedHashMap keeps the entries in the order they were written, and the sizes
                // read just before serve as initial capacities.
                val map = LinkedHashMap<String, Map<String, DrawerToningColor>>(outer)
                repeat(outer) {
                    // The keys were written from non-null Strings, so the !! only fails if the
                    // parcel is out of step with writeToParcel.
                    val key = parcel.readString()!!
                    val inner = parcel.readInt()
                    val colors = LinkedHashMap<String, DrawerToningColor>(inner)
                    repeat(inner) {
                        colors[parcel.readString()!!] = DrawerToningColor.CREATOR.createFromParcel(parcel)
                    }
                    map[key] = colors
                }
                map
            }
            return DrawerData(
                canvas = canvas,
                drawers = drawers,
                tonings = tonings,
            )
        }

        override fun newArray(size: Int): Array<DrawerData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DrawerData> = DrawerCreator()
    }
}
