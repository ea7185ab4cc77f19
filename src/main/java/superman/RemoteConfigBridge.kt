/*
 * Forwards typed remote config reads and the config upload to SuperManConfig, so keys get
 * normalized and verified test mode overrides apply.
 */
package superman

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * 远程配置读取
 *  - 类型转换, 如: getString, getLong
 */
object RemoteConfigBridge {

    @JvmStatic
    fun getString(config: FirebaseRemoteConfig, key: String): String? {
        return SuperManConfig.getString(config, key)
    }

    @JvmStatic
    fun getLong(config: FirebaseRemoteConfig, key: String): Long {
        return SuperManConfig.getLong(config, key)
    }

    /**
     * Does nothing unless test mode has been verified.
     */
    fun uploadConfig() {
        SuperManConfig.uploadConfigs()
    }

    /**
     * No-op.
     */
    @JvmStatic
    fun placeholder(replaceRemote: Boolean) {
    }

}
