/*
 * Share target for the Instagram package that sends to one of two direct-share activities. Media
 * flagged as video goes as a file to the external media share activity; anything else goes through
 * ShareHelper.shareImage with the text and no file.
 */
package sharetarget

import com.bratelio.sticker.R
import app.base2.StickerBase
import log.Logger2
import share2.ShareHelper
import app.share.ShareData

class InstagramDirectShareTarget : StickerBase {

    override fun getTitle(): String {
        return "Chat"
    }

    override fun getShortName(): String {
        return "INSPM"
    }

    override fun getId(): String {
        return "com.instagram.android"
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_share_pm_instagram_direct
    }

    override fun onResult(shareData: ShareData) {
        // Any exception from either path is logged under INSPM and not rethrown.
        try {
            if (shareData.media?.isVideo == true) {
                shareData.media?.file?.let {
                    ShareHelper.shareImageToComponent(
                        targetPkgName = getId(),
                        imgFile = it,
                        clzName = "com.instagram.direct.share.handler.DirectExternalMediaShareActivityPhoto"
                    )
                }
            } else {
                // Text falls back to fallbackText when text is null; the activity passed may be
                // null if its reference was cleared.
                ShareHelper.shareImage(
                    shareData.activityRef?.get(),
                    getId(),
                    null,
                    shareData.text ?: shareData.fallbackText,
                    "com.instagram.direct.share.handler.DirectShareHandlerActivity"
                )
            }
        } catch (e: Exception) {
            Logger2.error("INSPM", e)
        }
    }
}
