package manager

import app.config2.RemoteConfigLoader
import com.bratelio.sticker.moudle.search.model.SearchTab
import com.bratelio.sticker.moudle.search.model.SearchTabConfig
import com.bratelio.sticker.moudle.search.model.SearchTabConfigRCJsonAdapter
import com.squareup.moshi.Moshi
import log.Logger2

/**
 * The tabs of the search results pager, from the remote config's "search_tab_config"
 * (a SearchTabConfigRC JSON). Names are matched case-insensitively; unknown names are dropped.
 * An empty, unparsable or tab-less config gives the default SearchTabConfig.
 */
object SearchTabManager {
    private const val TAG = "SearchTabManager"
    private const val CONFIG_KEY = "search_tab_config"

    private val tabConfig: SearchTabConfig by lazy { load() }

    fun getConfig(): SearchTabConfig = tabConfig

    private fun tabOf(name: String): SearchTab? =
        SearchTab.values().firstOrNull { it.name.equals(name.trim(), ignoreCase = true) }

    private fun load(): SearchTabConfig {
        val json = RemoteConfigLoader.getInstance().getConfigString(CONFIG_KEY)
        if (json.isBlank()) return SearchTabConfig()
        return runCatching {
            val rc = SearchTabConfigRCJsonAdapter(Moshi.Builder().build()).fromJson(json)
                ?: return SearchTabConfig()
            val tabs = rc.tabs.mapNotNull { tabOf(it) }.distinct()
            if (tabs.isEmpty()) return SearchTabConfig()
            val default = tabOf(rc.default)?.takeIf { it in tabs } ?: tabs.first()
            SearchTabConfig(tabs, default)
        }.getOrElse {
            Logger2.error(TAG, "load: ${it.message}")
            SearchTabConfig()
        }
    }
}
