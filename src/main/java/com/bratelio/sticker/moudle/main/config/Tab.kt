/*
 * Describes a tab in the sticker screen: its title and key, style numbers, optional child tabs and
 * sticker sections, red-dot settings and a span. Moshi reads it from JSON, and it is passed
 * between components as a Parcel. In the Parcel, child tabs and sections nest recursively: each
 * list writes a presence flag and a size, and each element then writes itself inline. markSeen and
 * isUnseen share a per-key flag "tab_sticker_<key>_selected", kept in AppContext when hotStyle is
 * 1 and in PreferenceStore when it is 2. equals, hashCode and toString cover only the constructor
 * properties.
 */
package com.bratelio.sticker.moudle.main.config

import core.AppContext
import android.os.Parcel
import android.os.Parcelable
import app.storage.PreferenceStore
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Tab(
    val title: String,
    val key: String,
    val uiStyle: Int = 0,
    val hotStyle: Int = 0,
    val isAnim: Boolean = false,
    val url: String? = "",
    val children: List<Tab>? = null,

    val redDotCount: Int = 0,

    val redDotTapBehavior: Int = 0,

    val redDotStyle: Int = 0,
    val span: Int? = null,
    val sections: List<StickerGroupSection>? = null
) : Parcelable {
    /**
     * type and hotSaveKey live in the class body, so the Parcel does not carry them. A tab rebuilt
     * from a Parcel has type "sticker" and hotSaveKey null, and equals ignores both properties.
     */
    var type: String = "sticker"

    /** Read from the remote tab JSON ("hotSaveKey") by TabJsonAdapter; null when the JSON has none. */
    var hotSaveKey: String? = null

    /**
     * Works like the primary constructor but requires every argument except sections, which it
     * sets to null.
     */
    constructor(
        title: String,
        key: String,
        uiStyle: Int,
        hotStyle: Int,
        isAnim: Boolean,
        url: String?,
        children: List<Tab>?,
        redDotCount: Int,
        redDotTapBehavior: Int,
        redDotStyle: Int,
        span: Int?
    ) : this(title, key, uiStyle, hotStyle, isAnim, url, children, redDotCount, redDotTapBehavior, redDotStyle,
            span, null)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Tab> {
            // Reads in the same order that writeToParcel writes. The !! on title and key throws if
            // the parcel holds a null string there.
            override fun createFromParcel(parcel: Parcel): Tab {
                return Tab(
                    title = parcel.readString()!!,
                    key = parcel.readString()!!,
                    uiStyle = parcel.readInt(),
                    hotStyle = parcel.readInt(),
                    isAnim = parcel.readInt() != 0,
                    url = parcel.readString(),
                    children = if (parcel.readInt() != 0) {
                        // A flag of 1 is followed by the count and then each child's own fields,
                        // which are read by recursing into this same createFromParcel.
                        val size = parcel.readInt()
                        MutableList(size) { createFromParcel(parcel) }
                    } else {
                        null
                    },
                    redDotCount = parcel.readInt(),
                    redDotTapBehavior = parcel.readInt(),
                    redDotStyle = parcel.readInt(),
                    span = if (parcel.readInt() != 0) parcel.readInt() else null,
                    sections = if (parcel.readInt() != 0) {
                        // Sections use the same flag-then-size layout but are read by
                        // StickerGroupSection.CREATOR.
                        val size = parcel.readInt()
                        MutableList(size) { StickerGroupSection.CREATOR.createFromParcel(parcel) }
                    } else {
                        null
                    }
                )
            }

            override fun newArray(size: Int): Array<Tab?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(key)
        parcel.writeInt(uiStyle)
        parcel.writeInt(hotStyle)
        parcel.writeInt(if (isAnim) 1 else 0)
        parcel.writeString(url)
        // A null list writes only the flag 0, while an empty list writes 1 and then size 0. This
        // keeps null and empty distinct after a round trip.
        if (children == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(children.size)
            children.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeInt(redDotCount)
        parcel.writeInt(redDotTapBehavior)
        parcel.writeInt(redDotStyle)
        // The 1/0 presence flag lets a null span survive. For example, span 3 writes 1 then 3, and
        // a null span writes only 0.
        if (span == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(span)
        }
        if (sections == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sections.size)
            sections.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    /**
     * Acts only while isUnseen() is true and only for hotStyle 1 or 2. It writes to the same store
     * and key that isUnseen reads for that style.
     */
    fun markSeen() {
        if (isUnseen()) {
            when (hotStyle) {
                1 -> AppContext.put("tab_sticker_${key}_selected", true)
                2 -> PreferenceStore.getInstance().put("tab_sticker_${key}_selected", true)
            }
        }
    }

    /**
     * For hotStyle 1, a missing or non-Boolean value counts as unseen. For hotStyle 2, the missing
     * case is whatever PreferenceStore.getBoolean returns. A hotStyle of zero, a negative value or
     * a value above 2 is never unseen.
     */
    fun isUnseen(): Boolean {
        return when {
            hotStyle <= 0 -> false
            hotStyle == 1 -> (AppContext.get("tab_sticker_${key}_selected") as? Boolean)?.not() ?: true
            hotStyle == 2 -> !PreferenceStore.getInstance().getBoolean("tab_sticker_${key}_selected")
            else -> false
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the twelve constructor properties. children and sections use list equality, which
     * compares elements through Tab.equals and StickerGroupSection's data-class equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Tab) return false

        if (title != other.title) return false
        if (key != other.key) return false
        if (uiStyle != other.uiStyle) return false
        if (hotStyle != other.hotStyle) return false
        if (isAnim != other.isAnim) return false
        if (url != other.url) return false
        if (children != other.children) return false
        if (redDotCount != other.redDotCount) return false
        if (redDotTapBehavior != other.redDotTapBehavior) return false
        if (redDotStyle != other.redDotStyle) return false
        if (span != other.span) return false
        if (sections != other.sections) return false

        return true
    }

    /**
     * Combines the same properties as equals, multiplying by 31 at each step, with null values
     * adding 0, so tabs that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + key.hashCode()
        result = 31 * result + uiStyle.hashCode()
        result = 31 * result + hotStyle.hashCode()
        result = 31 * result + isAnim.hashCode()
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (children?.hashCode() ?: 0)
        result = 31 * result + redDotCount.hashCode()
        result = 31 * result + redDotTapBehavior.hashCode()
        result = 31 * result + redDotStyle.hashCode()
        result = 31 * result + (span?.hashCode() ?: 0)
        result = 31 * result + (sections?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Tab(title=$title, key=$key, uiStyle=$uiStyle, hotStyle=$hotStyle, isAnim=$isAnim, url=$url, children=$children, redDotCount=$redDotCount, redDotTapBehavior=$redDotTapBehavior, redDotStyle=$redDotStyle, span=$span, sections=$sections)"
    }
}
