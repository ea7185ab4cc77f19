/*
 * Shows the device gallery as a three-column grid in the pack editor, sharing
 * `PackEditorGalleryViewModel` with the parent fragment. `onViewCreated` builds the adapter,
 * routes taps to the view model's toggle, chooses the adapter layout from the gallery permission,
 * and starts two collectors. One feeds paging data into the adapter; the other redraws every card
 * when the selection changes. With partial gallery access an add-more cell is placed before the
 * media. Tapping it requests permission again, and the result re-runs the adapter choice.
 */
package gallery

import addmore.AddMoreAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import base.BaseFragment
import core.AppContext
import app.binding.ListBinding2
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.permission.PermissionResult
import app.permission.PermissionType
import app.permission.PermissionRequester.checkPermission
import app.permission.PermissionRequester.requestFromFragment

class PackEditGalleryFragment : BaseFragment() {
    /**
     * Set between `onCreateView` and `onDestroyView`; `requireBinding` throws outside that window.
     */
    private var binding: ListBinding2? = null

    private val requireBinding get() = binding!!
    /**
     * Scoped to the parent fragment, so the selection state is shared with it.
     */
    private val viewModel: PackEditorGalleryViewModel by viewModels({ requireParentFragment() })
    private lateinit var adapter: PackEditAdapter

    /**
     * Read only when the ConcatAdapter is first built, so a later `setKeyword` does not reach an
     * add-more adapter already attached.
     */
    private var keyword: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = ListBinding2.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PackEditAdapter(viewModel)
        adapter.setOnSelect { selectItem(adapter, it) }
        setupRecycler(requireBinding)

        bindAdapter(requireBinding)
        lifecycleScope.launch {
            viewModel.pagingFlow.collectLatest { pagingData ->
                adapter.submitData(pagingData)
            }
        }
        lifecycleScope.launch {
            viewModel.selectedMediaFlow.collectLatest {
                // A full redraw is needed because selection changes each card's icon and click
                // handling, not the items themselves.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Rebinding first applies any permission change to the adapter layout; refresh then reloads
     * the paging source.
     */
    fun refreshGallery() {
        bindAdapter(requireBinding)
        if (::adapter.isInitialized) {
            adapter.refresh()
        }
    }

    fun setKeyword(key: String?) {
        this.keyword = key
    }

    private fun setupRecycler(binding: ListBinding2) {
        with(binding) {
            recyclerView.itemAnimator = null
            // Three spans, scrolling vertically.
            recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        }
    }


    // With partial gallery access an add-more entry is shown in front of the media items
    private fun bindAdapter(binding: ListBinding2) {
        val result = checkPermission(AppContext.get(), PermissionType.GALLERY)
        if (result.isGrantedPart) {
            // These checks keep the current adapter on repeated calls instead of rebuilding it.
            // Going from partial to full access replaces the ConcatAdapter, since it is not a
            // `PackEditAdapter`.
            if (binding.recyclerView.adapter !is ConcatAdapter) {
                val addMoreAdapter = AddMoreAdapter(keyword, ::openPicker, intArrayOf(8, 8, 8, 8, 8))
                binding.recyclerView.adapter = ConcatAdapter(addMoreAdapter, adapter)
            }
        } else {
            if (binding.recyclerView.adapter !is PackEditAdapter) {
                binding.recyclerView.adapter = adapter
            }
        }
    }

    private fun openPicker() {
        // Asks for gallery access again under the "PackEdit_AddMore" tag; the result comes back
        // through `onPickResult`.
        requestFromFragment(
            this, parentFragmentManager, PermissionType.GALLERY, "PackEdit_AddMore",
            false, ::onPickResult
        )
    }

    private fun onPickResult(result: PermissionResult) {
        onResultReceived(result)
    }

    private fun selectItem(adapter: PackEditAdapter, mediaFile: MediaFileEntity) {
        adapter.getViewModel().toggleSelection(mediaFile)
    }

    /**
     * When access is neither fully nor partly granted, nothing runs, so the current adapter stays
     * attached.
     */
    private fun checkPermissionAndUpdateUI() {
        val currentBinding = requireBinding
        val result = checkPermission(requireContext(), PermissionType.GALLERY)
        when {
            result.isGrantedAll -> {
                bindAdapter(currentBinding)
            }

            result.isGrantedPart -> {
                bindAdapter(currentBinding)
            }
        }
    }


    private fun onResultReceived(result: PermissionResult) {
        // Runs on the fragment's lifecycle scope.
        lifecycleScope.launch {
            checkPermissionAndUpdateUI()
        }

    }
}
