/*
 * Hosts a tabbed page whose tabs come from the remote kit-center config. Three Compose areas sit
 * above a ViewPager2: a create header, a tool header and a tab row. The pager's callbacks push the
 * page index, the selected page and the scroll offset into state flows that the tab row reads.
 * Tapping a tab moves the pager, so the row and the pager follow each other. Each resume logs an
 * open event with a portal taken from the fragment arguments or, if that is empty, from the
 * tracker source set through onString.
 */
package com.bratelio.sticker.moudle.maker.kit

import app.pack.common.PackTracker
import base.BaseFragment
import adapter.TabFragmentAdapter
import ads.manager.AdManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.ads2.AdConfig2
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.ComposePagerBinding
import app.config2.RemoteConfigLoader
import app.feed.SegmentTabRow
import app.listeners.StringAction
import theme.AppTheme
import app.tools.ToolsAdMaker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class KitMainCenterPageFragment : BaseFragment(), StringAction {
    private var binding: ComposePagerBinding? = null
    private var portal: String? = null
    private var firstResume = true
    /**
     * Page selections made while the fragment is not resumed are not logged as tab clicks.
     */
    private var isResumed = false
    private val packTracker: PackTracker = PackTracker()
    /**
     * These three flows are the only link between the pager callbacks and SegmentTabRow. The row
     * only reads them, and only the pager callbacks write them.
     */
    private val pageIndexFlow = MutableStateFlow(0)
    private val selectedPageFlow = MutableStateFlow(0)
    private val scrollOffsetFlow = MutableStateFlow(0f)
    /**
     * Loaded on first access, which happens in initView. The tab list order fixes both the page
     * order and the tab row order.
     */
    private val config by lazy { RemoteConfigLoader.getInstance().kitCenterContentConfig }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ComposePagerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        packTracker.pause()
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        packTracker.resume()
        // The portal argument wins. The tracker source is used only when the argument is null or
        // empty.
        var resolvedPortal = portal
        if (TextUtils.isEmpty(resolvedPortal)) {
            resolvedPortal = packTracker.source
        }
        Analytics.logEventParams("Main_Make_Open", AnalyticsParams.fromPortal(resolvedPortal))
        // The reset comes only after the source has been read for this event.
        packTracker.reset()
        if (this.firstResume) {
            this.firstResume = false
        }
        ToolsAdMaker.TOOLS_PRELOADER.preload()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        portal = arguments?.getString("portal")
        val adInfo = AdConfig2.getAdInfo("esb1")
        AdManager.getInstance().preloadAds(adInfo)
    }

    private fun initView() {
        // If the view has already been destroyed, nothing is built.
        val b = binding ?: return
        b.composeBottom.setContent {
            AppTheme {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 16.dp, end = 16.dp)
                ) {
                    // Tab taps jump straight to the page with no animation. The row then catches
                    // up through the flows that onPageSelected emits.
                    SegmentTabRow(
                        selectedIndex = pageIndexFlow,
                        selectedTab = selectedPageFlow,
                        indicatorFraction = scrollOffsetFlow,
                        tabs = config.tabs,
                        onTabSelected = { index -> b.viewPager.setCurrentItem(index, false) }
                    )
                }
            }
        }
        b.composeMiddle.setContent {
            AppTheme {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                ) {
                    KitCenterHeaderTool(modifier = Modifier.fillMaxSize(), kitCenterContentConfig = config)
                }
            }
        }
        b.composeTop.setContent {
            AppTheme {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                ) {
                    KitCenterHeaderCreate(
                        modifier = Modifier.fillMaxSize(),
                        fragment = this@KitMainCenterPageFragment,
                        config = config
                    )
                }
            }
        }
        // setContent replaces the earlier content of composeBottom, so this row with 4dp of bottom
        // padding is the one shown.
        b.composeBottom.setContent {
            AppTheme {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 16.dp, end = 16.dp, bottom = 4.dp)
                ) {
                    SegmentTabRow(
                        selectedIndex = pageIndexFlow,
                        selectedTab = selectedPageFlow,
                        indicatorFraction = scrollOffsetFlow,
                        tabs = config.tabs,
                        onTabSelected = { index -> b.viewPager.setCurrentItem(index, false) }
                    )
                }
            }
        }

        b.viewPager.setAdapter(object : TabFragmentAdapter(this@KitMainCenterPageFragment) {
            override fun createFragment(position: Int): Fragment {
                // A position past the end of the tab list falls back to the template page, and so
                // do unknown tab names (see the else branch).
                val type = config.tabs.getOrNull(position) ?: return StickerTemplateFragment.newInstance()
                return when (type) {
                    "Template" -> StickerTemplateFragment.newInstance()
                    "Gallery" -> {
                        val fragment = KitMainCenterGalleryFragment.newInstance()
                        // The gallery page receives this fragment's arguments, so it sees the same
                        // portal.
                        fragment.setArguments(this@KitMainCenterPageFragment.arguments)
                        // A non-empty gallery sends the user to the Template tab. For tabs
                        // ["Gallery","Template"], a gallery that reports isEmpty false makes
                        // selectTab move the pager to index 1.
                        fragment.setCallback({ isEmpty ->
                            if (!isEmpty) {
                                selectTab(config.tabs, b.viewPager, "Template")
                            }
                            Unit
                        })
                        fragment
                    }
                    "Emoji" -> EmojiListFragment.newInstance()
                    else -> StickerTemplateFragment.newInstance()
                }
            }

            override fun getItemCount(): Int {
                return config.tabs.size
            }
        })
        // Setting the limit to the tab count keeps every page created and alive, so switching tabs
        // does not rebuild the pages.
        b.viewPager.setOffscreenPageLimit(config.tabs.size)
        b.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Runs on every scroll frame. It feeds the tab row the current position and the 0
                // to 1 offset used to place its indicator between two tabs.
                viewLifecycleOwner.lifecycleScope.launch {
                    pageIndexFlow.emit(position)
                    scrollOffsetFlow.emit(positionOffset)
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewLifecycleOwner.lifecycleScope.launch {
                    pageIndexFlow.emit(position)
                    selectedPageFlow.emit(position)
                }
                if (isResumed) {
                    val params = HashMap<String, Any>()
                    // If the position has no tab name, the event is reported as "Template".
                    val type = config.tabs.getOrNull(position) ?: "Template"
                    params["portal"] = type
                    Analytics.logEvent("Make_Tab_Click", params)
                }
            }
        })
    }

    private fun selectTab(tabs: List<String>, viewPager2: ViewPager2, targetTabName: String) {
        // Any exception thrown while switching is caught and dropped.
        runCatching {
            val indexOf = tabs.indexOf(targetTabName)
            // If the tab list has no tab by that name, the pager stays where it is.
            if (-1 != indexOf) {
                // Unlike tab taps, this switch uses the default smooth scroll.
                viewPager2.setCurrentItem(indexOf)
            }
        }
    }


    /**
     * The stored source is used on the next resume, and only when the portal argument is empty.
     */
    override fun onString(portal: String?) {
        packTracker.source = portal
    }
}
