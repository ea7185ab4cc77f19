/*
 * Shows the user's own stickers, both online and local, in a three-column staggered grid, and lets
 * them open, publish, make private or delete each one. Pages come from MineListLoader on the IO
 * dispatcher and are applied to the adapter on the main thread. The view binding exists only
 * between onCreateView and onDestroyView, so every view access goes through the nullable mBinding.
 * The adapter and the create-sticker listener live for the whole fragment, so loaded items survive
 * view recreation and onUpdated can arrive while no view exists. Item menus call OnlineStickerApi,
 * StickerHelper or LocalPackRepository and then patch or reload the grid.
 */
package app.obvavex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.action.MoreMenuBottomSheetDialog
import app.action.PackAction
import app.action.UnlockTipDialog
import app.analytics2.Analytics
import core.AppContext
import base.BaseFragment
import app.base.ContentOpener
import app.base.OpenCallback
import app.binding.RefreshListBinding2
import app.event.EventBus
import app.event.MsgEvent
import app.extensions.dpToPx
import app.extensions.setInsetsListener
import app.mine.MineViewModel
import app.mine.loader.LocalPackRepository
import app.mine.loader.MineListLoader
import app.sticker.cloud.StickerHelper
import app.sticker.item.MineStickerItem
import app.sticker2.LocalStickerHelper
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.R
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineLocalSticker
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineSticker
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.pack.update.ui.MakePackActivity
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.StickerDetailPreLoadData
import com.bratelio.sticker.utils.DebugToast
import com.bratelio.sticker.utils.ItemSpacingFactory
import feed.items.FeedItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import tenor.OnlineStickerApi

class ObvaVexFragment : BaseFragment(), MineListLoader.CreateEventListener {
    /**
     * Created on first use and kept across view recreation, so loaded items persist; that is why
     * onResume loads only when the adapter is empty.
     */
    private val adapter by lazy { createAdapter() }
    /**
     * Shared with the host activity; used here only to refetch user info after a login made for
     * publishing.
     */
    private val viewModel by activityViewModels<MineViewModel>()

    /**
     * Null before onCreateView and after onDestroyView; callbacks that finish late find it null
     * and skip their view updates.
     */
    private var mBinding: RefreshListBinding2? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and removed in onDestroy, so onUpdated reloads the list whenever a
        // sticker is created, even while the view is gone.
        MineListLoader.CreateEvent.CreateSticker.addListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = RefreshListBinding2.inflate(inflater, container, false)

        return mBinding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        MineListLoader.CreateEvent.CreateSticker.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaching the long-lived adapter and dropping its feed callback lets the destroyed view
        // hierarchy and this fragment's callback be released.
        mBinding?.recyclerView?.adapter = null
        mBinding = null
        adapter.setListener(null)
    }

    override fun onResume() {
        super.onResume()
        Logger2.d(TAG, "onResume")

        // Only an empty adapter triggers a load, so returning to the screen keeps the current list
        // and scroll state.
        if (adapter.isItemsEmpty()) {
            loadData(false, true)
        }

        // The divider is shown only while LocalStickerHelper reports new stickers;
        // onCreatePackClick clears those marks, and the change shows on the next resume.
        val showRed = LocalStickerHelper.hasNewStickers()
        mBinding?.divider?.visibility = if (!showRed) View.GONE else View.VISIBLE
    }

    private fun createAdapter(): StickerFeedAdapter {
        return StickerFeedAdapter(layoutInflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger2.d(TAG, "onViewCreated")
        val binding = mBinding ?: return

        binding.headerCard.setOnClickListener {
            onCreatePackClick(it)
        }

        // The insets are ignored; the grid always gets a fixed 56dp bottom padding.
        setInsetsListener {
            applyBottomPadding(binding, it)
        }
        val recyclerView = binding.recyclerView
        recyclerView.addItemDecoration(ItemSpacingFactory.defaultSpacing())
        recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        adapter.setItemClickListener { onFeedItemClick(it) }
        adapter.setActionClickListener { onFeedItemMoreClick(it) }
        // Both retry and footer action 2 append the next page without clearing existing items.
        adapter.setListener(object : FeedViewHolder.FeedCallback {
            override fun onRetry() {
                loadData(true, false)
            }

            override fun onFooterAction(action: Int) {
                if (action == 2) {
                    loadData(true, false)
                }
            }
        })
        recyclerView.adapter = adapter

        binding.refreshLayout.setOnRefreshListener {
            onRefreshAction()
        }
        binding.summaryCard.setOnClickListener { onCreateStickerClick(it) }
    }

    override fun onUpdated() {
        loadData(false, true)
    }


    // Footer states passed to the adapter are its raw status codes.
    private fun loadData(isAppend: Boolean, refresh: Boolean) {
        setRefreshing(refresh)
        lifecycleScope.launch(Dispatchers.IO) {
            // The tag is this fragment's hash code, so the loader can tell requests from different
            // instances apart.
            val result = MineListLoader.loadMineStickers(
                tag = hashCode().toString(),
                trigger = if (isAppend) "onLoadMore" else "onPull",
                refresh = refresh,
                forceRefresh = false
            )
            withContext(Dispatchers.Main) {
                // The spinner is stopped for every result, including empty ones.
                mBinding?.refreshLayout?.isRefreshing = false
                val hasMore = result.first
                if (!hasMore) {
                    adapter.setFooterStatus(5)
                }
                val dataList = result.second
                if (dataList.isEmpty()) {
                    updateEmptyState()
                    return@withContext
                }
                if (refresh) {
                    adapter.clearItems()
                }
                adapter.setFooterStatus(if (hasMore) 1 else 5)
                showItems(dataList)
            }
        }
    }

    /**
     * With no items at all, the empty scroll view is shown with footer 0; otherwise the existing
     * items stay and the footer becomes 3.
     */
    private fun updateEmptyState() {
        if (adapter.isItemsEmpty()) {
            mBinding?.scrollView?.visibility = View.VISIBLE
            adapter.setFooterStatus(0)
            Logger2.d(TAG, "fail isEmpty = true")
        } else {
            adapter.setFooterStatus(3)
            Logger2.d(TAG, "fail isEmpty = false")
        }
    }

    private fun setRefreshing(refresh: Boolean) {
        mBinding?.refreshLayout?.isRefreshing = refresh
        // Footer status 2 is set before every load, pull refreshes included.
        adapter.setFooterStatusAndRefresh(2, true)
    }

    private fun showItems(dataList: List<MineSticker>) {
        val items = toFeedItems(dataList)
        Logger2.d(TAG, "item size = ${items.size}")
        adapter.appendAll(items)
        adapter.notifyDataSetChangedOnUi()
        // The scroll view is shown only when the grid has no items; INVISIBLE rather than GONE
        // keeps its layout space.
        mBinding?.scrollView?.visibility = if (adapter.isItemsEmpty()) View.VISIBLE else View.INVISIBLE
    }

    private fun onCreatePackClick(view: View) {
        Analytics.trackEvent("Mine_CreatePack_Click", hashMapOf("portal" to "MineStickers"))
        MakePackActivity.launcher.start(requireContext(), "MineStickers")
        // Opening the pack maker clears the new-sticker marks and posts an event so other screens
        // can drop their red marker.
        LocalStickerHelper.clearNewStickerMarks()
        EventBus.getInstance().post(MsgEvent(640000, "MineRed"))
    }

    private fun applyBottomPadding(binding: RefreshListBinding2, insets: WindowInsetsCompat) {
        binding.recyclerView.setPadding(0, 0, 0, dpToPx(56f))
    }

    private fun onFeedItemClick(feedItem: FeedItem) {
        // The cast relies on toFeedItems wrapping every item in MineStickerItem around a
        // MineSticker; any other data would throw ClassCastException.
        val detail = feedItem.data as MineSticker
        val online = detail.onlineSticker
        // An online sticker takes precedence; the local branch runs only when the item has no
        // online sticker.
        if (online != null) {
            ContentOpener.openStickerDetail(
                context,
                online.id,
                null,
                null,
                true,
                "Created",
                null,
                online.isHD,
                online.anim,
                null,
                null
            )
            return
        }
        // Local stickers open with preload data built from their name and -1 in place of the HD
        // flag that online stickers pass.
        val localSticker = detail.localSticker
        if (localSticker != null) {
            ContentOpener.openStickerDetail(
                context,
                localSticker.id,
                null,
                null,
                false,
                "mineLocalSticker",
                StickerDetailPreLoadData(localSticker.name),
                -1,
                localSticker.anim,
                null,
                null
            )
        }
    }

    private fun onFeedItemMoreClick(feedItem: FeedItem) {
        showItemMenu(feedItem)
        Analytics.logEvent("MineStickers_Item_More_Click")
    }

    private fun onRefreshAction() {
        loadData(false, true)
    }

    private fun onCreateStickerClick(view: View) {
        Analytics.logEvent("Mine_CreateSticker_Click")
        val fragmentManager = requireActivity().supportFragmentManager
        ToolsMakerProcess.CREATOR.create().showGallery(fragmentManager, "MineStickers")
    }

    /**
     * Online stickers toggle between public and private by their current flag, local stickers can
     * only be published, and every item gets Delete.
     */
    private fun showItemMenu(feedItem: FeedItem) {
        val detail = feedItem.data as MineSticker
        // LinkedHashMap keeps insertion order, so the visibility action always appears above
        // Delete.
        val menuItems = LinkedHashMap<PackAction, () -> Unit>()
        val online: OnlineSticker? = detail.onlineSticker
        if (online != null) {
            if (online.isPrivateSticker) {
                menuItems[PackAction.TURN_PUBLIC] = { onPublishOnline(online) }
            } else {
                menuItems[PackAction.TURN_PRIVATE] = { onMakePrivate(online, feedItem) }
            }
        } else {
            val localSticker = detail.localSticker
            if (localSticker != null) {
                menuItems[PackAction.TURN_PUBLIC] = { onPublishLocal(localSticker) }
            }
        }

        menuItems[PackAction.DELETE] = { onDeleteClick(feedItem) }

        if (menuItems.isNotEmpty()) {
            val dialog = MoreMenuBottomSheetDialog.newInstance(menuItems, "MineSticker")
            dialog.show(parentFragmentManager, "mine_sticker_menu")
        }
    }

    private fun onPublishOnline(sticker: OnlineSticker) {
        Analytics.trackEvent("More_Dlg_Click", hashMapOf("portal" to "TurnPublish"))
        publishOnlineSticker(sticker)
    }

    private fun onMakePrivate(detail: OnlineSticker, feedItem: FeedItem) {
        Analytics.trackEvent("More_Dlg_Click", hashMapOf("portal" to "TurnPrivate"))
        // The "turning private" toast shows at once, before the request finishes. On success the
        // sticker's state is set to 300 in place and the grid is redrawn without a reload; on
        // failure nothing changes.
        OnlineStickerApi.disableSearch(detail.id, object : ResultCallback {
            override fun onFailure(result: Result) {

            }

            override fun onSuccess(result: Result) {
                val stickerCard = (feedItem.data as MineSticker).onlineSticker
                stickerCard?.state = 300
                adapter.notifyDataSetChangedOnUi()
                DebugToast.showLongToastById(AppContext.get(), R.string.turn_publish_succ)
            }
        })
        DebugToast.showLongToastById(AppContext.get(), R.string.sticker_turning_private)
    }

    private fun onPublishLocal(sticker: MineLocalSticker) {
        Analytics.trackEvent("More_Dlg_Click", hashMapOf("portal" to "TurnPublish"))
        publishLocalSticker(sticker)
    }

    private fun onDeleteClick(feedItem: FeedItem) {
        Analytics.trackEvent("More_Dlg_Click", hashMapOf("portal" to "Delete"))
        // Deletion runs only from the dialog's confirm callback.
        UnlockTipDialog.show(parentFragmentManager, 0) {
            onDeleteConfirmed(feedItem)
        }
    }

    private fun onDeleteConfirmed(feedItem: FeedItem) {
        val sticker = feedItem.data as MineSticker
        val online = sticker.onlineSticker
        if (online != null) {
            // Online stickers are removed from the local repository and adapter only after the
            // server confirms the delete; local stickers are removed at once with no network call.
            OnlineStickerApi.deleteSticker(online.id, object : ResultCallback {
                override fun onFailure(result: Result) {
                }

                override fun onSuccess(result: Result) {
                    LocalPackRepository.remove(online.id)
                    adapter.removeItemAsync(feedItem)
                    Analytics.trackEvent("More_Item_Delete_Succ", hashMapOf("portal" to "MineSticker"))
                    // The empty-view toggle runs through lifecycleScope on Main, so it is skipped
                    // if the fragment was destroyed before the callback arrived.
                    lifecycleScope.launch(Dispatchers.Main) {
                        mBinding?.scrollView?.visibility =
                            if (adapter.isItemsEmpty()) View.VISIBLE else View.INVISIBLE
                    }
                }
            })
        } else {
            val localSticker = sticker.localSticker
            if (localSticker != null) {
                LocalPackRepository.remove(localSticker.id)
                adapter.removeItemAsync(feedItem)
                Analytics.trackEvent("More_Item_Delete_Succ", hashMapOf("portal" to "MineSticker"))
                lifecycleScope.launch(Dispatchers.Main) {
                    mBinding?.scrollView?.visibility =
                        if (adapter.isItemsEmpty()) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }

    private fun publishLocalSticker(detail: MineLocalSticker) {
        // Logged-out users get a login dialog; a successful login calls this method again with the
        // same sticker and refreshes user info in the shared view model.
        if (UserCenter.getInstance().isLoggedIn) {
            lifecycleScope.launch(Dispatchers.IO) {
                // The upload runs on IO. The success event is tracked whatever the result, while
                // the success toast appears only for a non-null result. The "turning public" toast
                // below appears as soon as the coroutine is launched.
                val result = StickerHelper.operateSticker(
                    detail.path,
                    detail.classification,
                    detail.id,
                    detail.templateId,
                    detail.bgId,
                    detail.styleTid,
                    true,
                    "download",
                    "Mine"
                )
                Analytics.trackEvent("EditorSave_Upload_Succ", hashMapOf("portal" to "MineSticker"))
                if (result != null) {
                    DebugToast.showLongToastById(AppContext.get(), R.string.turn_publish_succ)
                }
            }
            DebugToast.showLongToastById(AppContext.get(), R.string.sticker_turning_public)
        } else {
            UserCenter.showLoginDialog(
                requireActivity().supportFragmentManager,
                0, "MineSticker",
                object : OpenCallback {
                    override fun onToggle(success: Boolean) {
                        if (success) {
                            publishLocalSticker(detail)
                            viewModel.fetchUserInfo()
                        }
                    }

                    override fun onCount(count: Int) {}

                    override fun onPortal(portal: String?) {}
                })
        }
    }

    private fun publishOnlineSticker(detail: OnlineSticker) {
        // Same login handling as publishLocalSticker, but publishing only re-enables search for an
        // existing online sticker.
        if (UserCenter.getInstance().isLoggedIn) {
            OnlineStickerApi.enableSearch(detail.id, object : ResultCallback {
                override fun onFailure(result: Result) {
                }

                // Success reloads the whole list from the top on Main, so the new visibility comes
                // from fresh data rather than an in-place edit.
                override fun onSuccess(result: Result) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        loadData(false, true)
                    }
                    DebugToast.showLongToastById(AppContext.get(), R.string.turn_publish_succ)
                }
            })
            DebugToast.showLongToastById(AppContext.get(), R.string.sticker_turning_public)
        } else {
            UserCenter.showLoginDialog(
                requireActivity().supportFragmentManager,
                0, "MineSticker",
                object : OpenCallback {
                    override fun onToggle(success: Boolean) {
                        if (success) {
                            publishOnlineSticker(detail)
                            viewModel.fetchUserInfo()
                        }
                    }

                    override fun onCount(count: Int) {}

                    override fun onPortal(portal: String?) {}
                })
        }
    }

    /**
     * Each sticker becomes a MineStickerItem, which the click and menu handlers cast back to
     * MineSticker.
     */
    private fun toFeedItems(stickers: List<MineSticker>): List<FeedItem> {
        return stickers.map { MineStickerItem(it) }
    }

    companion object {
        private const val TAG = "ObvaVex"
    }
}
