/*
 * Share target for com.discord that hands the media file to ShareHelper for that package; onResult
 * does nothing when the share data has no media file.
 */
package sharetarget

import com.bratelio.sticker.R
import app.base2.StickerBase
import share2.ShareHelper
import app.share.ShareData

class DiscordShareTarget : StickerBase {

    override fun getTitle(): String {
        return "Discord"
    }

    override fun getShortName(): String {
        return "DSC"
    }

    override fun getId(): String {
        return "com.discord"
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_share_pm_discord
    }

    override fun onResult(shareData: ShareData) {
        shareData.media?.file?.let {
            ShareHelper.shareImageToComponent(getId(), it)
        }
    }
}
