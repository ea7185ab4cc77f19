/*
 * Share target for com.facebook.orca that sends only video-flagged media, as a file, to the
 * Messenger share handler activity; any other share data is ignored.
 */
package sharetarget

import com.bratelio.sticker.R
import app.base2.StickerBase
import share2.ShareHelper
import app.share.ShareData

class MessengerShareTarget : StickerBase {

    override fun getTitle(): String {
        return "Messenger"
    }

    override fun getShortName(): String {
        return "FM"
    }

    override fun getId(): String {
        return "com.facebook.orca"
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_share_pm_messenger
    }

    override fun onResult(shareData: ShareData) {
        // Without the video flag or a file, onResult returns without sharing anything.
        if (shareData.media?.isVideo == true) {
            shareData.media?.file?.let {
                ShareHelper.shareImageToComponent(
                    targetPkgName = getId(),
                    imgFile = it,
                    clzName = "com.facebook.messenger.intents.ShareIntentHandler"
                )
            }
        }
    }
}
