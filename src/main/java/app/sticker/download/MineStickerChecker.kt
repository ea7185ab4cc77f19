/*
 * Checks whether a local sticker's file exists. If it does, the file is saved to the gallery
 * directory, and the sticker's downloaded flag records whether the resulting path exists.
 */
package app.sticker.download

import app.sticker.cloud.CloudStorageManager
import app.sticker2.LocalStickerHelper
import com.bratelio.sticker.moudle.detail.SimpleSticker
import files.UriFileResolver
import log.Logger2

object MineStickerChecker {
    @JvmStatic
    fun refreshDownloaded(mineLocalSticker: SimpleSticker): Boolean {
        val file = UriFileResolver.resolve(mineLocalSticker.uri)
        Logger2.info("MineStickerU", "downloadMineLocalSticker path = ${mineLocalSticker.uri} exist = ${file.exists()}")
        // A missing source returns false without changing the downloaded flag.
        if (!file.exists()) return false

        // The third parameter is left at its default value
        val path = CloudStorageManager.saveToGalleryDirectory(
            orig = file,
            id = LocalStickerHelper.extractStickerId(mineLocalSticker.uri.toString()),
        )
        // A null path from the save counts as not downloaded.
        val downloaded = path?.exists() ?: false
        mineLocalSticker.downloaded = downloaded
        return downloaded
    }
}
