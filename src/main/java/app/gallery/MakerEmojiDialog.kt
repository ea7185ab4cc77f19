/*
 * Shows a bottom sheet whose ViewPager2 tabs come from remote configuration, with one page per
 * EMOJI or MEME entry, and forwards a pick on a page to the matching listener before closing.
 * onViewCreated runs setupPager, which builds the pages, installs the page-change callback and the
 * adapter, and attaches the tab mediator with preview icons. It then jumps to the selected page
 * and resizes the tab views after layout. The view binding lives from onCreateView to
 * onDestroyView, and each pager step reads it through requireBinding.
 */
package app.gallery

import adapter.TabFragmentAdapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import app.analytics2.Analytics
import app.binding.TabPagerBinding7
import app.config2.RemoteConfigLoader

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.StickerBitmap
import com.bratelio.sticker.moudle.maker.anim.entity.MakerEmojiMemeTab
import com.bratelio.sticker.moudle.maker.anim.entity.MakerMemeEntity
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils

import log.Logger2

class MakerEmojiDialog : BottomSheetDialogFragment() {
    private var binding: TabPagerBinding7? = null
    private var stickerMarkListener: StickerMarkListener? = null

    private var memeSelectListener:MemeSelectListener?=null
    private var selectedIndex: Int = 0

    private data class PagerItem(
        val title: String,
        val preview: String,
        val fragment: Fragment,
    )

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogThemeOverlay
    }

    interface StickerMarkListener {
        fun onStickerSelected(sticker: StickerBitmap)
    }

    interface MemeSelectListener {
        fun onMemeSelected(entity: MakerMemeEntity)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TabPagerBinding7.inflate(inflater, container, false)
        return binding?.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {

        /**
         * Loads the tab configuration for the dialog.
         */
        private fun loadTabs(): List<MakerEmojiMemeTab> {
            return RemoteConfigLoader.getInstance().getMakerEmojiMemeList()
        }
    }

    /**
     * Loaded on first use inside buildPagerItems and then cached for this dialog instance. A
     * rebuilt view reuses the same tab list, while the page fragments are created anew.
     */
    private val tabs by lazy { loadTabs() }

    override fun onStart() {
        super.onStart()
        // Looks up the Material bottom sheet container inside the dialog window and sets its
        // background colour. If the dialog, the window or the view is missing, nothing changes.
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.findViewById<View>(com.google.android.material.R.id.container)
                    ?.setBackgroundResource(R.color.sticker_dialog_bg)
            }
        }
    }

    /**
     * Builds pager items from configuration and instantiates the underlying list fragments.
     */
    private fun buildPagerItems(): List<PagerItem> {
        // selectedIndex counts only the entries kept as pages, not the ones dropped below.
        // If several entries are selected, the last one wins; if none are, selectedIndex stays 0.
        var kept = 0
        // index is the entry's position in the full config list and is used only for the debug
        // log, while kept counts the pages. With the entries EMOJI, an unknown tab and a selected
        // MEME, two pages are built and selectedIndex becomes 1, although the MEME entry has index
        // 2.
        return tabs.mapIndexedNotNull { index, entry ->
            when {
                StringUtils.equalsText(entry.tab, "EMOJI") -> {
                    val title = entry.title ?: "Emoji"
                    val preview = entry.preview.orEmpty()
                    val fragment = StickerListFragment().apply {
                        // The emoji page gets the dialog's own arguments Bundle, whereas a meme
                        // page gets a new Bundle that holds only its tag.
                        arguments = this@MakerEmojiDialog.arguments
                        setOnStickerPicked { sticker ->
                            stickerMarkListener?.onStickerSelected(sticker)
                            // The listener is read at pick time, so it may be set any time before
                            // the user picks. The dialog closes whether or not a listener is set.
                            dismiss()
                        }
                    }
                    PagerItem(title, preview, fragment)
                }

                StringUtils.equalsText(entry.tab, "MEME") -> {
                    val title = entry.title ?: "Meme"
                    val preview = entry.preview.orEmpty()
                    val fragment = MemeListFragment().apply {
                        arguments = Bundle().also { args ->
                            Logger2.debug("AnimMakerEmojiDialog","position = $index tag = ${entry.tag}")
                            args.putString("meme_tag", entry.tag)
                        }
                        setOnMemeSelected { meme ->
                            memeSelectListener?.onMemeSelected(meme)
                            dismiss()
                        }
                    }
                    PagerItem(title, preview, fragment)
                }

                else -> {
                    // Ignore unsupported tab categories while building the dialog
                    null
                }
            }?.also {
                // The comparison with true makes a null flag count as not selected.
                if (entry.isSelect==true){
                    selectedIndex = kept
                }
                kept++
            }
        }
    }

    /**
     * Throws when called before onCreateView or after onDestroyView, because binding is null then.
     */
    private fun requireBinding(): TabPagerBinding7 = binding!!

    /**
     * Wires tab layout, view pager adapter, and preview icons based on the configured items.
     */
    private fun setupPager() {
        val pagerItems = buildPagerItems()
        requireBinding().viewPager.registerOnPageChangeCallback(PageChangeListener(pagerItems))
        requireBinding().viewPager.adapter = TabPagerAdapter(this, pagerItems)
        // For each tab position, the mediator inflates tab_item without a parent and loads that
        // page's preview URL into its ad_icon image. Inflating with a null root drops the layout's
        // own root layout params.
        TabLayoutMediator(requireBinding().tabLayout, requireBinding().viewPager) { tab, position ->
           val  customView = LayoutInflater.from(context).inflate(R.layout.tab_item, null)
            val imageView = customView.findViewById<ImageView>(R.id.ad_icon)
            ImageLoadUtils.loadCenterCropUrl(imageView,pagerItems[position].preview)
            tab.setCustomView(customView)
        }.attach()
        val tabLayout = requireBinding().tabLayout
        // Runs only after the adapter and mediator are in place. Passing false jumps to the page
        // without a scroll animation.
        requireBinding().viewPager.setCurrentItem(selectedIndex,false)
        // Posted so that sizing happens after the tab layout is laid out and its custom views have
        // a measured height.
        requireBinding().tabLayout.post { sizeTabViews(tabLayout) }

    }

    /**
     * Sets each custom tab view's width to its height and widens the tab view by a small margin.
     */
    private fun sizeTabViews(layout: TabLayout) {
        for (i in 0 until requireBinding().tabLayout.tabCount) {
             val  tab = layout.getTabAt(i) ?: continue
            // The 48 dp fallback applies only when a tab has no custom view, so an unmeasured
            // custom view would give 0. For a custom view 120 px tall on a density where 2 dp is 6
            // px, the view gets width 120 and the tab gets width 132.
            val  base = tab.customView?.height
                ?: DisplayUtils.dpToPx(48f)
            tab.customView?.updateLayoutParams<ViewGroup.LayoutParams> { width = base }
            val  tabNode = tab.view
            tabNode.updateLayoutParams<ViewGroup.LayoutParams> { width = base + DisplayUtils.dpToPx(2f) * 2 }
            tab.customView?.setPadding(0, 0, 0, 0)
        }
    }




    private class TabPagerAdapter(
        fragment: Fragment,
        private val items: List<PagerItem>,
    ) : TabFragmentAdapter(fragment) {
        override fun getItemCount(): Int = items.size

        /**
         * Returns the fragment instance already built in buildPagerItems for that position rather
         * than creating a new one.
         */
        override fun createFragment(position: Int): Fragment = items[position].fragment
    }

    private class PageChangeListener(private val list: List<PagerItem>) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Logger2.debug("AnimMakerEmojiDialog","onPageSelected position = $position")
            // Each page selection sends the page title as the portal parameter. list is the same
            // list the adapter uses, so position indexes it consistently.
            Analytics.trackEventWithParams("DIYMaker_EmojiEdit_Tab_Click", hashMapOf(
                "portal" to list[position].title
            ))
        }
    }

    fun setStickerMarkSelectedListener(onStickerMarkSelectedListener: StickerMarkListener?) {
        this.stickerMarkListener = onStickerMarkSelectedListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPager()
    }

    fun setMemeSelectListener(memeSelectListener: MemeSelectListener) {
        this.memeSelectListener = memeSelectListener
    }

}
