/*
 * Decides whether a remotely configured prompt may be shown and tracks its state. In-memory flags
 * record whether the V3 prompt is on screen. A show counter and a permanently-denied flag are
 * persisted in PreferenceStore, while a shown marker is kept in AppContext. shouldShowV3 compares
 * the remote config with the persisted counter, so the limit only takes effect if incShowCount is
 * called each time the prompt is shown.
 */
package app.ui

import androidx.core.app.NotificationManagerCompat
import app.config2.RemoteConfigLoader
import core.AppContext
import app.storage.PreferenceStore
import log.Logger2

object FlashNotiHelper {
    private val TAG = "FlashNotiHelper"
    private val SHOW_COUNT_KEY = "FlashNotiV3ShowCount"
    private val MARK_SHOW_KEY = "MARK_SHOW"

    // Drawable resource ids
    val iconSet1: List<Int> by lazy {
        listOf(
            2131232184,
            2131232185,
            2131232186,
            2131232187,
            2131232188
        )
    }

    val iconSet2: List<Int> by lazy {
        listOf(
            2131232189,
            2131232190,
            2131232191,
            2131232192,
            2131232193
        )
    }

    val iconSet3: List<Int> by lazy {
        listOf(
            2131232194,
            2131232195,
            2131232196,
            2131232197,
            2131232198
        )
    }

    @JvmStatic
    var isEnabled: Boolean = true
        private set

    /**
     * Only markV3Showing and markV3Dismissed change this. It lives in memory, so it starts as
     * false again in a new process.
     */
    @JvmStatic
    var isV3Showing: Boolean = false
        private set

    @JvmStatic
    fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled()
    }

    @JvmStatic
    fun markV3Dismissed() {
        isV3Showing = false
        Logger2.log(TAG, "markV3Dismissed")
    }

    @JvmStatic
    fun markV3Showing() {
        isV3Showing = true
        Logger2.log(TAG, "markV3Showing")
    }

    fun getConfiguredCount(): Int {
        // A null configured count becomes 0, which makes hasConfiguredCount return false.
        return RemoteConfigLoader.getInstance().getFlashNotiRequestConfig().getConfiguredCount() ?: 0
    }

    fun isMarkedShown(): Boolean {
        // A missing value or a non-Boolean value counts as not shown.
        return (AppContext.getValue(MARK_SHOW_KEY) as? Boolean) == true
    }

    fun incShowCount() {
        PreferenceStore.getInstance().increment(SHOW_COUNT_KEY)
        Logger2.log(
            TAG,
            "incShowCount: ${PreferenceStore.getInstance().getInt(SHOW_COUNT_KEY, 0)}"
        )
    }

    /**
     * Stays true until incShowCount has run once, because the counter defaults to 0.
     */
    fun isFirstShow(): Boolean {
        return PreferenceStore.getInstance().getInt(
            SHOW_COUNT_KEY,
            0
        ) == 0
    }

    fun isPermanentlyDenied(): Boolean {
        return PreferenceStore.getInstance().getBoolean("NotiPermPermanentlyDenied", false)
    }

    fun hasConfiguredCount(): Boolean {
        return getConfiguredCount() != 0
    }

    fun markPermanentlyDenied() {
        // This flag is persisted through PreferenceStore, unlike the markShown marker, which goes
        // to AppContext.
        PreferenceStore.getInstance().put("NotiPermPermanentlyDenied", true)
        Logger2.log(TAG, "markPermanentlyDenied")
    }

    fun markShown() {
        AppContext.putValue(MARK_SHOW_KEY, true)
    }

    /**
     * Returns true only when the style is 2, the configured count is positive and the persisted
     * show count is below that count. For example, count 3 still allows a show after 0, 1 or 2
     * increments and refuses after the third. A null count is treated as 0 and refuses.
     */
    fun shouldShowV3(): Boolean {
        Logger2.log(TAG, "needShowV3")
        if (RemoteConfigLoader.getInstance().getFlashNotiRequestConfig().style != 2) {
            Logger2.log(TAG, "needShowV3 style not 2 return")
            return false
        }
        val count = RemoteConfigLoader.getInstance().getFlashNotiRequestConfig().count ?: 0

        if (count <= 0) {
            Logger2.log(TAG, "needShowV3 count <= 0 return")
            return false
        }

        if (PreferenceStore.getInstance().getInt(SHOW_COUNT_KEY, 0) >= count) {
            Logger2.log(TAG, "needShowV3 showCount >= count")
            return false
        }

        return true
    }
}
