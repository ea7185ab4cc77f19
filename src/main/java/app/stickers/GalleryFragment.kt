/*
 * Shows a three-column grid of gallery images for picking stickers, or a placeholder frame when
 * gallery permission is missing. It shares two view models with its parent fragment. Taps toggle
 * entries in the `selectedStickers` flow, and collecting that flow drives the `loading` flag and
 * row redraws. Every permission result, and every resume, goes back through `updateVisibility`,
 * which picks the list or the placeholder. `onViewCreated` builds the adapter before `onResume`
 * uses it, so the `lateinit` adapter is set by then.
 */
package app.stickers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import core.AppContext
import addmore.AddMoreAdapter
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.CardListBinding
import app.permission.PermissionRequester
import app.permission.PermissionResult
import app.permission.PermissionType
import com.bratelio.sticker.pack.update.ui.MakePackDialogFragment
import com.bratelio.sticker.pack.update.ui.StickerSelectViewModel
import com.bratelio.sticker.utils.ToastUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import selection.SelectableEntity
import sticker.select.GallerySelectAdapter

class GalleryFragment : Fragment() {
    /**
     * Set from outside through `setSource`. Read by `requestTag`, `AddMoreAdapter` and the
     * analytics in `onAllowClicked`.
     */
    private var source: String? = null
    @get:JvmName("requestTagValue")
    private val requestTag: String by lazy { getRequestTag() }
    /**
     * Scoped to the parent fragment, so every fragment using the same owner sees the same instance
     * and state.
     */
    private val updateViewModel: StickerSelectViewModel by viewModels({ requireParentFragment() })
    private val pickerViewModel: PickerViewModel by viewModels({ requireParentFragment() })
    private lateinit var gallerySelectAdapter: GallerySelectAdapter
    /**
     * Only moves from 0 to 1, so the resume-time permission request fires on the first resume of
     * this instance only.
     */
    private var resumeCount = 0

    fun setSource(source: String?) {
        this.source = source
    }

    /**
     * Non-null only between `onCreateView` and `onDestroyView`. The `!!` reads throw outside that
     * window.
     */
    private var binding: CardListBinding? = null

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CardListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        if (resumeCount == 0) {
            PermissionRequester.requestFromFragment(
                fragment = this,
                fragmentManager = parentFragmentManager,
                permissionType = PermissionType.GALLERY,
                portal = "MackPack_Gallery_Resume",
                hasPrePermission = true
            ) {
                handleResult(it)
            }
            resumeCount += 1
        }
        // Runs on every resume, so a permission change made while the fragment was paused is
        // reflected.
        updateVisibility()
    }

    override fun onStart() {
        super.onStart()
    }

    private fun setupRecycler(binding: CardListBinding) {
        gallerySelectAdapter = GallerySelectAdapter(updateViewModel) {
            onStickerSelected(it)
        }
        with(binding.list) {
            layoutManager = StaggeredGridLayoutManager(
                3,
                StaggeredGridLayoutManager.VERTICAL
            )
            // With no animator, the full-range change notification sent on each selection change
            // redraws rows without change animations.
            itemAnimator = null
        }
        // Posting waits until the root has been laid out. Reading `root.height` earlier could give
        // 0.
        binding.root.post {
            fixContainerHeight(binding)
        }
    }

    private fun fixContainerHeight(binding: CardListBinding) {
        val layoutParams = binding.list.layoutParams
        layoutParams.height = binding.root.height
        binding.list.layoutParams = layoutParams
    }

    /**
     * Example: 25 selected plus 5 in the pack gives 30, so a new item only shows the toast, while
     * an already-selected item can still be removed. With 24 plus 5, the add goes through. A null
     * pack counts as 0.
     */
    private fun onStickerSelected(selectedEntity: SelectableEntity) {
        // selected plus existing pack stickers are capped at 30
        val isMaxCount =
            updateViewModel.selectedStickers.value.size + (updateViewModel.pack?.stickers?.size
                ?: 0) >= 30
        if (isMaxCount) {
            if (updateViewModel.selectedStickers.value.contains(selectedEntity)) {
                val newList = updateViewModel.selectedStickers.value.toMutableList()
                newList.remove(selectedEntity)
                // A new list is built and emitted instead of mutating the current value. The emit
                // runs in the view model's scope, so the fragment's lifecycle does not cancel it.
                updateViewModel.viewModelScope.launch {
                    updateViewModel.selectedStickers.emit(newList)
                }
            } else {
                ToastUtils.showShortToast(
                    requireContext(),
                    AppContext.get().getString(R.string.stickers_max_tips)
                )
            }
        } else {
            if (updateViewModel.selectedStickers.value.contains(selectedEntity)) {
                val newList = updateViewModel.selectedStickers.value.toMutableList()
                newList.remove(selectedEntity)
                updateViewModel.viewModelScope.launch {
                    updateViewModel.selectedStickers.emit(newList)
                }
            } else {
                val newList = updateViewModel.selectedStickers.value.toMutableList()
                newList.add(selectedEntity)
                updateViewModel.viewModelScope.launch {
                    updateViewModel.selectedStickers.emit(newList)
                }
            }
        }
    }

    /**
     * On partial grant, an add-more header sits ahead of the gallery rows in a `ConcatAdapter`.
     * Otherwise the gallery adapter is used alone. The type checks skip reassigning an adapter of
     * the right kind, which would otherwise rebind the list on every call.
     */
    private fun bindAdapter(binding: CardListBinding) {
        val check = PermissionRequester.checkPermission(AppContext.get(), PermissionType.GALLERY)
        if (check.isGrantedPart) {
            if (binding.list.adapter !is ConcatAdapter) {
                binding.list.adapter = ConcatAdapter(
                    AddMoreAdapter(
                        source,
                        ::onAddMoreClicked,
                        intArrayOf(8, 8, 8, 8)
                    ),
                    gallerySelectAdapter
                )
            }
        } else {
            if (binding.list.adapter !is GallerySelectAdapter) {
                binding.list.adapter = gallerySelectAdapter
            }
        }
    }

    /**
     * Uses `hasPrePermission = false`, unlike the resume-time request. The result always ends in
     * `updateVisibility`.
     */
    private fun onAddMoreClicked() {
        PermissionRequester.requestFromFragment(
            fragment = this,
            fragmentManager = parentFragmentManager,
            permissionType = PermissionType.GALLERY,
            portal = "MackPack_Gallery_AddMore",
            hasPrePermission = false
        ) { result ->
            handleResult(result)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler(binding!!)
        bindAdapter(binding!!)

        binding!!.card.setOnClickListener {
            onAllowClicked(it)
        }

        // Publishes whether a pack exists and whether it is animated. Launched in the fragment's
        // scope rather than the view's.
        lifecycleScope.launch {
            pickerViewModel.packFlags.emit(Pair(updateViewModel.pack != null, updateViewModel.pack?.isAnimatedStickerPack() == true))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below RESUMED and restarts on resume.
            // `collectLatest` drops work for a pack value as soon as a newer one arrives.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                pickerViewModel.packFlow.collectLatest {
                    gallerySelectAdapter.submit(it)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                updateViewModel.selectedStickers.collectLatest { stickers ->
                    updateViewModel.loading.emit(stickers.isNotEmpty() && ((updateViewModel.mode == MakePackDialogFragment.Companion.Mode.CREATE && stickers.size >= 3) || (updateViewModel.mode == MakePackDialogFragment.Companion.Mode.UPDATE)))
                    // Redraws every row so the selection state shown matches the new list.
                    gallerySelectAdapter.notifyItemRangeChanged(0, gallerySelectAdapter.itemCount)
                }
            }
        }
    }

    private fun getRequestTag(): String {
        // A null source, or any other value, falls to the second tag.
        return if (source == "StickerChoose") {
            "PackDetailUpdate"
        } else {
            "MinePacksDlgGallery"
        }
    }

    private fun getBinding(): CardListBinding {
        return binding!!
    }

    /**
     * Both granted branches show the list, bind the right adapter and refresh the data. With no
     * grant, only the placeholder frame is shown.
     */
    private fun updateVisibility() {
        with(getBinding()) {
            val check =
                PermissionRequester.checkPermission(requireContext(), PermissionType.GALLERY)
            when {
                check.isGrantedAll -> {
                    contentFrame.visibility = View.INVISIBLE
                    list.visibility = View.VISIBLE
                    bindAdapter(getBinding())
                    gallerySelectAdapter.refresh()
                }

                check.isGrantedPart -> {
                    contentFrame.visibility = View.INVISIBLE
                    list.visibility = View.VISIBLE
                    bindAdapter(getBinding())
                    gallerySelectAdapter.refresh()
                }

                else -> {
                    contentFrame.visibility = View.VISIBLE
                    list.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * The result is not inspected. Permission is queried again, and `lifecycleScope` cancels the
     * update if the fragment is destroyed.
     */
    private fun handleResult(result: PermissionResult) {
        lifecycleScope.launch {
            updateVisibility()
        }
    }

    /**
     * Logs the click only when `source` is set, then requests permission without a pre-permission
     * step.
     */
    private fun onAllowClicked(view: View) {
        source?.let {
            Analytics.logEvent(
                "Gallery_Permission_Allow_Click",
                AnalyticsParams.sourceParams(it)
            )
        }
        PermissionRequester.requestFromFragment(
            fragment = this,
            fragmentManager = parentFragmentManager,
            permissionType = PermissionType.GALLERY,
            portal = "MackPack_Gallery_Allow",
            hasPrePermission = false
        ) { result ->
            handleResult(result)
        }
    }
}
