/*
 * Shows one tab and one ViewPager page per layer whose toning id matches a known toning, reading
 * editor data from the activity-scoped EditorViewModel once, when the view is created. bindTabs
 * orders the layers, maps them to Toning objects for ToningPagerAdapter, and has TabLayoutMediator
 * call bindTabView with the same list, so each tab's icon lines up with its page.
 */
package app.avatar.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import adapter.TabFragmentAdapter
import app.binding.ToningBinding
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bratelio.avatar.data.Layer
import com.bratelio.avatar.data.Toning

class ToningFragment2 : Fragment() {
    private lateinit var binding: ToningBinding
    private val viewModel by activityViewModels<EditorViewModel>()

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ToningBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindTabs()
    }
    private fun bindTabs() {
        // If editor data or its tonings are null, no adapter is set and the pager stays empty;
        // later changes to editorData are not observed here.
        val tonings = viewModel.editorData.value?.tonings ?: return
        val layers = viewModel.editorData.value?.layers?.filter { layer ->
            tonings.any { it.id == layer.toning }
        }?.toMutableList() ?: mutableListOf()
        // 获取当前选中的layer
        val selectedLayer = viewModel.selectedLayer.value
        // 如果有选中的layer，将其对应的ToningFragment放在第一个位置
        selectedLayer?.let { selected ->
            val selectedIndex = layers.indexOfFirst { it.id == selected.id }
            // This is a swap, not a shift: with layers [A, B, C] and C selected, the order becomes
            // [C, B, A]. Index 0 means the layer is already first, and -1 means it was not found;
            // both are skipped.
            if (selectedIndex > 0) {
                // 将选中的ToningFragment移动到第一位
                java.util.Collections.swap(layers, 0, selectedIndex)
            }
        }
        // Every layer kept by the filter has a toning with a matching id, so find returns non-null
        // here; with duplicate ids, the first toning wins.
        val toningsData = layers.map { layer -> tonings.find { it.id == layer.toning }!! }
        binding.viewPager.adapter = ToningPagerAdapter(this, toningsData)

        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            bindTabView(layers, tab, position)
        }.attach()
    }

    private class ToningPagerAdapter(
        fragment: Fragment,
        private val tonings: List<Toning>
    ) : TabFragmentAdapter(fragment) {

        override fun getItemCount(): Int = tonings.size

        override fun createFragment(position: Int): Fragment {
            return ToningFragment.newInstance(tonings[position])
        }
    }
    private fun bindTabView(layers: List<Layer>, tab: TabLayout.Tab, position: Int) {
        val layer = layers[position]
        // The view is inflated without a parent and then handed to the tab as its custom view.
        val tabView = LayoutInflater.from(context).inflate(R.layout.item_toning_tab, null)
        val tabTitle = tabView.findViewById<android.widget.ImageView>(R.id.iv_toning_tab_icon)
        Glide.with(this).load(layer.coverUrl).into(tabTitle)
        tab.customView = tabView
    }
}
