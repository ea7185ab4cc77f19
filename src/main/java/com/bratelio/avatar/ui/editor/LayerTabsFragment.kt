package com.bratelio.avatar.ui.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.abtest.AbFlag
import app.avatar.editor.EditorViewModel
import app.binding.TabPagerBinding2
import app.binding.TabPagerSecondaryBinding
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bratelio.avatar.R
import com.bratelio.avatar.data.Component
import com.bratelio.avatar.data.Layer
import app.analytics2.Analytics

/**
 * TabLayout + ViewPager2 of the editor layers.
 * Tabs are data-driven from EditorData.layers. Each tab icon is loaded via Glide.
 */
class LayerTabsFragment : Fragment() {

    /**
     * Manages a list of [EditorFragment] pages for the bottom tab viewpager. Each
     * [Layer] in [layers] corresponds to one tab and one fragment.
     */
    private class LayerPagerAdapter(
        fragment: Fragment,
        private val layers: List<Layer>,
    ) : FragmentStateAdapter(fragment) {

        /**
         * One page per layer. The same list indexes createFragment, configureTab and
         * onPageSelected, so their positions line up.
         */
        override fun getItemCount(): Int = layers.size

        override fun createFragment(position: Int): Fragment =
            EditorFragment.newInstance(layers[position])
    }

    companion object {
        private const val BUNDLE_TYPE = "bundle_type"

        fun newInstance(emojiMode: Boolean): LayerTabsFragment {
            val args = Bundle()
            args.putBoolean(BUNDLE_TYPE, emojiMode)
            val fragment = LayerTabsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private var tabMediator: TabLayoutMediator? = null
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null

    private val viewModel: EditorViewModel by activityViewModels()

    /**
     * Read from the [BUNDLE_TYPE] argument in [onCreateView].
     */
    private var emojiMode: Boolean = false

    /**
     * Whether the tabs belong to the emoji maker.
     */
    fun isEmojiMode() : Boolean = this.emojiMode

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Read here, before onViewCreated registers callbacks that call isEmojiMode(). A missing
        // argument means avatar mode.
        emojiMode = arguments?.getBoolean(BUNDLE_TYPE, false) ?: false
        // Both layouts hold the tab row and the pager; their bindings fill the lateinit fields.
        return if (isEmojiMode() &&
            AbFlag.EMOJI_MAKER_LAYER_LAYOUT_STYLE.isEnabled()) {
            TabPagerBinding2.inflate(inflater, container, false).also { viewPager = it.viewPager; tabLayout = it.tabLayout }.root
        } else {
            TabPagerSecondaryBinding.inflate(inflater, container, false).also { viewPager = it.viewPager; tabLayout = it.tabLayout }.root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ── Data-driven tabs (observe layers) ──
        viewModel.editorData.observe(viewLifecycleOwner) { data ->
            bindLayerTabs(data.layers)
        }

        // ── Update tab dots from the component list ──
        viewModel.components.observe(viewLifecycleOwner) { comps ->
            updateTabVisibility(comps)
        }
    }

    private fun bindLayerTabs(layers: List<Layer>) {
        // Each editorData emission rebuilds the pages and tabs from the new layer list. Dots are
        // reapplied from the current component list.
        tabMediator?.detach()
        pageCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        viewPager.adapter = LayerPagerAdapter(this, layers)
        tabMediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            configureTab(layers, tab, position)
        }.also { it.attach() }

        // Notify ViewModel when user switches tabs
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (isEmojiMode()) {
                    Analytics.logEvent("Emoji", "Layer_Tab_Click")
                } else {
                    Analytics.logEvent("Avatar", "Layer_Tab_Click")
                }
                // Uses the list captured in this bind, not the current editorData value.
                viewModel.selectLayer(layers[position])
            }
        }
        pageCallback = callback
        viewPager.registerOnPageChangeCallback(callback)
        viewModel.components.value?.let { updateTabVisibility(it) }
    }

    private fun configureTab(layers: List<Layer>, tab: TabLayout.Tab, position: Int) {
        val layer = layers[position]
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_layer_tab, null)
        val icon = view.findViewById<ImageView>(R.id.iconView)
        Glide.with(this).load(layer.coverUrl).into(icon)
        tab.customView = view
    }

    /**
     * Tab index is assumed to equal layer index, which holds because the mediator builds one tab
     * per layer position.
     */
    private fun updateTabVisibility(comps: List<Component>) {
        // Show the dot on tabs whose layer id appears among the components
        val newLids = comps.map { it.lid }.distinct()
        // With no editorData yet, the dots are left as they are. They are recomputed when the
        // tabs are next bound.
        val layers = viewModel.editorData.value?.layers ?: return
        layers.forEachIndexed { index, layer ->
            val hasNew = newLids.contains(layer.id)
            // Tabs without a custom view or without a newDot view are skipped.
            tabLayout.getTabAt(index)?.customView?.findViewById<View>(R.id.newDot)?.apply {
                visibility = if (hasNew) View.VISIBLE else View.GONE
            }
        }
    }
}
