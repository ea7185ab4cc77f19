/*
 * Share target for jp.naver.line.android. Media flagged as video is shared as a file to the full
 * picker activity; otherwise the text is opened as a Line share web link through ACTION_VIEW.
 */
package sharetarget

import com.bratelio.sticker.R
import android.content.Intent
import android.net.Uri
import app.base2.StickerBase
import core.AppContext
import log.Logger2
import share2.ShareHelper
import app.share.ShareData
import java.io.File

class LineShareTarget : StickerBase {

    override fun getTitle(): String {
        return "Line"
    }

    override fun getShortName(): String {
        return "LINE"
    }

    override fun getId(): String {
        return "jp.naver.line.android"
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_share_pm_line
    }

    override fun onResult(shareData: ShareData) {
        // Only video-flagged media yields a file; any other media falls through to the text path.
        val imageFile: File? = if (shareData.media?.isVideo == true) {
            shareData.media?.file
        } else null
        if (imageFile != null) {
            shareImage(imageFile)
            return
        }
        // With no file and both text values null, nothing happens.
        val text: String? = shareData.text ?: shareData.fallbackText
        if (text != null) {
            try {
                // For text "hi", the decoded query becomes "text=Tap to download stickers hi".
                val uri = Uri.parse(
                    "https://line.me/R/share?text="
                            + Uri.encode(
                                "Tap to download stickers"
                                + ' '
                                + text
                            )
                )
                val navigator = Intent(Intent.ACTION_VIEW, uri)
                // Required because the activity is started from the application context.
                navigator.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppContext.getContext().startActivity(navigator)
            } catch (e: Exception) {
                Logger2.error("Line", e)
            }
        }
    }

    private fun shareImage(file: File) {
        Logger2.debug("LINE", "imgShare")
        ShareHelper.shareImageToComponent(
            targetPkgName = "jp.naver.line.android",
            imgFile = file,
            clzName = "com.linecorp.line.share.common.view.FullPickerLaunchActivity"
        )
    }
}
