package app.icon

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import app.analytics2.Analytics
import core.AppContext
import log.Logger2

/**
 * Switches the launcher icon: among the app's launcher entries (the launcher activity and its
 * activity-aliases in the manifest) the one enabled now is turned off and the next one on. With
 * a single launcher entry nothing changes.
 */
object AppIconChanger {
    private const val TAG = "AppIconChanger"

    fun changeIcon(portal: String) {
        try {
            val context = AppContext.getContext()
            val pm = context.packageManager
            val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            val entries = pm.queryIntentActivities(query, PackageManager.MATCH_DISABLED_COMPONENTS)
                .map { ComponentName(context.packageName, it.activityInfo.name) }
                .distinct()
            if (entries.size < 2) {
                Logger2.info(TAG, "changeIcon($portal): one launcher entry, nothing to switch")
                return
            }
            val current = entries.indexOfFirst {
                pm.getComponentEnabledSetting(it) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            }.coerceAtLeast(0)
            val next = entries[(current + 1) % entries.size]
            pm.setComponentEnabledSetting(next, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            pm.setComponentEnabledSetting(entries[current], PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            Analytics.logEvent("Icon_Change", hashMapOf("portal" to portal))
        } catch (t: Throwable) {
            Logger2.error(TAG, t)
        }
    }
}
