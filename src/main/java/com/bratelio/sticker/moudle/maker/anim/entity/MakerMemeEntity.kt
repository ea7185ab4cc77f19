package com.bratelio.sticker.moudle.maker.anim.entity

/** One meme picture of the maker's meme tab (GET /r/s/stickers/list/memes); thumb is its image, id its server id. */
data class MakerMemeEntity(
    val thumb: String? = null,
    val id: String? = null
)
