/*
 * Decides whether to show a RecoveryDialog and supplies the resource ids it styles itself with.
 * tryShowWithConfig reads the diversion_app JSON and parses it. It returns early if a
 * RecoveryDialog is already attached. It limits shows per config version with a persisted counter
 * plus an in-memory flag.
 */
package browser

import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.storage.PreferenceStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.calrolin.libs.recovery.R
import superman.SuperManConfig

internal object RecoveryManager {
    val rootBackground: Int = R.drawable.recovery_background
    val titleColor: Int = R.color.recovery_title
    val titleTextSize: Int = R.dimen.recovery_title_size
    val titleFont: Int = R.font.recovery_title

    val subtitleFont: Int = R.font.recovery_subtitle
    val subtitleColor: Int = titleColor
    val subtitleTextSize: Int = R.dimen.recovery_subtitle_size

    val imageResource: Int = R.drawable.recovery_image

    val buttonBackground: Int = R.drawable.recovery_button_background
    val buttonFont: Int = titleFont
    val buttonTextSize: Int = R.dimen.recovery_button_text_size
    val buttonTextColor: Int = R.color.recovery_button_text
    /**
     * Held only in memory, so it resets when the process restarts. Once set, no further dialog is
     * shown in this process.
     */
    private var shownThisSession = false

    private var currentDialog: RecoveryDialog? = null

    fun setCurrentDialog(dialog: RecoveryDialog?) {
        currentDialog = dialog
    }

    fun tryShow(activity: FragmentActivity, callback: PopupCallback?): Boolean {
        return tryShowWithConfig(activity, null, callback)
    }

    /**
     * Returns true if it shows a dialog or one is already attached. Returns false for missing or
     * unparsable config, or when the limit is reached.
     */
    fun tryShowWithConfig(activity: FragmentActivity, mConfig: FirebaseRemoteConfig?, callback: PopupCallback?): Boolean {
        var json:String? = ""
        val config = mConfig ?: FirebaseRemoteConfig.getInstance()
        try {
            json = SuperManConfig.providerString("diversion_app")
        } catch (e: Throwable) {
            // Remote Config is read only when the first provider throws. An empty result from the
            // first provider does not trigger this fallback.
            try {
                json = config.getString("diversion_app")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (TextUtils.isEmpty(json)) {
            return false
        }
        val recovery = DiversionConfig.parse(json ?: "") ?: return false

        val fragments = activity.supportFragmentManager.fragments
        val dialogs = arrayListOf<RecoveryDialog>()
        for (fr in fragments) {
            if (fr is RecoveryDialog) {
                dialogs.add(fr)
            }
        }
        // An already attached dialog counts as success and leaves the counter untouched.
        if (dialogs.isNotEmpty()) {
            return true
        }

        // The key includes the version, so each new version counts from zero. For example, version
        // 3 uses lib_recovery_v3_cold_show_count.
        val coldShowCountKey = "lib_recovery_v" + recovery.version + "_cold_show_count"
        if (!shownThisSession) {
            val alreadyShownCount = PreferenceStore.getInstance().getInt(
                coldShowCountKey, 0
            )

            // With coldShowCount 2, the first two sessions read 0 and 1, show the dialog and write
            // 1 and 2. The third session reads 2 and returns false.
            if (alreadyShownCount < recovery.coldShowCount) {
                shownThisSession = true

                PreferenceStore.getInstance().putInt(coldShowCountKey, alreadyShownCount + 1)

                // A still-showing dialog tracked from an earlier call is dismissed before the new
                // one is created.
                currentDialog?.let { cd ->
                    cd.dialog?.let {
                        if (it.isShowing) {
                            cd.dismissAllowingStateLoss()
                            currentDialog = null
                            Log.d("ReManager", "detached")
                        }
                    }
                }

                return RecoveryDialog.create(recovery, callback).also {
                    currentDialog = it
                }.let {
                    it.show(activity.supportFragmentManager, "Recovery")
                    true
                }
            }
        }
        return false
    }
}
