/*
 * Builds the share and action menu for a maker result. The send queue for the given classification
 * is read from RemoteConfigLoader and banned codes are removed. Each remaining code becomes either
 * a share target or a menu action wired to one of the callbacks. Items that are StickerBase and
 * report isValid as false are dropped.
 */
package app.share

import app.base2.ShareListItem
import app.base2.StickerBase
import app.config2.RemoteConfigLoader
import app.menu.BlockAction
import app.menu.DownloadAction
import app.menu.SaveToPackAction
import app.share2.MoreShareTarget
import sharetarget.DiscordShareTarget
import sharetarget.FacebookShareTarget
import sharetarget.InstagramShareTarget
import sharetarget.KakaoShareTarget
import sharetarget.LineShareTarget
import sharetarget.MessengerShareTarget
import app.share2.SmsShareTarget
import app.share2.TelegramShareTarget

object ShareItemFactory {

    /**
     * Only MAKER_RESULT_SEND reads a queue, so every other type produces an empty list. DOWNLOAD,
     * BLOCK and STP items run download, deleteSticker and addStickerToPack respectively.
     */
    @JvmStatic
    fun createShareItems(classification: String, type: ShareArea.ShareType, functionBanList: Set<String>, more: (() -> Unit)?, seeMore: (() -> Unit)?, befStk: (() -> Unit)?, deleteSticker: (() -> Unit)?, newStk: (() -> Unit)?, useTemplate: (() -> Unit)?, saveSticker: (() -> Unit)?, addStickerToPack: (() -> Unit)?, edit: (() -> Unit)?, download: (() -> Unit)?): List<ShareListItem?> {
        val items = mutableListOf<ShareListItem>()
        val saved = if (type == ShareArea.ShareType.MAKER_RESULT_SEND) RemoteConfigLoader.getInstance().getMakerResultSendQueue(classification) else ""
        val tokens = saved.split(",").filter { it.isNotEmpty() }
        // Codes listed in functionBanList are left out
        for (token in tokens.subtract(functionBanList)) {
            // subtract returns a set that keeps first-seen order, so repeated codes collapse:
            // queue "FB,STP,FB" with ban {STP} yields a single Facebook target.
            when (token) {
                "DOWNLOAD" -> {
                    val item = DownloadAction()
                    item.setAction(download)
                    items.add(item)
                }
                "DSC" -> items.add(DiscordShareTarget())
                "FB" -> items.add(FacebookShareTarget())
                "FM" -> items.add(MessengerShareTarget())
                "WA" -> items.add(app.share2.WhatsAppShareTarget())
                "INS" -> items.add(InstagramShareTarget())
                "MSG" -> items.add(SmsShareTarget())
                "TLG" -> items.add(TelegramShareTarget())
                "TWT" -> items.add(app.share2.GenericShareTarget())
                "LINE" -> items.add(LineShareTarget())
                "MORE" -> items.add(MoreShareTarget())
                "BLOCK" -> {
                    val item = BlockAction()
                    item.setAction(deleteSticker)
                    items.add(item)
                }
                "STP" -> {
                    val item = SaveToPackAction()
                    item.setAction(addStickerToPack)
                    items.add(item)
                }
                "KAKAO" -> items.add(KakaoShareTarget())
            }
        }
        val filtered: MutableList<ShareListItem?> = ArrayList()
        for (item in items) {
            // Items that are not StickerBase skip the validity check and are always kept.
            if (item !is StickerBase || item.isValid) {
                filtered.add(item)
            }
        }
        return filtered
    }
}
