package com.bratelio.sticker.moudle.maker.kit

/** The maker kit's shared pieces. */
object MakerKit {

    /** A maker launch waiting for the gallery to close; tag is the meme tag it was opened with. */
    data class PendingMaker(val tag: String?)
}
