/*
 * Shows a paged feed of online stickers in a three-column staggered grid, with pull-to-refresh and
 * a retry footer, and opens a sticker maker when an item is tapped. onCreateView inflates the
 * binding and onViewCreated wires the adapter, the load-state listener and tap handling onto it.
 * onResume then starts collecting the view model's paging flow into the adapter, at most once per
 * view. onDestroyView drops the binding, detaches the listener and re-arms collection, so a
 * recreated view gets a fresh collector.
 */
package com.bratelio.sticker.moudle.maker.kit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.binding.AccentRefreshListBinding
import app.config2.RemoteConfigLoader
import app.extensions.dpToPx
import app.extensions.setInsetsListener
import app.feed.FooterLoadStateAdapter
import app.feed.StickerFeedAdapter
import app.feed.StickerFeedViewModel
import com.calrolin.common.utils.ThreadUtils
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.ItemSpacingFactory
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class   StickerTemplateFragment : Fragment() {

    companion object {
        fun newInstance() = StickerTemplateFragment()
    }

    /**
     * The adapter is a fragment field and outlives each view, so anything it holds from a view
     * must be detached in onDestroyView.
     */
    private val adapter = StickerFeedAdapter()

    private val viewModel by viewModels<StickerFeedViewModel>()

    /**
     * Non-null only between onCreateView and onDestroyView; setupRecyclerView does nothing while
     * it is null.
     */
    private var binding: AccentRefreshListBinding? = null

    private var clickCallback: (() -> Unit)? = null

    /**
     * Kept so onDestroyView can remove this exact lambda instance from the adapter.
     */
    private var loadStateListener: ((CombinedLoadStates) -> Unit)? = null

    /**
     * When set, the callback runs on each tap in place of the analytics event; the sticker still
     * opens either way.
     */
    fun setClickCallback(callback: (() -> Unit)?) {
        clickCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return AccentRefreshListBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Without this removal the long-lived adapter would keep a listener that references the
        // destroyed view's refreshLayout.
        loadStateListener?.let { adapter.removeLoadStateListener(it) }
        loadStateListener = null
        needsCollect = true
    }

    /**
     * Set when the view is destroyed so the next onResume starts a fresh collection; collection runs in the
     * view's lifecycle scope, which ends with the view.
     */
    private var needsCollect = true

    override fun onResume() {
        super.onResume()
        // The flag stops a pause and resume on the same view from launching a second collector.
        if (needsCollect) {
            needsCollect = false
            collectTemplates()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun collectTemplates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels a still-running submitData as soon as a newer PagingData is
            // emitted.
            viewModel.stickerFlow.collectLatest {
                adapter.submitData(it)
            }
        }
    }

    private fun setupRecyclerView() {
        binding?.run {
            ActivityUtils.setRefreshColors(refreshLayout)
            setInsetsListener {
                // The bottom padding is the navigation bar inset plus 100 dp, so the last rows can
                // scroll clear of the bar.
                contentRv.updatePadding(bottom = it.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom + dpToPx(100f))
            }
            adapter.setOnStickerClick {
                // invoke() yields Unit when a callback exists, so the elvis branch logs the event
                // only when no callback is set.
                clickCallback?.invoke() ?: Analytics.logEvent("Main_Make_Item_Click", hashMapOf("portal" to "Template"))
                context?.let { ctx -> ThreadUtils.postOnUiThread { openSticker(it, ctx) } }
            }
            contentRv.addItemDecoration(ItemSpacingFactory.defaultSpacing())
            contentRv.layoutManager = SafeStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            // The footer's retry button calls back into the same paging adapter.
            contentRv.adapter = ConcatAdapter(adapter.withLoadStateFooter(
                FooterLoadStateAdapter(adapter::retry)))
            refreshLayout.setOnRefreshListener { adapter.refresh() }
            // The spinner follows only the refresh state; append loading is shown by the footer
            // instead.
            val listener: (CombinedLoadStates) -> Unit = {
                refreshLayout.isRefreshing = it.refresh is LoadState.Loading
            }
            loadStateListener = listener
            adapter.addLoadStateListener(listener)
        }
    }


    private fun openSticker(sticker: OnlineSticker, context: Context) {
        // Non-animated stickers open the simple maker when the remote config enables it
        if (sticker.anim != 1 && RemoteConfigLoader.getInstance().toolsMakerAdConfig.isEnabled) {
            Analytics.logEvent("SimpleMaker_Open", hashMapOf("portal" to "Template"))
            ToolsMakerProcess.create()
                .addFlags(64)
                .openSimpleGallery(context, sticker.generateStickerUri(), "diy", "Template")
        } else {
            // Animated stickers, or any sticker when the config is off, open the DIY maker with
            // the sticker object rather than a generated URI.
            ToolsMakerProcess.create()
                .addFlags(64)
                .openDiyMaker(context, null, sticker, "diy", "Template")
        }
    }
}
