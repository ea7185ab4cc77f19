/*
 * Provides helpers for counting real stickers and publishing a pack. updatePack reloads the pack
 * from local storage on an IO coroutine and strips preset placeholder stickers. It stops if fewer
 * than three stickers remain. Otherwise it exports through RalmeLorApi when pack info is found for
 * the identifier. Failing that, it uploads on the main thread if the pack is in the created-pack
 * preference set.
 */
package com.bratelio.sticker.pack

import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import core.AppContext
import app.storage.PreferenceStore
import app.sticker.cloud.ManagerHolder
import app.sticker2.PackHelper
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import log.Logger
import tenor.RalmeLorApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// Counts the stickers that are not preset placeholder images.
fun StickerPack.countStickers(): Int {
    // Animated packs also exclude "brand_preset_hd.webp", while static packs check only
    // emptyStickerFiles.
    if (isAnimatedStickerPack) {
        return stickers.filterNot {
            PackHelper.animEmptyStickerFiles.contains(it.imageFileName) ||
                TextUtils.equals("brand_preset_hd.webp", it.imageFileName)
        }.size
    } else {
        return stickers.filterNot { PackHelper.emptyStickerFiles.contains(it.imageFileName) }.size
    }
}

private fun isPresetSticker(sticker: Sticker): Boolean {
    // The non-short-circuit or evaluates both sets, and a file found in either one counts as a
    // preset.
    return PackHelper.emptyStickerFiles.contains(sticker.imageFileName) or
        PackHelper.animEmptyStickerFiles.contains(sticker.imageFileName)
}

fun updatePack(selectedPack: StickerPack, fragmentActivity: FragmentActivity, portal: String) {
    MainScope().launch(Dispatchers.IO) {
        val localPack = StickerPackLoader.getStickerPack(AppContext.getContext(), selectedPack.identifier)
        Logger.debug("PackUtils", "updatePack: local pack ${localPack.stickers}")
        localPack.stickers.removeAll { isPresetSticker(it) }
        Logger.debug("PackUtils", "updatePack: local pack remove ${localPack.stickers}")

        // For example, a pack with 5 stickers, 3 of them placeholders, keeps 2 and returns without
        // uploading.
        if (localPack.stickers.size < 3) {
            return@launch
        }

        val ralmeLor = RalmeLorApi.loadPackInfo(localPack.identifier, portal, 2000L)
        // A non-null result sends the pack to exportAndUploadPack and skips the preference-based
        // upload below.
        if (ralmeLor != null) {
            RalmeLorApi.exportAndUploadPack(localPack, portal)
            return@launch
        }

        val packIdList = PreferenceStore.getInstance().getStringArray("key_created_new_pack_set")
            .toSet()

        if (packIdList.contains(localPack.identifier) && localPack.countStickers() >= 3) {
            Logger.debug("PackUtils", "updatePack: begin publish pack")
            // Switches to the main dispatcher to call uploadPack with the activity.
            launch(Dispatchers.Main) {
                ManagerHolder
                    .getInstance()
                    .manager
                    .uploadPack(fragmentActivity, localPack, false, false, portal)
            }
        }
    }
}
