/*
 * Turns a WaPack into a StickerPack and opens it in the pack detail screen, or shows a toast when
 * the pack can't be used. Each sticker is rebuilt from its source file name, its source path is
 * stored in extras, and the pack is tagged as coming from "wa".
 */
package com.bratelio.sticker.moudle.detail

import app.base.ContentOpener
import com.calrolin.common.utils.DisplayUtils
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.ToastUtils
import core.AppContext
import wapack.WaPack

internal class WaPackSender(
    private val waPack: WaPack,
    private val activity: PackDetail2Activity,
) {

    fun execute() {
        // The pack is opened only when no sticker is missing and there are at least 3 of them
        val stickers = waPack.stickers?.takeIf {
            // For example, four stickers with one null fail the first check, and two non-null
            // stickers fail the size check.
            if (it.all { it != null } && it.filterNotNull().size >= 3) {
                return@takeIf true
            }
            return@takeIf false
        }
        if (stickers != null) {
            val sourceIdentifier = waPack.id
            // The identifier is "wa_" plus the digest of the pack id joined with the current user
            // id, so it depends on both the pack and the user.
            val sid =
                "wa_" + DisplayUtils.digest(sourceIdentifier + UserCenter.getInstance().userId)
            val stickerList = stickers.filterNotNull().map {
                Sticker(it.fileName, emptyList()).apply { extras.putExtra("src_path", it.path) }
            }.toMutableList()
            val pack = StickerPack(
                waPack.name,
                "",
                stickerList
            ).apply {
                identifier = sid
                publisher = waPack.publisher
                isAnimatedStickerPack =
                    !CollectionUtils.isEmptyCollection(stickers) && BitmapUtils.isAnimatedPath(stickers[0]!!.path)
                extras.putExtra("from", "wa")
            }
            ContentOpener.openPackDetailInternal(
                activity,
                pack,
                waPack.id,
                "wa_pack_list", null,
            )
        } else {
            ToastUtils.showShortToast(
                AppContext.getContext(),
                "sticker count less then 3 or pack stickers not found"
            )
        }
    }

}
