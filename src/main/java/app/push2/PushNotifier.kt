/*
 * Shows a system notification for a push bean. pushNotification chooses the large icon: a bundled
 * resource when the bean has no cover or the cover fails to load, and the loaded bitmap otherwise;
 * both paths end in showNotification. That method builds a tap intent to the handler activity that
 * carries the bean, registers the high-importance channel on Android O and later, and posts the
 * notification under a random id.
 */
package app.push2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.calrolin.common.utils.RandomUtils
import com.bratelio.sticker.moudle.message.bean.UserMsgPushBean
import com.bratelio.sticker.moudle.message.function.UserNotificationHandlerActivity
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import core.AppContext
import app.image.BitmapCallback

abstract class PushNotifier {

    companion object NotifierHelper {

        // Creates the notification channel on Android O and above; returns null on older versions.
        fun createChannel(): NotificationChannel? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel only takes effect once it is registered with the notification
                // manager, which showNotification does before every notify; registering an
                // existing id again only updates its name and description.
                val channel = NotificationChannel(
                    "default",
                    "firebase",
                    NotificationManager.IMPORTANCE_HIGH,
                )
                channel.enableLights(true)
                channel.setShowBadge(true)
                return channel
            }
            return null
        }

        private fun showDefaultNotification(bean: UserMsgPushBean) {
            createChannel()
            val bitmap = BitmapFactory.decodeResource(AppContext.get().resources, 2131231434)
            showNotification(bean, bitmap)
        }

        private fun showNotification(bean: UserMsgPushBean, bitmap: Bitmap) {
            val context = AppContext.get()

            // The bean travels as the "bean" extra, so a tap hands this push to the handler
            // activity.
            val intent = Intent(context, UserNotificationHandlerActivity::class.java).apply {
                putExtra("bean", bean)
            }

            // From Android S on, a PendingIntent must declare its mutability. FLAG_CANCEL_CURRENT
            // replaces any earlier intent with the same request code, which matches the notification
            // id, so each visible notification keeps its own "bean" extra.
            val notificationId = RandomUtils.randomInt(0, 1000)
            // Two notifications that draw the same number share one request code: notify replaces
            // the first one, and FLAG_CANCEL_CURRENT cancels its earlier intent.
            val pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT else PendingIntent.FLAG_CANCEL_CURRENT,
            )

            val title = "Someone@you"

            // setChannelId below replaces the id given here, so the notification goes to the
            // "default" channel from createChannel. Below Android O, channels are ignored and
            // PRIORITY_HIGH sets the importance instead.
            val builder = NotificationCompat.Builder(context, "firebase")
                .setLargeIcon(bitmap)
                .setSmallIcon(2131231434)
                .setContentTitle(title)
                .setContentText(bean.pushTitle)
                .setChannelId("default")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
            val notification = builder.build()

            val mNotificationManager = NotificationManagerCompat.from(AppContext.get())
            val channel = createChannel()
            if (channel != null) {
                mNotificationManager.createNotificationChannel(channel)
            }
            mNotificationManager.notify(notificationId, notification)
        }

        fun pushNotification(bean: UserMsgPushBean) {
            // An empty cover skips the image load entirely.
            if (StringUtils.isEmpty(bean.cover)) {
                showDefaultNotification(bean)
                return
            }
            // Both callbacks end in a notification, using either the loaded bitmap or the bundled
            // fallback.
            ImageLoadUtils.prefetchImage(bean.cover, object : BitmapCallback {
                override fun onLoaded(bitmap: Bitmap) {
                    createChannel()
                    showNotification(bean, bitmap)
                }

                override fun onError() {
                    showDefaultNotification(bean)
                }
            })
        }
    }
}
