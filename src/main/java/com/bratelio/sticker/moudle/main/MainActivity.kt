/*
 * Hosts the main tabbed screen: it puts one fragment per visible tab id into the pager, adds a
 * bottom navigation fragment and a title bar with a search header, and turns deep links, share
 * extras, push extras and event-bus codes into tab switches or launches. onCreate builds the
 * banner helper, presenter, quit-ad manager, views and event subscriptions, then opens the default
 * tab. onNewIntent only replaces the intent; onResume reads its extras later and removes them as
 * it handles them. Every tab change in this class goes through openTab, which maps a tab id to its
 * position in tabIds and then updates the title bar, search header and bottom bar. A static
 * instance is set in onCreate and cleared in onCleanup, so activity returns null once cleanup has
 * run.
 */
package com.bratelio.sticker.moudle.main

import ads.HDStickerDialog
import ads.RecommendAdController
import app.ads2.AdConfig2
import ads.manager.AdManager
import app.analytics2.Analytics
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.enableEdgeToEdge
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import core.AppContext
import app.dialogs2.BottomBannerAd
import base.BaseFragment
import app.bookmark2.BookmarkListFragment
import com.google.android.material.appbar.AppBarLayout
import com.calrolin.common.utils.ThreadUtils
import com.calrolin.uc.UserCenter
import com.bratelio.serverAnalysis.ItemConfig
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.icon.TaskRemovedService
import com.bratelio.sticker.moudle.main.hover.MainNavigationV4Fragment
import com.bratelio.sticker.moudle.main.mine.acticity.SettingsActivity
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.maker.kit.KitMainCenterPageFragment
import com.bratelio.sticker.moudle.message.list.NotificationListActivity
import com.bratelio.sticker.moudle.search.SearchActivity
import com.bratelio.sticker.utils.DailyOpenTracker
import com.bratelio.sticker.utils.ServiceUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.ToastUtils
import com.bratelio.sticker.widgets.MainPagerIndicator
import app.config2.FlagHelper
import app.config2.InputOptions
import app.config2.RemoteConfigLoader
import ads.reward.CmpHelper
import ads.reward.RewardedAdGate
import app.lifecycle.ActivityBase
import app.feed.FeedPlaceholder
import app.binding.MainHeaderBinding
import deeplink.DeepLinkTracker
import app.deeplink2.DeferredDeepLink
import app.event.EventBus
import app.extensions.isGone
import app.extensions.setOnInsetsApplied
import app.extensions.subscribeOnLifecycle
import app.search.SearchFragment
import app.sticker.cloud.GlobalSettingsHelper
import app.sylatia.PlGuideEvent
import app.sylatia.SlGuideEvent
import app.sticker2.AdShowLimit
import app.sticker2.LocalStickerHelper
import app.sticker2.StickerFloatHelper
import app.sticker2.WhatsAppHelper
import home.MainPresenter
import app.quit.QuitAdManager
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.listener.ItemListenerAdapter
import com.bratelio.sticker.pojo.SearchSuggest
import log.Logger2
import app.mine.MineFragment
import app.pack.list.PackListFragment
import app.storage.PreferenceStore
import app.push.PushSourceMapper
import app.push.PushSource.getPushSource
import app.push.PushType.getPushType
import browser.RecoveryManager
import app.target.ItemReporter
import tenor.SearchApi
import app.share3.ShareDialogFragment
import dorvaria.StickerListFragment
import superman.SuperManConfig
import app.config.ContentRcConfig
import titlebar.TitleBar
import app.tools.MakerType
import tracking.EventTracker
import verify.IntegrityHelper

/**
 * Acts as the DeepLinkRunner through run, which onResume also calls directly on every resume.
 */
class MainActivity : ActivityBase(), DeferredDeepLink.DeepLinkRunner {
    internal lateinit var binding: MainHeaderBinding

    /**
     * Read from remote config once per activity, on first use in setupTitleBar; openSearch later
     * reads its freeze-cursor flag. NONE locking assumes only the main thread touches it.
     */
    private val adConfig: InputOptions by lazy(LazyThreadSafetyMode.NONE) {
        createAdConfig()
    }
    /**
     * Trimmed remote suggest-style value, or empty when the config gives null. Because it is read
     * only once, loadByStyle and onResume always compare against the same value for the activity's
     * life.
     */
    private val styleTag: String by lazy(LazyThreadSafetyMode.NONE) {
        createStyleTag()
    }

    /**
     * Dereferenced with !! in onBackPressed and onResume, so those must not run after onDestroy
     * sets it to null.
     */
    private var navHelper: QuitAdManager? = null
    private var presenter: MainPresenter? = null
    /**
     * Latest inset reported by the bottom banner; it is handed to the navigation fragment at
     * creation and again on each banner callback.
     */
    private var bottomInset: Int = 0
    /**
     * System-bar top inset saved by applyWindowInsets; setAppBarVisible(true) puts it back as top
     * padding.
     */
    private var topInset: Int = 0
    /**
     * Pager bottom padding as laid out, captured before the banner callback begins overriding it.
     */
    private var pagerBottomPadding: Int = 0
    private var bottomBarEnabled: Boolean = true
    /**
     * The order of this list defines tab positions: navigation indexes, indicator positions and
     * pendingTab all count against it.
     */
    internal val tabIds: List<Int> = ContentRcConfig.getVisibleTabIds()
    /**
     * Keeps insertion order, and openTab looks up the header fragment by the tab's position in
     * tabIds, so positions line up only when createTabFragment returns a fragment for every listed
     * id.
     */
    private val fragmentSet: MutableSet<BaseFragment> = mutableSetOf()
    /**
     * Last fragment shown in the search header; events 200001 and 200002 refresh the header from
     * it.
     */
    private var currentFragment: Fragment? = null
    /**
     * Tab position, with -1 as none. openTab skips the switch when the target position already
     * equals it, and onResume reads it only after a bounds check.
     */
    internal var pendingTab: Int = -1
    /**
     * Non-zero only during the 2000 ms window after a back press that showed the exit toast.
     */
    private var exitPressCount: Int = 0
    private var tabBarVisible: Boolean = false
    private var redDotVisible: Boolean = false

    private var titleBackButton: TitleBar.Button? = null
    private var notificationButton: TitleBar.Button? = null
    private var settingsButton: TitleBar.Button? = null

    internal var navigationFragment: MainNavigationV4Fragment? = null
    private var layoutHelper: BottomBannerAd? = null
    /**
     * Cleared at the start of each onResume and set when a deep link or share extra is found, so
     * the recommend-dialog check can only end a resume that carried neither.
     */
    private var deepLinkHandled: Boolean = false

    /**
     * Reads "deep_link" first as a Parcelable cast to Uri, then through the typed getter. It
     * tracks the link, lets the presenter and routeDeepLink handle the intent, then removes the
     * extra so the next resume does not replay it. It works on instance, not this, so once
     * onCleanup has run the intent lookups give null.
     */
    override fun run() {
        val launchIntent = instance?.intent
        val uri = launchIntent?.getParcelableExtra<Parcelable>("deep_link") as? Uri
            ?: launchIntent?.getParcelableExtra<Uri>("deep_link")
        DeepLinkTracker.track(launchIntent?.getStringExtra("external_source"), uri?.toString())
        presenter?.handleIntent(launchIntent)
        handleDeepLinkIntent(launchIntent)
        instance?.intent?.removeExtra("deep_link")
    }

    private val actionListener: MainPagerIndicator.IndicatorClickListener =
        object : MainPagerIndicator.IndicatorClickListener {

            // Double taps are ignored on purpose; only single taps change the tab.
            override fun onIndicatorDoubleClick(v: View, pos: Int) {}

            override fun onIndicatorClick(v: View, pos: Int) {
                // Out-of-range positions are dropped silently instead of throwing.
                tabIds.getOrNull(pos)?.let { openTab(it) }
            }
        }


    /**
     * Removes all tab fragments in a single transaction, then empties the set and the static
     * reference, so later openTab calls find no fragment for the header.
     */
    override fun onCleanup() {
        super.onCleanup()
        presenter?.release()
        navHelper?.detach()
        val transaction = supportFragmentManager.beginTransaction()
        fragmentSet.forEach { fragment -> transaction.remove(fragment) }
        transaction.commit()
        fragmentSet.clear()
        instance = null
    }

    override fun onDestroy() {
        // The banner is released before super so it is torn down while the views still exist.
        layoutHelper?.release()
        layoutHelper = null
        super.onDestroy()
        // Undoes the "main_actived" flag put in onCreate.
        AppContext.removeFlag("main_actived")
        EventTracker.track("MainDestroy")
        navHelper = null
        presenter = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to every attached fragment, the navigation fragment included, so
        // each one must ignore request codes it did not start.
        supportFragmentManager.fragments.forEach { fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * With no earlier press, a back press first offers the quit ad; only when no ad is shown does
     * it count the press and show the toast. A press at 0 s shows the toast, a second at 1.5 s
     * finishes, and a second at 2.5 s shows the toast again because the count was reset.
     */
    override fun onBackPressed() {
        if (isFinishing) {
            return
        }

        if (exitPressCount > 0) {
            Analytics.track("Main_Exited")
            finish()
            return
        }

        // A shown quit ad leaves the count at zero, so the next back press offers the ad again
        // instead of exiting.
        if (navHelper!!.showQuitAd()) {
            return
        }

        exitPressCount++
        ToastUtils.showShort(AppContext.getContext(), "Press once again to exit")
        ThreadUtils.runOnUiThreadDelayed({ exitPressCount = 0 }, 2000L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so code running during creation can already reach this
        // activity through activity.
        instance = this
        // Edge-to-edge is set up before super and before setContentView; the insets listener added
        // at the end of onCreate then applies the padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)
        AppContext.put("main_actived", true)
        binding = MainHeaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        CmpHelper.updateStatusLabel()
        // The consent helper is created only when the gate reports consent granted; the lifecycle
        // observer is given the helper so it can be dropped on destroy.
        if (RewardedAdGate.isConsentGranted()) {
            val cmpHelper = CmpHelper(this)
            cmpHelper.requestConsent()
            lifecycle.addObserver(LifecycleDestroyObserver(cmpHelper))
        }
        // Runs before setupViews so layoutHelper and bottomBarEnabled exist when the default tab's
        // openTab reaches updateBottomTabs.
        setupBottomHelper()
        GlobalSettingsHelper.updateFirstInState()
        setLoading(false)
        // The presenter must exist before setupViews and setupEventListener; start is called only
        // after both are wired.
        presenter = MainPresenter(this, this)
        navHelper = QuitAdManager(this)
        setupViews()
        setupEventListener()
        presenter!!.start()
        RecommendAdController.preload(this)
        trackPushSource(intent)
        // Builds the "Main_Open" analytics parameters off the main thread; each push key is added
        // only when its extra is present and non-empty.
        lifecycleScope.launch(Dispatchers.IO) {
            val collectPortal = intent?.getStringExtra("collect_portal")
            val infoAnaly = HashMap<String, String>()
            Logger2.info("MainActivity", "main collectPortal = $collectPortal")
            intent?.let {
                val pushParentLabel =
                    it.getStringExtra("push_parent_label")?.takeUnless { value -> TextUtils.isEmpty(value) }
                pushParentLabel?.let {
                    infoAnaly["push_label"] = pushParentLabel
                    Logger2.info("MainActivity", "main push_label = $pushParentLabel")
                }
            }
            val pushIsAnim = intent?.getIntExtra("push_is_anim", -1) ?: -1
            Logger2.info("MainActivity", "main pushIsAnim = $pushIsAnim")
            // -1 is the default used when "push_is_anim" is absent, so push_style is looked at
            // only for intents that carry the flag.
            if (pushIsAnim != -1) {
                val source = getPushSource(intent)
                // The mapper's answer wins; without one, the "fcm" and "push_recall" sources give
                // "anim" for 1 and "static" for any other value, and other sources give no style.
                // Example: source "fcm", flag 0, mapper null gives push_style "static".
                val pushState =
                    PushSourceMapper.resolveSourceType(collectPortal, pushIsAnim)
                        ?: if (source == "fcm" || source == "push_recall") {
                            if (pushIsAnim == 1) {
                                "anim"
                            } else {
                                "static"
                            }
                        } else {
                            null
                        }
                pushState?.let {
                    infoAnaly["push_style"] = pushState
                }
            }
            // push_type is recorded only when push_source is, even if the intent carries a type.
            getPushSource(intent)?.takeUnless { TextUtils.isEmpty(it) }?.let { source ->
                infoAnaly["push_source"] = source
                getPushType(intent)?.takeUnless { TextUtils.isEmpty(it) }?.let { type ->
                    infoAnaly["push_type"] = type
                }
            }
            WhatsAppHelper.reportExistingPackages()
            Analytics.track("Main_Open", infoAnaly)
            // When the debug auth value is non-empty it is saved ten seconds later, still inside
            // this IO coroutine.
            val authDebug = SuperManConfig.providerString("debug_http_auth")
            if (!StringUtils.isEmpty(authDebug)) {
                delay(10000)
                UserCenter.getInstance().saveDebugAuth(authDebug)
            }
        }
        AdShowLimit.clearCounts()

        loadByStyle()
        MakerType.preloadAll()

        // Insets are re-applied on every dispatch; applyWindowInsets pads only while the app bar
        // is visible.
        binding.root.setOnInsetsApplied { v, insets ->
            applyWindowInsets(v, insets)
        }
        // The flush delay comes from the server-side item config.
        ItemReporter.postFlush(ItemConfig.load().onMainCreateApiSendDelayTime)
        startTaskRemovedService()
        IntegrityHelper.requestIfNeeded("main_create")
    }

    /**
     * setIntent makes onResume and run read the new intent's extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // New intents get the same push-ad preloading as the launch intent.
        trackPushSource(intent)
    }

    override fun onPause() {
        // The banner pauses before super and the quit-ad dialogs are dismissed after it, mirroring
        // the onResume order.
        layoutHelper?.onPause()
        super.onPause()
        navHelper?.dismissAll()
    }

    /**
     * Order matters here. A recovery dialog ends the resume early. Then the deep link and share
     * extras mark deepLinkHandled before run and handleShareIntent consume them. Only
     * after that are the guide, recommend-dialog and quit-ad steps tried, and each one that fires
     * skips the rest.
     */
    override fun onResume() {
        super.onResume()
        layoutHelper?.onResume()
        // The result is kept because, with the latest-view style, a false result makes the browse
        // history load again.
        val sentSuccess = binding.mainSearchHeaderLayout.resumeFlipping()
        if (RecoveryManager.tryShow(this, DiversionDialogListener())) {
            return
        }
        if (styleTag == "style_latest_view" && !sentSuccess) {
            reportBrowseHistory()
        }
        // Reset before run and handleShareIntent, which may set it again for this resume.
        deepLinkHandled = false
        launchMainJob()
        refreshMineTab()
        presenter!!.resume()
        // Bounds are checked first because pendingTab may still be -1 when the first resume runs.
        if (pendingTab >= 0 && pendingTab < tabIds.size && (tabIds[pendingTab] == R.id.nav_Chat)) {
            StickerFloatHelper.hideFloatView(this)
        }
        val intent = getIntent()
        // Only the typed getter is tried here, so a link that only run's Parcelable cast finds
        // does not set the flag.
        val deepLink = intent?.getParcelableExtra<Uri>("deep_link")
        if (deepLink != null) {
            deepLinkHandled = true
        }
        Logger2.info("MainActivity", "Pause Intent Source : " + getExternalSource(intent))
        run()
        handleShareIntent()
        // With no deep link or share handled, an open recommend dialog ends this resume before the
        // guides and the quit-ad preload.
        if (!deepLinkHandled && HDStickerDialog.isRecommendShowing(supportFragmentManager)) {
            return
        }
        // "enable_ad" false suppresses ads for a single resume: the extra is written back to true,
        // both guides are tried, and the method returns.
        if (intent != null) {
            val enable = intent.getBooleanExtra("enable_ad", true)
            if (!enable) {
                intent.putExtra("enable_ad", true)
                showPlGuide()
                showSlGuide()
                return
            }
        }
        // If the recommend dialog is shown now, the quit-ad preload waits for a later resume.
        if (HDStickerDialog.showIfNeeded(supportFragmentManager)) {
            return
        }
        navHelper!!.preloadAd()
    }

    /**
     * Removes the "shareFromOther" extra whether or not the share feature is on, so a share intent
     * is acted on at most once; the dialog and deepLinkHandled depend on the remote flag.
     */
    private fun handleShareIntent() {
        intent?.let {
            val shareUri = it.getParcelableExtra<Uri?>("shareFromOther")
            if (shareUri != null) {
                if (RemoteConfigLoader.getInstance().isOpenShareFromOther) {
                    deepLinkHandled = true
                    val shareDialogFragment = ShareDialogFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("image", shareUri)
                    shareDialogFragment.arguments = bundle
                    shareDialogFragment.show(supportFragmentManager, null)
                }
                intent.removeExtra("shareFromOther")
            }
        }
    }

    /**
     * "style_hot" loads trending suggestions, "style_latest_view" shows browse history, and any
     * other value, empty included, loads latest suggestions.
     */
    private fun loadByStyle() {
        when (styleTag) {
            "style_hot" -> loadHotStickers()
            "style_latest_view" -> reportBrowseHistory()
            else -> loadLatestStickers()
        }
    }

    private fun reportBrowseHistory() {
        binding.mainSearchHeaderLayout.setSearchWords(SearchApi.loadHistory(), "user_browse_history", 5000)
    }

    /**
     * Items that are not SearchSuggest are filtered out before display, and a failed fetch clears
     * the top words; both run on the main thread because the callbacks may not.
     */
    private fun loadHotStickers() {
        SearchApi.fetchSuggestions(false, object : ItemListenerAdapter() {
            override fun onItemsChanged(
                refresh: Boolean,
                isCacheData: Boolean,
                items: MutableList<Any?>?
            ) {
                super.onItemsChanged(refresh, isCacheData, items)
                lifecycleScope.launch(Dispatchers.Main) {
                    TopWordsShowTask(this@MainActivity, items.orEmpty().filterIsInstance<SearchSuggest>()).run()
                }
            }

            override fun onItemsFailed(
                items: MutableList<Any?>?,
                errorCode: String?
            ) {
                super.onItemsFailed(items, errorCode)
                lifecycleScope.launch(Dispatchers.Main) {
                    TopWordsClearTask(this@MainActivity).run()
                }
            }
        })
    }

    /**
     * Only success is overridden, so a failed fetch leaves whatever the header already shows.
     */
    private fun loadLatestStickers() {
        SearchApi.fetchSuggestions(false, object : ItemListenerAdapter() {
            override fun onItemsChanged(
                refresh: Boolean,
                isCacheData: Boolean,
                items: MutableList<Any?>?
            ) {
                super.onItemsChanged(refresh, isCacheData, items)
                lifecycleScope.launch(Dispatchers.Main) {
                    DelayedTopWordsShowTask(this@MainActivity, items.orEmpty().filterIsInstance<SearchSuggest>()).run()
                }
            }
        })
    }

    /**
     * Returns the Job; callers ignore it and relaunch on every resume and on event 400001.
     */
    private fun launchMainJob() = lifecycleScope.launch(Dispatchers.Main) {
        NotificationListActivity.refreshUnread()
    }

    /**
     * Either "external_source" or "portal" equal to "push" triggers the preloads, and each of the
     * two ad slots has its own remote switch.
     */
    private fun trackPushSource(intent: Intent?) {
        intent?.let {
            val externalSource = it.getStringExtra("external_source")
            val portal = it.getStringExtra("portal")
            if (externalSource.isPushSource() || portal.isPushSource()) {
                if (RemoteConfigLoader.getInstance().isPushSdReceiveOpen) {
                    AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("pusdb1"))
                }
                if (RemoteConfigLoader.getInstance().isPushPdReceiveOpen) {
                    AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("pupdb1"))
                }
            }
        }
    }

    /**
     * Missing and empty values both come out as "Unknown".
     */
    private fun getExternalSource(intent: Intent?): String =
        intent?.getStringExtra("external_source").takeUnless {
            TextUtils.isEmpty(
                it
            )
        } ?: "Unknown"

    private fun String?.isPushSource(): Boolean {
        return StringUtils.equalsText(this, "push")
    }

    /**
     * Subscribes for the activity's lifecycle; each code maps to one action, and codes not listed
     * are ignored.
     */
    private fun setupEventListener() {
        subscribeOnLifecycle { msgEvent ->
            when (msgEvent.code) {
                200001,
                200002 -> currentFragment?.let { fragment ->
                    ThreadUtils.runOnUiThread {
                        // Header updates are posted to the UI thread because the event may arrive
                        // on another thread.
                        updateSearchHeader(fragment)
                    }
                }

                400001 -> launchMainJob()

                400004 -> switchToStickerTab()

                400005 -> {
                    switchRalreRix()
                }

                610000 -> {
                    // Blank messages are dropped; otherwise the message is parsed as a Uri and
                    // opened only once the activity is resumed.
                    msgEvent.message?.takeUnless(String::isBlank)?.let {
                        val uri = Uri.parse(msgEvent.message)
                        lifecycleScope.launchWhenResumed {
                            OpenUriCoroutine(this@MainActivity, uri).run()
                        }
                    }
                }

                // The red dot shows only when the message is exactly "Red"; any other message,
                // null included, hides it.
                640000 -> setRedDotVisible("Red" == msgEvent.message)
            }
        }
    }

    /**
     * Waits 1000 ms, opens the sticker tab, then asks the first StickerListFragment in fragmentSet
     * to select "for_you" and stops the loop there.
     */
    private fun switchRalreRix() {
        try {
            Logger2.info("MainActivity", "switch daily top start")
            lifecycleScope.launch {
                delay(1000)
                openTab(R.id.nav_Sticker)
                fragmentSet.forEach {
                    if (it is StickerListFragment) {
                        it.onSelectTab("for_you")
                        return@launch
                    }
                }
            }

        } catch (t: Throwable) {
            Logger2.info("MainActivity", "switch daily top fail e = $t")
        }
    }

    /**
     * Remote config names the entrance page, with "sticker" as the default, and the open is
     * recorded before the tab is opened in first-in mode.
     */
    private fun loadDefaultTab() {
        val entrance =
            RemoteConfigLoader.getInstance().getPageEntrance("main", "sticker")
        DailyOpenTracker.create("main").markOpened()
        openTab(tabIdOf(entrance!!), onFirstIn = true)
    }

    /**
     * Unknown names map to the sticker tab, and a tab that is not visible falls back to the first
     * visible one. Example: "maker" when nav_Tool is missing from tabIds gives tabIds.first().
     */
    private fun tabIdOf(name: String): Int = when (name) {
        "chat" -> R.id.nav_Chat
        "mine" -> R.id.nav_Mine
        "maker" -> R.id.nav_Tool
        "anim", "tenor" -> R.id.nav_Default
        "collection" -> R.id.nav_Collection
        "pack" -> R.id.nav_Pack
        else -> R.id.nav_Sticker
    }.takeIf(tabIds::contains) ?: tabIds.first()

    /**
     * Runs in a main-thread coroutine, so calls from onCreate take effect after creation returns.
     * The title back button, search header and mine buttons are refreshed even when the tab is
     * already current; only the switch itself, soft input, bottom bar and float view are skipped
     * then.
     */
    fun openTab(
        pageId: Int,
        tag: String? = null,
        onFirstIn: Boolean = false,
        portal: String? = null,
    ) = lifecycleScope.launch(Dispatchers.Main) {
        // Tab ids that are not visible end the call before anything changes.
        val position = indexOfTab(pageId).takeIf { it != -1 } ?: return@launch
        updateTitleBackButton(pageId)
        fragmentSet.elementAtOrNull(position)?.let { updateSearchHeader(it) }
        selectMineTab(pageId)
        if (pendingTab == position) {
            return@launch
        }
        SwitchTabTask(portal, this@MainActivity, pageId, tag.orEmpty(), onFirstIn).run()
        // The first-in open and later switches use different soft input modes.
        setSoftInputMode(onFirstIn)
        updateBottomTabs(pageId)
        openChatOrTab(pageId)
    }

    fun hideNavigationBar() {
        navigationFragment?.setExpanded(false)
    }

    fun showNavigationBar() {
        navigationFragment?.setExpanded(true)
    }

    /**
     * Read by other screens; its value is decided once in setupBottomHelper.
     */
    fun isBottomBarEnabled(): Boolean = bottomBarEnabled

    /**
     * Settings and notification buttons are shown and hidden together.
     */
    private fun setTabBarsVisible(visible: Boolean) {
        tabBarVisible = visible
        settingsButton?.view?.visibility = if (tabBarVisible) View.VISIBLE else View.GONE
        notificationButton?.view?.visibility = if (tabBarVisible) View.VISIBLE else View.GONE
    }

    private fun setRedDotVisible(visible: Boolean) {
        redDotVisible = visible
        updateRedDot(visible)
    }

    // 35 = always hidden + adjust pan, 34 = hidden + adjust pan
    internal fun setSoftInputMode(isDefault: Boolean) {
        window?.setSoftInputMode(if (!isDefault) 35 else 34)
    }

    /**
     * The settings and notification buttons appear only on the mine tab.
     */
    internal fun selectMineTab(tabId: Int) {
        setTabBarsVisible(tabId == R.id.nav_Mine)
    }

    /**
     * Returns the first matching position, or -1 when the id is not among the visible tabs.
     */
    private fun indexOfTab(pageId: Int): Int {
        for (i in tabIds.indices) {
            if (tabIds[i] == pageId) {
                return i
            }
        }
        return -1
    }

    private fun createAdConfig(): InputOptions =
        RemoteConfigLoader.getInstance().mainSearchInteractionConf

    /**
     * Its argument is a tab id: the chat tab hides the float view, and every other tab asks for it
     * to be shown again.
     */
    private fun openChatOrTab(index: Int) {
        if (index == R.id.nav_Chat) {
            StickerFloatHelper.hideFloatView(this)
        } else {
            StickerFloatHelper.notifyFloatAsync(this, false, "Main")
        }
    }

    /**
     * The button is created and added to the title bar on the first call only; later calls just
     * keep it disabled and show it only for nav_Default.
     */
    internal fun updateTitleBackButton(index: Int) {
        if (titleBackButton == null) {
            titleBackButton = TitleBar.Button(this, R.drawable.icon_search_back)
            binding.mainSearchHeaderLayout.mainTitle.addButton(titleBackButton)
        }
        titleBackButton?.view?.isEnabled = false
        titleBackButton?.view?.isGone = index != R.id.nav_Default
    }

    /**
     * Fragments that are not BaseFragment leave the header unchanged. An empty title falls back to
     * the chat title, and the search bar and its background show only for sticker and pack lists
     * while the search feature flag is on.
     */
    internal fun updateSearchHeader(fragment: Fragment) {
        if (fragment !is BaseFragment) {
            return
        }
        binding.mainSearchHeaderLayout.let {
            currentFragment = fragment
            val title = fragment.title
            it.mainTitle.setTitle(
                if (StringUtils.isEmpty(title)) getString(R.string.txt_chat_top_bar_title) else title
            )
            val showSearchBar =
                (fragment is StickerListFragment || fragment is PackListFragment) && RemoteConfigLoader.getInstance().isSearchFeatureEnabled
            val searchHint = when {
                fragment is StickerListFragment -> getString(R.string.top_bar_sticker_search_hint)
                fragment is PackListFragment -> getString(R.string.top_bar_pack_search_hit)
                else -> ""
            }
            it.setSearchHint(searchHint)
            it.setSearchBarShown(showSearchBar)
            it.updateBgHeaderVisibility(binding.bgMainSearchHeader, showSearchBar)
            // An INVISIBLE title is collapsed to GONE only for the search tab, so it takes no
            // space there.
            if (it.mainTitle.visibility == View.INVISIBLE && fragment is SearchFragment) {
                it.mainTitle.visibility = View.GONE
            }
        }
    }

    /**
     * Navigation is set up before the pager because setupPager ends by opening the default tab,
     * which updates the navigation fragment.
     */
    private fun setupViews() {
        setupTitleBar()
        setupNavigation()
        setupPager()
        setupAppBarListener()
    }

    private fun setupTitleBar() {
        settingsButton = TitleBar.Button(this, R.drawable.settings_svg)
        notificationButton = TitleBar.Button(this, R.drawable.message_selector)
        settingsButton?.setOnClickListener { view -> openSettings(view) }
        notificationButton?.setOnClickListener { view -> openNotifications(view) }
        // Buttons are added notification first, then settings, then a null entry.
        val builder = TitleBar.TitleBarConfig.TitleBarConfigBuilder()
            .setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
            .setTitleColor(ContextCompat.getColor(this, R.color.black))
            .addButton(notificationButton)
            .addButton(settingsButton)
        val titleBarConfig = builder
            .addButton(null)
            .setTitleBackVisible(false)
            .setActionBackVisible(false)
            .build()
        binding.mainSearchHeaderLayout.mainTitle.apply {
            setConfig(titleBarConfig)
            clearPadding()
            setTitle(getString(R.string.main_pack))
            actionTitleBackBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        // Consumes adConfig, which triggers its lazy load from remote config.
        binding.mainSearchHeaderLayout.setSearchConfig(adConfig)
        // Search clicks pass the word, its source and the direct flag to openSearch.
        binding.mainSearchHeaderLayout.setOnSearchClickListener { word, from, full ->
            openSearch(word, from, full)
        }
    }

    private fun setupNavigation() {
        // The inset passed here is the value known at creation; later banner callbacks update it
        // through setInset.
        val fragment = MainNavigationV4Fragment().apply {
            setInset(bottomInset)
            attachHideBehavior(binding.navigationContainer)
            setOnItemClickListener { index -> onNavigationTabSelected(index) }
        }
        navigationFragment = fragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.nav_container, navigationFragment!!)
        transaction.commit()
    }


    /**
     * The pager stays INVISIBLE here. Each tab fragment replaces the container whose view id
     * equals its tab id and is capped at STARTED, so none reaches RESUMED through this
     * transaction.
     */
    private fun setupPager() {
        binding.pagerView.visibility = View.INVISIBLE
        val tx = supportFragmentManager.beginTransaction()
        tabIds.forEach { tabId ->
            val fragment = createTabFragment(tabId)
            if (null != fragment) {
                fragmentSet.add(fragment)
                tx.replace(tabId, fragment)
                tx.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
        tx.commit()
        loadDefaultTab()
    }

    /**
     * nav_Create gets a placeholder, and ids not listed give null, so no fragment is added for
     * them.
     */
    private fun createTabFragment(tabId: Int): BaseFragment? {
        return when (tabId) {
            R.id.nav_Default -> {
                SearchFragment().apply { title = this@MainActivity.getString(R.string.name_search) }
            }

            R.id.nav_Tool -> {
                KitMainCenterPageFragment().apply {
                    title = this@MainActivity.getString(R.string.main_maker)
                }
            }

            R.id.nav_Mine -> {
                MineFragment().apply {
                    title = this@MainActivity.getString(R.string.main_me)
                }
            }

            R.id.nav_Collection -> {
                BookmarkListFragment().apply {
                    title = this@MainActivity.getString(R.string.main_bookmark)
                }
            }

            R.id.nav_Pack -> {
                PackListFragment().apply {
                    setDesignerListener {
                        // Asking the pack list for designers jumps to the chat tab.
                        openTab(R.id.nav_Chat, null, false, null)
                    }
                    title = this@MainActivity.getString(R.string.main_pack)
                }
            }

            R.id.nav_Sticker -> {
                StickerListFragment().apply {
                    title = this@MainActivity.getString(R.string.top_bar_name_sticker)
                }
            }

            R.id.nav_Create -> FeedPlaceholder().apply {
                title = this@MainActivity.getString(R.string.main_maker)
            }

            else -> null
        }
    }

    /**
     * The original pager padding is saved first so the banner callback can compute max(original,
     * inset). Example: original 24 and inset 150 give 150; inset 0 gives back 24. bottomBarEnabled
     * and the sticker bottom bar both come from the same remote ad-type flag.
     */
    private fun setupBottomHelper() {
        pagerBottomPadding = binding.pagerView.paddingBottom
        val adType = RemoteConfigLoader.getInstance().getMainStyleAdType()
        bottomBarEnabled = FlagHelper.isFlagClear(adType)
        val showStickerBottomBar = FlagHelper.isFlagSet(adType)
        layoutHelper = BottomBannerAd(binding.root, showStickerBottomBar) { inset ->
            bottomInset = inset
            binding.pagerView.setPadding(
                binding.pagerView.paddingLeft,
                binding.pagerView.paddingTop,
                binding.pagerView.paddingRight,
                max(pagerBottomPadding, inset)
            )
            navigationFragment?.setInset(bottomInset)
        }
    }

    private fun setupAppBarListener() {
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            if (binding.bgMainSearchHeader.visibility == View.VISIBLE) {
                // Clamped to at least 1 so a zero scroll range does not divide by zero.
                val scrollRange = appBarLayout.totalScrollRange.toFloat().coerceAtLeast(1F)
                // Fades with collapse. Example: range 200 and offset -50 give alpha 0.75 and
                // translation -50.
                val alpha = 1F - abs(offset) / scrollRange
                binding.bgMainSearchHeader.apply {
                    setAlpha(alpha)
                    setTranslationY(offset.toFloat())
                }
            }
        })
    }

    /**
     * Showing always asks for light status bar icons; hiding uses light, or false when null. The
     * call returns early when both visibility and icon style already match.
     */
    internal fun setAppBarVisible(
        show: Boolean,
        light: Boolean? = null,
    ) {
        val barLayoutParams = binding.appBarLayout.layoutParams
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        val resolvedLight = if (show) true else light ?: false
        if ((binding.appBarLayout.visibility == View.VISIBLE) == show && controller.isAppearanceLightStatusBars == resolvedLight) {
            return
        }
        binding.appBarLayout.visibility = if (show) View.VISIBLE else View.GONE
        controller.isAppearanceLightStatusBars = resolvedLight
        // Showing restores the scrolling behavior and top-inset padding; hiding collapses the bar
        // to zero height, drops the behavior and the top padding so content reaches the top edge.
        if (show) {
            barLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val content = binding.pagerView.layoutParams as CoordinatorLayout.LayoutParams
            content.behavior = AppBarLayout.ScrollingViewBehavior()
            binding.pagerView.layoutParams = content
            binding.mainContainer.setPadding(
                binding.mainContainer.paddingLeft,
                topInset,
                binding.mainContainer.paddingRight,
                binding.mainContainer.paddingBottom
            )
        } else {
            barLayoutParams.height = 0
            val content = binding.pagerView.layoutParams as CoordinatorLayout.LayoutParams
            content.behavior = null
            binding.pagerView.layoutParams = content
            binding.mainContainer.setPadding(
                binding.mainContainer.paddingLeft,
                0,
                binding.mainContainer.paddingRight,
                binding.mainContainer.paddingBottom
            )
        }
        binding.appBarLayout.layoutParams = barLayoutParams
    }

    /**
     * Runs only while the app bar is visible, so topInset keeps its last value while the bar is
     * hidden and setAppBarVisible(true) reuses it.
     */
    private fun applyWindowInsets(
        v: View,
        insets: WindowInsetsCompat,
    ) {
        if (binding.appBarLayout.visibility == View.VISIBLE) {
            topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottomPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            binding.mainContainer.setPadding(
                binding.mainContainer.paddingLeft,
                topInset,
                binding.mainContainer.paddingRight,
                bottomPadding
            )
        }
    }

    /**
     * The red dot shows when there are new local stickers or the "new_pack" preference is set;
     * nothing happens when the mine tab is not visible.
     */
    fun refreshMineTab() = lifecycleScope.launch(Dispatchers.Main) {
        val hasNewPack =
            LocalStickerHelper.hasNewStickers() || PreferenceStore.getInstance().getBoolean("new_pack")
        if (indexOfTab(R.id.nav_Mine) == -1) {
            return@launch
        }
        navigationFragment?.setMineRedDotGone(!hasNewPack)
    }

    // Posts the PL guide event for first-day users who have not clicked PL yet
    fun showPlGuide(): Boolean {
        // A remote value of 0 turns the guide off.
        if (RemoteConfigLoader.getInstance().plClickHereGuide == 0) {
            Logger2.info("MainActivity", "pl guide rc not enable")
            return false
        }
        // The guide is posted only while the shown count is below 2, but nothing here increments
        // that count.
        if (PreferenceStore.getInstance().getInt("isHasPlClick", 0) == 0 &&
            GlobalSettingsHelper.getActiveDay() <= 1 &&
            PreferenceStore.getInstance().getLong("showPlGuideTimes") < 2
        ) {
            Logger2.info("MainActivity", ": SHOWPLGUIDE  post")
            EventBus.getInstance().postSticky(PlGuideEvent())
            return true
        } else {
            Logger2.info("MainActivity", "not Day1用户且未有过PL点击行为")
        }
        return false
    }

    // Posts the SL guide event for first-day users who have not clicked SL yet
    fun showSlGuide(): Boolean {
        if (RemoteConfigLoader.getInstance().slClickHereGuide == 0) {
            Logger2.info("MainActivity", "sl guide rc not enable")
            return false
        }
        // Same rules as the PL guide, with the SL keys.
        if (PreferenceStore.getInstance().getInt("isHasSlClick", 0) == 0
            && GlobalSettingsHelper.getActiveDay() <= 1
            && PreferenceStore.getInstance().getLong("showSlGuideTimes") < 2
        ) {
            Logger2.info("MainActivity", ": SHOWSLGUIDE  post")
            EventBus.getInstance().postSticky(SlGuideEvent())
            return true
        } else {
            Logger2.info("MainActivity", "not Day1用户且未有过SL点击行为")
        }
        return false
    }

    /**
     * Used in routeDeepLink when resolving the source link.
     */
    protected fun getPageName(): String = "main"

    /**
     * In freeze mode a tap on the box sends no search word, only the frozen hint, and opens no
     * panel. Example: word "cat", not direct, freeze on gives portal "box", word null, panel false
     * and frozen "cat"; direct gives portal "direct", word "cat" and panel true.
     */
    private fun openSearch(word: String?, from: String, isDirect: Boolean) {
        Analytics.track(
            if (isDirect) "Main_Menu_Search_Direct_Clicked" else "Main_Menu_Search_Clicked",
            hashMapOf("portal" to "Main", "from" to from)
        )
        val isFreezeMode = adConfig.shouldFreezeCursor()
        val portal =
            if (isDirect) "direct" else "box"
        val realword = if (!isDirect && isFreezeMode) null else word
        val showSearchPanel = isDirect || (!isFreezeMode && !word.isNullOrBlank())
        SearchActivity.launch(
            this,
            "Main",
            realword,
            null,
            from,
            portal,
            if (isFreezeMode) word else null,
            showSearchPanel
        )
    }


    companion object {
        /**
         * Static reference to the live activity, cleared in onCleanup.
         */
        private var instance: MainActivity? = null

        val activity: MainActivity?
            get() = instance
    }

    private fun onNavigationTabSelected(index: Int) {
        // Indexes outside tabIds are ignored.
        val target = tabIds.getOrNull(index) ?: return
        openTab(target, null, false, null)
    }

    internal fun updateBottomTabs(tabId: Int) {
        // The navigation margin and the bottom banner host are shown only on the sticker and pack
        // tabs.
        val visible = tabId == R.id.nav_Sticker || tabId == R.id.nav_Pack
        navigationFragment?.setMarginEnabled(visible)
        layoutHelper?.setHostVisible(visible)
    }

    private fun openSettings(view: View) {
        startActivity(Intent(this, SettingsActivity::class.java))
        Analytics.track("Main_Settings_Action_Click")
    }

    private fun openNotifications(view: View) {
        startActivity(Intent(this, NotificationListActivity::class.java))
        Analytics.track("Main_Noti_Action_Click")
    }

    private fun createStyleTag(): String = RemoteConfigLoader.getInstance()
        .mainSearchSuggestStyle
        ?.trim()
        .orEmpty()

    /**
     * Only an ImageView button can take the new icon; visible uses a fixed resource id, and
     * otherwise the normal message selector is restored.
     */
    private fun updateRedDot(visible: Boolean) {
        val button = notificationButton?.view ?: return
        if (button !is ImageView) {
            return
        }
        val resId = if (visible) 2131231409 else R.drawable.message_selector
        lifecycleScope.launch(Dispatchers.Main) {
            (notificationButton?.view as ImageView).setImageResource(resId)
        }
    }


    /**
     * ServiceUtils decides whether the service is started.
     */
    private fun startTaskRemovedService() {
        if (ServiceUtils.shouldStartTaskRemovedService()) {
            startService(Intent(AppContext.getContext(), TaskRemovedService::class.java))
        }
    }

    /**
     * Uses the same two-step lookup as run and logs any exception instead of letting it reach
     * onResume.
     */
    private fun handleDeepLinkIntent(intent: Intent?) {
        try {
            val deepLink =
                intent?.getParcelableExtra<Parcelable>("deep_link") as? Uri
                    ?: intent?.getParcelableExtra<Uri>("deep_link")
                    ?: return
            routeDeepLink(deepLink)
        } catch (e: Exception) {
            Logger2.error("MainActivity", e)
        }
    }

    /**
     * Only paths shaped /m/<page> are routed. Example: /m/pack?tab=new opens the pack tab with tag
     * "new". Known and unknown pages both clear the intent afterwards, so later reads in the same
     * resume, the share extra included, see no intent.
     */
    internal fun routeDeepLink(uri: Uri) {
        try {
            if (uri.pathSegments.size < 2 || !StringUtils.equalsText(uri.pathSegments[0], "m")) {
                return
            }
            val page = uri.pathSegments[1]
            val tab = uri.getQueryParameter("tab")
            val portal = DeferredDeepLink.getSourceLink(intent, getPageName())
            when (page) {
                "search" -> SearchActivity.launch(this, portal, uri.getQueryParameter("text"), tab)
                "tenor" -> openTab(R.id.nav_Default, tab, false, portal)
                "pack" -> openTab(R.id.nav_Pack, tab, false, portal)
                "mine" -> openTab(R.id.nav_Mine, tab, false, portal)
                "make" -> if (tabIds.contains(ContentRcConfig.getTabIdMap()["maker"] ?: -1)) {
                    openTab(R.id.nav_Tool, tab, false, portal)
                } else {
                    ToolsMakerProcess.CREATOR.getInstance().start(this, portal)
                }

                "collection" -> openTab(R.id.nav_Collection, tab, false, portal)
                "sticker" -> openTab(R.id.nav_Sticker, tab, false, portal)
            }
            setIntent(null)
        } catch (t: Throwable) {
            Logger2.error("MainActivity", t)
        }
    }

    /**
     * Does nothing when the sticker tab is not visible, and waits until the activity is resumed
     * before switching.
     */
    private fun switchToStickerTab() {
        val position = indexOfTab(R.id.nav_Sticker)
        if (position == -1) {
            return
        }
        lifecycleScope.launchWhenResumed {
            openTab(tabIds[position], null, false, null)
        }
    }
}
