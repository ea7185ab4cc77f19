package com.bratelio.sticker.moudle.maker.anim.entity

import com.google.gson.annotations.SerializedName

/**
 * One tab of the maker's emoji / meme picker, from remote config: its kind ("EMOJI" or "MEME"),
 * title, preview icon, meme tag to list, and whether it opens selected.
 */
data class MakerEmojiMemeTab(
    val tab: String? = null,
    val title: String? = null,
    val preview: String? = null,
    val tag: String? = null,
    @SerializedName("select") val isSelect: Boolean? = null
)
