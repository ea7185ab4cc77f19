/*
 * Opens the sticker search screen and hosts a single SearchContainerFragment in it. launch packs
 * the search word, portal, source page, click action, frozen word, auto-search flag and an
 * optional tab into Intent extras. onCreate reads those extras back, may change the keyboard mode,
 * attaches the fragment built from the same extras, logs "Search_Open" and adds the sticker float.
 * The Back key goes to the fragment first.
 */
package com.bratelio.sticker.moudle.search

import app.analytics2.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.bratelio.sticker.R
import androidx.activity.viewModels
import app.base.BaseActivity
import com.bratelio.sticker.moudle.search.model.SearchTab
import app.sticker2.StickerFloatHelper
import style.SearchStyle

class SearchActivity : BaseActivity() {

    companion object {

        /**
         * autoSearch defaults to true only when searchWord is non-blank. defaultTab is matched
         * after lowercasing, so "AIGenerated" becomes "aigenerated" and maps to
         * SearchTab.AIGenerated. Any unknown text maps to All. A null defaultTab leaves the extra
         * out, so the fragment gets a null tab.
         */
        @JvmStatic
        @JvmOverloads
        fun launch(
            context: Context,
            portal: String?,
            searchWord: String? = null,
            defaultTab: String? = null,
            from: String? = null,
            click: String? = null,
            frozenWord: String? = null,
            autoSearch: Boolean = !searchWord.isNullOrBlank()
        ) {
            val intent = Intent(context, SearchActivity::class.java).apply {
                putExtra("searchWord", searchWord)
                putExtra("portal", portal)
                putExtra("from", from)
                putExtra("click", click)
                putExtra("frozenWord", frozenWord)
                putExtra("autoSearch", autoSearch)
                if (defaultTab != null) {
                    val tab = when {
                        TextUtils.equals(defaultTab.lowercase(), "all") -> SearchTab.All
                        TextUtils.equals(defaultTab.lowercase(), "sticker") -> SearchTab.Sticker
                        TextUtils.equals(defaultTab.lowercase(), "pack") -> SearchTab.Pack
                        TextUtils.equals(defaultTab.lowercase(), "tag") -> SearchTab.Tag
                        TextUtils.equals(defaultTab.lowercase(), "template") -> SearchTab.Template
                        TextUtils.equals(defaultTab.lowercase(), "aigenerated") -> SearchTab.AIGenerated
                        else -> SearchTab.All
                    }
                    putExtra("defaultTab", tab)
                }
            }
            context.startActivity(intent)
        }

        /**
         * Passes no search word, so autoSearch ends up false.
         */
        @JvmStatic
        fun startFromPortal(context: Context, portal: String?) {
            launch(context, portal)
        }
    }

    /**
     * The fragment gets the first chance at the Back key, and only while it is added. If it
     * consumes the key, the activity stays open.
     */
    override fun onBackPressed() {
        if (resultFragment.isAdded && resultFragment.handleBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    val containerViewModel by viewModels<SearchContainerViewModel>()
    val searchViewModel by viewModels<SearchViewModel>()

    /**
     * This default applies only until onCreate reads the "portal" extra.
     */
    private var portal = "MainMaker"
    private var fromPage: String? = null
    private var clickAction: String? = null
    /**
     * Lazy creation reads portal and fromPage. The first access must therefore come after onCreate
     * assigns them, otherwise the fragment is built with the defaults.
     */
    private val resultFragment: SearchContainerFragment by lazy { createResultFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        portal = intent.getStringExtra("portal") ?: "MainMaker"
        fromPage = intent.getStringExtra("from")
        // With no explicit click extra, a "Main" portal plus any from value yields "box". For
        // example, portal "Main" with from "home" gives "box", while portal "MainMaker" gives
        // null.
        clickAction = intent.getStringExtra("click") ?: if (portal == "Main" && fromPage != null) {
            "box"
        } else {
            null
        }
        // Only the "direct" click action keeps the keyboard hidden on entry and resizes the window
        // for it.
        if (clickAction == "direct") {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }

        setContentView(R.layout.sk_activity_search)
        // Must follow setContentView, because the replace targets fragment_container inside that
        // layout.
        attachResultFragment()

        // "from" and "click" are added only when they are non-null, so the event never carries
        // null values.
        val analyticParams = hashMapOf<String, String>(
            "portal" to portal,
        )

        fromPage?.let { analyticParams["from"] = it }
        clickAction?.let { analyticParams["click"] = it }

        Analytics.logEvent("Search_Open", analyticParams)
        StickerFloatHelper.addFloat(this)
    }

    private fun attachResultFragment() {
        supportFragmentManager.beginTransaction().run {
            replace(R.id.fragment_container, resultFragment)
            commit()
        }
    }

    private fun createResultFragment(): SearchContainerFragment {
        // A missing search word becomes an empty string.
        val keyWord = intent.getStringExtra("searchWord").orEmpty()
        val source = portal
        // Stays null when launch was called without defaultTab.
        val tab = intent?.getSerializableExtra("defaultTab") as? SearchTab
        val fragment = SearchContainerFragment.newInstance(
            keyWord = keyWord,
            source = source,
            defaultTab = tab,
            style = SearchStyle.WITH_SUGGEST,
            fromPage = fromPage,
            frozenWorld = intent.getStringExtra("frozenWord"),
            autoSearch = intent.getBooleanExtra("autoSearch",keyWord.isNotBlank())
        )
        return fragment
    }
}
