/*
 * Hosts three sticker tabs (created, downloaded and imported) in a ViewPager2 paired with a
 * TabLayout, and restyles each tab header when it is selected or unselected. The child fragments
 * are built once with this fragment, so they outlive any single view, while the binding exists
 * only between onCreateView and onDestroyView. onViewCreated runs setupViewPager, which registers
 * the selection listener before TabLayoutMediator.attach, so the first selection made by attach
 * already reaches the listener. resumeCount is raised in onResume and gates analytics, so only
 * selections made after the first resume are logged.
 */
package app.obvavex

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.analytics2.Analytics
import app.binding.TabPagerBinding4
import app.minetab.MineTabData
import app.tabs.TabPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import log.Logger2

class MineStickerFragment : Fragment() {

    companion object {
        private const val TAG = "MineStickerFR"
    }

    /**
     * Counts onResume calls; while it is 0 (during the first onViewCreated, before any resume),
     * tab selections are not sent to analytics.
     */
    private var resumeCount = 0

    private var binding: TabPagerBinding4? = null
    /**
     * Throws IllegalStateException when read outside the onCreateView to onDestroyView window,
     * because binding is null there.
     */
    private val requireBinding: TabPagerBinding4
        get() = checkNotNull(binding)

    private val fromWaFragment = WaStickersFragment()

    /**
     * List order sets the pager position: 0 Created, 1 Download, 2 FromWA. configureTab reads
     * tabs[position].tag, so each tag must be one of the three strings tagToTitle knows.
     */
    private val tabs = listOf(
        MineTabData("Created", ObvaVexFragment()),
        MineTabData("Download", MineDownloadFragment()),
        MineTabData("FromWA", fromWaFragment)
    )

    /**
     * Returns the three known tags unchanged and any other tag as an empty string, so unknown tabs
     * fall into configureTab's else branch and get an empty tab.tag.
     */
    private fun tagToTitle(tag: String): String {
        return when (tag) {
            "Created" -> "Created"
            "Download" -> "Download"
            "FromWA" -> "FromWA"
            else -> ""
        }
    }

    private fun setupViewPager() {
        val b = requireBinding
        // 预加载所有页面
        b.pager.offscreenPageLimit = tabs.size

        val adapter = TabPagerAdapter(this, tabs)
        b.pager.adapter = adapter

        b.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val tvTab: TextView? = tab.customView?.findViewById(R.id.tv_tab)
                    tvTab?.setTextColor(resources.getColor(R.color.tabSelected))
                    // Only the FromWA header has a non-null view tag ("has", set in configureTab),
                    // so only it swaps its left drawable: red_dot while selected, ic_hasupdate
                    // otherwise.
                    if (tvTab?.tag != null) {
                        tvTab.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.red_dot,
                            0,
                            0,
                            0
                        )
                    }
                    Logger2.d(TAG, "onTabSelected: MineStickers $resumeCount")
                    if (resumeCount != 0) {
                        // The portal value is the title string that configureTab stored in
                        // tab.tag; a non-String tag is logged as "".
                        Analytics.logEvent("MineStickers_Tab_Click", hashMapOf("portal" to ((tab.tag as? String) ?: "")))
                    }
                }
                Logger2.d(TAG, "onTabSelected tab = ${tab?.text}")
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val tvTab: TextView? = tab.customView?.findViewById(R.id.tv_tab)
                    tvTab?.setTextColor(resources.getColor(R.color.tabUnSelected))
                    if (tvTab?.tag != null) {
                        tvTab.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_hasupdate,
                            0,
                            0,
                            0
                        )
                    }
                }

                Logger2.d(TAG, "onTabUnselected tab = ${tab?.text}")
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // 关联 TabLayout 和 ViewPager2
        TabLayoutMediator(b.tabLayout, b.pager) { tab, position ->
            configureTab(tab, position)
        }.attach()

        // 设置初始选中状态
        b.pager.setCurrentItem(0, false)
    }

    /**
     * Called by TabLayoutMediator once for each pager position, to inflate a custom header and set
     * its text, left drawable and tag.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // Inflated with no parent, so layout params from the root of item_mine_tab are not
        // applied.
        val tabView = layoutInflater.inflate(R.layout.item_mine_tab, null)
        val tvTab: TextView? = tabView.findViewById(R.id.tv_tab)
        when (tagToTitle(tabs[position].tag)) {
            "FromWA" -> {
                tvTab?.text = resources.getString(R.string.main_from_wa)
                tvTab?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hasupdate, 0, 0, 0)
                // This marker makes the selection listener swap this header's drawable; the !!
                // throws if item_mine_tab has no tv_tab view.
                tvTab!!.tag = "has"
            }

            "Download" -> {
                tvTab?.text = resources.getString(R.string.main_installed)
                tvTab?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            "Created" -> {
                tvTab?.text = resources.getString(R.string.mine_created)
                tvTab?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            else -> {
                tagToTitle(tabs[position].tag)
            }
        }
        // Stored for the analytics portal parameter in onTabSelected.
        tab.tag = tagToTitle(tabs[position].tag)
        tab.customView = tabView
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every child gets each result, whatever the request code, so each child must ignore codes
        // it did not start.
        tabs.forEach { tab ->
            tab.fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TabPagerBinding4.inflate(inflater, container, false)
        return requireBinding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view is not held; the tab fragments in tabs stay
        // alive.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        resumeCount++
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }


}
