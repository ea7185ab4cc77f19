/*
 * Hosts the user's pack screens as three swipeable tabs, Created, Download and gallery imports, in
 * a ViewPager with a TabLayout. The view binding lives from onCreateView to onDestroyView.
 * setupTabs runs in onViewCreated and builds the pager adapter, registers the selection listener
 * and attaches the mediator, in that order. A resume counter gates the tab-click analytics, so the
 * selection made while the view is first set up, before any onResume, is not logged.
 */
package app.ui.minepacks

import album.pack.detail.PhotoAlbumFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.analytics2.Analytics
import app.binding.TabPagerBinding3
import app.minetab.MineTabData
import app.tabs.TabPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import log.Logger2

class MinePackFragment2 : Fragment() {

    /**
     * Null outside the view lifecycle; setupTabs returns early when it is null.
     */
    private var binding: TabPagerBinding3? = null

    /**
     * Stays 0 until the first onResume, which separates the tab selection made during setup from
     * later user taps.
     */
    private var resumeCount = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return TabPagerBinding3.inflate(inflater, container, false)
            .also {
                binding = it
            }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun emptyHook() {}

    override fun onResume() {
        super.onResume()
        resumeCount++
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
        emptyHook()
    }

    /**
     * Maps an internal tab key to the title key stored in tab.tag: for example "FromWA" becomes
     * "FromGallery", and any unknown key yields an empty string.
     */
    private fun tagToTitle(tag: String) = when (tag) {
        "FromWA" -> "FromGallery"
        "Download" -> "Download"
        "Created" -> "Created"
        else -> ""
    }


    private fun setupTabs() {
        val binding = binding ?: return
        val tabs: List<MineTabData> = listOf(
            MineTabData(
                "Created",
                MinePackCreateFragment()
            ),
            MineTabData("Download", MinePackFragment()),
            MineTabData("FromWA", PhotoAlbumFragment()),
        )

        binding.pager.adapter = TabPagerAdapter(this, tabs)

        // Registered before the mediator attaches, so the first tab, which is selected as the tabs
        // are added, also gets the accent colour.
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tab_title)
                    ?.setTextColor(resources.getColor(R.color.colorAccent))
                if (tab != null && resumeCount != 0) {
                    // The portal is the mapped tag, so the gallery tab reports "FromGallery", not
                    // "FromWA".
                    Analytics.logEvent(
                        name = "MinePacks_Tab_Click",
                        params = hashMapOf("portal" to (tab.tag as? String ?: ""))
                    )
                }
                Logger2.log("MinePackFra", "onTabSelected tab = ${tab?.text}")
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tab_title)
                    ?.setTextColor(resources.getColor(R.color.delete))
                Logger2.log("MinePackFra", "onTabUnselected tab = ${tab?.text}")
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        TabLayoutMediator(binding.tabs, binding.pager) { tab, index ->
            tab.customView = layoutInflater.inflate(R.layout.custom_tab, null).also {
                it.findViewById<TextView>(R.id.tab_title)?.apply {
                    // The mapped title picks a string resource; a tag with no match falls back to
                    // the empty string from tagToTitle.
                    text = tagToTitle(tabs[index].tag).let { txt ->
                        when (txt) {
                            "FromGallery" -> resources.getString(R.string.mined_title_from_gallery)
                            "Download" -> resources.getString(R.string.mined_title_download)
                            "Created" -> resources.getString(R.string.create_magic)
                            else -> tagToTitle(tabs[index].tag)
                        }
                    }
                }
            }
            tab.tag = tagToTitle(tabs[index].tag)
        }.attach()

        // Opens on index 0, which is the Created tab.
        binding.pager.setCurrentItem(0, false)
    }
}
