package com.bratelio.sticker.moudle.maker

import androidx.annotation.Keep
import java.io.Serializable

/** A made sticker's recipe: its materials (texts, emoji, memes) and where each sits. */
@Keep
data class StickerTemplate(
    var materials: List<Material> = ArrayList()
) : Serializable
