package com.bratelio.sticker.moudle.maker.emotion

import app.storage.PreferenceStore

/** The emotion stickers the user has made, newest first (the picker's cover is the first). */
object StickerCoverLoader {

    fun loadCoverPaths(): List<String> =
        PreferenceStore.getInstance().getStringArray("EmotionStickerKey").reversed()
}
