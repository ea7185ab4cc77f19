/*
 * Holds the point lists of one face, one nullable list of Int per part such as contour, eyebrows,
 * eyes, lips, nose and cheeks, and is read from and written to JSON through Moshi. Every part
 * defaults to an empty list, so a part missing from the input comes out empty rather than null,
 * and toNonEmptyMap then gives only the parts that hold values, keyed by their JSON names.
 */
package com.bratelio.sticker.moudle.maker.faceSticker

import com.squareup.moshi.JsonClass
import java.util.ArrayList

/**
 * Each default is a fresh ArrayList, yet the types stay nullable, so callers must still handle an
 * explicit null as well as an empty list.
 */
@JsonClass(generateAdapter = true)
data class Point(
    /**
     * Face Contour
     */
    val face: List<Int>? = ArrayList(),

    /**
     * Left Eyebrow
     */
    val left_eyebrow_top: List<Int>? = ArrayList(),
    val left_eyebrow_bottom: List<Int>? = ArrayList(),
    /**
     * Right Eyebrow
     */
    val right_eyebrow_top: List<Int>? = ArrayList(),
    val right_eyebrow_bottom: List<Int>? = ArrayList(),

    /**
     * Left Eye
     */
    val left_eye: List<Int>? = ArrayList(),
    /**
     * Right Eye
     */
    val right_eye: List<Int>? = ArrayList(),

    /**
     * Lips
     */
    val upper_lip_top: List<Int>? = ArrayList(),
    val upper_lip_bottom: List<Int>? = ArrayList(),
    val lower_lip_top: List<Int>? = ArrayList(),
    val lower_lip_bottom: List<Int>? = ArrayList(),

    /**
     * Nose
     */
    val nose_bridge: List<Int>? = ArrayList(),
    val nose_bottom: List<Int>? = ArrayList(),

    /**
     * Cheeks
     */
    val left_cheek: List<Int>? = ArrayList(),
    val right_cheek: List<Int>? = ArrayList()
){



    /**
     * Pairs each part with its JSON key and drops null and empty lists; the map keeps this
     * insertion order, so cheeks come before lips here, unlike the constructor. For a Point
     * holding only face = [1, 2] the result is {face=[1, 2]}.
     */
    fun toNonEmptyMap() = mapOf(
        "face" to face,
        "left_eyebrow_top" to left_eyebrow_top,
        "right_eyebrow_top" to right_eyebrow_top,
        "left_eyebrow_bottom" to left_eyebrow_bottom,
        "right_eyebrow_bottom" to right_eyebrow_bottom,
        "left_eye" to left_eye,
        "right_eye" to right_eye,
        "left_cheek" to left_cheek,
        "right_cheek" to right_cheek,
        "upper_lip_top" to upper_lip_top,
        "upper_lip_bottom" to upper_lip_bottom,
        "lower_lip_top" to lower_lip_top,
        "lower_lip_bottom" to lower_lip_bottom,
        "nose_bridge" to nose_bridge,
        "nose_bottom" to nose_bottom
    ).filter { !it.value.isNullOrEmpty() }


    /**
     * Lists the parts in constructor order, printing a null part as null.
     */
    override fun toString(): String {
        return "Point(face=$face, left_eyebrow_top=$left_eyebrow_top, left_eyebrow_bottom=$left_eyebrow_bottom, " +
                "right_eyebrow_top=$right_eyebrow_top, right_eyebrow_bottom=$right_eyebrow_bottom, " +
                "left_eye=$left_eye, right_eye=$right_eye, upper_lip_top=$upper_lip_top, " +
                "upper_lip_bottom=$upper_lip_bottom, lower_lip_top=$lower_lip_top, " +
                "lower_lip_bottom=$lower_lip_bottom, nose_bridge=$nose_bridge, nose_bottom=$nose_bottom, " +
                "left_cheek=$left_cheek, right_cheek=$right_cheek)"
    }

}
