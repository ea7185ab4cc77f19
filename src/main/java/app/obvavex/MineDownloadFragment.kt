/*
 * Shows downloaded stickers in a three-column staggered grid built in code. The list comes from
 * the activity-scoped MineViewModel: onResume asks it to reload, and the collector started in
 * onViewCreated pushes each emitted list into the adapter while the view is at least STARTED.
 */
package app.obvavex

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.mine.MineViewModel
import com.bratelio.sticker.utils.ItemSpacingFactory
import kotlinx.coroutines.launch

/**
 * The Mine tab's "Download" page: the online stickers the user downloaded (newest first), read by
 * MineViewModel from the stored download list. A tap opens the sticker's detail.
 */
class MineDownloadFragment : Fragment() {

    /**
     * Scoped to the host activity, so the view model and its loaded list outlive this fragment's
     * view.
     */
    private val viewModel by activityViewModels<MineViewModel>()
    /**
     * Created with the fragment, so the same adapter and its last items are reattached when the
     * view is recreated.
     */
    private val adapter = LocalStickerAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addItemDecoration(ItemSpacingFactory.defaultSpacing())
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@MineDownloadFragment.adapter
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.downloadedStickers.collect { stickers ->
                    adapter.items = stickers
                    // Each emission replaces the whole list and redraws every row; there is no
                    // diffing between the old and new lists.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every return, so stickers downloaded meanwhile show up.
        viewModel.loadDownloadedStickers()
    }
}
