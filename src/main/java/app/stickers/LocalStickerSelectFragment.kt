/*
 * Shows local stickers in a three-column grid and lets the user toggle them into a selection list.
 * That list lives in a view model scoped to the parent fragment, so the parent and its other
 * children see the same list. On view creation, the recycler and adapter are built and the local
 * view model is asked to reload stickers based on the parent's pack. Two collectors then start:
 * one merges loaded pages into the adapter, and the other reacts to selection changes by emitting
 * the loading flag and redrawing items. Taps flow from the adapter into onEntitySelected, which
 * emits an edited copy of the selection. The fragment must be hosted as a child fragment, because
 * the shared view model's owner is the required parent.
 */
package app.stickers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.binding.ImageTextRecyclerBinding
import com.bratelio.sticker.pack.update.ui.MakePackDialogFragment
import com.bratelio.sticker.pack.update.ui.StickerSelectViewModel
import com.bratelio.sticker.utils.ToastUtils
import core.AppContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import log.Logger2
import selection.SelectableEntity
import sticker.select.StickerListAdapter

/**
 * 本地贴纸选择 Fragment。
 *
 * 选中状态保存在父 Fragment 的 [StickerSelectViewModel] 中，
 * 本地贴纸列表由 [LocalStickerSelectViewModel] 加载。
 */
class LocalStickerSelectFragment : Fragment() {
    /**
     * This is only valid between onCreateView and onDestroyView; outside that window getBinding
     * throws IllegalStateException.
     */
    private var binding: ImageTextRecyclerBinding? = null
    private fun getBinding(): ImageTextRecyclerBinding =
        checkNotNull(binding)
    private var adapter: StickerListAdapter? = null
    /**
     * This is handed to the adapter when setupRecycler runs, so it must be set before the view is
     * created to reach the adapter.
     */
    private var refreshCallback: (() -> Unit)? = null
    fun setRefreshCallback(callback: (() -> Unit)?) {
        refreshCallback = callback
    }

    /**
     * This is resolved on first access of packViewModel, and requireParentFragment throws if this
     * fragment has no parent. The lazy is unsynchronized, so it relies on being touched from a
     * single thread.
     */
    private val parentOwnerLazy = lazy(LazyThreadSafetyMode.NONE) {
        requireParentOwner()
    }

    /** 与父 Fragment 共享的 ViewModel，保存选中的贴纸 */
    private val packViewModel: StickerSelectViewModel by viewModels(
        ownerProducer = { parentOwnerLazy.value },
        extrasProducer = {
            (parentOwnerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
        factoryProducer = {
            (parentOwnerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: defaultViewModelProviderFactory
        }
    )

    /**
     * This scopes LocalStickerSelectViewModel to this fragment itself, so the loaded list lasts as
     * long as this fragment and is not shared with the parent.
     */
    private val selectOwnerLazy = lazy(LazyThreadSafetyMode.NONE) {
        this as ViewModelStoreOwner
    }
    /** 加载并管理本地贴纸列表 */
    private val selectViewModel: LocalStickerSelectViewModel by viewModels(
        ownerProducer = { selectOwnerLazy.value },
        extrasProducer = {
            (selectOwnerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
        factoryProducer = {
            (selectOwnerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: defaultViewModelProviderFactory
        }
    )

    private fun requireParentOwner(): ViewModelStoreOwner = requireParentFragment()
    private fun getAdapterOf(): StickerListAdapter? = adapter
    private fun getPackViewModelOf(): StickerSelectViewModel = packViewModel
    private fun getSelectViewModelOf(): LocalStickerSelectViewModel = selectViewModel

    /** 将 RecyclerView 配置为 3 列网格并连接 adapter。 */
    private fun setupRecycler(binding: ImageTextRecyclerBinding) {
        getBinding().list.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        // Posted so it runs after layout, when the root has a real height to copy.
        getBinding().root.post(this::updateRecyclerHeight)

        val pack = getPackViewModelOf()
        val select = getSelectViewModelOf()
        // The adapter gets both view models plus the tap callback; placeholder items fill the grid
        // until selectionFlow delivers data.
        adapter = StickerListAdapter(refreshCallback, pack, select, ::onEntitySelected).also {
            it.addPlaceholderItems()
        }
        adapter?.setHasStableIds(true)
        getBinding().list.adapter = adapter
        // With no animator, the full rebinds done on every selection change happen without change
        // animations.
        getBinding().list.itemAnimator = null
    }

    private fun updateRecyclerHeight() {
        val layoutParams = getBinding().list.layoutParams
        // Pins the list to the root's measured height.
        layoutParams.height = getBinding().root.height
        getBinding().list.layoutParams = layoutParams
    }

    /**
     * Builds a copy of the current selection, edits it, and emits the copy inside a view model
     * scope, so the emit is not tied to the fragment view.
     */
    private fun onEntitySelected(selectedEntity: SelectableEntity) {
        val selectedCount = getPackViewModelOf().selectedStickers.value.size
        // Stickers already in the pack count toward the limit; with no pack, this count is zero.
        val packCount = getPackViewModelOf().pack?.stickers?.size ?: 0
        // 已选数量与包内贴纸数量之和达到上限时只允许取消选择
        if (selectedCount + packCount >= 30) {
            // For example, 25 pack stickers plus 5 selected makes 30, so tapping a selected
            // sticker removes it, while tapping a new one only shows a toast.
            if (getPackViewModelOf().selectedStickers.value.contains(selectedEntity)) {
                val list = getPackViewModelOf().selectedStickers.value.toMutableList()
                list.remove(selectedEntity)
                getPackViewModelOf().viewModelScope.launch {
                    getPackViewModelOf().selectedStickers.emit(list)
                }
            } else {
                ToastUtils.show(requireContext(), AppContext.get().getString(2131887144))
            }
        } else if (getPackViewModelOf().selectedStickers.value.contains(selectedEntity)) {
            val list = getPackViewModelOf().selectedStickers.value.toMutableList()
            list.remove(selectedEntity)
            getSelectViewModelOf().viewModelScope.launch {
                getPackViewModelOf().selectedStickers.emit(list)
            }
        } else {
            val list = getPackViewModelOf().selectedStickers.value.toMutableList()
            // New entries go at the end, so the selection order follows the tap order.
            list.add(selectedEntity)
            getPackViewModelOf().viewModelScope.launch {
                getPackViewModelOf().selectedStickers.emit(list)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ImageTextRecyclerBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Both are dropped so the old view hierarchy is not held; the next onCreateView builds
        // fresh ones.
        adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler(getBinding())

        // Uses the fragment's lifecycleScope, not the view's, and runs once per view creation.
        // isCreateMode is true when the parent holds a pack, and that pack's file names go in as
        // selectStickers; with no pack, an empty list is sent.
        lifecycleScope.launch {
            getSelectViewModelOf().refreshStickers(
                isCreateMode = getPackViewModelOf().pack != null,
                isAnyAnimate = getPackViewModelOf().pack?.isAnimatedStickerPack == true,
                selectStickers = getPackViewModelOf().pack?.stickers?.map { it.imageFileName } ?: ArrayList(),
            )
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest abandons handling of an older page once a newer one arrives; after
            // merging, every item is rebound.
            getSelectViewModelOf().selectionFlow.collectLatest { pageData ->
                getAdapterOf()?.mergeStickers(pageData)
                getAdapterOf()?.let { current ->
                    getAdapterOf()?.notifyItemRangeChanged(0, current.itemCount)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while the fragment is resumed and restarts on each resume, so the
            // current selection is reapplied after returning to the screen.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                getPackViewModelOf().selectedStickers.collect(::collectSelection)
            }
        }
    }

    private suspend fun collectSelection(selectedLis: List<SelectableEntity>) {
        Logger2.log("LocalStickerSelectFragm", "onViewCreated selectedLis: ${selectedLis}")
        val enableBottomDel = selectedLis.isNotEmpty()
        // Infix or and and share precedence and group from the left, so this reads as (A or B) and
        // nonEmpty. For example, CREATE with 3 selected emits true, CREATE with 2 emits false,
        // UPDATE with 1 emits true, and UPDATE with 0 emits false.
        if ((getPackViewModelOf().mode == MakePackDialogFragment.Companion.Mode.CREATE && selectedLis.size >= 3)
            or (getPackViewModelOf().mode == MakePackDialogFragment.Companion.Mode.UPDATE) and (enableBottomDel)) {
            getPackViewModelOf().loading.emit(true)
        } else {
            getPackViewModelOf().loading.emit(false)
        }
        // Rebinds every item so selection marks match the new list.
        getAdapterOf()?.let { current ->
            getAdapterOf()?.notifyItemRangeChanged(0, current.itemCount)
        }
    }
}
