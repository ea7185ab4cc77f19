/*
 * Shows online stickers in a two-column staggered grid with pull-to-refresh, footer-driven paging
 * and ad items. loadStickers either reuses the items already in the adapter or asks
 * StickerPreviewViewModel to fetch. The view model's stickers LiveData then reaches
 * handleStickers, which picks a display path from viewModel.state and rewrites the adapter items
 * and footer status. Message events scroll or reload the list only while setActive has marked this
 * tab selected. Item callbacks log analytics, record sticker operations, and open the user or
 * sticker detail screens.
 */
package app.report3

import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.base.ContentOpener
import app.sticker.cloud.StickerHelper
import com.calrolin.uc.User
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.moudle.user.UserDetailActivity
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.ActivityUtils
import app.config2.RemoteConfigLoader
import core.AppContext
import app.binding.SwipeRecyclerBinding
import app.diversion.DiversionManager
import app.event.MsgEvent
import app.extensions.observeMsgEvents
import feed.items.FeedItem
import app.sticker.item.AdItem
import app.sticker.item.BaseStickerItem
import app.sticker.item.OnlineStickerItem
import app.sticker.item.SelectableTab
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.Logger2
import tenor.OnlineStickerApi
import sticker.list.StickerBaseAdapter
import java.util.Date

class OnlineStickerListFragment : SelectableTab() {


    companion object {}

    /**
     * A new adapter is built on every onViewCreated and emptied in onDestroy; onResume,
     * loadStickers and handleStickers dereference it with !!, so they rely on setupRecyclerView
     * having run first.
     */
    private var adapter: ItemAdapter? = null
    /**
     * Set in onCreateView and nulled in onDestroyView, which is why most later accesses use safe
     * calls.
     */
    private var binding: SwipeRecyclerBinding? = null

    private val viewModel: StickerPreviewViewModel by viewModels()
    /**
     * Updated by setActive; onScrollEvent ignores every event while this is false.
     */
    private var selected = false


    private fun createItemAdapter(): ItemAdapter {
        return ItemAdapter(layoutInflater, OnlineStickerClickListener()).apply {

            actionCallback = { type, item ->
                onStickerOperate(type, item)
            }

            selectCallback = {
                openUserDetail(it)
            }


            setListener(object : FeedViewHolder.FeedCallback {
                override fun onRetry() {
                    // Retry forces a fresh load but does not show the pull-to-refresh spinner.
                    loadStickers("OnMoreClick", false, true)
                }

                override fun onFooterAction(action: Int) {
                    when (action) {
                        // footer asks for the next page
                        2 -> {
                            loadStickers("onMoreShow", false, true)
                        }

                        // Google Play link clicked
                        1 -> {
                            DiversionManager.fromRemoteConfig("GP-Link")
                                .launch(context!!)

                            Analytics.sendEvent("Footer_GP_Click", AnalyticsParams.of("portal", "StickerListOnline"))
                        }

                        // Google Play link shown
                        3 -> {
                            Analytics.sendEvent("Footer_GP_Show", AnalyticsParams.of("portal", "StickerListOnline"))
                        }
                    }
                }
            })
        }
    }

    override fun setActive(active: Boolean) {
        this.selected = active;
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SwipeRecyclerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, before any view exists; null events are dropped here.
        observeMsgEvents {
            it?.let { onScrollEvent(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()

        observeStickers()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.apply {
            destroyAdHolders();
            resetState()
            clearItems()
            setListener(null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The source label is "FirstIn" while the adapter holds no items and "onResume" otherwise.
        // Force is false, so a resume with items already shown takes the cache path in
        // loadStickers instead of fetching.
        loadStickers(if (adapter!!.isItemsEmpty()) "FirstIn" else "onResume", true, false)
    }

    private fun observeStickers() {
        viewModel.stickers.observe(viewLifecycleOwner) { list ->
            handleStickers(list)
        }
    }

    /**
     * The display path comes from viewModel.state, not from the list, and every branch assumes the
     * delivered list is non-null.
     */
    private fun handleStickers(list: List<OnlineSticker>?) {
        when (viewModel.state) {
            StickerPreviewViewModel.StickerState.SUCCESS -> {
                showStickers(list!!.map { OnlineStickerItem(it) })
            }

            StickerPreviewViewModel.StickerState.FAIl -> {
                // A failed load that still delivers stickers shows them like a success. With an
                // empty list it only stops the spinner and sets footer status 0 if nothing is
                // displayed, or 3 if earlier items remain.
                if (list!!.isNotEmpty()) {
                    showStickers(list.map { OnlineStickerItem(it) })
                } else {
                    binding?.refreshLayout?.isRefreshing = false
                    adapter!!.apply {
                        if (isItemsEmpty())
                            setFooterStatus(0)
                        else
                            setFooterStatus(3)
                    }
                }
            }

            StickerPreviewViewModel.StickerState.PREVIEW -> {
                val previewList = list!!.map { sticker ->
                    if(RemoteConfigLoader.getInstance().isAuditChannel()){
                        sticker.apply {
                            updateTime = Date(System.currentTimeMillis())
                        }
                    }
                    OnlineStickerItem(sticker)
                }
                showPreviewStickers(previewList)
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = createItemAdapter()
        binding!!.recyclerView.apply {
            // Two columns stacked vertically, so items of differing heights fill both columns
            // independently.
            layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@OnlineStickerListFragment.adapter
        }

        binding!!.refreshLayout.apply {
            setOnRefreshListener { onPullRefresh() }
            ActivityUtils.setRefreshColors(this)
        }
    }

    private fun onPullRefresh() {
        loadStickers("onPull", true, true)
    }


    /**
     * source is passed through to the view model as a label, animate drives the refresh spinner,
     * and force bypasses reuse of the adapter's current items.
     */
    private fun loadStickers(source: String, animate: Boolean, force: Boolean) {
        // 直接重用缓存
        if (!force && !adapter!!.items.isEmpty()) {
            // Cache path: the spinner and footer are left untouched, ad items are stripped out,
            // and the remaining stickers are redrawn with a full notify.
            viewModel.reloadStickers()
            removeAdItems()
            adapter?.notifyDataSetChanged()
            return;
        }

        // Fetch path: the spinner follows animate and the footer is set to status 2 before the
        // view model starts loading.
        binding?.refreshLayout?.isRefreshing = animate
        adapter?.setFooterStatus(2)
        viewModel.loadStickers(source, animate, force)
    }


    private fun onScrollEvent(msg: MsgEvent) {
        if (!selected)
            return
        // Runs on the main dispatcher in the view lifecycle scope, so the work is tied to the
        // current view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            when (msg.code) {
                100 -> {  // 重新加载
                    binding?.recyclerView?.smoothScrollToPosition(0);
                    // Code 100 combines the scroll-to-top of code 101 with a forced, animated
                    // reload.
                    loadStickers("refresh", true, true)
                }

                101 -> { // 滚动到顶部
                    binding?.recyclerView?.smoothScrollToPosition(0);
                }
            }
        }
    }

    private fun showStickers(data: List<BaseStickerItem>) {
        binding?.refreshLayout?.isRefreshing = false
        adapter?.apply {
            // Footer status is 1 while viewModel.hasMore is true and 4 once the last page has
            // arrived.
            this.setFooterStatus(if (viewModel.hasMore) 1 else 4)

            // Three cases follow. A reload result with no data empties the list. A result that is
            // not a reload is appended after the existing items. A reload result with data
            // replaces the whole list.
            if (viewModel.reload && data.isEmpty()) {
                clearItems()
                notifyDataSetChangedOnUi()
                return
            }

            if(!viewModel.reload) {
                appendAll(data)
                addAll(data)
                return;
            }

            resetState()
            clearItems()
            appendAll(data)
            notifyDataSetChangedOnUi()
        }
    }


    /**
     * Preview data always replaces the whole list and sets footer status 4, whatever hasMore
     * reports.
     */
    private fun showPreviewStickers(stickers: List<BaseStickerItem>) {
        Logger2.debug("Style.Sticker.Show", "onDataLoadPreview: count=${stickers.size}")
        adapter?.apply {
            setFooterStatus(4)
            clearItems()
            appendAll(stickers);
            notifyDataSetChangedOnUi()
        }
    }

    private fun resetState() {
    }

    private fun removeAdItems() {
        // The items are copied before filtering, so the adapter's own list is cleared and refilled
        // from the filtered copy. No notify happens here; the caller, loadStickers, notifies
        // afterwards.
        val newItems = ArrayList(adapter!!.items)
        newItems.removeAll { isAdItem(it) }
        adapter?.apply {
            destroyAdHolders()
            resetState()
            clearItems()
            appendAll(newItems)
        }

    }
    /**
     * Only AdItem instances match; null and every other item type return false.
     */
    private fun isAdItem(item: Any?): Boolean {
        return item is AdItem
    }


    private fun onStickerOperate(type: OnlineStickerApi.StickerOperation, item: OnlineSticker) {
        // The event name embeds type.value. For example, a value of "Like" logs
        // "Stickers_Online_Like_Click". The operation is then recorded remotely and toggled in the
        // local list.
        val category = type.value
        Analytics.logEvent("Stickers_Online_${category}_Click")
        OnlineStickerApi.recordOperation(item, type);
        StickerHelper.toggleStickerInList(type, item.id);
    }


    /**
     * Builds a User from the sticker's author id, name and avatar and opens the user detail screen
     * with source "StickerShow".
     */
    private fun openUserDetail(item: OnlineSticker) {
        Analytics.logEvent("StickerList_Online_Item_User_Click")
        val activity = requireActivity()
        val user = User();
        user.id = item.getAuthorId();
        user.name = item.getAuthorName();
        user.photoUrl = item.getAuthorAvatar();
        UserDetailActivity.start(activity, user, "StickerShow", false);
    }


    /**
     * The primary action does nothing. The secondary action opens sticker detail with the
     * application context and the sticker's id, HD flag and animation flag, then logs a click.
     * Items whose data is not an OnlineSticker are ignored, and no event is logged for them.
     */
    class OnlineStickerClickListener : StickerBaseAdapter.ItemActionListener {

        override fun onPrimaryAction(view: View, item: BaseStickerItem) {
        }

        override fun onSecondaryAction(view: View, item: BaseStickerItem) {
            val data = item.getData()
            if (data is OnlineSticker) {
                ContentOpener.openStickerDetail(
                    AppContext.getContext(),
                    data.id,
                    null,
                    null,
                    false,
                    "online",
                    null,
                    data.isHD,
                    data.anim,
                    null,
                    null
                )
                Analytics.logEvent("StickerList_Online_Item_Click")
            }

        }
    }
}
