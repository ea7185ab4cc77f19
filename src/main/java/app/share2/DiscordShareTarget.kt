/*
 * Shares to Discord only the media file, if there is one, by passing it to
 * ShareHelper.shareImageToPackage with the Discord package; text and URLs are never sent. The
 * other members give the package name, icon and labels.
 */
package app.share2

import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import app.base2.StickerBase
import app.share.ShareData
import com.bratelio.sticker.R
import share2.ShareHelper

internal class DiscordShareTarget : StickerBase {

    @UiThread
    override fun share(shareData: ShareData) {
        shareData.media?.file?.let {
            ShareHelper.shareImageToPackage(packageName(), it)
            return
        }
    }

    override fun packageName() = "com.discord"

    @DrawableRes
    override fun iconRes(): Int = R.drawable.flag_discord

    override fun shortName(): String {
        return "DSC"
    }

    override fun title(): String {
        return "Discord"
    }
}
