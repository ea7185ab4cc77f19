/*
 * Builds a tabbed search screen: it creates one child page for each tab in the config from
 * SearchTabManager, puts the pages in a ViewPager and links a TabLayout to the pager, giving each
 * tab a custom label view. Two activity-scoped view models are used. Search and keyword events
 * from the first are passed on to the second's search call, and the first's tab stream selects the
 * matching tab. Tab positions, indexes into the page list and getIndex lookups all rely on the
 * same config order. setupTabs runs before the collectors start, so the tabs exist by the time the
 * tab stream selects one.
 */
package com.bratelio.sticker.moudle.search

import aisearch.AiGenerateResultFragment
import app.analytics2.Analytics
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import base.BaseFragment
import app.binding.TabPagerBinding5
import com.google.android.material.tabs.TabLayout
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.search.model.SearchTab
import app.config2.FeatureConfig
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import manager.SearchTabManager
import app.search4.SearchAllFragment
import app.search4.SearchPackFragment
import app.search4.SearchStickerFragment
import tag.TagTab
import app.search.template.SearchTemplateFragment
import app.sticker.ui3.StickerPagerAdapter
import app.search5.SearchViewModel

class SearchFragment : Fragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView; reading binding outside that
     * window throws, because of the !! in the getter.
     */
    private var _binding: TabPagerBinding5? = null
    private val binding get() = _binding!!

    /**
     * This is the view model from this package, not the one imported from app.search5 on the next
     * line; both are scoped to the activity, so their state outlives this fragment's view.
     */
    private val tabViewModel by activityViewModels<com.bratelio.sticker.moudle.search.SearchViewModel>()
    private val searchViewModel by activityViewModels<SearchViewModel>()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes attachToRoot false because the fragment manager attaches the returned root
        // itself.
        _binding = TabPagerBinding5.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view references once the view is gone, since the fragment object can outlive
        // its view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tabs must exist before the tab collector runs, because it looks tabs up by position.
        setupTabs()
        launchCollectors()
    }

    private fun launchCollectors() {
        // Launched in the view lifecycle scope, so the collector is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            tabViewModel.actionFlow.collectLatest { event ->
                when (event) {
                    is SearchEvent.SearchRequest -> {
                        // Search requests and keyword events are handled the same way: each passes
                        // its keyword on with false as the second argument.
                        searchViewModel.search(event.keyword, false)
                    }

                    // Events with no content are ignored.
                    SearchEvent.NoneEvent -> {}
                    is SearchEvent.KeywordEvent -> {
                        searchViewModel.search(event.keyword, false)
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            tabViewModel.tabFlow.collectLatest { tab ->
                if (tab != null) {
                    binding.tabLayout.selectTab(
                        binding.tabLayout.getTabAt(SearchTabManager.getConfig().getIndex(tab))
                    )
                }
            }
        }
    }

    private fun setupTabs() {
        // The index of each page in this list equals its tab position, because setupWithViewPager
        // creates the tabs from the adapter in this order.
        val fragments = mutableListOf<BaseFragment>()
        val tabConfig = SearchTabManager.getConfig()

        tabConfig.tabs.forEach { tab ->
            val fragment: BaseFragment = when (tab) {
                // The All page's retry callback moves to the Pack tab, and its close callback
                // moves to the Sticker tab.
                SearchTab.All -> SearchAllFragment.newInstance()
                    .also { allFragment ->
                        allFragment.setRetryCallback { selectPackTab() }
                        allFragment.setCloseCallback { selectStickerTab() }
                    }

                SearchTab.Sticker -> SearchStickerFragment.newInstance()
                SearchTab.Pack -> SearchPackFragment.newInstance()
                SearchTab.AIGenerated -> AiGenerateResultFragment.newInstance()
                SearchTab.Template -> SearchTemplateFragment.newInstance()
                SearchTab.Tag -> TagTab()
            }.apply {
                // For example, SearchTab.Pack gets the title "Pack", and only AIGenerated gets the
                // spaced title "AI Generated".
                title = if (tab == SearchTab.AIGenerated) "AI Generated" else tab.name
                // The key is the raw enum name; it is used in analytics event names and to find
                // the AI tab when labels are built.
                tabKey = tab.name
            }

            fragments.add(fragment)
        }


        val viewPager = binding.viewPager
        // Uses childFragmentManager so the pages are nested in this fragment.
        val adapter = StickerPagerAdapter(childFragmentManager, fragments)
        viewPager.adapter = adapter
        // Keeps every page attached; for example, five pages give a limit of 4, so no page is
        // destroyed when the user swipes away from it.
        viewPager.offscreenPageLimit = fragments.size - 1

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // For example, selecting the Sticker page logs "Search_Sticker_Tab".
                Analytics.logEvent("Search_${fragments[position].tabKey}_Tab")
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })


        val tabLayout = binding.tabLayout
        // When the feature flag is off, the tab mode and gravity come from the layout.
        if (FeatureConfig.isEnabled) {
            tabLayout.tabMode = TabLayout.MODE_FIXED
            // GRAVITY_FILL makes fixed tabs share the full width.
            tabLayout.tabGravity = TabLayout.GRAVITY_FILL
            // Clears the minimum width so the fixed tabs can shrink to share the width.
            tabLayout.minimumWidth = 0
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Selection styling: the title is reapplied in the semibold font. The AI tab gets a
            // gradient shader and a visible icon; every other tab hides its icon and takes a color
            // resource.
            @SuppressLint("ResourceAsColor")
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabView = tab.customView
                tabView?.run {
                    findViewById<TextView>(R.id.tvLabel).apply {
                        text = fragments[tab.position].title
                        typeface = tabLayout.context?.let { ResourcesCompat.getFont(it, R.font.gilroy_semibold) }
                    }
                    val icon = findViewById<ImageView>(R.id.ivIcon)
                    if (tab.position == SearchTabManager.getConfig().getIndex(SearchTab.AIGenerated)) {
                        val tvLabel = findViewById<TextView>(R.id.tvLabel)
                        val paint = tvLabel.paint
                        // Measures the current text so the gradient spans the label; it runs from
                        // (0,0) to (width, textSize), and CLAMP repeats the end colors past that
                        // span.
                        val width = paint.measureText(tvLabel.text.toString())
                        val shader = LinearGradient(
                            0f, 0f, width, tvLabel.textSize,
                            intArrayOf(
                                Color.parseColor("#4BB3FF"),
                                Color.parseColor("#A862FF"),
                                Color.parseColor("#E062FF"),
                                Color.parseColor("#FFB867")
                            ), null, Shader.TileMode.CLAMP
                        )
                        tvLabel.paint.shader = shader
                        icon.visibility = View.VISIBLE
                    } else {
                        icon.visibility = View.GONE
                        findViewById<TextView>(R.id.tvLabel).apply {
                            setTextColor(requireContext().getColor(com.airbnb.lottie.R.color.material_deep_teal_200))
                        }
                    }
                    // Asks for a new layout because the font change can change the label's size.
                    requestLayout()
                }
            }

            // On deselection the AI tab keeps its gradient and icon, while other tabs switch to
            // the semibold font and a fixed hex grey text color and hide their icon.
            @SuppressLint("ResourceAsColor")
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabView = tab.customView
                tabView?.run {
                    findViewById<TextView>(R.id.tvLabel).apply {
                        text = fragments[tab.position].title
                    }
                    val icon = findViewById<ImageView>(R.id.ivIcon)
                    if (tab.position == SearchTabManager.getConfig().getIndex(SearchTab.AIGenerated)) {
                        val tvLabel = findViewById<TextView>(R.id.tvLabel)
                        val paint = tvLabel.paint
                        val width = paint.measureText(tvLabel.text.toString())
                        val shader = LinearGradient(
                            0f, 0f, width, tvLabel.textSize,
                            intArrayOf(
                                Color.parseColor("#4BB3FF"),
                                Color.parseColor("#A862FF"),
                                Color.parseColor("#E062FF"),
                                Color.parseColor("#FFB867")
                            ), null, Shader.TileMode.CLAMP
                        )
                        tvLabel.paint.shader = shader
                        icon.visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvLabel).apply {
                            typeface = tabLayout.context?.let { ResourcesCompat.getFont(it, R.font.gilroy_semibold) }
                            icon?.visibility = View.GONE
                            setTextColor(Color.parseColor("#999999"))
                        }
                    }
                }
            }

            // Reselecting a tab applies the same styling as onTabSelected.
            override fun onTabReselected(tab: TabLayout.Tab) {
                val tabView = tab.customView
                tabView?.run {
                    findViewById<TextView>(R.id.tvLabel).apply {
                        text = fragments[tab.position].title
                        typeface = tabLayout.context?.let { ResourcesCompat.getFont(it, R.font.gilroy_semibold) }
                    }
                    val icon = findViewById<ImageView>(R.id.ivIcon)
                    if (tab.position == SearchTabManager.getConfig().getIndex(SearchTab.AIGenerated)) {
                        val tvLabel = findViewById<TextView>(R.id.tvLabel)
                        val paint = tvLabel.paint
                        val width = paint.measureText(tvLabel.text.toString())
                        val shader = LinearGradient(
                            0f, 0f, width, tvLabel.textSize,
                            intArrayOf(
                                Color.parseColor("#4BB3FF"),
                                Color.parseColor("#A862FF"),
                                Color.parseColor("#E062FF"),
                                Color.parseColor("#FFB867")
                            ), null, Shader.TileMode.CLAMP
                        )
                        tvLabel.paint.shader = shader
                        icon.visibility = View.VISIBLE
                    } else {
                        icon.visibility = View.GONE
                        findViewById<TextView>(R.id.tvLabel).apply {
                            setTextColor(requireContext().getColor(com.airbnb.lottie.R.color.material_deep_teal_200))
                        }
                    }
                    requestLayout()
                }
            }
        })
        // Tabs are created here from the adapter, so custom views can be attached only after this
        // call.
        tabLayout.setupWithViewPager(viewPager)
        // Give every tab a custom label view; the AI tab gets a gradient label and its icon
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                // The custom label layout is inflated per tab; its title comes from the page at
                // the same index.
                val view = LayoutInflater.from(tabLayout.context).inflate(R.layout.tab_item_text_icon, null)
                tab.customView = view
                view.findViewById<TextView>(R.id.tvLabel).text = fragments[i].title
                view.setPadding(0, 0, 0, 0)
                // This loop finds the AI tab by its key, while the listeners above find it by its
                // config index; both resolve to the same tab because both follow the config order.
                if (fragments[i].tabKey == SearchTab.AIGenerated.name) {
                    val icon = view.findViewById<ImageView>(R.id.ivIcon)
                    val tvLabel = view.findViewById<TextView>(R.id.tvLabel)
                    val paint = tvLabel.paint
                    val width = paint.measureText(tvLabel.text.toString())
                    val shader = LinearGradient(
                        0f, 0f, width, tvLabel.textSize,
                        intArrayOf(
                            Color.parseColor("#4BB3FF"),
                            Color.parseColor("#A862FF"),
                            Color.parseColor("#E062FF"),
                            Color.parseColor("#FFB867")
                        ), null, Shader.TileMode.CLAMP
                    )
                    tvLabel.paint.shader = shader
                    // Only the AI tab is styled at creation; other labels stay plain until a
                    // selection callback styles them.
                    tvLabel.typeface = tabLayout.context?.let { ResourcesCompat.getFont(it, R.font.gilroy_semibold) }
                    icon.visibility = View.VISIBLE
                }
            }
        }

        // A tab already held by the shared view model takes precedence over the config default;
        // for example, if it holds Pack and Pack is at index 2, page 2 opens.
        val defaultIndex = if (tabViewModel.tabFlow.value != null) {
            SearchTabManager.getConfig().getIndex(tabViewModel.tabFlow.value!!)
        } else {
            SearchTabManager.getConfig().defaultIndex
        }
        // Selecting the tab fires the selection listener, which styles its label, and moves the
        // pager to that page.
        tabLayout.selectTab(tabLayout.getTabAt(defaultIndex))

        // Page 0 gets no onPageSelected at startup, so its event is logged here. The check uses
        // the index selected above.
        if (defaultIndex == 0) {
            Analytics.logEvent("Search_${fragments[0].tabKey}_Tab")
        }

    }

    /**
     * Used as the All page's close callback; it looks up the Sticker position in the config.
     */
    private fun selectStickerTab() {
        binding.tabLayout.selectTab(
            binding.tabLayout.getTabAt(SearchTabManager.getConfig().getIndex(SearchTab.Sticker))
        )
    }

    /**
     * Used as the All page's retry callback; it looks up the Pack position in the config.
     */
    private fun selectPackTab() {
        binding.tabLayout.selectTab(
            binding.tabLayout.getTabAt(SearchTabManager.getConfig().getIndex(SearchTab.Pack))
        )
    }
}
