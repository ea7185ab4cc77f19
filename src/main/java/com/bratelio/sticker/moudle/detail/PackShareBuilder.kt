/*
 * Converts a WaPack into a StickerPack and opens the pack detail screen for it. If the sticker
 * checks fail, it shows a toast and returns without opening anything. Each sticker carries its
 * source file path in its extras, and the pack is tagged as coming from "wa".
 */
package com.bratelio.sticker.moudle.detail

import core.AppContext
import app.base.ContentOpener
import com.calrolin.common.utils.DisplayUtils
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.ToastUtils
import wapack.WaPack

class PackShareBuilder(
    private val waPack: WaPack,
    private val activity: PackDetailReceivePushActivity
) {
    operator fun invoke() {
        // A pack needs at least three stickers and none of them may be missing
        if (waPack.getStickers() == null || waPack.getStickers().any { it == null } || waPack.getStickers().filterNotNull().size < 3) {
            ToastUtils.showShortToast(
                AppContext.getContext(),
                "sticker count less then 3 or pack stickers not found"
            )
            return
        }
        // Pack id and user id are concatenated before hashing; for example, pack id "12" and user
        // id "7" hash the string "127".
        val identifier = "wa_${DisplayUtils.hash("${waPack.getId()}${UserCenter.getInstance().getUserId()}")}"
        // Null entries were already rejected above, so filterNotNull here only narrows the element
        // type.
        val stickers = waPack.getStickers().asSequence().filterNotNull().map { data ->
            Sticker(data.getFileName(), emptyList()).apply {
                extras.putExtra("src_path", data.getPath())
            }
        }
        val pack = StickerPack(waPack.getName(), "", stickers.toMutableList()).apply {
            setIdentifier(identifier)
            setPublisher(waPack.getPublisher())
            // Only the first sticker's path decides whether the whole pack is marked animated.
            setAnimatedStickerPack(
                !CollectionUtils.isEmptyCollection(waPack.getStickers()) &&
                    BitmapUtils.isAnimatedPath(waPack.getStickers()[0].getPath())
            )
            extras.putExtra("from", "wa")
        }
        ContentOpener.openPackDetailInternal(
            activity,
            pack,
            waPack.getId(),
            "wa_pack_list",
            null
        )
    }
}
