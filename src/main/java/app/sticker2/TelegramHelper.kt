package app.sticker2

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import core.AppContext

/**
 * Telegram for sticker packs: a pack or sticker with a telegramName has a Telegram sticker set,
 * opened through Telegram's public link https://t.me/addstickers/<name>. In a pack's sticker list
 * that set is one extra item whose image is that link (a placeholder is drawn for it, and a tap
 * opens the set).
 */
object TelegramHelper {

    private const val TELEGRAM_PACKAGE = "org.telegram.messenger"
    private const val LINK_HOST = "t.me"
    private const val LINK_PATH = "addstickers"
    private const val EXTRA_TELEGRAM_NAME = "telegram_name"

    /** Telegram is installed, so Telegram entries are shown. */
    @JvmStatic
    fun isEnabled(): Boolean = PackInstallChecker.isTelegramInstalled(AppContext.get().packageManager)

    @JvmStatic
    fun isAvailable(): Boolean = isEnabled()

    /** The pack-list banner offers "Join" when Telegram can be opened, "Follow" otherwise. */
    @JvmStatic
    fun shouldShowTelegramButton(): Boolean = isEnabled()

    /** Without Telegram to open, the banner is marked as an ad for it. */
    @JvmStatic
    fun shouldOpenAd(showButton: Boolean): Boolean = !showButton

    @JvmStatic
    fun isListHintEnabled(): Boolean = isEnabled()

    @JvmStatic
    fun isTelegramUri(uri: Uri?): Boolean =
        uri != null && uri.host == LINK_HOST && uri.pathSegments.firstOrNull() == LINK_PATH

    @JvmStatic
    fun toTelegramName(uri: Uri): String = uri.lastPathSegment ?: ""

    /** The image drawn for a Telegram entry of a sticker list. */
    @JvmStatic
    fun getPlaceholderUri(uri: Uri): Uri =
        Uri.Builder().scheme("res").path(R.drawable.icon_preview_telegram.toString()).build()

    /**
     * Puts the pack's Telegram set (if it has one) as an entry into the online pack's sticker
     * list, once, and notes it on the local copy. False when there is no local pack; true with
     * nothing to do when the pack is not online.
     */
    @JvmStatic
    fun addPlaceholderSticker(online: OnlineStickerPack?, local: StickerPack?): Boolean {
        if (local == null) return false
        if (online == null) return true
        val name = online.telegramName
        if (name.isNullOrEmpty()) return true
        val link = linkOf(name).toString()
        if (online.stickers.none { it.original == link }) {
            online.stickers.add(OnlineStickerPack.Sticker().apply {
                original = link
                thumbnail = link
            })
        }
        local.extras.putExtra(EXTRA_TELEGRAM_NAME, name)
        return true
    }

    /** The online pack's list carries its Telegram entry, so it is shown rather than the files. */
    @JvmStatic
    fun isOnlinePreferred(online: OnlineStickerPack): Boolean =
        online.stickers.any { isTelegramUri(it.original?.let(Uri::parse)) }

    /** The Telegram link of a pack (online: its telegramName; local: the name noted on it), or null. */
    @JvmStatic
    fun getTelegramLink(pack: Any?): String? {
        val name = when (pack) {
            is OnlineStickerPack -> pack.telegramName
            is StickerPack -> pack.extras.getStringExtra(EXTRA_TELEGRAM_NAME)
            else -> null
        }
        return if (name.isNullOrEmpty()) null else linkOf(name).toString()
    }

    @JvmStatic
    fun hasTelegramSticker(local: StickerPack): Boolean =
        !local.extras.getStringExtra(EXTRA_TELEGRAM_NAME).isNullOrEmpty()

    @JvmStatic
    fun openStickerPack(context: Context?, name: String?, onFailed: Runnable?) {
        if (context == null || name.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, linkOf(name))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            onFailed?.run()
        }
    }

    @JvmStatic
    fun openTelegram(context: Context?, name: String?, onFailed: Runnable?) = openStickerPack(context, name, onFailed)

    /** Opens Telegram, or its store page when it is not installed. */
    @JvmStatic
    fun openTelegram(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(TELEGRAM_PACKAGE)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$TELEGRAM_PACKAGE"))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$TELEGRAM_PACKAGE"))
                    .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
        }
    }

    /** Opens the sticker's Telegram set. */
    @JvmStatic
    fun openInTelegram(activity: Activity?, sticker: OnlineSticker?) {
        val name = sticker?.telegramName
        if (activity == null || name.isNullOrEmpty()) return
        openStickerPack(activity, name, null)
    }

    @JvmStatic
    fun share(activity: Activity?, sticker: OnlineSticker?) = openInTelegram(activity, sticker)

    private fun linkOf(name: String): Uri =
        Uri.Builder().scheme("https").authority(LINK_HOST).appendPath(LINK_PATH).appendPath(name).build()
}
