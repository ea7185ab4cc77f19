/*
 * A bottom sheet whose only view is a RecyclerView backed by a PackListAdapter over the
 * activity-scoped SaveToPackViewModel. Two coroutines run for the life of the view. One redraws
 * the whole list on every packsState emission. The other waits for the first non-null
 * selectedPackState, redraws, calls applySelectedPack with the host activity, shows the success
 * toast and closes the sheet. Each dismissal then calls the listener given to
 * setOnDismissListener.
 */
package sticker.pack.chooser

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Bottom sheet listing the local packs held by the host activity's SaveToPackViewModel. Tapping a
 * row selects that pack; the stickers are then saved into it and the sheet closes.
 */
class PackChooserDialog : BottomSheetDialogFragment() {

    /**
     * activityViewModels returns the instance owned by the host activity, so the adapter, this
     * sheet and the activity all see the same selection.
     */
    private val viewModel by activityViewModels<SaveToPackViewModel>()
    /**
     * This is a plain field, so a sheet the system re-creates starts with no listener until one is
     * set again.
     */
    private var onDismissListener: (() -> Unit)? = null

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = PackListAdapter(viewModel)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView returns that RecyclerView with its adapter already set, so the cast and the
        // non-null assertion hold.
        val adapter = (view as RecyclerView).adapter!!
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.packsState.collect { adapter.notifyDataSetChanged() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // first() stops collecting after one selection, so the save runs at most once per
            // view; a selection the view model already holds triggers it at once.
            viewModel.selectedPackState.filterNotNull().first()
            adapter.notifyDataSetChanged()
            viewModel.applySelectedPack(requireActivity())
            ToastUtils.showShortToast(requireContext(), getString(R.string.add_sticker_success))
            // Allowing state loss lets the sheet close even if the activity has already saved its
            // state.
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismissal, including the one after a save and a swipe-down with
        // nothing chosen.
        onDismissListener?.invoke()
    }
}
