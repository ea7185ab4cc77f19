/*
 * Turns a notification prepared by the Firebase messaging builder into a conversation-style
 * message. It first reads back the title and text from a built copy. If the push carries an image
 * URL, Glide downloads the image, which blocks the calling thread. The file is then copied under
 * files/images and exposed through a FileProvider URI. It also publishes a long-lived conversation
 * shortcut keyed by the title, and attaches the style, icon and shortcut to the same builder it
 * returns.
 */
package notification

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.FileProvider
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.bumptech.glide.Glide
import com.google.firebase.messaging.ext.CommonNotificationBuilder
import com.google.firebase.messaging.ext.NotificationParams
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.flash.FlashActivity
import java.io.File
import log.Logger2

fun createPushStyleNotification(
    context: Context,
    notifyData: NotificationParams,
    notificationInfo: CommonNotificationBuilder.DisplayNotificationInfo,
    icon: Icon?
): CommonNotificationBuilder.DisplayNotificationInfo {
    // This build is used only to read the title and text; the real notification comes from the
    // builder modified below.
    val notification = notificationInfo.notificationBuilder.build()
    val title = "${NotificationCompat.getContentTitle(notification)}"
    val text = "${NotificationCompat.getContentText(notification)}"


    val imageUrl = notifyData.getString("gcm.notification.image")
    Logger2.log("NotificationTools", "showPushStyle4Noti: $title $text $imageUrl")

    // This is the local user of the conversation; the title becomes the other participant.
    val personMe = Person.Builder().setName("Me").setImportant(true).build()


    val iconPerson = if (icon != null) {
        IconCompat.createFromIcon(context, icon)
    } else {
        IconCompat.createWithResource(context, R.drawable.ic_logo_round)
    }

    val contentPerson = Person.Builder().setName(title).setIcon(iconPerson).setImportant(true).build()

    var contentUri: Uri? = null
    // Any failure in the download, the copy or the URI lookup is swallowed and leaves contentUri
    // null, so the message shows text only.
    if (imageUrl != null && imageUrl.isNotEmpty()) {
        try {
            val file = Glide.with(context)
                .downloadOnly()
                .load(imageUrl)
                .submit().get()
            val destination = File(context.filesDir, "images")
            val dstFile = File(destination, "${file.name}")
            // Overwriting lets a repeated image with the same cache file name replace the old
            // copy.
            file.copyTo(dstFile, true)

            // The authority is the package name plus ".fileProvider".
            contentUri = FileProvider.getUriForFile(context, "${context.packageName}.fileProvider", dstFile)
        } catch (e: Exception) {
        }
    }

    val message = NotificationCompat.MessagingStyle.Message(text, System.currentTimeMillis(), contentPerson)
    if (contentUri != null) {
        message.setData("image/*", contentUri)
    }
    val style = NotificationCompat.MessagingStyle(personMe).addMessage(message)

    // shortcut
    val shortcutIntent = Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, FlashActivity::class.java)
    shortcutIntent.putExtra("portal", "shortcut")

    // The title is both the id and the label, so later pushes with the same title update one
    // shortcut instead of adding another.
    val shortcutInfo = ShortcutInfoCompat.Builder(context, title)
        .setShortLabel(title)
        .setIcon(iconPerson)
        .setIsConversation()
        .setLongLived(true)
        .setIntent(shortcutIntent)
        .build()

    ShortcutManagerCompat.pushDynamicShortcut(context, shortcutInfo)


    // This changes the caller's builder in place. With a null icon, no large icon is set.
    notificationInfo.notificationBuilder
        .setStyle(style)
        .setLargeIcon(icon)

        .setShortcutInfo(shortcutInfo)


    return notificationInfo
}
