/*
 * Shows one "recall" notification per run, with a daily cap, and handles a one-time notification
 * setup step on newer Android versions. scheduleRecall checks the per-day count and launches
 * runRecallWork in the background. runRecallWork pulls one PushRecallData from fetchRecallFlow,
 * which either downloads a list once per active day or serves the next cached entry. It then waits
 * out the configured delay and passes the item to showRecallData. showRecallData must call
 * createRecallChannel before any builder, because that call sets recallTier, which getChannelId
 * reads. It then tries a custom-layout or conversation-shortcut notification and falls back to a
 * plain one.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.FileProvider
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import app.analytics2.Analytics
import app.base.DeepLinkRouter
import app.config2.RemoteConfigLoader
import core.AppContext
import app.image.BitmapCallback
import app.sticker.cloud.GlobalSettingsHelper
import app.storage.PreferenceStore
import com.bumptech.glide.Glide
import com.calrolin.common.utils.ThreadUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.bratelio.sticker.data.config.PushRecallConfig
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.initializer.ProcessState
import com.bratelio.sticker.moudle.flash.FlashActivity
import com.bratelio.sticker.push.PushRecallData
import com.bratelio.sticker.push.PushRecallDataJsonAdapter
import com.bratelio.sticker.utils.ImageLoadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.lastOrNull
import log.Logger2
import java.io.File

object PushRecallHelper {

    /**
     * Holds the importance most recently passed to createRecallChannel. getChannelId uses it to
     * pick the matching channel id, so it is only meaningful after that call within the same
     * showRecallData run.
     */
    private var recallTier = 0

    /**
     * Builds a notification with custom collapsed and expanded views for styles 1 to 3. It returns
     * null when the style has no layout or when any step throws, and showRecallData then falls
     * back to buildSimpleNotification.
     */
    private suspend fun buildRecallNotification(
        context: Context,
        data: PushRecallData,
        style: Int,
        largeIcon: Icon?,
        pending: PendingIntent?
    ): Notification? {
        val layoutRes = getLayoutRes(style)
        if (layoutRes == -1) {
            return null
        }
        try {
            val bitmap = loadBitmap(data.cover)
            // The expanded view uses the style-specific layout. If the cover fails to load, the
            // image view keeps whatever the layout defines.
            val big = RemoteViews(context.packageName, layoutRes).apply {
                setTextViewText(R.id.tv_title, data.title ?: "")
                setTextViewText(R.id.tv_short_link, data.shortLink)
                if (bitmap != null) {
                    setImageViewBitmap(R.id.iv_image, bitmap)
                }
            }
            // The collapsed view always uses the simple recall layout, whatever the style.
            val small = RemoteViews(context.packageName, R.layout.layout_recall_simple).apply {
                setTextViewText(R.id.tv_title, data.title ?: "")
                setTextViewText(R.id.tv_short_link, data.shortLink)
                if (bitmap != null) {
                    setImageViewBitmap(R.id.iv_image, bitmap)
                }
            }
            // DecoratedCustomViewStyle keeps the system header and actions around the two custom
            // views.
            val b = NotificationCompat.Builder(context, getChannelId())
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setContentTitle(data.title ?: "")
                .setContentText(data.shortLink)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setCustomContentView(small)
                .setCustomBigContentView(big)
                .build()
            return b
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Fallback builder that never returns null. It attaches a BigPictureStyle only when the cover
     * bitmap loads; otherwise it shows a standard title and text notification.
     */
    private suspend fun buildSimpleNotification(
        context: Context,
        data: PushRecallData,
        largeIcon: Icon?,
        pending: PendingIntent?
    ): Notification {
        val bitmap = loadBitmap(data.cover)
        val builder = NotificationCompat.Builder(context, getChannelId())
            .setSmallIcon(R.drawable.ic_stat_logo)
            .setContentTitle(data.title ?: "")
            .setContentText(data.shortLink)
            .setLargeIcon(largeIcon)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        if (bitmap != null) {
            builder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
            )
        }
        return builder.build()
    }

    /**
     * Builds a conversation-style notification: the message appears to come from a Person named
     * after the short link, and the notification is tied to a long-lived dynamic shortcut.
     */
    private suspend fun buildShortcutNotification(
        context: Context,
        data: PushRecallData,
        largeIcon: Icon?,
        pending: PendingIntent?
    ): Notification {
        // MessagingStyle needs a Person for the local user, even though only the sender's message
        // is shown.
        val me = Person.Builder()
            .setName("Me")
            .setBot(true)
            .build()
        // The shortcut and the sender avatar share one icon: the configured large icon when
        // present, else a bundled placeholder.
        val icon = if (largeIcon != null) {
            IconCompat.createFromIcon(context, largeIcon)
        } else {
            IconCompat.createWithResource(context, R.drawable.ic_person_placeholder)
        }
        val sender = Person.Builder()
            .setName(data.shortLink)
            .setIcon(icon)
            .setBot(true)
            .build()

        // When the cover is downloaded and exposed through FileProvider, the message carries it as
        // inline image data; otherwise it is text only.
        val imageUri = loadImageUri(context, data.cover)
        val msg = NotificationCompat.MessagingStyle.Message(
            data.shortLink,
            System.currentTimeMillis(),
            sender
        )
        if (imageUri != null) {
            msg.setData("image/*", imageUri)
        }
        val style = NotificationCompat.MessagingStyle(me)
            .addMessage(msg)

        val activityIntent = Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, FlashActivity::class.java)
        activityIntent.putExtra("portal", "shortcut")
        // The title doubles as the shortcut id and label. An empty title gives an empty label,
        // which ShortcutInfoCompat rejects with IllegalArgumentException, and showRecallData
        // catches that and uses the simple notification instead.
        val label = data.title ?: ""
        val dynamicShortcut = ShortcutInfoCompat.Builder(context, label)
            .setShortLabel(label)
            .setIcon(icon) // Shortcut image
            .setIsConversation()
            .setLongLived(true)
            .setIntent(activityIntent)
            .build()
        // The shortcut must be published before the notification references it through
        // setShortcutInfo.
        ShortcutManagerCompat.pushDynamicShortcut(context, dynamicShortcut)

        val builder = NotificationCompat.Builder(context, getChannelId())
            .setSmallIcon(R.drawable.ic_stat_logo)
            .setStyle(style)
            .setLargeIcon(largeIcon)
            .setShortcutInfo(dynamicShortcut)
            .setAutoCancel(true)
            .setContentIntent(pending)
        return builder.build()
    }

    /**
     * Threshold matches createRecallChannel: importance 3 maps to "push_recall_id" and importance
     * 4 or more maps to "important_push_recall_id", so the notification lands on the channel just
     * created.
     */
    private fun getChannelId(): String {
        val channelId = if (recallTier < 4) "push_recall_id" else "important_push_recall_id"
        Logger2.d("PushRecallHelper", "showRecallData: channelId=$channelId")
        return channelId
    }

    /**
     * Maps a config style to its expanded layout. Any other value, including 4, gives -1, which
     * makes buildRecallNotification return null.
     */
    private fun getLayoutRes(style: Int): Int {
        return when (style) {
            1 -> R.layout.layout_recall_style1
            2 -> R.layout.layout_recall_style2
            3 -> R.layout.layout_recall_style3
            else -> -1
        }
    }

    /**
     * Resolves a drawable by resource name and returns it as an Icon only if it actually loads. An
     * empty name, an unknown name (id 0) or a load failure all yield null, so the notification
     * simply has no large icon.
     */
    private fun loadIcon(context: Context, name: String?): Icon? {
        if (TextUtils.isEmpty(name)) {
            return null
        }
        try {
            val id = context.resources.getIdentifier(name, "drawable", context.packageName)
            val icon = Icon.createWithResource(context, id)
            val drawable = icon.loadDrawable(context)
            if (drawable != null) {
                return icon
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds a Moshi adapter for List<PushRecallData>. The generated PushRecallData adapter is
     * registered on one builder and given a separate default Moshi instance for its own nested
     * lookups.
     */
    private fun createMoshi(): JsonAdapter<List<PushRecallData>> {
        val optionsJson = Moshi.Builder()
        val moshi = Moshi.Builder().build()
        optionsJson.add(PushRecallData::class.java, PushRecallDataJsonAdapter(moshi))
        val type = Types.newParameterizedType(MutableList::class.java, PushRecallData::class.java)
        return optionsJson.build().adapter<List<PushRecallData>>(type)
    }

    /**
     * Posts the recall notification; it does nothing when no application context is available.
     */
    private suspend fun showRecallData(config: PushRecallConfig, data: PushRecallData) {
        Logger2.d("PushRecallHelper", "showRecallData start")
        val context = AppContext.context
        if (context == null) {
            return
        }
        // FlashActivity receives the short link as "deep_link" and a "from_recall" flag so it can
        // route the tap.
        val intent = Intent(context, FlashActivity::class.java)
        intent.putExtra("deep_link", data.shortLink)
        intent.putExtra("from_recall", true)
        // On Android 12 and later, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is added there. FLAG_CANCEL_CURRENT replaces any earlier intent with the same request
        // code.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT else
            PendingIntent.FLAG_CANCEL_CURRENT
        val pending = PendingIntent.getActivity(context, intent.hashCode(), intent, flags)
        val manager = NotificationManagerCompat.from(context)
        // Must run before any builder below, since it sets recallTier, which getChannelId reads.
        val channel = createRecallChannel(config.importance)
        if (channel != null) {
            manager.createNotificationChannel(channel)
        }
        val largeIcon = loadIcon(context, config.largeIcon)
        // Style 4 takes the shortcut path. Any other style goes through buildRecallNotification,
        // which returns null for styles without a layout.
        var notification = if (config.style != 4) {
            buildRecallNotification(context, data, config.style, largeIcon, pending)
        } else {
            try {
                buildShortcutNotification(context, data, largeIcon, pending)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                null
            }
        }
        if (notification == null) {
            notification = buildSimpleNotification(context, data, largeIcon, pending)
        }
        // Fixed id 1 shl 30 (1073741824), so each new recall replaces the previous one instead of
        // stacking. requestNotificationPermission posts under the same id.
        val tag = 1 shl 30
        manager.notify(tag, notification)
        Analytics.logEvent("Noti_Recall_Show")
    }

    /**
     * Side effect: stores the importance in recallTier. Returns null below Android O, where
     * channels do not exist and the caller skips registration. Recreating an existing channel id
     * keeps the user's settings for it.
     */
    private fun createRecallChannel(importance: Int): NotificationChannel? {
        recallTier = importance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = if (importance < 4) {
                NotificationChannel(
                    "push_recall_id",
                    "Recall",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            } else {
                NotificationChannel(
                    "important_push_recall_id",
                    "Important_Recall",
                    NotificationManager.IMPORTANCE_HIGH
                )
            }
            channel.enableLights(true)
            channel.setShowBadge(true)
            return channel
        }
        return null
    }

    /**
     * One recall cycle; every failure is logged and swallowed. If fetchRecallFlow closes without
     * emitting, last() throws NoSuchElementException, which the outer catch logs, so the count is
     * not incremented and nothing is shown.
     */
    private suspend fun runRecallWork(config: PushRecallConfig, day: Int) {
        try {
            val begin = SystemClock.elapsedRealtime()
            val data = fetchRecallFlow(config.type)
                .flowOn(Dispatchers.IO)
                .catch { t: Throwable ->
                    Logger2.e("PushRecallHelper", "fetch error", t)
                }
                .last()
            Logger2.d("PushRecallHelper", "doWork: fetch success=$data")
            // config.delay counts from the start of the fetch. For example, with a delay of 5000
            // ms and a fetch taking 1200 ms, the remaining wait is 3800 ms; a fetch slower than
            // the delay skips waiting.
            val delayValue = config.delay + begin - SystemClock.elapsedRealtime()
            if (delayValue > 0) {
                kotlinx.coroutines.delay(delayValue)
            }
            // The key must match the one scheduleRecall reads. The count rises even when the
            // notification is suppressed below.
            val countKey = "push_recall_day${day}_count"
            PreferenceStore.getInstance().increment(countKey)
            if (!DeepLinkRouter.isEnabled()) {
                showRecallData(config, data)
            }
        } catch (e: Throwable) {
            Logger2.e("PushRecallHelper", e)
        }
    }

    /**
     * Removes a notification channel on Android O and later. A null context or any failure is
     * ignored.
     */
    private fun deleteChannel(channelId: String) {
        try {
            val context = AppContext.context
            val notificationManager = if (context != null) {
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            } else {
                null
            }
            notificationManager?.deleteNotificationChannel(channelId)
        } catch (e: Throwable) {
        }
    }

    /**
     * Low-key channel used only by requestNotificationPermission; it has no lights and no badge,
     * and is null below Android O.
     */
    private fun createBlankChannel(): NotificationChannel? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val blank = NotificationChannel(
                "blank",
                ":)",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            blank.enableLights(false)
            blank.setShowBadge(false)
            return blank
        }
        return null
    }

    /**
     * Entry point. Runs only in the main process with a context and a loaded recall config, and
     * launches a background recall only while today's shown count is below config.count. Calling
     * it again before runRecallWork increments the count can start a second run.
     */
    fun scheduleRecall() {
        try {
            if (ProcessState.isMainProcess(AppContext.context) && AppContext.context != null) {
                val config = RemoteConfigLoader.getInstance().recallConfig
                if (config == null) {
                    return
                }
                // The active-day number scopes the counter, so each new active day starts with a
                // fresh key.
                val day = GlobalSettingsHelper.getActiveDay()
                val countKey = "push_recall_day${day}_count"
                val count = PreferenceStore.getInstance().getInt(countKey)
                if (count < config.count) {
                    GlobalScope.launch {
                        runRecallWork(config, day)
                    }
                }
            }
        } catch (th: Throwable) {
        }
    }

    /**
     * Bridges the callback-based image prefetch into a suspend call: onLoaded emits the bitmap and
     * closes, onError closes empty, and lastOrNull turns that into null. A blank URL returns null
     * immediately.
     */
    private suspend fun loadBitmap(imageUrl: String?): Bitmap? {
        if (imageUrl.isNullOrBlank()) {
            return null
        }
        return callbackFlow {
            var callback: BitmapCallback? = null
            try {
                val bitmapCallback = object : BitmapCallback {
                    override fun onLoaded(bitmap: Bitmap) {
                        trySend(bitmap)
                        close()
                    }

                    override fun onError() {
                        close()
                    }
                }
                callback = bitmapCallback
                ImageLoadUtils.prefetchImage(imageUrl, bitmapCallback)
            } catch (th: Throwable) {
            }
            // Keeps the flow open until one of the callbacks closes it, then drops the callback
            // reference.
            awaitClose {
                callback = null
            }
        }.lastOrNull()
    }

    /**
     * Downloads the cover through Glide on the IO dispatcher, blocking on the future there. It
     * copies the file into filesDir/images and returns a content Uri whose authority must match a
     * FileProvider declared as packageName + ".fileProvider". Any failure returns null.
     */
    private suspend fun loadImageUri(context: Context, imageUrl: String?): Uri? {
        if (imageUrl.isNullOrBlank()) {
            return null
        }
        return withContext(Dispatchers.IO) {
            try {
                val future = Glide.with(context)
                    .downloadOnly()
                    .load(imageUrl)
                    .submit()
                val file = future.get()
                val imagesDir = File(context.filesDir, "images")
                val destFile = File(imagesDir, file.name)
                // Overwrites an existing copy with the same name, so repeated covers reuse one
                // file.
                file.copyTo(destFile, true)
                FileProvider.getUriForFile(
                    context, context.packageName + ".fileProvider", destFile
                )
            } catch (th: Throwable) {
                null
            }
        }
    }

    /**
     * Emits at most one PushRecallData and then closes. The first fetch of each active day goes to
     * the network; later calls that day step through the cached list.
     */
    private fun fetchRecallFlow(type: String?): Flow<PushRecallData> {
        return callbackFlow {
            try {
                val adapter = createMoshi()
                // Preference keys are prefixed by type; for type "sticker" the cache key is
                // "sticker_push_recall_cache". The cursor key also embeds the active day.
                val sharedPrefKey = "${type}_push_recall_last_fetch_day"
                val sharedPrefKeyCache = "${type}_push_recall_cache"
                val day = GlobalSettingsHelper.getActiveDay()
                val sharedPrefKeyCacheIndex = "${type}_push_recall_cache_day${day}_next"
                // The default of -1 makes the very first call fetch from the network. After a
                // successful response stores today's day, this stays false until the active day
                // increases.
                val fromNetwork = day > PreferenceStore.getInstance().getInt(sharedPrefKey, -1)
                val jsonCache = PreferenceStore.getInstance().getString(sharedPrefKeyCache)
                if (fromNetwork) {
                    val params = mutableMapOf<String, Any>()
                    // client_ver and day are sent only when package injection is off; limit 6 is
                    // always sent.
                    if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                        params["client_ver"] = RemoteConfigLoader.getInstance().getAppVersionCode()
                        params["day"] = day
                    }
                    params["limit"] = 6
                    HttpApiHelper.get(
                        if (type == "sticker") "/r/u/users/suggest/push" else "/r/u/users/suggest/pushPacks",
                        params,
                        null,
                        false,
                        0,
                        object : ResultCallback {
                            override fun onSuccess(result: Result?) {
                                val data: PushRecallData? = try {
                                    val content = result?.content!!
                                    val list = adapter.fromJson(content)!!
                                    // An empty list clears the cache, but the fetch day is still
                                    // recorded. list.first() then throws, which yields null, so
                                    // nothing is emitted and no refetch happens until the next
                                    // day.
                                    if (list.isEmpty()) {
                                        PreferenceStore.getInstance().remove(sharedPrefKeyCacheIndex)
                                        PreferenceStore.getInstance().remove(sharedPrefKeyCache)
                                    } else {
                                        // The first item is emitted now, so the cursor for later
                                        // calls starts at 1.
                                        PreferenceStore.getInstance().put(sharedPrefKeyCacheIndex, 1)
                                        PreferenceStore.getInstance().put(sharedPrefKeyCache, content)
                                        Logger2.d("PushRecallHelper", "doWork: fetchRecallData 0")
                                    }
                                    PreferenceStore.getInstance().put(sharedPrefKey, day)
                                    list.first()
                                } catch (_: Throwable) {
                                    null
                                }
                                if (data == null) {
                                    close()
                                } else {
                                    trySend(data)
                                    close()
                                }
                            }

                            // A failed request emits nothing and leaves the fetch day unchanged,
                            // so the next call retries the network.
                            override fun onFailure(result: Result?) {
                                close()
                            }
                        })
                } else if (!jsonCache.isNullOrBlank()) {
                    // Cache path: emits the item at the stored cursor, then advances it or clears
                    // the cache once the last item is used. With 6 items and cursor 5, item six is
                    // sent and both keys are removed, leaving nothing to send until a new network
                    // fetch.
                    val list = adapter.fromJson(jsonCache)!!
                    val nextIndex = PreferenceStore.getInstance().getInt(sharedPrefKeyCacheIndex)
                    if (nextIndex < list.size) {
                        trySend(list[nextIndex])
                        Logger2.d("PushRecallHelper", "doWork: fetchRecallData $nextIndex")
                    }
                    if (nextIndex + 1 < list.size) {
                        PreferenceStore.getInstance().put(sharedPrefKeyCacheIndex, nextIndex + 1)
                    } else {
                        PreferenceStore.getInstance().remove(sharedPrefKeyCache)
                        PreferenceStore.getInstance().remove(sharedPrefKeyCacheIndex)
                        Logger2.d("PushRecallHelper", "doWork: fetchRecallData no more cache")
                    }
                    close()
                } else {
                    Logger2.d("PushRecallHelper", "doWork: fetchRecallData no cache")
                    close()
                }
            } catch (throwable: Throwable) {
                Logger2.e("PushRecallHelper", throwable)
                close()
            }
            // Keeps the flow alive until a branch or the HTTP callback calls close.
            awaitClose { }
        }
    }

    /**
     * On Android 13 and later, runs once, guarded by the "noti_permission_checked" flag. It posts
     * a near-empty notification on a temporary "blank" channel and deletes that channel about one
     * second later. The flag is written before the context check, so a missing context still uses
     * up the single attempt.
     */
    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val raw = PreferenceStore.getInstance().getBoolean("noti_permission_checked", false)
            if (!raw) {
                PreferenceStore.getInstance().put("noti_permission_checked", true)
                val context = AppContext.context ?: return
                val channelId = "blank"
                val builder = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_stat_logo)
                    .setContentTitle(" ")
                    .setAutoCancel(true)
                    .setPriority(NotificationManager.IMPORTANCE_NONE)
                val manager = NotificationManagerCompat.from(context)
                val channel = createBlankChannel()
                if (channel != null) {
                    manager.createNotificationChannel(channel)
                }
                // Uses the same id as showRecallData, so a recall notification shown at that
                // moment would be replaced.
                manager.notify(1 shl 30, builder.build())
                ThreadUtils.postDelayed({
                    deleteChannel(channelId)
                }, 1000)
            }
        }
    }
}
