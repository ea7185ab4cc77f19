/*
 * Turns a PermissionType's grant checks into a PermissionResult and loads that type's
 * pre-permission settings from remote config.
 */
package app.permission

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.calrolin.permission.dialog.PermissionResumeRequestConfig
import com.calrolin.permission.dialog.PermissionResumeRequestConfigJsonAdapter
import com.squareup.moshi.Moshi
import org.json.JSONObject
import superman.SuperManConfig

object PermissionUtils {

    /**
     * A full grant is checked first, so if both checks are true the result is GRANTED_ALL.
     */
    @JvmStatic
    fun checkState(permissionType: PermissionType, context: Context?): PermissionResult =
        if (permissionType.isGranted(context)) {
            PermissionResult(PermissionState.GRANTED_ALL)
        } else if (permissionType.isGrantedPartial(context)) {
            PermissionResult(PermissionState.GRANTED_PART)
        } else {
            PermissionResult(PermissionState.DENIED)
        }

    /**
     * The remote value is a JSON object keyed by PermissionType.key; that entry is read as a
     * string and parsed with the Moshi adapter. A missing key, bad JSON or an adapter failure all
     * produce null.
     */
    @JvmStatic
    fun getResumeConfig(permissionType: PermissionType): PermissionResumeRequestConfig? {
        return try {
            val configValue = SuperManConfig.getString(FirebaseRemoteConfig.getInstance(), "permission_resume_request_config")
            val json = JSONObject(configValue).getString(permissionType.key)
            val moshi = Moshi.Builder().build()
            PermissionResumeRequestConfigJsonAdapter(moshi).fromJson(json)
        } catch (throwable: Throwable) {
            null
        }
    }
}
