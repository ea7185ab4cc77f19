/*
 * Shows the user's own sticker packs in a paged list, with an empty-state view when the list is
 * empty, and lets each pack be opened or deleted. MineViewModel is shared with the parent
 * fragment, and its pagingFlow feeds the paging adapter, whose load states toggle the empty view.
 * Deleting goes from a bottom-sheet menu to a confirm dialog, then removes the pack on the IO
 * dispatcher and refreshes the adapter. The binding exists only between onCreateView and
 * onDestroyView, so setup and observers start in onViewCreated on the view lifecycle.
 */
package app.ui.minepacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.action.MoreMenuBottomSheetDialog
import app.action.PackAction
import app.analytics2.Analytics
import base.BaseFragment
import app.binding.CardScrollRecyclerBinding
import core.AppContext
import app.extensions.dpToPx
import app.extensions.setInsetsListener
import log.Logger2
import app.mine.MineViewModel
import app.base.ContentOpener
import androidx.paging.LoadState
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.StickerPack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MinePackFragment : BaseFragment() {

    /**
     * Set in onCreate through the parent fragment's ViewModelProvider, so it is shared with the
     * parent; requireParentFragment throws if this fragment is not nested.
     */
    private lateinit var mineViewModel: MineViewModel

    /**
     * Lazy, so one adapter outlives view recreation and is reattached to each new RecyclerView in
     * setupRecyclerView.
     */
    private val adapter by lazy { createAdapter() }
    /**
     * Cleared in onDestroyView, so every use goes through a safe call.
     */
    private var binding: CardScrollRecyclerBinding? = null

    private fun createAdapter(): MinePackPagingAdapter = MinePackPagingAdapter()

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                adapter.loadStateFlow.collectLatest {
                    // Only a finished refresh decides the empty state; loading and error states
                    // leave visibility unchanged. A refresh ending with 0 items shows scrollView,
                    // and one ending with 3 items hides it.
                    if (it.refresh is LoadState.NotLoading) {
                        binding?.scrollView?.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                    }
                }
            }

            launch {
                // collectLatest cancels submitData for older PagingData when a newer one arrives.
                mineViewModel.pagingFlow.collectLatest {
                    adapter.submitData(it)
                }
            }
        }
    }

    private fun setupRecyclerView() {
        adapter.setOnPackViewClickListener { view, pack ->
            onMoreClick(view, pack)
        }
        adapter.setOnPackClickListener {
            openPack(it)
        }
        binding?.apply {
            setInsetsListener { insets ->
                applyBottomPadding(this, insets)
            }
            recycler.layoutManager = LinearLayoutManager(requireContext())
            recycler.adapter = adapter
        }
    }

    private fun onMoreClick(view: View, pack: StickerPack) {
        // Keeps actions in insertion order; only DELETE is added here.
        val menuMap = linkedMapOf<PackAction, () -> Unit>()
        menuMap[PackAction.DELETE] = { showDeleteConfirm(pack) }
        MoreMenuBottomSheetDialog
            .newInstance(menuMap, "MinePack")
            .show(childFragmentManager, "ListMenu")
        Analytics.logEvent("Mine_Pack_Item_More_Tap")
    }

    private fun showDeleteConfirm(pack: StickerPack) {
        DeleteConfirmDialog().apply {
            setOnConfirmListener { deletePack(pack) }
            show(childFragmentManager, "DeleteConfirmAlert")
        }
    }

    private fun deletePack(pack: StickerPack) {
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Any failure is swallowed, and the refresh below still runs, so a failed delete
                // leaves the pack in the list.
                runCatching {
                    StickerPackLoader.deleteStickerPack(AppContext.get(), pack)
                }
            }
            // Runs after withContext returns, so the reload sees the deletion and the empty state
            // is re-evaluated.
            adapter.refresh()
        }
        Analytics.logEvent("Mine_Pack_Item_Delete")
    }

    private fun openPack(pack: StickerPack) {
        ContentOpener.openPackDetail(
            requireActivity(),
            pack,
            "Download",
            null,
        )
    }

    /**
     * The insets are not read; the bottom padding is a fixed 56 dp and the other sides are set to
     * 0.
     */
    private fun applyBottomPadding(binding: CardScrollRecyclerBinding, insets: WindowInsetsCompat) {
        binding.recycler.setPadding(0, 0, 0, dpToPx(56f))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mineViewModel = ViewModelProvider(
            requireParentFragment(),
        ).get(MineViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = CardScrollRecyclerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        Logger2.log("MinePackDownload", "onResume")
        // Uses the fragment's scope rather than the view's, reloading the list on every resume,
        // such as after returning from pack detail.
        lifecycleScope.launch {
            adapter.refresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wires listeners and the RecyclerView before the observers start submitting data.
        setupRecyclerView()
        observeState()
    }
}
