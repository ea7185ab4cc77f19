/*
 * Chooses what to promote for a medium from the Firebase Remote Config JSON key
 * "app_derivative_v4" and wraps the choice in a DiversionInfo. It finds related installed apps by
 * asking the package manager which activities handle two custom URI schemes. That list is shared
 * state guarded by this object's monitor and re-queried at most every 30 seconds. fromRemoteConfig
 * and pickWeightedPackage use the list to leave installed packages out of a weighted random pick.
 * sendInstallReport reports installed apps once per install, on a background thread, and records
 * that in PreferenceStore.
 */
package app.diversion

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import core.AppContext
import app.storage.PreferenceStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.calrolin.common.utils.RandomUtils
import org.json.JSONObject
import superman.RemoteConfigBridge
import java.util.Locale

object DiversionManager {
    /**
     * Set to true after a successful report, and checked first by sendInstallReport.
     */
    private const val PREF_KEY_SEND_EXIST_APP = "lib_diversion:send_exist_pkg"
    /**
     * Canonical spellings of medium tags. DiversionInfo.source matches against them without regard
     * to case.
     */
    private val sourceTags: List<String> = listOf(
            "GP-Link",
            "maker_choose",
            "lb",
            "sticker",
            "pack",
            "SD2nd",
            "Hover",
            "TopBar"
    )
    /**
     * Used by buildInfo as the second fallback when no package is passed in.
     */
    private var cachedPackageName: String? = null
    private var cachedTrackingId: String? = null
    /**
     * Written only inside the synchronized refresh. Readers copy it under the same lock.
     */
    private val installedPackages: MutableList<String> = ArrayList<String>()
    private var lastQueryTime: Long = 0
    /**
     * Short portal labels used in reports. Any package not listed here is reported as "other".
     */
    private val portalByPackage: Map<String, String> = mapOf(
        "com.dratetia.personal" to "PER",
        "com.dratetia.textsticker" to "Text",
        "com.style.sticker" to "HD",
        "com.stickerstudio.text" to "2023",
        "com.style.personal" to "Anim",
        "com.stickerstudio.sticktok" to "Sticktok",
        "com.stickermobi.avatarmaker" to "NeKu",
        "com.wastickerkit.stickerkit" to "StickerKit",
        "com.telegramsticker.tgsticker" to "TGSticker",
        "com.lokiai.facetoon" to "HD2023"
    )

    /**
     * Each value falls back in order: first the argument if non-empty, then the cached value, then
     * this app's own package name or, for the tracking id, a fixed literal. So buildInfo(medium)
     * alone targets this app, which launch treats as nothing to open.
     */
    private fun buildInfo(
        medium: String, packageName: String? = null, trackingId: String? = null,
        action: Pair<String, Boolean> = Pair("", false), style: Int = 0): DiversionInfo {
        return DiversionInfo(medium, if (!TextUtils.isEmpty(packageName)) packageName.orEmpty() else if (!TextUtils.isEmpty(cachedPackageName)) cachedPackageName.orEmpty() else AppContext.getContext().packageName,
                if (!TextUtils.isEmpty(trackingId)) trackingId.orEmpty() else if (!TextUtils.isEmpty(cachedTrackingId)) cachedTrackingId.orEmpty() else "YOUR_IOS_APP_ID", action, style)
    }

    // Falls back to this app alone when nothing has been found yet
    private val installedPackageInfo: List<String>
        get() {
            // Copies under the lock so that callers iterate a snapshot while another thread may be
            // clearing and refilling the list.
            var pkgs: MutableList<String> = synchronized(this) { ArrayList(installedPackages) }
            if (pkgs.isEmpty()) {
                pkgs = ArrayList<String>()
                pkgs.add(AppContext.getContext().packageName)
            }
            return pkgs
        }

    @Synchronized
    private fun refreshInstalledPackages() {
        // Skips the query only if the list is non-empty and less than 30000 ms old. An empty
        // result is re-queried on every call.
        if (!installedPackages.isEmpty() && System.currentTimeMillis() - lastQueryTime < 30000) {
            return
        }

        try {
            installedPackages.clear()
            // The same intent is reused for the second scheme. The contains check stops a package
            // that handles both schemes from being added twice.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse("meme://app-portal.example"))
            for (info in AppContext.getContext().packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
                if (info?.activityInfo != null && !TextUtils.isEmpty(info.activityInfo.packageName) && !installedPackages.contains(info.activityInfo.packageName)) {
                    installedPackages.add(info.activityInfo.packageName)
                }
            }
            intent.setData(Uri.parse("avatar://maker-portal.example"))
            for (info in AppContext.getContext().packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
                if (info?.activityInfo != null && !TextUtils.isEmpty(info.activityInfo.packageName) && !installedPackages.contains(info.activityInfo.packageName)) {
                    installedPackages.add(info.activityInfo.packageName)
                }
            }
            lastQueryTime = System.currentTimeMillis()
        } catch (e: Exception) {
        }
    }

    /**
     * Leaves this app out of the report. If no other package is found, it returns without sending
     * events or setting the flag, so a later sendInstallReport tries again. It sends one "Package"
     * event per package, then one "Count" event.
     */
    private fun reportInstalled(eventSender: (String, Map<String, String>, String, String) -> Unit) {
        refreshInstalledPackages()
        val pkgs = ArrayList<String>()
        for (pkg in installedPackageInfo) {
            if (!TextUtils.equals(AppContext.getContext().packageName, pkg)) {
                pkgs.add(pkg)
            }
        }
        if (pkgs.isEmpty()) {
            return
        }
        for (pkg in pkgs) {
            eventSender("Install", hashMapOf("portal" to (portalByPackage[pkg] ?: "other")), "Package", "Report")
        }
        // count includes this app itself
        eventSender("Install", hashMapOf("portal" to (pkgs.size + 1).toString()), "Count", "Report")
        // Written only after all events have been passed to eventSender.
        PreferenceStore.getInstance().put(PREF_KEY_SEND_EXIST_APP, true)
    }

    /**
     * A null medium becomes "". Empty JSON keys are skipped, so a null or empty medium can only
     * reach the "default" entry. Any read or parse failure prints the stack trace and returns
     * buildInfo(medium).
     */
    fun fromRemoteConfig(medium: String?): DiversionInfo {
        var medium = medium
        if (medium == null) {
            medium = ""
        }
        var derivativeV4: String?
        try {
            // Tries RemoteConfigBridge first and falls back to a direct getString on any
            // Throwable. If that also throws, the outer catch returns the fallback.
            try {
                derivativeV4 = RemoteConfigBridge.getString(FirebaseRemoteConfig.getInstance(), "app_derivative_v4")
            } catch (bridgeTarget: Throwable) {
                derivativeV4 = FirebaseRemoteConfig.getInstance().getString("app_derivative_v4")
            }
        } catch (x: Throwable) {
            x.printStackTrace()
            return buildInfo(medium)
        }

        try {
            if (TextUtils.isEmpty(derivativeV4)) {
                return buildInfo(medium)
            }

            // Each top-level key is a medium whose object may hold "android" and "ios" maps of
            // name to integer weight, an "action" object with "url" and "in_app_webview",
            // "skip_install_app" (default true) and "style" (default 0).
            val json = JSONObject(derivativeV4)
            var mediumConfig: JSONObject? = null
            val keyIt = json.keys()
            while (keyIt.hasNext()) {
                val key = keyIt.next()
                if (TextUtils.isEmpty(key)) {
                    continue
                }
                // The first key that matches without regard to case wins. The comparison uses the
                // default locale, whereas source uses Locale.ROOT.
                if (TextUtils.equals(key.lowercase(Locale.getDefault()),
                                medium.lowercase(Locale.getDefault()))) {
                    mediumConfig = json.getJSONObject(key)
                    break
                }
            }

            // "default" is used only when no medium key matched.
            if (mediumConfig == null && json.has("default")) {
                mediumConfig = json.getJSONObject("default")
            }

            if (mediumConfig != null) {
                val androidPackages = mediumConfig.optJSONObject("android")
                val action = mediumConfig.optJSONObject("action")
                val iosPackages = mediumConfig.optJSONObject("ios")
                val skipInstalledApp = mediumConfig.optBoolean("skip_install_app", true)
                val style = mediumConfig.optInt("style", 0)
                val androids: MutableMap<String, Int> = HashMap()
                var totalNum = 0
                val weightIt: Iterator<*>
                if (androidPackages != null) {
                    weightIt = androidPackages.keys()
                    while (weightIt.hasNext()) {
                        val pkg = weightIt.next() as String
                        val weight = androidPackages.optInt(pkg, 0)
                        totalNum += weight
                        androids[pkg] = weight
                    }
                    // Removes installed packages and subtracts their weights so the total stays
                    // equal to the sum that remains. For example, {A:3, B:1} with A installed
                    // becomes {B:1} with a total of 1. Because installedPackageInfo returns this
                    // app when nothing else is found, this app is removed too.
                    if (skipInstalledApp) {
                        refreshInstalledPackages()
                        for (pkg in installedPackageInfo) {
                            val weight = androids.remove(pkg)
                            if (weight != null) {
                                totalNum -= weight
                            }
                        }
                    }
                }

                // weighted random pick of an android package
                var androidPackage: String? = null
                if (!androids.isEmpty()) {
                    // The index is compared against running sums in HashMap iteration order. With
                    // A:3 then B:1, an index of 2 picks A because 3 > 2, and an index of 3 picks B
                    // because 3 is not greater than 3 but 4 is.
                    val index = RandomUtils.nextInt(0, totalNum)
                    var start = 0
                    val androidKeyIt = androids.keys.iterator()
                    while (androidKeyIt.hasNext()) {
                        val pkg = androidKeyIt.next()

                        // Once a package is chosen, the remaining keys are still iterated but
                        // skipped, so the first crossing stays the pick.
                        if (!TextUtils.isEmpty(androidPackage)) {
                            continue
                        }

                        start += androids[pkg]!!
                        if (start > index) {
                            androidPackage = pkg
                        }
                    }
                }

                // The iOS pick uses the same running-sum method as the Android pick, but installed
                // apps are never filtered out of it.
                val ioses: MutableMap<String, Int> = HashMap()
                var iosPackage: String? = null
                if (iosPackages != null) {
                    var iosTotalNum = 0
                    val iosWeightIt = iosPackages.keys()
                    while (iosWeightIt.hasNext()) {
                        val pkg = iosWeightIt.next() as String
                        val weight = iosPackages.optInt(pkg, 0)
                        ioses[pkg] = weight
                        iosTotalNum += weight
                    }

                    // weighted random pick of an iOS entry
                    if (!ioses.isEmpty()) {
                        val index = RandomUtils.nextInt(0, iosTotalNum)
                        var start = 0
                        val iosKeyIt = ioses.keys.iterator()
                        while (iosKeyIt.hasNext()) {
                            val key = iosKeyIt.next()

                            if (!TextUtils.isEmpty(iosPackage)) {
                                continue
                            }

                            start += ioses[key]!!
                            if (start > index) {
                                iosPackage = key
                            }
                        }
                    }
                }

                // A missing "url" becomes "" through optString, and a missing "in_app_webview"
                // becomes false. A null androidPackage or iosPackage falls back in buildInfo.
                return buildInfo(medium, androidPackage, iosPackage, if (action != null) Pair(action.optString("url"), action.optBoolean("in_app_webview", false)) else Pair(
                    "", false), style)
            }
        } catch (x: Throwable) {
            x.printStackTrace()
        }

        return buildInfo(medium)
    }

    /**
     * Maps each installed package to its portal label, keeping insertion order. Packages with no
     * label share the key "other", so the last one iterated overwrites the earlier ones.
     */
    fun getInstalledByPortal(includeSelf: Boolean): Map<String, String> {
        refreshInstalledPackages()
        val pkgs = ArrayList<String>()
        for (pkg in installedPackageInfo) {
            if (includeSelf || !TextUtils.equals(AppContext.getContext().packageName, pkg)) {
                pkgs.add(pkg)
            }
        }
        val portalToPkg = LinkedHashMap<String, String>()
        for (pkg in pkgs) {
            portalToPkg[portalByPackage[pkg] ?: "other"] = pkg
        }
        return portalToPkg
    }

    fun getSourceTags(): List<String> {
        return sourceTags
    }

    /**
     * Runs the same filtered weighted Android pick as fromRemoteConfig on the given object. It
     * returns null when the input is null or no candidates remain.
     */
    fun pickWeightedPackage(remoteObj: JSONObject?): String? {
        if (remoteObj == null) return null
        val androidPackages = remoteObj.optJSONObject("android")
        val skipInstalledApp = remoteObj.optBoolean("skip_install_app", true)
        val weightMap = HashMap<String, Int>()
        var total = 0
        if (androidPackages != null) {
            val keyIt = androidPackages.keys()
            while (keyIt.hasNext()) {
                val pkg = keyIt.next()
                val weight = androidPackages.optInt(pkg, 0)
                weightMap[pkg] = weight
                total += weight
            }
            if (skipInstalledApp) {
                refreshInstalledPackages()
                for (pkg in installedPackageInfo) {
                    val removed = weightMap.remove(pkg)
                    if (removed != null) total -= removed
                }
            }
        }
        if (weightMap.isEmpty()) return null
        val weightIndex = RandomUtils.nextInt(0, total)
        var cumulative = 0
        var selected: String? = null
        for (pkg in weightMap.keys) {
            if (!selected.isNullOrEmpty()) continue
            cumulative += weightMap[pkg]!!
            if (cumulative > weightIndex) selected = pkg
        }
        return selected
    }

    /**
     * The flag check makes this a no-op after one successful report. Otherwise reportInstalled
     * runs on a new thread, so eventSender is called off the caller's thread.
     */
    fun sendInstallReport(eventSender: (String, Map<String, String>, String, String) -> Unit) {
        if (PreferenceStore.getInstance().getBoolean(PREF_KEY_SEND_EXIST_APP, false)) {
            return
        }
        Thread { reportInstalled(eventSender) }.start()
    }
}
