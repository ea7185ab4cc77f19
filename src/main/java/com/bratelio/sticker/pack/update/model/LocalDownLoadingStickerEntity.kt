/*
 * Parcelable record of a sticker still downloading, listed as a DownloadingItem for selection.
 */
package com.bratelio.sticker.pack.update.model

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import selection.DownloadingItem

@Parcelize
data class LocalDownLoadingStickerEntity(
    val uri: Uri,
    val id: String,
    val isAnim: Boolean
) : Parcelable, DownloadingItem
