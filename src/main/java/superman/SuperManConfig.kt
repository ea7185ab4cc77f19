/*
 * Reads remote config values and substitutes values served by a local content provider once a test
 * mode has been verified. getBoolean, getLong, getDouble and getString normalize the key first. In
 * test mode they ask the provider and fall back to FirebaseRemoteConfig when no row comes back;
 * otherwise they read FirebaseRemoteConfig directly. verifyTestMode decides test mode once per
 * process through an RSA challenge-response with the provider and caches the answer in
 * testModeCache. On success it registers a broadcast receiver, which later triggers uploadConfigs
 * to push a JSON snapshot of all values to the provider.
 */
package superman

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import core.AppContext
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.bratelio.sticker.superman.core.R
import log.Logger2
import org.json.JSONArray
import org.json.JSONObject

/**
 * 测试模式从 ContentProvider 读取配置
 * 非测试模式从[FirebaseRemoteConfig]读取配置
 */
object SuperManConfig {

    private const val TAG = "SuperManSecurity"

    /**
     * Null until verifyTestMode has run; afterwards it holds that result, so later calls skip the
     * provider handshake.
     */
    private var testModeCache: Boolean? = null

    /**
     * ContextSupplier is the lazy initializer, so the application context is fetched on first use
     * and then kept.
     */
    private val contextLazy = lazy(ContextSupplier)

    private val context: Context
        get() = contextLazy.value

    @JvmStatic
    fun getBoolean(config: FirebaseRemoteConfig, key: String): Boolean {
        // The normalized key is used for both the provider query and the FirebaseRemoteConfig
        // read, so overrides must be stored under the normalized name.
        val remoteKey = key.fixKey()
        return if (isTestMode()) {
            getBooleanFromProvider(context, config, remoteKey)
        } else {
            config.getBoolean(remoteKey)
        }
    }

    @JvmStatic
    fun getLong(config: FirebaseRemoteConfig, key: String): Long {
        val remoteKey = key.fixKey()
        return if (isTestMode()) {
            getLongFromProvider(context, config, remoteKey)
        } else {
            config.getLong(remoteKey)
        }
    }

    @JvmStatic
    fun getDouble(config: FirebaseRemoteConfig, key: String): Double {
        val remoteKey = key.fixKey()
        return if (isTestMode()) {
            // A provider row holding null gives 0.0; with no row, the helper has already fallen
            // back to FirebaseRemoteConfig.
            getDoubleFromProvider(context, config, remoteKey) ?: 0.0
        } else {
            config.getDouble(remoteKey)
        }
    }

    @JvmStatic
    fun getString(config: FirebaseRemoteConfig, key: String): String? {
        val remoteKey = key.fixKey()
        return if (isTestMode()) {
            getStringFromProvider(context, config, remoteKey)
        } else {
            config.getString(remoteKey)
        }
    }

    /**
     * Acts only in test mode and snapshots the default FirebaseRemoteConfig instance, not a config
     * passed to the getters; any failure is swallowed silently.
     */
    fun uploadConfigs() {
        if (isTestMode()) {
            try {
                val jsonArray = JSONArray()
                val configSet = FirebaseRemoteConfig.getInstance().all
                for ((key, value) in configSet) {
                    jsonArray.put(valueToJson(value, key))
                }

                val contentValues = ContentValues().apply {
                    put("pkgName", AppContext.getContext().packageName)
                    put("all_rc", jsonArray.toString())
                }

                AppContext.getContext().contentResolver.insert(
                    Uri.parse("content://com.bratelio.sticker.superman.provider/config"),
                    contentValues
                )
            } catch (_: Throwable) {}
        }
    }

    /**
     * Unlike the getters, the provider methods neither normalize the key nor fall back to
     * FirebaseRemoteConfig; outside test mode or with no row they return null.
     */
    @JvmStatic
    fun providerLong(key: String): Long? {
        if (!isTestMode()) {
            return null
        }
        return queryProviderValue(context, key)?.toLong()
    }

    @JvmStatic
    fun providerString(key: String): String? {
        if (!isTestMode()) {
            return null
        }
        return queryProviderValue(context, key)
    }

    @JvmStatic
    fun providerBoolean(key: String): Boolean? {
        if (!isTestMode()) {
            return null
        }
        // toBoolean gives true only for the text true in any letter case.
        return queryProviderValue(context, key)?.toBoolean()
    }

    /**
     * Sends the key as the selection and (key, package name) as selection arguments, and reads the
     * first column of the first row.
     */
    private fun queryProviderValue(context: Context, key: String): String? {
        val cursor: Cursor? = context.contentResolver.query(
            Uri.parse("content://com.bratelio.sticker.superman.provider/config"),
            null,
            key,
            arrayOf(key, context.packageName),
            null
        )
        cursor.use {
            // A null cursor or an empty result means no override; use closes the cursor on every
            // path.
            return if (it != null && it.moveToFirst()) {
                it.getString(0)
            } else {
                null
            }
        }
    }

    private fun valueToJson(value: FirebaseRemoteConfigValue, key: String): JSONObject {
        val rcJson = JSONObject()

        val valueJson = JSONObject()
        // Each conversion is tried separately because a value may not parse as every type; a
        // failed boolean becomes false, while a failed double, long or string is null, which
        // JSONObject.put treats as removing that field.
        valueJson.put("asBool", runCatching { value.asBoolean() }.getOrNull() ?: false)
        valueJson.put("asDouble", runCatching { value.asDouble() }.getOrNull())
        valueJson.put("asLong", runCatching { value.asLong() }.getOrNull())
        valueJson.put("asString", runCatching { value.asString() }.getOrNull())
        valueJson.put("source", value.source)

        rcJson.put("key", key)
        rcJson.put("value", valueJson)

        return rcJson
    }

    private fun getDoubleFromProvider(
        context: Context,
        config: FirebaseRemoteConfig,
        key: String
    ): Double? {

        val cursor: Cursor? = context.contentResolver.query(
            Uri.parse("content://com.bratelio.sticker.superman.provider/config"),
            null,
            key,
            arrayOf(key, context.packageName),
            null
        )

        cursor.use {
            return if (it != null && it.moveToFirst()) {
                // Null comes back only when the matching row holds a null value; with no row,
                // config.getDouble is used.
                it.getString(0)?.toDouble()
            } else {
                config.getDouble(key)
            }
        }

    }

    private fun getLongFromProvider(context: Context, config: FirebaseRemoteConfig, key: String): Long {
        val cursor: Cursor? = context.contentResolver.query(
            Uri.parse("content://com.bratelio.sticker.superman.provider/config"),
            null,
            key,
            arrayOf(key, context.packageName),
            null
        )
        cursor.use {
            return if (it != null && it.moveToFirst()) {
                // The stored text must parse as a long, for example 42 gives 42L.
                it.getString(0).toLong()
            } else {
                config.getLong(key)
            }
        }
    }

    private fun getBooleanFromProvider(
        context: Context,
        config: FirebaseRemoteConfig,
        key: String
    ): Boolean {
        val cursor: Cursor? = context.contentResolver.query(
            Uri.parse("content://com.bratelio.sticker.superman.provider/config"),
            null,
            key,
            arrayOf(key, context.packageName),
            null
        )
        cursor.use {
            return if (it != null && it.moveToFirst()) {
                it.getString(0).toBoolean()
            } else {
                config.getBoolean(key)
            }
        }
    }

    private fun getStringFromProvider(
        context: Context,
        config: FirebaseRemoteConfig,
        key: String
    ): String? {
        val cursor: Cursor? = context.contentResolver.query(
            Uri.parse("content://com.bratelio.sticker.superman.provider/config"),
            null,
            key,
            arrayOf(key, context.packageName),
            null
        )
        cursor.use {
            return if (it != null && it.moveToFirst()) {
                it.getString(0)
            } else {
                config.getString(key)
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls run the handshake once; later callers get the
     * cached result.
     */
    @Synchronized
    fun verifyTestMode(): Boolean {
        // Every exit below stores its answer, so a failed check is not retried.
        testModeCache?.let {
            return it
        }

        return try {
            val context = AppContext.getContext()
            if (context == null) {
                testModeCache = false
                return false
            }

            // First probe: the selection super_test_mode without arguments; a null cursor means
            // nothing answered, and an empty cursor means test mode is off.
            val activeCursor = context.contentResolver.query(
                Uri.parse("content://com.bratelio.sticker.superman.provider/config"),
                null,
                "super_test_mode",
                null,
                null
            )

            if (activeCursor == null) {
                testModeCache = false
                return false
            }

            if (activeCursor.moveToFirst()) {
                activeCursor.close()

                // The challenge embeds the current time in milliseconds, so it differs on each
                // check.
                val pubKeyText = "SuperMan:${System.currentTimeMillis()}"
                if (TextUtils.isEmpty(pubKeyText)) {
                    testModeCache = false
                    return false
                }
                val rsaKeyPair = RsaHelper.generateKeyPair()
                if (rsaKeyPair == null) {
                    testModeCache = false
                    return false
                }

                // The fresh public key is encrypted with the key bundled as a raw resource, so
                // only a holder of the matching private key can recover it and answer.
                val encryptData = RsaHelper.encryptRawResource(R.raw.rawResourceId, rsaKeyPair.second)
                // Sends the challenge and the encrypted public key in Base64; the expected
                // first-column reply is the challenge, encrypted with that public key and
                // Base64-encoded.
                val cursor = context.contentResolver.query(
                    Uri.parse("content://com.bratelio.sticker.superman.provider/config"),
                    null,
                    "super_test_security",
                    arrayOf(pubKeyText, RsaHelper.toBase64(encryptData)),
                    null
                )

                if (cursor == null) {
                    testModeCache = false
                    return false
                }

                if (cursor.moveToFirst()) {
                    val secString = cursor.getString(0)
                    try {
                        cursor.close()
                    } catch (_: Exception) {}

                    if (TextUtils.isEmpty(secString)) {
                        testModeCache = false
                        return false
                    }

                    // A Base64 or RSA failure yields null and ends the check as false.
                    val decodeData = RsaHelper.fromBase64(secString)
                    val decryptData = RsaHelper.decryptRsa(rsaKeyPair.first, decodeData)
                    if (decryptData == null) {
                        testModeCache = false
                        return false
                    }

                    val decryptDataTxt = String(decryptData)
                    // Only an exact match with the challenge enables test mode; any other reply
                    // falls through to false.
                    if (TextUtils.equals(decryptDataTxt, pubKeyText)) {
                        testModeCache = true
                        // Runs once per process, because success is cached.
                        SuperManReceiver.register(AppContext.getContext())
                        return true
                    }
                } else {
                    cursor.close()
                }
            } else {
                activeCursor.close()
            }

            testModeCache = false
            false
        } catch (e: Exception) {
            testModeCache = false
            e.printStackTrace()
            false
        }
    }

    /**
     * Reads the cache without the lock; a null cache sends the call into the synchronized check.
     */
    fun isTestMode(): Boolean {
        return testModeCache ?: verifyTestMode()
    }

    private fun String.fixKey(): String {
        // Replaces every character that isn't a letter, digit or underscore, and a leading digit,
        // with an underscore: my-key.v2 becomes my_key_v2 and 1st becomes _st.
        val fix = this.replace("""([^a-zA-Z0-9_]|^[0-9])""".toRegex(), "_")
        Logger2.log("SUPER_MAN_FIX", "Fix Key \"$this\" -> \"$fix\"")
        return fix
    }

}
