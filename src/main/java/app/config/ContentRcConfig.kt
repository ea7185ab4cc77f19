/*
 * Supplies the main screen's bottom navigation and hover setup, read from the remote config key
 * main_content_conf and parsed with a Moshi adapter, and falls back to built-in defaults when the
 * string is blank or parsing fails. The object also holds fixed lookup tables. These map
 * navigation type names to button view ids, page tab ids and icon resource ids, and map hover
 * names to pairs of icon resource ids. getVisibleTabIds joins the two: it fetches the config and
 * keeps the page tab id of each navigation name it can map.
 */
package app.config

import app.config2.RemoteConfigLoader
import app.lifecycle.StickerConstants
import com.squareup.moshi.Moshi
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.main.config.MainContentRC
import com.bratelio.sticker.moudle.main.config.MainContentRCJsonAdapter
import com.bratelio.sticker.moudle.main.config.MainHover
import com.bratelio.sticker.moudle.main.config.MainNavigation
import log.Logger2

/**
 * 主页底部 button 的动态配置
 */
object ContentRcConfig {

    /** RC 配置缓存 */
    private val cachedConfig by lazy {
        fetchConfig()
    }

    /** Hover 分类默认配置 */
    private val defaultHovers: MutableList<MainHover> = if (StickerConstants.isAdFree()) {
        arrayListOf(
            MainHover(name = "Emotion"),
            MainHover(name = "Text"),
            MainHover(name = "Meme"),
            MainHover(name = "Cut"),
            MainHover(name = "WA"),
        )
    } else {
        arrayListOf(
            MainHover(name = "Emotion"),
            MainHover(name = "Text"),
            MainHover(name = "Meme"),
            MainHover(name = "AD"),
            MainHover(name = "WA"),
        )
    }

    /**
     * Default navigation order. Each of these names is also a key in tabIdMap, tabIconIds and the
     * map built by buildIconMap, so every default entry resolves in all three.
     */
    private val defaultNavigations =  arrayListOf(
        MainNavigation("pack"),
        MainNavigation("sticker"),
        MainNavigation("tenor"),
        MainNavigation("mine"),
    )
    /** 默认配置（默认导航 + 默认 Hover） */
    private val defaultConfig: MainContentRC = MainContentRC(defaultNavigations, defaultHovers)

    /**
     * 从 RC 读取 main_content_conf 配置，为空或解析失败时回落到 [defaultConfig]。
     */
    fun fetchConfig(): MainContentRC {
        try {
            // The remote string is read again on every call and nothing is stored here, so each
            // call parses afresh.
            var rcStr = RemoteConfigLoader.getInstance().getConfigString("main_content_conf")

            Logger2.log("TAG", "rcConfig = $rcStr")
            if (!rcStr.isNullOrBlank()) {
                val moshi = Moshi.Builder().build()
                val adapter = MainContentRCJsonAdapter(moshi)
                // A JSON null makes the adapter return null, and the !! turns that into an
                // exception. The catch below absorbs it, so defaultConfig is returned instead.
                return adapter.fromJson(rcStr)!!
            }
        } catch (e: Throwable) {
            // 解析失败时使用默认配置
        }
        Logger2.log("TAG", "rcConfig = defaultConfig $defaultConfig")
        return defaultConfig
    }

    /**
     * Hover 图标资源对。key=hover name
     */
    val bottomNavIconPairs: Map<String, Pair<Int, Int>> = mapOf(
        "Emotion" to (2131231659 to 2131231660),
        "Text" to (2131231669 to 2131231670),
        "Obtenia" to (2131231653 to 2131231654),
        "Meme" to (2131231661 to 2131231662),
        "Cut" to (2131231655 to 2131231656),
        "WA" to (2131231671 to 2131231672),
        "NGallery" to (2131231665 to 2131231666),
        "Maker" to (2131231665 to 2131231666),
        "FromGallery" to (2131231667 to 2131231668),
        "Emoji" to (2131231657 to 2131231658),
        "AD" to (2131231651 to 2131231652),
    )

    /** 底部导航图标资源 resId 预取缓存 */
    private val iconResLazy = lazy { buildIconMap() }
    /** 底部导航图标资源 resId 预取，返回 name → resId 映射 */
    fun getIconMap(): Map<String, Int> = iconResLazy.value

    /** 底部导航 type → 按钮 view id */
    private val tabIconIds: HashMap<String, Int> = hashMapOf(
        "sticker" to R.id.bottom_btn_sticker,
        "pack" to R.id.bottom_btn_pack,
        "tenor" to R.id.bottom_btn_tenor,
        "mine" to R.id.bottom_btn_mine,
        "collection" to R.id.bottom_btn_chat,
        "maker" to R.id.bottom_btn_maker,
        "maker_hidden" to R.id.bottom_btn_maker_hidden,
    )

    /** 底部导航 type → 按钮 view id */
    fun getTabIconIds(): HashMap<String, Int> = tabIconIds

    /** 底部导航 type → 页面 tab id (MainActivity's nav_* ids) */
    private val tabIdMap: HashMap<String, Int> = hashMapOf(
        "sticker" to R.id.nav_Sticker,
        "pack" to R.id.nav_Pack,
        "tenor" to R.id.nav_Default,
        "anim" to R.id.nav_Default,
        "mine" to R.id.nav_Mine,
        "collection" to R.id.nav_Collection,
        "chat" to R.id.nav_Chat,
        "maker" to R.id.nav_Tool,
        "maker_hidden" to R.id.nav_Create,
    )

    /** 底部导航 type → 页面 tab id */
    fun getTabIdMap(): HashMap<String, Int> = tabIdMap

    /** 构建底部导航 type → 图标资源映射 */
    private fun buildIconMap(): Map<String, Int> {
        // maker and maker_hidden both resolve to this one icon id.
        val mainIcon = 2131231755
        return mapOf(
            "sticker" to 2131231761,
            "pack" to 2131231752,
            "tenor" to 2131231764,
            "chat" to 2131231749,
            "mine" to 2131231758,
            "collection" to 2131231746,
            "maker" to mainIcon,
            "maker_hidden" to mainIcon,
        )
    }

    /**
     * 获取当前可见的底部导航 tab id 列表。
     */
    fun getVisibleTabIds(): List<Int> {
        // The result follows whatever string the loader returns at the moment of the call, since
        // fetchConfig is invoked each time.
        val config = fetchConfig()
        // Names that have no tabIdMap entry are dropped, so the result can be shorter than the
        // configured navigation list.
        return config.navigationsWithMaker.mapNotNull { tabIdMap[it.name] }.toMutableList()
    }
}
