/*
 * Shows one rotating push notification, with id 1000 on channel "WA", built from a message list
 * cached in preferences or fetched from the server. sendNotifications runs in a main-thread
 * coroutine. It loads the messages, picks the one after the stored index, downloads its thumbnail
 * on the IO dispatcher, posts the notification, logs analytics, saves the index and arms an
 * auto-dismiss timer. The dismissed flag is shared between dismissNotification and that timer, so
 * a notification that was already cancelled is not cancelled and logged a second time.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.FileProvider
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import app.analytics2.Analytics
import app.config2.RemoteConfigLoader
import app.storage.PreferenceStore

import com.bumptech.glide.Glide
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.bratelio.sticker.R
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.moudle.flash.FlashActivity
import com.bratelio.sticker.push.WAPushMessage

import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import superman.SuperManConfig
import log.Logger2

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WaPushNotifier {

    /**
     * Coroutines launched here run on the main thread, so loading and downloading switch to
     * Dispatchers.IO with withContext.
     */
    private val scope = MainScope()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * This is set by dismissNotification and cleared after each post. dismissIfNotShown reads it
     * to skip a redundant cancel.
     */
    private var dismissed = false

    private const val MAX_ITEMS = 10

    @JvmStatic
    fun dismissNotification(context: Context) {
        Logger2.debug("WANotification", "dismiss notification")
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id must match the one used in postNotification, or this cancel would miss the shown
        // notification.
        notificationManager.cancel(1000)
        dismissed = true
    }

    fun setDismissed(dismissed: Boolean) {
        this.dismissed = dismissed
    }

    @JvmStatic
    fun sendNotifications(context: Context) {
        Logger2.debug("WANotification", "send notification")
        if (!NotificationHelper.areNotificationsEnabled(context)) {
            Logger2.debug("WANotification", "notifications disabled")
            return
        }

        // Any exception inside is logged and swallowed, so a failure posts nothing and leaves the
        // stored index unchanged.
        scope.launch {
            try {
                val messages = ArrayList<WAPushMessage>()
                try {
                    val msgs = loadCachedMessages()
                    messages.addAll(msgs)
                } catch (e: Exception) {
                    // A load failure, such as a network error during a refetch, still shows a
                    // notification built from string resources.
                    val defaultMessage = createDefaultMessage(context)
                    messages.add(defaultMessage)
                }

                if (messages.isEmpty()) {
                    Logger2.debug("WANotification", "empty messages")
                    return@launch
                }

                val prefStore = PreferenceStore.getInstance()
                // Rotate through the messages, starting over after the last one
                var curMsgIndex = prefStore.getInt("wa_push_messages_last_index", -1)
                // For example, with 3 messages a stored -1 gives 0, 1 gives 2 and 2 wraps to 0. A
                // stale index at or past the end, such as 5, also restarts at 0.
                curMsgIndex = if (curMsgIndex >= messages.size - 1) 0 else curMsgIndex + 1
                val message = messages[curMsgIndex]
                Logger2.debug("WANotification", "message: message=$message, index=$curMsgIndex")

                // If the download fails, the message keeps its previous thumbUri and isAnim and is
                // still posted.
                message.thumb?.let {
                    try {
                        val imageUrl = resolveImageUrl(it)
                        Logger2.debug("WANotification", "download image = $imageUrl")
                        val result = downloadImage(context, imageUrl)
                        message.apply {
                            thumbUri = result.first
                            isAnim = result.second
                        }
                    } catch (e: Exception) {
                        Logger2.error("WANotification", "download image error.", e)
                    }
                }

                postNotification(context, message)
                Analytics.logEventWithParams("WA_Session_Push_Show", hashMapOf("portal" to message.label))
                // This is cleared only after posting, so a dismiss from an earlier notification
                // cannot stop the new timer from acting.
                setDismissed(false)

                // The index is saved only after a successful post, so a failed attempt retries the
                // same message next time.
                prefStore.put("wa_push_messages_last_index", curMsgIndex)
                scheduleDismissTimer(context)
            } catch (e: Exception) {
                Logger2.error("WANotification", "send notification error.", e)
            }
        }
    }

    /**
     * A non-empty debug override from SuperManConfig replaces every thumbnail URL. Otherwise the
     * message's own URL is used.
     */
    private fun resolveImageUrl(imageUrl: String): String {
        var debugUrl = SuperManConfig.providerString("debug_wa_img")
        debugUrl = if (TextUtils.isEmpty(debugUrl)) imageUrl else debugUrl
        return debugUrl ?: imageUrl
    }

    private fun createDefaultMessage(context: Context): WAPushMessage {
        return WAPushMessage(
            1,
            context.getString(R.string.wa_push_title),
            context.getString(R.string.wa_push_body),
            "",
            "default",
        )
    }

    private fun buildNotification(context: Context, message: WAPushMessage): Notification {
        val intent = Intent(context, FlashActivity::class.java)
        intent.putExtra("portal", "WASession")
        intent.putExtra("deep_link", message.deeplink)
        intent.putExtra("external_source", "push_wa")
        intent.putExtra("label", message.label)
        intent.putExtra("push_is_anim", message.isAnim)
        // The fixed request code plus FLAG_UPDATE_CURRENT means each post replaces the extras of
        // the same PendingIntent rather than creating a new one.
        val pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(context, "WA")
            .setSmallIcon(R.drawable.ic_push)
            .setContentTitle(message.title)
            .setContentText(message.body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)

        val style = message.style
        // Only styles 2 and 3 get the conversation layout, shortcut and action buttons. Any other
        // style shows a plain title and body.
        when (style) {
            2, 3 -> {

                val userPerson = Person.Builder()
                    .setName("Me")
                    .setImportant(true)
                    .build()

                val tae = System.currentTimeMillis()

                val icon = IconCompat.createWithResource(context, R.drawable.ic_launcher_round)
                val person = Person.Builder()
                    .setName(message.title)
                    .setIcon(icon)
                    .setImportant(true)
                    .build()

                val messagingStyle = NotificationCompat.MessagingStyle.Message(message.body, tae, person)
                // thumbUri may be null when the download failed or no thumbnail was given.
                messagingStyle.setData("image/*", message.thumbUri)

                val notificationCompat = NotificationCompat.MessagingStyle(userPerson)
                    .addMessage(messagingStyle)


                val shortcutIntent = Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, FlashActivity::class.java)
                shortcutIntent.putExtra("portal", "shortcut")

                // The fixed id "1" makes each push update the same dynamic shortcut instead of
                // adding new ones.
                val shortcutInfo = ShortcutInfoCompat.Builder(context, "1")
                    .setShortLabel(message.title)
                    .setIcon(icon)
                    .setIsConversation()
                    .setLongLived(true)
                    .setIntent(shortcutIntent)
                    .build()

                ShortcutManagerCompat.pushDynamicShortcut(context, shortcutInfo)

                builder.setStyle(notificationCompat)
                    .setColor(Color.parseColor("#005330"))
                    .setShortcutInfo(shortcutInfo)

                message.buttonText?.let {

                    // Every button text becomes an action that opens the same PendingIntent as
                    // tapping the notification.
                    for (text in it) {
                        val riAction = NotificationCompat.Action.Builder(null, text, pendingIntent)
                            .build()
                        builder.addAction(riAction)
                    }
                }
            }

            else -> {}
        }

        return builder.build()
    }

    /**
     * The delay is read in seconds, so 30 gives a 30000 ms timer. A value of 0 turns auto-dismiss
     * off.
     */
    private fun scheduleDismissTimer(context: Context) {
        val dismissTime = RemoteConfigLoader.getInstance().waSessionPushDismiss
        if (dismissTime == 0L) {
            return
        }

        // Clearing all pending callbacks first leaves only the newest notification's timer armed.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed({ dismissIfNotShown(context) }, dismissTime * 1000)
    }

    /**
     * If the notification was already dismissed, neither the cancel nor the analytics event
     * happens again.
     */
    private fun dismissIfNotShown(context: Context) {
        if (dismissed) return
        dismissNotification(context)
        Analytics.logEvent("WA_Session_Push_Dismiss")
    }

    private fun postNotification(context: Context, message: WAPushMessage) {
        Logger2.debug("WANotification", "show notification")
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on. Creating an existing channel again does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("WA", "WA", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(1000, buildNotification(context, message))
    }

    /**
     * Messages live in preferences for three days. When nothing is stored, or only "[]", they are
     * fetched and cached, and the rotation index is removed so the next pick starts at 0. An empty
     * server reply is stored as "[]", so it triggers a fetch again next time. A null parse result
     * becomes an empty list.
     */
    private suspend fun loadCachedMessages(): List<WAPushMessage> = withContext(Dispatchers.IO) {
        val moshi = Moshi.Builder().build()
        val listWAPushMessage = Types.newParameterizedType(MutableList::class.java, WAPushMessage::class.java)
        val WAPushMessageList = moshi.adapter<List<WAPushMessage>>(listWAPushMessage)
        var messages: String? = PreferenceStore.getInstance().getString("wa_push_messages")
        Logger2.debug("WANotification", "local messages: $messages")
        if (TextUtils.isEmpty(messages) || "[]" == messages) {
            val networkMessages = requestRemoteMessages()
            messages = WAPushMessageList.toJson(networkMessages)
            PreferenceStore.getInstance().putWithExpiry("wa_push_messages", TimeUnit.DAYS.toMillis(3), messages)
            PreferenceStore.getInstance().remove("wa_push_messages_last_index")
        }

        WAPushMessageList.fromJson(messages) ?: emptyList()
    }

    /**
     * Glide downloads the file into its cache, and it is then copied, overwriting, into
     * filesDir/images. copyTo creates that directory if needed. The copy is exposed through the
     * app's FileProvider authority. A second decode as a drawable detects animation: a WebP with
     * more than one frame yields 1. Any decode failure leaves 0, and the URI is still returned.
     */
    private suspend fun downloadImage(context: Context, url: String): Pair<Uri, Int> = withContext(Dispatchers.IO) {
        var isAnim = 0
        val src = Glide.with(context).downloadOnly().load(url).submit().get()
        val dir = File(context.filesDir, "images")
        val dest = File(dir, src.name)
        src.copyTo(dest, true)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileProvider", dest)
        try {
            val drawable = Glide.with(context).asDrawable().load(url).submit().get()
            if (drawable is WebpDrawable) {
                Logger2.debug("WANotification", "webp drawable frame count = ${drawable.getFrameCount()}")
                if (drawable.getFrameCount() > 1) {
                    isAnim = 1
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        Pair(uri, isAnim)
    }

    private suspend fun requestRemoteMessages(): List<WAPushMessage> {
        val params = hashMapOf<String, Any>(
            "limit" to MAX_ITEMS
        )
        // The client version is sent only when isPkgInjectionEnabledValue returns false.
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            params["client_ver"] = RemoteConfigLoader.getInstance().appVersionCode
        }

        val result = HttpApiHelper.getSuspend("/r/u/users/suggest/wapush", params)

        val moshi = Moshi.Builder().build()
        val listWAPushMessage = Types.newParameterizedType(MutableList::class.java, WAPushMessage::class.java)
        val adapter = moshi.adapter<List<WAPushMessage>>(listWAPushMessage)
        // A null parse of the response body falls back to an empty list. Network errors propagate
        // up to loadCachedMessages' caller.
        val messages: List<WAPushMessage>? = adapter.fromJson(result.content)
        return messages ?: emptyList()
    }
}
