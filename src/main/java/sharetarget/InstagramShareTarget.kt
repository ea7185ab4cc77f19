/*
 * Share target for com.instagram.android that passes the media file, which may be null, to sendIns
 * from app.sticker2 rather than to the share2 helper.
 */
package sharetarget

import com.bratelio.sticker.R
import app.base2.StickerBase
import app.sticker2.ShareHelper
import log.Logger2
import app.share.ShareData

class InstagramShareTarget : StickerBase {

    override fun getTitle(): String {
        return "Instagram"
    }

    override fun getShortName(): String {
        return "INS"
    }

    override fun getId(): String {
        return "com.instagram.android"
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_share_pm_instagram
    }

    override fun onResult(shareData: ShareData) {
        // Exceptions from sendIns are logged under INS and swallowed.
        try {
            ShareHelper.sendIns(null, shareData.media?.file)
        } catch (e: Exception) {
            Logger2.error("INS", e)
        }
    }
}
