/*
 * Turns comma-separated share codes read from RemoteConfigLoader into lists of share target items.
 * getItemsFor and getShareItemsFor pick the config string by ShareType and pass it to filterItems,
 * which maps the codes and keeps only valid items. getQueue instead picks the string by the key
 * stored through setKey and maps it with toItems, and the companion getItemsForKey filters for
 * validity. Both mappers add one item per recognised code in list order, so a repeated code gives
 * a repeated item.
 */
package app.share

import app.base2.ShareListItem
import app.base2.StickerBase
import app.config2.RemoteConfigLoader
import log.Logger2
import sharetarget.DiscordShareTarget
import sharetarget.FacebookShareTarget
import sharetarget.InstagramDirectShareTarget
import sharetarget.InstagramShareTarget
import sharetarget.KakaoShareTarget
import sharetarget.LineShareTarget
import sharetarget.MessengerShareTarget
import app.share2.SmsShareTarget
import app.share2.TelegramShareTarget

class ShareArea {
    /**
     * Set through setKey before getQueue runs; only "sd_send_queue" and "spd_send_queue" select a
     * config string, and any other value, null included, yields an empty list.
     */
    private var key: String? = null

    private fun toItems(tokens: List<String>?): List<ShareListItem> {
        val items = mutableListOf<ShareListItem>()
        if (tokens != null) {
            for (token in tokens) {
                // Unrecognised codes are skipped; for example, tokens [FB, XYZ, WA] give a
                // Facebook item and then a WhatsApp item.
                when (token) {
                    "FB" -> items.add(FacebookShareTarget())
                    "FM" -> items.add(MessengerShareTarget())
                    "WA" -> items.add(app.share2.WhatsAppShareTarget())
                    "DSC" -> items.add(DiscordShareTarget())
                    "INS" -> items.add(InstagramShareTarget())
                    "MSG" -> items.add(SmsShareTarget())
                    "TLG" -> items.add(TelegramShareTarget())
                    "TWT" -> items.add(app.share2.GenericShareTarget())
                    "LINE" -> items.add(LineShareTarget())
                    "MORE" -> items.add(app.share2.MoreShareTarget())
                    "INSPM" -> items.add(InstagramDirectShareTarget())
                    "KAKAO" -> items.add(KakaoShareTarget())
                }
            }
        }
        return items
    }

    /**
     * Unlike toItems, this mapper has no INSPM case, adds MORE only for some share types, and
     * drops every item whose isValid is false.
     */
    private fun filterItems(tokens: List<String>?, shareType: ShareType): List<ShareListItem> {
        val items = mutableListOf<ShareListItem>()
        if (tokens != null) {
            for (token in tokens) {
                // MORE is added only for PD_SHARE, SD_SHARE and UCROP_SEND; for SP_SEND or
                // SIMPLE_MAKER the code is ignored.
                when (token) {
                    "FB" -> items.add(app.share2.FacebookShareTarget())
                    "FM" -> items.add(app.share2.MessengerShareTarget())
                    "WA" -> items.add(app.share2.WhatsAppShareTarget())
                    "DSC" -> items.add(app.share2.DiscordShareTarget())
                    "INS" -> items.add(InstagramShareTarget())
                    "MSG" -> items.add(app.share2.SmsShareTarget())
                    "TLG" -> items.add(app.share2.TelegramShareTarget())
                    "TWT" -> items.add(app.share2.GenericShareTarget())
                    "LINE" -> items.add(app.share2.LineShareTarget())
                    "MORE" -> if (shareType == ShareType.PD_SHARE || shareType == ShareType.SD_SHARE || shareType == ShareType.UCROP_SEND) items.add(app.share2.MoreShareTarget())
                    "KAKAO" -> items.add(app.share2.KakaoShareTarget())
                }
            }
        }
        val filtered: MutableList<ShareListItem> = ArrayList()
        for (item in items) {
            if ((item as StickerBase).isValid) {
                filtered.add(item)
            }
        }
        return filtered
    }

    /**
     * Only SD_SEND, SP_SEND, UCROP_SEND and SIMPLE_MAKER read a config string; SD_SHARE, PD_SHARE
     * and MAKER_RESULT_SEND fall through to the empty string and return an empty list.
     */
    fun getItemsFor(shareType: ShareType): List<ShareListItem> {
        val saved = when (shareType) {
            ShareType.SD_SEND -> RemoteConfigLoader.getInstance().sdSendQueue
            ShareType.SP_SEND -> RemoteConfigLoader.getInstance().spdSendQueue
            ShareType.UCROP_SEND -> RemoteConfigLoader.getInstance().ucropSendQueue
            ShareType.SIMPLE_MAKER -> RemoteConfigLoader.getInstance().makerResultShareList
            else -> ""
        }
        // Empty pieces are dropped, so an empty string or stray commas add nothing: "FB,,WA,"
        // becomes [FB, WA].
        val tokens = saved.split(",").filter { it.isNotEmpty() }
        return filterItems(tokens, shareType)
    }

    enum class ShareType {
        SD_SEND,
        SP_SEND,
        SD_SHARE,
        PD_SHARE,
        MAKER_RESULT_SEND,
        UCROP_SEND,
        SIMPLE_MAKER
    }

    fun getQueue(): List<ShareListItem> {
        // Any exception from reading the config or building items is logged, and an empty list is
        // returned instead.
        try {
            val saved = when (key) {
                "sd_send_queue" -> RemoteConfigLoader.getInstance().sdSendQueue
                "spd_send_queue" -> RemoteConfigLoader.getInstance().spdSendQueueRaw
                else -> ""
            }
            val tokens = saved.split(",").filter { it.isNotEmpty() }
            return toItems(tokens)
        } catch (e: Exception) {
            Logger2.logError("RcShareArea", e)
        }
        return emptyList()
    }

    /**
     * Counterpart to getItemsFor for the SD_SHARE and PD_SHARE lists; any other type returns an
     * empty list, and MORE is kept here because both of these types allow it.
     */
    fun getShareItemsFor(shareType: ShareType): List<ShareListItem> {
        val saved = when (shareType) {
            ShareType.SD_SHARE -> RemoteConfigLoader.getInstance().sdRightShareList
            ShareType.PD_SHARE -> RemoteConfigLoader.getInstance().pdRightShareList
            else -> ""
        }
        val tokens = saved.split(",").filter { it.isNotEmpty() }
        return filterItems(tokens, shareType)
    }

    fun setKey(key: String?) {
        this.key = key
    }

    companion object {
        /**
         * Builds a fresh ShareArea for this key and applies the same isValid filter that
         * filterItems uses, because getQueue itself returns unfiltered items.
         */
        fun getItemsForKey(key: String): List<ShareListItem> {
            val area = ShareArea()
            area.setKey(key)
            val items = mutableListOf<ShareListItem>()
            for (item in area.getQueue()) {
                if ((item as StickerBase).isValid) {
                    items.add(item)
                }
            }
            return items
        }
    }
}
