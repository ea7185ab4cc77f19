/*
 * Finds the bundled preset asset folder, which is the first top-level asset name matching a key in
 * LANG_TO_ID. It then maps that folder to a numeric language id or builds file paths inside it.
 */
package app.sticker2

import core.AppContext
import log.Logger2

object PresetAssetsHelper {
    /**
     * A value of -1 means unresolved. The id is cached only after a match, so without a matching
     * folder every call scans the assets again.
     */
    private var installLang = -1
    private val LANG_TO_ID = mapOf(
        "assets_ar" to 21,
        "assets_br" to 3,
        "assets_co" to 17,
        "assets_de" to 26,
        "assets_eg" to 8,
        "assets_es" to 24,
        "assets_fr" to 25,
        "assets_gb" to 27,
        "assets_hk" to 18,
        "assets_id" to 4,
        "assets_it" to 30,
        "assets_jp" to 20,
        "assets_kr" to 34,
        "assets_mx" to 12,
        "assets_pt" to 23,
        "assets_ru" to 22,
        "assets_th" to 11,
        "assets_tw" to 14,
        "assets_us" to 9,
        "assets_za" to 10,
        "assets_sg" to 15
    )

    /**
     * Finds 'home' assets dir, eg. assets_us
     */
    private fun findPresetFolder(): String? {
        val langs = LANG_TO_ID.keys
        Logger2.debug("PresetAssetsHelper", "keys : $langs")

        try {
            val assets = AppContext.getContext().assets
            // Any error while listing assets is swallowed and treated as no folder.
            return assets.list("")?.firstOrNull { asset -> langs.contains(asset) }
        } catch (_: Throwable) {
        }
        return null
    }

    /**
     * Get the id of the language whose preset assets were installed, or -1.
     */
    @JvmStatic
    fun getInstallLang(): Int {
        Logger2.debug("PresetAssetsHelper", "getInstallLang before : $installLang")
        if (installLang != -1) {
            return installLang
        }
        val first = findPresetFolder()
        first?.let { f ->
            installLang = LANG_TO_ID[f] ?: -1
        }
        Logger2.debug("PresetAssetsHelper", "getInstallLang after  : $installLang")
        return installLang
    }

    @JvmStatic
    fun resolvePresetPath(fileName: String): String {
        // With folder assets_us, 'a.webp' becomes 'assets_us/a.webp'; with no folder, the bare
        // name is returned.
        val folder = findPresetFolder() ?: return fileName
        return "$folder/$fileName"
    }
}
