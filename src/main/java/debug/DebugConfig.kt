package debug

import app.storage.PreferenceStore

/**
 * Developer switches (e.g. "debug_search_count_0"), kept as booleans in PreferenceStore under
 * their own key; a switch that was never set reads false.
 */
object DebugConfig {
    @JvmStatic
    fun getValue(key: String): Boolean = PreferenceStore.getInstance().getBoolean(key, false)
}
