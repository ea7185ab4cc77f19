/*
 * Messages the pack detail screen consumes: download and save progress, each with a status and
 * byte counts, pack metadata and the sticker list. `PackFlags` is nested here but does not extend
 * `PackEvent`, so it cannot be passed where a `PackEvent` is expected.
 */
package com.bratelio.sticker.moudle.detail

import android.net.Uri

sealed class PackEvent {

    enum class DownloadStatus {
        START,
        SUCCESS,
        PROGRESS,
        FAIL,
        LIMIT;
    }

    enum class SaveStatus {
        START,
        UI_SUCCESS,
        PROGRESS,
        FAIL,
        LIMIT,
        CONNECT,
        SAVE_SUCCESS;
    }


    class DownloadEvent(
        val status: DownloadStatus,
        val downloaded: Long = 0L,
        val total: Long = 0L,
        var isRetryable: Boolean = true,
    ) : PackEvent()

    class SaveEvent(
        val status: SaveStatus,
        val downloaded: Long = 0L,
        val total: Long = 0L,
        val count: Int = 0,
        val isCancelable: Boolean = false
    ) : PackEvent()

    class PackInfoEvent(
        val name: String,
        val description: String?,
        val uri: Uri?,
        val downloaded: Long,
        val total: Long,
        val packId: String?,
        val packType: String?,
        val coverUrl: String?,
    ) : PackEvent()

    class PackFlags(
        val isShareable: Boolean,
        val isDownloadable: Boolean,
        val isLocal: Boolean,
        val isLoading: Boolean,
        val isLimited: Boolean,
        val isFavorite: Boolean,
    )

    class StickersEvent(
        val stickers: List<SimpleSticker>,
    ) : PackEvent()
}
