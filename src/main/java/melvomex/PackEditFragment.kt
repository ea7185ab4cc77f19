/*
 * Lets the user gather stickers into a pack: a four-column grid shows local, recommended and
 * downloading stickers, a horizontal strip shows the chosen local ones, and a button starts pack
 * creation. Taps in the adapters go to OnlineStickerViewModel. The view model's flows come back
 * through the collectors started in launchCollectors, which update the adapters and the bottom
 * bar. onCreateView must run first, as it builds both adapters and the binding that setupViews and
 * the collectors read. Gallery picks return through onGalleryResult, and the make button leads
 * through CreatePackSheetDialogFragment to MelvoMexDialog.
 */
package melvomex

import app.analytics2.Analytics
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.AppContext
import binding.FragmentPackEditBinding
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineLocalSticker
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.search.SearchActivity
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.ToastUtils
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager
import app.config2.RemoteConfigLoader
import app.createpack.CreatePackSheetDialogFragment
import app.extensions.isDisplayed
import app.extensions.putList
import app.extensions.isGone
import gallery.GalleryDialogFragment
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.mine.loader.LocalPackRepository
import log.Logger2
import app.mediafile.GalleryContentFragment
import app.storage.PreferenceStore
import app.stylelink.StickerNavigation
import app.tools.ToolsAdMaker
import app.sticker.ui3.StickerPopup

class PackEditFragment : Fragment() {

    companion object {
        private const val TAG = "PackEditPageFr"
    }

    /**
     * Scroll listener for the sticker grid. The grid has no automatic gap handling, so this
     * listener recomputes span assignments itself once scrolling stops with the first item fully
     * visible, and the top rows are laid out again.
     */
    class StickerScrollListener(private val manager: SafeStaggeredGridLayoutManager) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            manager.apply {
                // One slot per span of the four-column grid built in setupViews; each slot gets
                // the first fully visible position in that span, or RecyclerView.NO_POSITION.
                val firstItemPositions =
                    IntArray(4).also { findFirstCompletelyVisibleItemPositions(it) }
                Logger2.debug(TAG, "onScrollStateChanged: ${firstItemPositions.contentToString()}")
                // Example: after scrolling back up, positions [0, 1, 3, 2] contain 0, so spans are
                // reassigned; [8, 9, 10, 11] leave the layout as it is.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && firstItemPositions.contains(0)) {
                    invalidateSpanAssignments()
                }
            }
        }
    }

    /**
     * Set in onCreateView; every use goes through a null check, so calls made before that do
     * nothing.
     */
    private var binding: FragmentPackEditBinding? = null

    private var stickerAdapter: MelvoMexStickerAdapter? = null

    private var galleryAdapter: StickerListAdapter? = null

    private val viewModel by viewModels<OnlineStickerViewModel>()

    private fun onStickerRemoveClick(item: Typed) {
        viewModel.removeItem(item)
    }

    private fun onSearchQuery(query: String) {
        viewModel.loadPackByName(query)
    }

    private fun onStickerSelectClick(item: Typed) {
        viewModel.toggleItem(item)
    }

    /**
     * Menu taps on an item open the same popup as a long press.
     */
    private fun onStickerMenuClick(view: View, item: Typed) {
        onStickerLongClick(view, item)
    }

    private fun onOnlineStickerClick(sticker: OnlineSticker) {
        viewModel.addSticker(sticker)
    }

    /**
     * Closes the screen through the activity and then opens the sticker style page; the second
     * call runs even when there is no activity.
     */
    private fun onBackClick() = activity?.onBackPressed().also {
        StickerNavigation.openStickerStyle()
    }

    private fun onSearchClick() {
        Analytics.logEvent("PackEdit_SearchMore_Btn")
        activity?.let {
            SearchActivity.launch(it, "MainMaker")
        }
    }

    private fun onAddStickerClick() {
        lifecycleScope.launch {
            Analytics.logEvent("PackEdit_AddSticker_Click")
            activity?.let { activity ->
                val allItems = viewModel.stickerItems.value
                // Taken when the dialog opens and handed to onGalleryResult, which compares the
                // dialog's process flag with it.
                val checkFirstItem = viewModel.checkFirstItem()
                // Room left under the 30-sticker cap: with 12 items already chosen, the gallery is
                // given 18.
                val maxStickers = 30 - allItems.size
                GalleryDialogFragment.show(maxStickers, activity.supportFragmentManager) { process, stickerList ->
                    onGalleryResult(checkFirstItem, process, stickerList)
                }
            }
        }
    }

    /**
     * Handles the gallery's done result. The picked file names are stored under a preference key
     * and packs are reloaded in every case. A null process stops there; a process equal to
     * checkFirstItem fetches stickers for those names, and any other value removes packs with
     * those names. Example: checkFirstItem true and process false lead to removePacks.
     */
    private fun onGalleryResult(
        checkFirstItem: Boolean,
        process: Boolean?,
        stickerList: List<Sticker>
    ) {
        Logger2.debug(TAG, "onCreateView: Gllery back sticker $stickerList")
        PreferenceStore.getInstance().putList(
            "KEY_MAKE_PACK_GALLERY_STICKERS",
            stickerList.map { it.imageFileName })
        viewModel.reloadPacks()
        val fileNames = stickerList.map { it.imageFileName }
        process?.let {
            if (process == checkFirstItem) {
                viewModel.fetchStickersByNames(fileNames)
            } else {
                viewModel.removePacks(fileNames)
            }
        }
    }

    /**
     * Prefers the bottom navigation-bar inset from the window; when the view has no root insets
     * yet, for example before it is attached, it falls back to the system bar height from
     * DisplayUtils.
     */
    private fun getNavBarHeight(view: View): Int {
        val rootWindowInsets = ViewCompat.getRootWindowInsets(view)
        return rootWindowInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
            ?: DisplayUtils.getSystemBarHeight(view.context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GalleryContentFragment.clearPendingMaker()
        // A gallery sheet the system recreated lost the done callback onAddStickerClick gave it; it
        // reports here again, against the selection as it stands when done is pressed.
        requireActivity().supportFragmentManager.fragments.filterIsInstance<GalleryDialogFragment>().forEach {
            it.doneClick = { process, stickerList -> onGalleryResult(viewModel.checkFirstItem(), process, stickerList) }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, the first one included.
        viewModel.reloadPacks()

        // When a pending maker is left, the maker gallery opens in the child fragment manager
        // under its tag, or under "Make" when the tag is null.
        GalleryContentFragment.consumePendingMaker()?.let {
            ToolsMakerProcess.create()
                .addFlags(4)
                .showGallery(
                    childFragmentManager,
                    it.tag ?: "Make"
                )
        }
        ToolsAdMaker.TOOLS_PRELOADER.preload()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        launchCollectors()
    }

    /**
     * Each flow gets its own child coroutine because collect does not return while the flow is
     * active, so a single loop would never reach the next flow. All of them run in the view
     * lifecycle scope and stop when the view is destroyed.
     */
    private fun launchCollectors() {
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                viewModel.packNames.collect {
                    updateGuideVisibility(it)
                }
            }

            launch {
                // stickerItems is collected twice: once for the grid's selection marks and once
                // for the bottom bar and strip.
                viewModel.stickerItems.collect {
                    updateSelectedStickers(it)
                }
            }

            launch {
                viewModel.stickerItems.collect {
                    updateSelectedCount(it)
                }
            }

            launch {
                viewModel.pendingPacks.collect {
                    updateGalleryStickers(it)
                }
            }

            launch {
                viewModel.downloadedPacks.collect {
                    updateOnlineStickers(it)
                }
            }

            launch {
                viewModel.isLoading.collect {
                    onScrollResetChanged(it)
                }
            }

            launch {
                // collectLatest drops the handling of an older value when a newer one arrives.
                viewModel.checking.collectLatest {
                    invokeGuide(it)
                }
            }
        }

    }

    /**
     * Shows the make-pack area only when there are pack names, sets its label and passes the names
     * to the grid. Then, while the long-press guide has not been shown and remote config enables
     * it, it waits a second and emits to checking whether exactly three names exist; true makes
     * invokeGuide show the guide.
     */
    private suspend fun updateGuideVisibility(packNames: List<String>) {
        Logger2.debug(TAG, "initData: allStickersFlow nums ${packNames.size}")
        binding?.let { binding ->
            if (packNames.isEmpty()) {
                binding.makePackBtnArea.visibility = View.GONE
            } else {
                binding.makePackBtnArea.visibility = View.VISIBLE
                // The label reads "make pack" when nothing is selected; otherwise it uses the
                // selected-count string, e.g. 5 selected items give pme_selected_sticker with "5".
                if (viewModel.stickerItems.value.isEmpty()) {
                    if (binding.makePackBtnArea.isVisible) {
                        binding.makePackText.text = getString(R.string.pme_make_pack)
                    } else {
                        binding.makePackText.text =
                            getString(R.string.pme_selected_sticker, viewModel.stickerItems.value.size.toString())
                    }
                } else {
                    binding.makePackText.text =
                        getString(R.string.pme_selected_sticker, viewModel.stickerItems.value.size.toString())
                }
            }
        }
        stickerAdapter?.setLocalStickers(packNames)

        if (!PreferenceStore.getInstance().getBoolean("has_showed_long_press_guide")
            && RemoteConfigLoader.getInstance().getLongPressConfig().isEnabled()
        ) {
            // The delay suspends this collector, so packNames values that arrive meanwhile wait
            // until it returns.
            delay(1000)
            viewModel.checking.emit(packNames.size == 3)
        }
    }

    private fun updateSelectedStickers(items: List<Typed>) {
        stickerAdapter?.setSelectedStickers(items)
    }

    /**
     * Only LocalStickerItem entries go to the strip and the counter, while the label counts every
     * item in stickerItems.
     */
    private fun updateSelectedCount(items: List<Typed>) {
        val localStickerItems = items.filterIsInstance<LocalStickerItem>()
        galleryAdapter?.setItems(localStickerItems)
        binding?.let {
            if (items.isEmpty()) {
                if (it.makePackBtnArea.isVisible) {
                    it.makePackText.text = getString(R.string.pme_make_pack)
                } else {
                    it.makePackText.text =
                        getString(R.string.pme_selected_sticker, viewModel.stickerItems.value.size.toString())
                }
            } else {
                it.makePackText.text =
                    getString(R.string.pme_selected_sticker, viewModel.stickerItems.value.size.toString())
            }

            // Shown as the count over the 30 cap, e.g. "7/30"; the counter and strip are hidden
            // when there is no local item.
            it.stickerCountTip.text = localStickerItems.size.toString() + "/30"
            it.stickerCountTip.isGone = localStickerItems.isEmpty()
            it.selectedStickerList.isGone = localStickerItems.isEmpty()
            it.makePackButton.isEnabled = true
        }
    }

    private fun updateGalleryStickers(items: List<OnlineSticker>) {
        stickerAdapter?.setRecommendStickers(items.map { OnlineStickerItem(it) })
    }

    private fun updateOnlineStickers(items: List<OnlineSticker>) {
        // The second argument true marks these items as downloading, unlike the recommended ones
        // above.
        stickerAdapter?.setDownloadingStickers(items.map { OnlineStickerItem(it, true) })
    }

    /**
     * isLoading drives the adapter's edit mode; when loading ends, the grid jumps back to the top.
     */
    private fun onScrollResetChanged(isLoading: Boolean) {
        stickerAdapter?.setEditMode(isLoading)
        if (!isLoading) {
            binding?.stickerGrid?.scrollToPosition(0)
        }
    }

    /**
     * Posted to the root view so the guide is placed after the pending layout pass, when measured
     * sizes and the anchor's screen rectangle are available.
     */
    private fun invokeGuide(show: Boolean) {
        binding?.let { binding ->
            binding.root.post {
                showLongPressGuide(binding, show)
            }
        }
    }

    /**
     * Places the guide under the long-press anchor, then shows it for a remote-configured time or
     * hides it. left centres the guide on the anchor's visible rectangle: an anchor from 100 to
     * 300 and a guide width of 80 give 160. top is the anchor's bottom minus the navigation-bar
     * height plus 7 dp. Any exception is logged, and the guide keeps its previous state.
     */
    private fun showLongPressGuide(binding: FragmentPackEditBinding, show: Boolean) {
        try {
            val rect = Rect()
            binding.longPressTarget.anchor.getGlobalVisibleRect(rect)
            val left = rect.let {
                (it.left + it.right) / 2 - binding.longPressGuide.root.measuredWidth / 2
            }
            val top = rect.bottom - getNavBarHeight(binding.root) + DisplayUtils.dp2px(7f)
            binding.longPressGuide.root.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = left
                topMargin = top
            }
            if (show) {
                binding.longPressGuide.root.visibility = View.VISIBLE
                // Stored at once, so updateGuideVisibility stops emitting for the guide once it
                // has been shown.
                PreferenceStore.getInstance().put("has_showed_long_press_guide", true)
                // Runs on the fragment's lifecycle scope rather than the view's; the guide turns
                // invisible after the remote duration.
                lifecycleScope.launch {
                    val delayTime =
                        RemoteConfigLoader.getInstance().getLongPressConfig().getDuration()
                    delay(delayTime)
                    binding.longPressGuide.root.visibility = View.INVISIBLE
                }
            } else {
                binding.longPressGuide.root.visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "needShowLongPress: ${e.stackTraceToString()}")
        }
    }

    /**
     * Builds the adapters and the binding; onViewCreated relies on them when it attaches adapters
     * and starts collectors.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        stickerAdapter = MelvoMexStickerAdapter(viewModel).apply {
            setOnLocalStickerClick(::onSearchQuery)
            setOnOnlineStickerSelect(::onStickerSelectClick)
            setOnItemLongClick { view, t -> onStickerMenuClick(view, t) }
            setOnOnlineStickerClick(::onOnlineStickerClick)
            setOnEmptyAddClick(::onBackClick)
            setOnFooterClick(::onSearchClick)
            setOnBigAddClick(::onAddStickerClick)
        }

        // Both warnings end in a short toast: COUNT takes its text from resources, while MIX uses
        // a fixed string.
        viewModel.warningListener = {
            when (it) {
                OnlineStickerViewModel.Warning.COUNT -> {
                    ToastUtils.showShortToastById(AppContext.get(), R.string.tip_too_much_sticker)
                }
                OnlineStickerViewModel.Warning.MIX -> {
                    ToastUtils.showShortToast(
                        AppContext.get(),
                        "Can not mix anim and static sticker"
                    )
                }
            }
        }

        galleryAdapter = StickerListAdapter().apply {
            setClickListener(::onStickerRemoveClick)
        }
        binding = FragmentPackEditBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Only LocalStickerItem entries with a non-empty path open the popup, and only while the
     * activity is alive. The path with every ".webp" removed is looked up in LocalPackRepository,
     * so "abc.webp" is looked up as "abc". A hit uses that sticker's file; otherwise
     * StickerPackLoader builds the URI from the file name. Delete removes the pack by the original
     * path, and edit opens the maker on the same URI.
     */
    private fun onStickerLongClick(view: View, data: Typed) {
        (data as? LocalStickerItem)?.let { item ->
            val fileName = item.path
            if (fileName == null || StringUtils.isEmpty(fileName)) return
            if (ActivityUtils.isActivityGone(activity)) return
            Analytics.logEvent("PackEdit_Item_Long_Click")
            val localSticker: MineLocalSticker? =
                LocalPackRepository.findSticker(fileName.replace(".webp", ""))
            val uri: Uri = if (localSticker != null) {
                Uri.fromFile(File(localSticker.path))
            } else {
                StickerPackLoader.stickerFileUri(fileName)
            }
            StickerPopup.show(
                requireActivity(),
                view,
                uri.toString(),
                StickerPopup.Config(true, true),
                "pack_edit",
                object : StickerPopup.ActionListener {
                    override fun onDelete() {
                        viewModel.removePack(fileName)
                    }

                    override fun onEdit() {
                        ToolsMakerProcess.create().openPath(
                            requireActivity(),
                            null,
                            uri.toString(),
                            "diy",
                            "StickerPop",
                            null
                        )
                    }

                }
            )
        }
    }

    private fun setupViews() {
        binding?.let { binding ->
            binding.backButton.setOnClickListener(::onBackButtonClick)
            binding.stickerGrid.apply {
                adapter = stickerAdapter
                // Without an item animator, list updates are drawn at once.
                itemAnimator = null
                layoutManager =
                    SafeStaggeredGridLayoutManager(4, RecyclerView.VERTICAL).apply {
                        // 0 is StaggeredGridLayoutManager.GAP_HANDLING_NONE, which is why
                        // StickerScrollListener reassigns spans itself.
                        gapStrategy = 0
                    }
                addOnScrollListener(
                    StickerScrollListener((layoutManager as SafeStaggeredGridLayoutManager))
                )
            }

            binding.selectedStickerList.apply {
                adapter = galleryAdapter
                layoutManager = LinearLayoutManager(
                    requireContext(),
                    RecyclerView.HORIZONTAL, false
                )
            }
            binding.makePackButton.setOnClickListener(::onMakePackClick)
            // Initial label; the collectors replace it once stickerItems or packNames emit.
            binding.makePackText.text = AppContext.get().getResources().getString(R.string.pme_make_pack)

            updateEmptyState()
        }
    }

    /**
     * Sets the compose content only when the make-pack tools config yields headers; with none, the
     * compose view is left as inflated.
     */
    private fun updateEmptyState() {
        val b = binding ?: return
        val config = RemoteConfigLoader.getInstance().getMakePackToolsConfig().resolveHeadersV2()
        if (config.isEmpty()) return

        b.composeView.apply {
            setContent(PackEditPageComposables.previewFunction)
        }

    }

    private fun onBackButtonClick(view: View) = activity?.onBackPressed()

    /**
     * Requires at least three local stickers: with two, a toast is shown and nothing opens. The
     * list is captured before the sheet opens, so the pack is made from the selection as it was at
     * tap time.
     */
    private fun onMakePackClick(view: View) {
        if (view.isDisplayed()) return
        val stickerList = viewModel.stickerItems.value.filterIsInstance<LocalStickerItem>()
        if (stickerList.size < 3) {
            ToastUtils.showShortToastById(requireContext(), R.string.tip_small_sticker)
            return
        }
        Analytics.logEvent("MakePack_Make_Click")
        CreatePackSheetDialogFragment.show(parentFragmentManager, "Make", false, onConfirm = { result, name ->
            launchMakePackFlow(stickerList, result, name)
        })
    }

    /**
     * Only the paths are passed on to MelvoMexDialog, together with the sheet's result flag and
     * pack name.
     */
    private fun launchMakePackFlow(stickerList: List<LocalStickerItem>, result: Boolean, name: String) {
        val files = stickerList.map { it.path }
        MelvoMexDialog.newInstance(files, result, name).show(childFragmentManager, "pack_make")
    }
}
