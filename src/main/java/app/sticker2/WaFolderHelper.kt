package app.sticker2

import app.analytics2.Analytics
import com.google.firebase.analytics.FirebaseAnalytics
import core.AppContext

/** The WhatsApp sticker folder access, as seen by analytics. */
object WaFolderHelper {

    /** Sets the user property wa_folder_auth: whether the user has granted the WhatsApp sticker folder. */
    @JvmStatic
    fun reportAuthUser() {
        val granted = WhatsAppStickerFolder.getPersistedUris().isNotEmpty()
        FirebaseAnalytics.getInstance(AppContext.getContext()).setUserProperty("wa_folder_auth", granted.toString())
    }

    /** The document picker for the folder is being opened from [source]. */
    @JvmStatic
    fun reportAuthStart(source: String) {
        Analytics.logEvent("WA_Folder_Auth_Start", mapOf("portal" to source))
    }

    /** The user asked to connect the folder from [source]. */
    @JvmStatic
    fun markConnectStart(source: String) {
        Analytics.logEvent("WA_Folder_Connect_Start", mapOf("portal" to source))
    }

    /** The folder got connected from [source]. */
    @JvmStatic
    fun markConnected(source: String) {
        Analytics.logEvent("WA_Folder_Connect_Succ", mapOf("portal" to source))
    }

    /** Reports the access state again after it changed. */
    @JvmStatic
    fun refresh() {
        reportAuthUser()
    }

    /** True when the WhatsApp sticker folder can be reached through a granted tree uri. */
    @JvmStatic
    fun hasFolderAccess(): Boolean = WhatsAppStickerFolder.findDalveRoFolder() != null
}
