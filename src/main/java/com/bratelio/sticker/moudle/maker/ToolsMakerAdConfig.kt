package com.bratelio.sticker.moudle.maker

import com.squareup.moshi.JsonClass

/** Remote config for the makers' ads and rewards, read by ToolsMakerAdConfigJsonAdapter. */
@JsonClass(generateAdapter = true)
data class ToolsMakerAdConfig(
    val interstitialEnable: Boolean = false,
    val interstitialBegin: Int = 0,
    val interstitialRate: Int = 0,
    val makePackInterstitialEnable: Boolean = false,
    val templateToSimpleMaker: Boolean = false,
    val simpleMakerAiCropRewardCount: Int = 0,
    val diyMakerRandomRewardCount: Int = 0
)
