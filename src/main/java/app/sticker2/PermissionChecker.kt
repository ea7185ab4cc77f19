/*
 * Two small helpers: one reads the app's own manifest-declared permissions, the other launches the
 * system gallery app from the application context.
 */
package app.sticker2

import android.content.Intent
import android.content.pm.PackageManager
import app.event.EventBus
import app.event.MsgEvent
import core.AppContext
import log.Logger2

object PermissionChecker {
    fun hasPermission(permissionName: String): Boolean {
        try {
            val packageInfo = AppContext.getContext().packageManager.getPackageInfo(AppContext.getContext().packageName, PackageManager.GET_PERMISSIONS)
            // Checks only whether the permission is requested in the manifest, not whether it has
            // been granted. A null requestedPermissions array yields false.
            return packageInfo.requestedPermissions?.any { it == permissionName } == true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    fun openGallery() {
        try {
            val intent = Intent().apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_APP_GALLERY)
                // NEW_TASK is required because the intent is started from the application context
                // rather than from an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            EventBus.getInstance().post(MsgEvent(900, "open_gallery"))
            AppContext.getContext().startActivity(intent)
        } catch (throwable: Throwable) {
            Logger2.error("dlg.TAG", throwable)
        }
    }
}
