/*
 * Reads feature values from Firebase Remote Config through SuperManConfig; the
 * FirebaseRemoteConfig instance is fetched on first use, and each property queries again on every
 * read.
 */
package remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import superman.SuperManConfig

object RemoteConfigHelper {

    private val remoteConfig by lazy { loadRemoteConfig() }

    private fun loadRemoteConfig(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }

    /**
     * Has no runCatching, so any exception from the lookup reaches the caller.
     */
    val isAnonymousComplianceEnabled get() = SuperManConfig.getBoolean(remoteConfig, "compliance_enable_anonymous")


    /**
     * Null when the lookup throws.
     */
    val eventOperationConfig: String?
        get() = runCatching {
            SuperManConfig.getString(remoteConfig, "event_operation_config")
        }.getOrNull()

    /**
     * Example: {"enable_sd":true} gives the path with tag=push_short_s, false gives the plain
     * path; invalid JSON, a missing key or any error also gives the plain path.
     */
    val relatedsPath: String
        get() = runCatching {
            val jsn = SuperManConfig.getString(remoteConfig, "push_related_config")
            JSONObject(jsn).getBoolean("enable_sd").let {
                if (it) "/r/s/stickers/{stickerId}/relateds?tag=push_short_s"
                else "/r/s/stickers/{stickerId}/relateds"
            }
        }.getOrElse { "/r/s/stickers/{stickerId}/relateds" }

}
