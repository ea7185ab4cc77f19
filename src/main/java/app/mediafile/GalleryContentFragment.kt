/*
 * Shows a full-height bottom-sheet picker that hosts a gallery editor page and, when a remote
 * config switch allows, a trending animated-media page in a tabbed pager; with only one page, that
 * page goes straight into the container with no tabs. The sheet is sized and expanded when it is
 * shown and again on each start, and dragging it hidden dismisses the fragment. An ad view model
 * loads on resume and drops its listener on pause; once its state flow reports a loaded ad, the
 * pager is hidden and the ad is rendered into the error container. The process read from the
 * arguments decides, through FINISH_FLAG, whether dismissing also finishes the host activity.
 * Companion functions keep one pending maker, shared by all instances, that callers can set, clear
 * or take once.
 */
package app.mediafile

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.ad.viewmodel.AdState
import app.ad.viewmodel.AdViewModel
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.TabPagerBinding
import app.config2.RemoteConfigLoader
import app.extensions.dpToPx
import app.trending.TenorTrendingFragment
import android.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.maker.kit.MakerKit.PendingMaker
import com.bratelio.sticker.pojo.TenorTrendingMedia
import core.AppContext
import kotlinx.coroutines.launch
import log.Logger2

class GalleryContentFragment : BottomSheetDialogFragment() {

    init {
        Logger2.log("TAG", "GalleryContentFragment has been created code = " + this.hashCode())
    }

    private var binding: TabPagerBinding? = null
    /**
     * Built once, so the gallery page receives one lambda; it dismisses the sheet and finishes the
     * activity when the process carries FINISH_FLAG.
     */
    private val dismissAction by lazy { createDismissAction() }
    private var portal: String = "Unknown"
    /**
     * Replaced in onViewCreated by the "process" argument when present, so any flag check made
     * before then sees a fresh default process.
     */
    private var process: ToolsMakerProcess = ToolsMakerProcess.create()
    /**
     * Built when the fragment is constructed for placement "esb1", the same key later passed to
     * the renderer.
     */
    private val adLoader = AdViewModel(AdConfig2.getAdInfo("esb1"))

    /**
     * Read on first use only, so a config change after that does not alter this instance's page
     * list.
     */
    private val isTenorEnabledLazy by lazy { RemoteConfigLoader.getInstance().isTenorNgalleryEnabled }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // The listener runs once the dialog is showing, when the design_bottom_sheet view can
            // be found.
            setOnShowListener { onSheetShown(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TabPagerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every later use of binding goes through safe calls, so work that runs after the view is
        // gone, such as the ad collector, does nothing.
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path (close button, drag to hidden, back), so a process with
        // FINISH_FLAG closes the host activity whichever way the sheet goes away.
        if (process.hasFlag(FINISH_FLAG)) {
            activity?.finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with loadAd in onResume: each resume starts a load and each pause detaches the
        // listener.
        adLoader.removeListener()
    }

    override fun onResume() {
        super.onResume()
        adLoader.loadAd()
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet.setBackgroundResource(android.R.color.transparent)
            // Repeats the sizing done on show, so the sheet keeps its full height each time the
            // fragment starts.
            val height = getSheetHeight()
            bottomSheet.layoutParams.height = height
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // Peek height equals full height, so even the collapsed state shows the whole sheet.
            behavior.setPeekHeight(height)
            view?.requestLayout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val meme = arguments?.getString("meme_tag")
        Logger2.log("GetMemeTag", "tag = $meme")
        
        portal = arguments?.getString("portal") ?: "Unknown"
        // Without a "process" argument a new process is used, which has no flags set by this
        // sheet's caller.
        process = arguments?.getParcelable<ToolsMakerProcess>("process") ?: ToolsMakerProcess.create()
        
        // Must follow the two argument reads, because setupContent hands portal and process to the
        // gallery page.
        setupContent()
        Analytics.logWithMap("NGallery_Open", hashMapOf("portal" to portal))
        Analytics.logWithMap("NGallery_Dlg_Show", hashMapOf("portal" to portal))
        
        // Collected in the fragment's lifecycle scope rather than the view's, which is why the
        // collector relies on the nullable binding.
        collectAdFlow()
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        val customView = layoutInflater.inflate(R.layout.layout_gallery_tab, null)
        customView.findViewById<TextView>(R.id.tabTextView)?.let { textView ->
            textView.text = if (position == 0) {
                tab.tag = "Gallery"
                resources.getString(R.string.album)
            } else {
                tab.tag = "Animated"
                resources.getString(R.string.trending)
            }
        }
        // The animated image appears only on the second tab.
        customView.findViewById<ImageView>(R.id.lottieImageView).visibility = 
            if (position == 1) View.VISIBLE else View.GONE
        tab.customView = customView
    }

    private fun onCloseClicked(view: View) {
        dismissAllowingStateLoss()
    }

    private fun collectAdFlow() {
        lifecycleScope.launch {
            adLoader.state.collect { state ->
                if (state is AdState.Loaded) {
                    val adContainer = binding?.errorContainer
                    binding?.root?.let { TransitionManager.beginDelayedTransition(it) }
                    // The error container doubles as the ad slot: showing it and hiding the pager
                    // replaces the page content with the ad.
                    binding?.pageContainer?.visibility = View.GONE
                    binding?.errorContainer?.visibility = View.VISIBLE
                    val wrappedAd = state.adWrapper
                    // The same ad is already shown in the container
                    if (adContainer != null && adContainer.tag == state.timestamp) return@collect
                    
                    // Storing the state's timestamp lets a re-emitted state with the same
                    // timestamp skip re-rendering, though the visibility changes above still run.
                    adContainer?.tag = state.timestamp
                    adContainer?.removeAllViews()
                    val adView = View.inflate(context, R.layout.item_native_ad, null)
                    AdRenderer.renderInto(context, adContainer, adView, wrappedAd, "esb1")
                    // The filled container is stored in the view model's client under "adview".
                    adLoader.client.put("adview", adContainer)
                }
            }
        }
    }

    private fun createDismissAction(): () -> Unit = {
        dismissAllowingStateLoss()
        if (process.hasFlag(FINISH_FLAG)) {
            activity?.finish()
        }
    }

    /**
     * The cast holds because onCreateDialog returns a BottomSheetDialog.
     */
    private fun onSheetShown(dialogInterface: DialogInterface) {
        val bottomSheet = (dialogInterface as BottomSheetDialog)
            .findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.let { sheet ->
            sheet.setBackgroundColor(0)
            val height = getSheetHeight()
            sheet.layoutParams.height = height
            BottomSheetBehavior.from(sheet).apply {
                // Expanded at once, so the sheet opens at full height instead of stopping at a
                // peek.
                setState(BottomSheetBehavior.STATE_EXPANDED)
                setPeekHeight(height)
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Dismissing here also reaches onDismiss, which applies the FINISH_FLAG
                        // check.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss()
                        }
                    }
                })
            }
            view?.requestLayout()
        }
    }

    private fun getSheetHeight(): Int {
        // For example, a 2400-pixel display where 30dp converts to 90 pixels gives a 2310-pixel
        // sheet.
        return AppContext.get().resources.displayMetrics.heightPixels - 30f.dpToPx()
    }

    private fun isTenorEnabled(): Boolean {
        return isTenorEnabledLazy
    }

    private fun setupContent() {
        binding?.run {
            // Setting a listener, even null, makes the root clickable, so taps on empty areas are
            // consumed instead of reaching views beneath.
            contentRoot.setOnClickListener(null)
            closeImage.setOnClickListener { onCloseClicked(it) }
            
            val fragmentList = ArrayList<Fragment>()
            
            val galleryEditorFragment = GalleryEditorFragment().apply {
                galleryTag = portal
                onCancel = { logCameraClick() }
                onSuccess = { logCameraOpen() }
                // The gallery page receives the same argument bundle this sheet was given.
                arguments = this@GalleryContentFragment.arguments
                onFinish = dismissAction
                source = -1
                makerProcess = process
            }
            fragmentList.add(galleryEditorFragment)
            
            if (isTenorEnabled()) {
                val tenorFragment = TenorTrendingFragment().apply {
                    // The listener's values arrive untyped and are cast here to the types
                    // onTenorItemClick expects.
                    setClickListener { url, item, tab, position ->
                        onTenorItemClick(this, url as String, item as TenorTrendingMedia, tab as String?, position as String?)
                    }
                }
                fragmentList.add(tenorFragment)
            }
            
            // When the trending page is disabled, only the gallery page exists, so it replaces
            // mainContainer directly and no title, pager or tab listener is set up.
            if (fragmentList.size == 1) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.mainContainer, fragmentList[0])
                transaction.commit()
                return
            }
            
            titleText.setText(R.string.choose_image)
            // The adapter hands out these exact instances rather than creating new ones.
            val pagerAdapter = GalleryPagerAdapter(this@GalleryContentFragment, fragmentList)
            viewPager.adapter = pagerAdapter
            
            // Registered before the mediator attaches, so it also receives the selection made
            // while tabs are populated.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab != null) {
                        val textView = tab.customView?.findViewById<TextView>(R.id.tabTextView)
                        textView?.setTextColor(resources.getColor(R.color.main_color))
                        // Logs the tag set in configureTab, "Gallery" or "Animated", or "Others"
                        // when a tab has none.
                        Analytics.logWithMap("NGallery_Tab_Click", hashMapOf("portal" to (tab.tag?.toString() ?: "Others")))
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    if (tab != null) {
                        val textView = tab.customView?.findViewById<TextView>(R.id.tabTextView)
                        textView?.setTextColor(resources.getColor(R.color.text_color))
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
            
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                configureTab(tab, position)
            }.attach()
            
            // Opens on the gallery page without a scroll animation.
            viewPager.setCurrentItem(0, false)
        }
    }

    private fun logCameraClick() {
        Analytics.log("NGallery_Dlg_Camera_Click")
    }

    private fun logCameraOpen() {
        Analytics.logWithMap("SimpleMaker_Open", hashMapOf("portal" to "NGalleryCamera"))
    }

    private fun onTenorItemClick(fragment: TenorTrendingFragment, url: String, item: TenorTrendingMedia, tab: String?, position: String?) {
        // Does nothing if the trending page is no longer attached.
        val context = fragment.context ?: return
        Analytics.logWithParams("NGallery_Dlg_Item_Click", AnalyticsParams.of("Animated"))
        // Starts a separate process, so this sheet's process and its FINISH_FLAG play no part, and
        // the sheet is not dismissed here.
        val newProcess = ToolsMakerProcess.create()
        newProcess.openPath(context, null, url, "tenor", "Animated", ArrayList())
    }

    companion object {
        private val loadingState = MutableLiveData(false)
        /**
         * Static, so the pending maker outlives any one fragment and is shared across instances.
         */
        private var pendingMaker: PendingMaker? = null
        /**
         * Tested with process.hasFlag to decide whether dismissing also finishes the activity.
         */
        const val FINISH_FLAG = 8

        /** What the user does after a sticker made from the gallery is saved ("NGallery_<action>"). */
        fun report(action: String) {
            Analytics.log("NGallery_$action")
        }

        fun clearPendingMaker() {
            pendingMaker = null
        }

        fun createPendingMaker(tag: String? = null) {
            pendingMaker = PendingMaker(tag)
        }

        /**
         * Clears the field while returning it, so only the first caller gets a given maker; the
         * result is null if none was created or it was already taken.
         */
        fun consumePendingMaker(): PendingMaker? {
            val maker = pendingMaker
            pendingMaker = null
            return maker
        }
    }
}
