package com.bratelio.sticker.moudle.maker

import android.graphics.Bitmap

/**
 * A picture layer put on a sticker in the maker: its kind (1 emoji, 2 meme, 3 xmas, 4 online
 * meme), where it came from (uri, or the emoji's text) and its bitmap.
 */
class StickerBitmap(
    val type: Int,
    val uri: String?,
    val bitmap: Bitmap?
)
