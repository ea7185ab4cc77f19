package app.sticker2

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
}
