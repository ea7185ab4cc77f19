/*
 * Ad is checked first, for an exact AdsFB or AdsGG. Push is for strings starting with push or
 * WASession, and anything else is Common. Null returns null and an empty string gives Common. All
 * matches are case-sensitive, so "Push1" is Common.
 */
package com.bratelio.sticker.utils

/**
 * 具体来源归一化归类：Ad、Push、Common。
 * Common 为默认值，归一化后仅输出 Ad、Push、Common 三种。
 */
object SourceClassifier {

    /** 调用端：传入具体来源，返回归一化后的值（Ad/Push/Common） */
    @JvmStatic
    fun classify(source: String?): String? {
        if (source == null) return null
        return when {
            isAdSource(source) -> "Ad"
            isPushSource(source) -> "Push"
            else -> "Common"
        }
    }

    /** 广告渠道：AdsFB、AdsGG */
    private fun isAdSource(source: String?): Boolean {
        if (source.isNullOrEmpty()) return false
        return source == "AdsFB" || source == "AdsGG"
    }

    /** 推送来源：前缀 push、WASession */
    private fun isPushSource(source: String?): Boolean {
        if (source.isNullOrEmpty()) return false
        return source.startsWith("push") || source.startsWith("WASession")
    }

}
