package com.bratelio.sticker.ads.base

import com.squareup.moshi.JsonClass

/**
 * Call-to-action button style of native ads (remote config): the plain fields serve the primary
 * (large) native styles, the small* fields the others. Sizes in dp, text size in sp; 0 keeps the
 * layout's own value.
 */
@JsonClass(generateAdapter = true)
data class AdStyleConfig(
    val widthDp: Float = 0f,
    val heightDp: Float = 0f,
    val cornerDp: Float = -1f,
    val elevationDp: Float = -1f,
    @get:JvmName("getPrimaryTextColor") val textColor: String? = null,
    val textSizeSp: Float = 0f,
    val backgroundColors: List<String>? = null,
    val backgroundOrientation: String? = null,
    val smallWidthDp: Float = 0f,
    val smallHeightDp: Float = 0f,
    val smallCornerDp: Float = -1f,
    val smallElevationDp: Float = -1f,
    val smallTextSizeSp: Float = 0f,
    val smallTextColor: String? = null,
    val smallBackgroundColors: List<String>? = null,
    val smallBackgroundOrientation: String? = null
) {
    fun getPrimaryButtonWidth(): Float = widthDp
    fun getPrimaryButtonHeight(): Float = heightDp
    fun getPrimaryCornerRadius(): Float = cornerDp
    fun getPrimaryElevation(): Float = elevationDp
    fun getPrimaryTextSize(): Float = textSizeSp
    fun getPrimaryColors(): List<String>? = backgroundColors
    fun getPrimaryGradientDirection(): String? = backgroundOrientation

    fun getButtonWidth(): Float = smallWidthDp
    fun getButtonHeight(): Float = smallHeightDp
    fun getCornerRadius(): Float = smallCornerDp
    fun getElevation(): Float = smallElevationDp
    fun getTextColor(): String? = smallTextColor
    fun getTextSize(): Float = smallTextSizeSp
    fun getColors(): List<String>? = smallBackgroundColors
    fun getGradientDirection(): String? = smallBackgroundOrientation
}
