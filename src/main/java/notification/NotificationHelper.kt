/*
 * Shows a one-off congratulations notification for the content most recently stored under
 * "last_content_key" in AppContext. CollectionNotificationListener writes a StickerCollection
 * there, and packs or stickers may also be stored under the same key. hasPendingContent reports
 * whether content is waiting and the remote switch is on. showContentFallbackNotification picks
 * the target screen, extras and body text from the content's runtime type, then builds the
 * notification. It posts that notification from a coroutine after a delay, so this key is state
 * shared across both functions and that coroutine.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.analytics2.Analytics
import app.base.ContentOpener
import app.collection.data.StickerCollection
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.detail.PackDetail2Activity
import com.bratelio.sticker.moudle.main.mine.favorite.CollectionDetailActivity
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerPack
import app.config2.RemoteConfigLoader
import events.EventParams
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.Logger2
import core.AppContext

/**
 * FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the new
 * extras take effect. FLAG_IMMUTABLE stops the receiver from filling in the intent.
 */
private fun getActivityPendingIntent(context: Context?, intent: Intent, requestCode: Int): PendingIntent? {
    return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}

/**
 * The type of the stored value is not checked here. A value that matches none of the branches
 * below still counts as pending.
 */
fun hasPendingContent() = AppContext.get("last_content_key") != null && RemoteConfigLoader.getInstance().isContentCallbackOpen

fun showContentFallbackNotification(context: Context) {
    // Returning here leaves the stored key in place, so the same content can still be shown by a
    // later call.
    if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
        return
    }
    Logger2.log("NotificationHelper", "showContentFallbackNoti: ")
    // Channels exist only from API 26. Each call re-registers the same channel id, which does not
    // create a second channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel("NotificationHelperKt", "Tool", NotificationManager.IMPORTANCE_HIGH)
        channel.description = "Tool"
        channel.setSound(null, null)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    // analytics portal
    var analyticsPortal: String?
    var intent: Intent? = null
    // If the stored value matches no branch, title stays empty and intent stays null. The
    // notification is still built, with no tap action and no analytics event.
    var title = ""
    val content = AppContext.get("last_content_key")
    // Branches are tested in the order pack, sticker, collection. Each one sets the activity, the
    // shared "portal" and "CongratPushId" extras, and the body string.
    if (content is OnlineStickerPack) {
        intent = Intent(context, PackDetail2Activity::class.java)
        // The pack object is not put in the intent. It is copied to "trans_pack_data", and the
        // "trans_pack" extra carries only that key name.
        AppContext.put("trans_pack_data", AppContext.get("last_content_key"))
        intent.putExtra("trans_pack", "trans_pack_data")
        intent.putExtra("trans_pack_portal", "")
        intent.putExtra("portal", "CongratPush")
        intent.putExtra("CongratPushId", (AppContext.get("last_content_key") as OnlineStickerPack).identifier)
        // Assignment replaces all flags. SINGLE_TOP reuses the detail screen if it is already on
        // top.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        analyticsPortal = "PackPush"
        title = context.getString(R.string.dc_your_biggest_pack_favorite)
    } else if (content is OnlineSticker) {
        intent = Intent(context, ContentOpener.getStickerDetailActivity())
        intent.putExtra("sticker", (AppContext.get("last_content_key") as OnlineSticker).id)
        intent.putExtra("portal", "CongratPush")
        intent.putExtra("CongratPushId", (AppContext.get("last_content_key") as OnlineSticker).id)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        analyticsPortal = "StickerPush"
        title = context.getString(R.string.dc_your_biggest_sticker_favorite)
    } else if (content is StickerCollection) {
        // Collections are identified by name, so two collections with the same name open the same
        // screen.
        intent = Intent(context, CollectionDetailActivity::class.java)
        intent.putExtra("name", (AppContext.get("last_content_key") as StickerCollection).name)
        intent.putExtra("portal", "CongratPush")
        intent.putExtra("CongratPushId", (AppContext.get("last_content_key") as StickerCollection).name)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        analyticsPortal = "BookmarkPush"
        title = context.getString(R.string.dc_your_sticker_bookmarked)
    } else {
        analyticsPortal = null
    }


    // The fixed congrat string is the title, and the type-specific string becomes the body. On
    // versions before API 26 the channel id is ignored.
    val builder = NotificationCompat.Builder(context, "NotificationHelperKt")
        .setContentTitle(context.getString(R.string.dc_congrat))
        .setContentText(title)
        .setSmallIcon(R.drawable.ic_notify_logo)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setAutoCancel(true)
        .setShowWhen(false)
        .setContentIntent(if (intent != null) getActivityPendingIntent(context, intent, 0) else null)

    // The notification is built from the state at call time, so changes made during the delay do
    // not alter what is shown.
    val notification = builder.build()
    val notificationManagerCompat = NotificationManagerCompat.from(context)

    // The notification is built now but posted after the remote-configured delay in milliseconds.
    // The fixed id 4 makes a later post replace an earlier one. The key is cleared only after
    // posting, and only if it still holds this content, so hasPendingContent stays true during the delay.
    GlobalScope.launch {
        delay(RemoteConfigLoader.getInstance().contentCallbackTime)
        notificationManagerCompat.notify(4, notification)
        // The event is sent only for the three recognised types.
        analyticsPortal?.let {
            Analytics.track("Noti_Congrat_Show", EventParams().withPortal(it))
        }
        if (AppContext.get("last_content_key") === content) {
            AppContext.remove("last_content_key")
        }
    }

}
