package com.bratelio.sticker.moudle.detail

/**
 * What the push pack-detail page (PackDetailReceivePushActivity) shows besides the PackEvent
 * download and upload events: the sheet texts and the state of the operation buttons.
 */
sealed class PackDetailState {

    /** Title, author and counts of the pack sheet. */
    class Detail(
        val title: String,
        val authorName: String?,
        val authorId: String?,
        val stickerCount: Int,
        val downloadCount: Long,
    ) : PackDetailState()

    /** downloaded: in the user's packs; added: in WhatsApp; online / local: which forms exist; uploaded: by this user. */
    class Operation(
        val downloaded: Boolean,
        val added: Boolean,
        val online: Boolean,
        val local: Boolean,
        val uploaded: Boolean,
    ) : PackDetailState()
}
