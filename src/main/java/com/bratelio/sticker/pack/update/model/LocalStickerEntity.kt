/*
 * Parcelable record of a local sticker file, listed as a StickerItem for selection.
 */
package com.bratelio.sticker.pack.update.model

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import selection.StickerItem

@Parcelize
data class LocalStickerEntity(
    val uri: Uri,
    val id: String,
    val isAnim: Boolean
) : Parcelable, StickerItem
