/*
 * Shows a bottom sheet with stickers in a three-column staggered grid, preselects the sticker ids
 * passed in its arguments, and hands the chosen ids and their URIs to a listener when Done is
 * tapped. newInstance packs the "anim" flag and the "selected" ids into arguments, and onCreate
 * reads them back. onResume asks the view model to load stickers. Its stickers flow then feeds the
 * adapter for as long as the view exists. The listener comes from setListener, or in onViewCreated
 * from the host activity when that activity implements the interface.
 */
package com.bratelio.sticker.moudle.recreate

import app.analytics2.Analytics
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.binding.PreviewPagerBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bratelio.sticker.R
import kotlinx.coroutines.launch
import app.groupjoin.state.StickerAdapter
import app.groupjoin.state.StickerPackViewModel
import app.sticker2.LocalStickerHelper

class RecreateStickerPickerBottomSheet : BottomSheetDialogFragment() {
    private var binding: PreviewPagerBinding? = null
    private val adapter = StickerAdapter()
    private val viewModel: StickerPackViewModel by viewModels()

    private var animate: Boolean = false
    private val selectedItems = ArrayList<String>()
    private var listener: OnStickerSelectedListener? = null

    interface OnStickerSelectedListener {
        fun onStickersSelected(
            stickerIds: List<String>,
            imageUris: List<Uri>,
            previousSelectedStickerIds: List<String>
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to no animation and an empty initial selection.
        animate = arguments?.getBoolean("anim") ?: false
        arguments?.getStringArrayList("selected")?.let { selectedItems.addAll(it) }
        // The view model's loading flag mirrors the "anim" argument before any load starts.
        viewModel.loading = animate
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PreviewPagerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so stickers are reloaded each time the sheet returns to the
        // foreground, not only on first display.
        viewModel.loadStickers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A host activity that implements the interface replaces any listener passed earlier
        // through setListener.
        if (activity is OnStickerSelectedListener) {
            listener = activity as OnStickerSelectedListener
        }
        setupViews()
        observeStickers()
        Analytics.logEvent("Recombine_StickerDlg_Show")
    }

    fun setListener(listener: OnStickerSelectedListener?) {
        this.listener = listener
    }

    override fun getTheme(): Int = R.style.StickerBottomSheetStyle

    private fun setupViews() {
        binding?.apply {
            recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            recyclerView.adapter = adapter
            textView.setOnClickListener { onDoneClick() }
            imageView.isClickable = true
            imageView.setOnClickListener { onCancelClick() }
        }
    }

    private fun onDoneClick() {
        Analytics.logEvent("Recombine_StickerDlg_Done_Click")
        val selectedUris = ArrayList<Uri>()
        // The adapter's current selection, including stickers picked or unpicked in this sheet.
        val selectedIds = adapter.selected

        // Keep only the URIs whose sticker id is selected
        adapter.uris.forEach { uri ->
            if (selectedIds.contains(LocalStickerHelper.extractStickerId(uri.toString()))) {
                selectedUris.add(uri)
            }
        }

        // The third argument is the selection as it arrived in the arguments, so the receiver can
        // compare it with the new choice.
        listener?.onStickersSelected(selectedIds, selectedUris, this.selectedItems)
        // Allows dismissal even after the fragment's state has been saved, where plain dismiss
        // would throw.
        dismissAllowingStateLoss()
    }

    private fun onCancelClick() {
        dismiss()
    }

    private fun observeStickers() {
        // Collecting in the view lifecycle scope stops when onDestroyView runs, which is the same
        // point where binding is cleared.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.stickers.collect { uris ->
                binding?.frame?.isVisible = uris.isEmpty()
                // Each emission restores the selection from the arguments, not the one the user
                // has changed in the adapter.
                adapter.submit(uris, selectedItems)
            }
        }
    }

    companion object {
        fun newInstance(anim: Boolean, selected: List<String>) = RecreateStickerPickerBottomSheet().apply {
            arguments = Bundle().apply {
                putBoolean("anim", anim)
                // Bundle stores only ArrayList for string lists, so the incoming list is copied
                // into one.
                putStringArrayList("selected", ArrayList(selected))
            }
        }
    }
}
