/*
 * Shares through the SMS app. An image is first copied into the device's MediaStore, and its
 * content URI is sent with ACTION_SEND, aimed at the default SMS app when one is set. Without an
 * image, an smsto: compose screen opens with the prefixed text or URL as the body. Each launch
 * first checks that some activity resolves the intent. Any exception is logged.
 */
package app.share2

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.provider.Telephony
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import app.base2.StickerBase
import core.AppContext
import app.share.ShareData
import com.bratelio.sticker.R
import java.io.FileInputStream
import java.util.Calendar
import log.Logger2

internal class SmsShareTarget : StickerBase {

    @UiThread
    override fun isAvailable(): Boolean {
        return true
    }

    @UiThread
    override fun share(shareData: ShareData) {
        try {
            val media = shareData.media
            if (media != null && media.isImage) {
                val file = media.file

                if (file != null) {
                    // The file is decoded into a bitmap so that MediaStore.insertImage can store
                    // it as a new gallery image. The title is "IMG" plus the current time, and the
                    // call returns the new entry's URI as a string.
                    val bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                    val path = MediaStore.Images.Media
                        .insertImage(
                            AppContext.context.contentResolver,
                            bitmap,
                            "IMG" + Calendar.getInstance().time, null
                        )

                    val uri = Uri.parse(path)

                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "image/*"
                    Telephony.Sms.getDefaultSmsPackage(AppContext.context)?.let { sendIntent.setPackage(it) }

                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    // Launches only when some app handles the intent. Otherwise the share silently
                    // does nothing.
                    if (sendIntent.resolveActivity(AppContext.context.packageManager) != null) {
                        AppContext.context.startActivity(sendIntent)
                        return
                    }
                }

            } else {
                // smsto: with no recipient opens an empty compose screen, and the sms_body extra
                // fills in the message text.
                val smsUri = Uri.parse("smsto:")
                val sendIntent = Intent(Intent.ACTION_VIEW, smsUri)

                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                sendIntent.putExtra(
                    "sms_body",
                    ("Tap to download stickers\n" + (shareData.text ?: shareData.url))
                )
                if (sendIntent.resolveActivity(AppContext.context.packageManager) != null) {
                    AppContext.context.startActivity(sendIntent)
                    return
                }
            }
        } catch (e: Exception) {
            // Failures while decoding, inserting into MediaStore or launching all end here and are
            // logged under SMS.
            Logger2.error("SMS", e)
        }
    }

    override fun packageName() = ""

    @DrawableRes
    override fun iconRes(): Int = R.drawable.flag_message

    override fun shortName(): String {
        return "MSG"
    }

    override fun title(): String {
        return "Meseege"
    }
}
