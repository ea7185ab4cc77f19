/*
 * Share target for com.facebook.katana that sends the media file to that package through
 * ShareHelper.
 */
package sharetarget

import com.bratelio.sticker.R
import app.base2.StickerBase
import share2.ShareHelper
import app.share.ShareData

class FacebookShareTarget : StickerBase {

    override fun getTitle(): String {
        return "Facebook"
    }

    override fun getShortName(): String {
        return "FaceBook"
    }

    override fun getId(): String {
        return "com.facebook.katana"
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_share_pm_facebook
    }

    override fun onResult(shareData: ShareData) {
        // Nothing is shared when the activity reference is missing or cleared, even if a file is
        // present.
        if (shareData.activityRef?.get() == null) {
            return
        }
        shareData.media?.file?.let {
            ShareHelper.shareImageToComponent(getId(), it)
        }
    }
}
