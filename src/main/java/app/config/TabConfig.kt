/*
 * Builds the tab lists for the sticker and pack screens and turns them into fragments. loadTabs
 * parses the main tab remote config with Moshi and picks one of its two lists. It substitutes a
 * built-in default list when that list is missing, or also when it is empty in one mode, and then
 * stamps each top-level tab with a type string. createTabItems and createPackTabItems map each tab
 * to a fragment class by key, URL and children, drop tabs that match no rule, and pass the
 * television-UI flag to every fragment. Default titles are resolved from string resources during
 * object initialisation, so the app context must be available on first use.
 */
package app.config

import app.config2.RemoteConfigLoader
import dorvaria.MixListFragment
import app.sticker.ui.OnlineStickerListFragment
import app.state2.StickerGroupListFragment
import app.pack.list.RalmeLorListFragment
import app.pack.list.PackMixListFragment
import app.bookmark2.BookmarkListFragment
import ralrerix.RalreRixListFragment
import velratix.VelraTixFragment
import base.BaseFragment
import core.AppContext
import com.squareup.moshi.Moshi
import com.bratelio.sticker.moudle.main.config.MainTab
import com.bratelio.sticker.moudle.main.config.MainTabJsonAdapter
import com.bratelio.sticker.moudle.main.config.StickerGroupSection
import com.bratelio.sticker.moudle.main.config.Tab
import com.bratelio.sticker.utils.CollectionUtils
import log.Logger2

object TabConfig {

    // Sticker 默认 Tab：For You / Animate / HD
    private val defaultTabs: MutableList<Tab>  = mutableListOf(
        Tab(title = resolveString(2131887083), key = "for_you", children = mutableListOf(
            Tab(title = resolveString(2131887664), key = "sl_gp_group", sections = buildGroupSections()),
            Tab(title = resolveString(2131887041), key = "new", url = "/r/s/tabs/news"),
            Tab(title = resolveString(2131887087), key = "diy", url = "/r/s/tabs/diys"),
            Tab(
                title = resolveString(2131887044),
                key = "daily_top",
                url = "/r/s/tabs/trendings"
            ),
            Tab(title = resolveString(2131887050), key = "trending", url = "/r/s/tabs/tops"),

            ),
        ),
        Tab(title = resolveString(2131887043), key = "animate", isAnim = true, url = "/r/s/tabs/news", hotStyle = 1),
        Tab(title = resolveString(2131887052), key = "hd", url = "/r/s/tabs/hds"),
    )

    // Pack 默认 Tab（含 top_share、telegram）
    private val alternateTabs: MutableList<Tab> = mutableListOf(
        Tab(title = resolveString(2131887083), key = "for_you", children = mutableListOf(
                Tab(title = resolveString(2131887041), key = "new", url = "/r/p/tabs/news"),
                Tab(
                    title = resolveString(2131887044),
                    key = "daily_top",
                    url = "/r/p/tabs/trendings"
                ),
                Tab(title = resolveString(2131887050), key = "trending", url = "/r/p/tabs/tops"),

                ),
        ),
        Tab(title = resolveString(2131887043), key = "animate", isAnim = true, url = "/r/p/tabs/news", hotStyle = 1),
        Tab(title = resolveString(2131887052), key = "hd", url = "/r/p/tabs/hds"),
        Tab(title = resolveString(2131887059), key = "top_share", url = "/r/p/tabs/top/shares"),
        Tab(title = resolveString(2131887735), key = "telegram", url = ""),
    )

    // Group 默认条目（无 RC 下发时兜底）
    private fun buildGroupSections(): List<StickerGroupSection> = listOf(
        StickerGroupSection(
            key = "daily_top",
            title = resolveString(2131887666),
            url = "/r/s/tabs/trendings"
        ),
        StickerGroupSection(
            key = "diy",
            title = resolveString(2131887661),
            url = "/r/s/tabs/diys"
        ),
        StickerGroupSection(key = "new", title = resolveString(2131887665), url = "/r/s/tabs/news"),
        StickerGroupSection(
            key = "trending",
            title = resolveString(2131887667),
            url = "/r/s/tabs/tops"
        ),
        StickerGroupSection(
            key = "daily_top",
            title = resolveString(2131887662),
            url = "/r/s/tabs/aiTags?tags=emoji"
        ),
        StickerGroupSection(
            key = "daily_top",
            title = resolveString(2131887663),
            url = "/r/s/tabs/aiTags?tags=morning"
        )
    )

    /**
     * When isPack is true, this takes the config's stickers list and falls back to defaultTabs.
     * Otherwise it takes the packs list and falls back to alternateTabs.
     */
    private fun loadTabs(isPack: Boolean): List<Tab> {
        val tabsCfgStr = RemoteConfigLoader.getInstance().getMainTabConfig()
        // Any parse exception, such as a malformed string, is logged and treated the same as
        // having no config at all.
        val tabCfg: MainTab? = try {
            val moshi = Moshi.Builder().build()
            val adapter = MainTabJsonAdapter(
                moshi
            )
            adapter.fromJson(tabsCfgStr)
        } catch (e: Exception) {
            Logger2.log(
                "MainTabConfig", "Exception : " + e.message
            )
            null
        }
        val tabs = tabCfg?.let {
            if (isPack) it.stickers else it.packs
        }
        // isPack 时空列表也使用默认 Tab，否则仅在未下发时使用
        val emptyTabs = if (isPack) {
            // With isPack true, an empty stickers list is replaced by defaultTabs. With isPack
            // false, an empty packs list is kept as is, so that screen ends up with zero tabs.
            tabs.isNullOrEmpty()
        } else {
            tabs == null
        }
        val tabsFinal: List<Tab> = if (emptyTabs) {
            if (isPack) defaultTabs else alternateTabs
        } else {
            // tabs cannot be null here, because emptyTabs is true whenever tabs is null in both
            // modes.
            tabs!!
        }
        // Only top-level tabs get a type, and children keep whatever they had. The default lists
        // are shared instances, so this mutates them in place on every call.
        tabsFinal.forEach {
            it.type = if (isPack) {
                "sticker"
            } else {
                "pack"
            }
        }
        return tabsFinal
    }

    /**
     * Tabs are mapped in order and the first matching rule wins. Tabs that match no rule are
     * dropped, so the result can be shorter than the input. A null list gives an empty result.
     */
    fun createTabItems(
        tabs: List<Tab>?,
        isTelevisionUi: Boolean
    ): List<BaseFragment> {
        val items: List<BaseFragment> = tabs?.mapNotNull {
            // The daily_top check must come before the plain URL check, otherwise daily_top would
            // get RalmeLorListFragment. Any tab with a URL never reaches the later branches. The
            // default "telegram" tab has url "", so it falls through to the telegram branch.
            if (!it.url.isNullOrEmpty() && it.key == "daily_top") {
                RalreRixListFragment().also { f -> f.setTab(it) }
            } else if (!it.url.isNullOrEmpty()) {
                RalmeLorListFragment().also { f ->
                    f.setTab(it)
                }
            } else if (it.key == "bookmark") {
                BookmarkListFragment().also { f ->
                    f.setTab(it)
                }
            } else if (!CollectionUtils.isEmptyCollection(it.children)) {
                PackMixListFragment().also { f ->
                    f.setTab(it)
                }
            } else if (it.key == "telegram") {
                VelraTixFragment().also { f -> f.setTab(it) }
            } else null
        } ?: emptyList()

        items.forEach {
            // The flag is set after creation so that every fragment gets the same value, whichever
            // class was chosen.
            it.setTelevisionUi(isTelevisionUi)
        }
        return items
    }

    fun getStickerTabs(): List<Tab> {
        // With isPack false, this returns the packs list or alternateTabs, with each tab typed
        // pack.
        return loadTabs(false)
    }

    /** 过滤 group tab 的 sections：标题为空时使用 key，count 最小为 1；结果为空时返回默认列表 */
    fun filterGroupSections(tab: Tab?): List<StickerGroupSection> {
        // Sections with a blank key or a blank URL are removed before titles and counts are
        // adjusted.
        val raw = tab?.sections.orEmpty().filter { it.key.isNotBlank() && it.url.isNotBlank() }
        // Example: a section with key new, a blank title and count 0 becomes title new with count
        // 1. A count of 5 stays 5.
        val withCount = raw.map { section ->
            val title = section.title.ifBlank { section.key }
            section.copy(
                title = title,
                count = section.count.coerceAtLeast(1)
            )
        }
        // The default sections are used when tab is null, when it has no sections, or when every
        // section was filtered out.
        return withCount.ifEmpty {
            buildGroupSections()
        }
    }

    /**
     * 创建 Tab 列表对应的 Fragment 集合。
     *
     * 规则：
     * - sl_gp_group：[StickerGroupListFragment]
     * - 配置了 URL：[OnlineStickerListFragment]
     * - 收藏书签：[BookmarkListFragment]
     * - 带子 Tab：[MixListFragment]
     */
    fun createPackTabItems(
        tabs: List<Tab>?,
        isTelevisionUi: Boolean
    ): List<BaseFragment> {
        // The group key is checked first, so sl_gp_group gets the group fragment even if it also
        // carries a URL or children. A tab with an empty URL, no children and another key, such as
        // the default telegram entry, is dropped here.
        val items: List<BaseFragment> = tabs?.mapNotNull {
            if (it.key == "sl_gp_group") {
                // sl_gp_group 是 Group Tab，根据 sections 生成 Tab 行
                StickerGroupListFragment().also { f -> f.setTab(it) }
            } else if (!it.url.isNullOrEmpty()) {
                OnlineStickerListFragment().also { f -> f.setTab(it) }
            } else if (it.key == "bookmark") {
                BookmarkListFragment().also { f -> f.setTab(it) }
            } else if (!CollectionUtils.isEmptyCollection(it.children)) {
                MixListFragment().also { f -> f.setTab(it) }
            } else null
        } ?: emptyList()

        items.forEach {
            it.setTelevisionUi(isTelevisionUi)
        }
        return items
    }

    fun getPackTabs(): List<Tab> {
        // With isPack true, this returns the stickers list or defaultTabs, with each tab typed
        // sticker.
        return loadTabs(true)
    }

    fun resolveString(resId: Int): String {
        // Resources.getString throws if the id is not a string resource. Every default title is
        // resolved through here during object initialisation.
        return AppContext.getContext().getString(resId)
    }
}
