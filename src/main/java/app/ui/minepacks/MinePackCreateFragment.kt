/*
 * Shows the user's created sticker packs in a pull-to-refresh list, where each MinePack may hold
 * an online pack (ralmeLor), a local pack, or both. Every reload goes through loadPacks, which
 * calls MineListLoader on the IO dispatcher and then updates the adapter, footer and empty-state
 * frame on the main thread. The fragment listens to the CreatePack event from onCreate to
 * onDestroy, a span that can outlast its view, so an update can trigger a reload. The per-item
 * more menu offers publish, private and delete actions depending on which halves of the MinePack
 * exist. Publishing checks login first and calls itself again once the user logs in.
 */
package app.ui.minepacks

import app.action.MoreMenuBottomSheetDialog
import app.action.PackAction
import app.action.UnlockTipDialog
import app.analytics2.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ContentOpener
import app.base.OpenCallback
import app.sticker.cloud.UgcPackHelper
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.http.HttpCallback
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MinePack
import com.bratelio.sticker.pack.countStickers
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pack.update.ui.MakePackActivity
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.DebugToast
import com.bratelio.sticker.utils.ItemSpacingFactory
import core.AppContext
import app.binding.RefreshCardListBinding
import app.extensions.dpToPx
import app.extensions.setInsetsListener
import feed.items.FeedItem
import item.MinePackItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.mine.loader.LocalPackRepository
import app.mine.loader.MineListLoader
import log.Logger2
import app.mine.MineViewModel
import app.sticker2.LocalStickerHelper
import tenor.RalmeLorApi
import base.BaseFragment
/**
 * Implements CreateEventListener so that MineListLoader can call onUpdated when the CreatePack
 * event fires.
 */
class MinePackCreateFragment : BaseFragment(), MineListLoader.CreateEventListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; every access uses ?., so callbacks that
     * arrive after the view is gone just skip their view updates.
     */
    private var binding: RefreshCardListBinding? = null
    /**
     * Shared with the hosting activity through activityViewModels; it is used only to refetch user
     * info after a login started from this screen.
     */
    private val viewModel by activityViewModels<MineViewModel>()

    /**
     * The lazy field lives as long as the fragment, not the view, so items loaded before a view
     * rebuild are kept and onResume does not reload them.
     */
    private val adapter by lazy { createAdapter() }
    private fun createAdapter(): MinePackFeedAdapter {
        return MinePackFeedAdapter(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removeListener in onDestroy so that the shared event stops calling back into
        // a destroyed fragment.
        MineListLoader.CreateEvent.CreatePack.addListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RefreshCardListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        MineListLoader.CreateEvent.CreatePack.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so detaching it here stops it from keeping the old
        // RecyclerView reachable.
        binding?.recyclerView?.adapter = null
        binding = null
        // Drops the feed callback, which captures this fragment; onViewCreated installs a new one.
        adapter.setListener(null)
    }

    override fun onResume() {
        super.onResume()
        Logger2.log(TAG, "onResume")
        // Only an empty list is fetched here, so coming back to the screen keeps the current
        // items; pull-to-refresh and onUpdated reload explicitly.
        if (adapter.isItemsEmpty()) {
            loadPacks(false, true)
        }
        // The divider and separator show only while new-sticker marks exist, and both create-pack
        // clicks clear those marks.
        val hasNewSticker = LocalStickerHelper.hasNewStickers()
        binding?.divider?.visibility = if (hasNewSticker) View.VISIBLE else View.GONE
        binding?.separator?.visibility = if (hasNewSticker) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger2.log(TAG, "onViewCreated")
        binding?.apply {
            setInsetsListener {
                // Adds 56dp of bottom padding inside the insets listener.
                recyclerView.setPadding(0, 0, 0, dpToPx(56f))
            }
            recyclerView.addItemDecoration(ItemSpacingFactory.defaultSpacing())
            headerCard.setOnClickListener {
                Analytics.logEvent("Mine_CreatePack_Click", hashMapOf("portal" to "MineStickers"))
                MakePackActivity.launcher.start(requireContext(), "MinePacks")
                LocalStickerHelper.clearNewStickerMarks()
            }
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            adapter.setOnPackClickListener {
                // Prefers the online pack and falls back to the local StickerPack; an item with
                // neither does nothing when tapped.
                val pack = (it.data as MinePack).ralmeLor ?: (it.data as MinePack).localPack?.stickerPack
                if (pack != null) {
                    ContentOpener.openPackDetail(requireActivity(), pack, "Created", null)
                }
            }
            adapter.setOnMoreClickListener {
                showMoreMenu(it)
                Logger2.log(TAG, "Click More")
                Analytics.logEvent("MinePacks_Item_More_Click")
            }
            // Both retry and footer action 2 call loadPacks(true, false), a load-more that keeps
            // the current items and appends the new results.
            adapter.setListener(object : FeedViewHolder.FeedCallback {
                override fun onRetry() {
                    loadPacks(true, false)
                }

                override fun onFooterAction(action: Int) {
                    if (action == 2) {
                        loadPacks(true, false)
                    }
                }
            })
            recyclerView.adapter = adapter
            // A pull passes isRefresh true, so loadPacks clears the adapter before appending, but
            // only when the result is not empty.
            refreshLayout.setOnRefreshListener {
                loadPacks(false, true)
            }
            summaryCard.setOnClickListener {
                Analytics.logEvent("Mine_CreatePack_Click", hashMapOf("portal" to "MinePacks"))
                MakePackActivity.launcher.start(requireContext(), "MinePacks")
                LocalStickerHelper.clearNewStickerMarks()
            }
        }
    }

    /**
     * result.first picks footer status 1 or 5 and result.second is the pack list. Example: a
     * refresh that returns 4 packs with first true shows the spinner, clears the items, sets
     * footer 1 and appends 4 MinePackItems. A refresh that returns no packs keeps the old items
     * and leaves the choice to showEmptyState.
     */
    private fun loadPacks(isLoadMore: Boolean, isRefresh: Boolean) {
        setRefreshing(isRefresh)
        lifecycleScope.launch(Dispatchers.IO) {
            val scene = if (isLoadMore) "onLoadMore" else "onPull"
            val result =
                MineListLoader.loadMinePacks(this@MinePackCreateFragment.hashCode().toString(), scene, isRefresh, false)
            // The adapter and binding are changed only after switching back to Main.
            withContext(Dispatchers.Main) {
                binding?.refreshLayout?.isRefreshing = false
                if (!result.first) {
                    // For an empty list showEmptyState then replaces this status with 0 or 3. For
                    // a non-empty list the status is set again just below.
                    adapter.setFooterStatus(5)
                }
                val dataList = result.second as List<MinePack>
                if (dataList.isEmpty()) {
                    showEmptyState()
                } else {
                    if (isRefresh) {
                        adapter.clearItems()
                    }
                    adapter.setFooterStatus(
                        if (result.first) 1 else 5
                    )
                    showPacks(dataList)
                }
            }
        }
    }

    /**
     * With nothing shown yet, the frame placeholder becomes visible and the footer is set to 0. If
     * items are already present, they stay and only the footer changes to 3.
     */
    private fun showEmptyState() {
        if (adapter.isItemsEmpty()) {
            binding?.frame?.isVisible = true
            adapter.setFooterStatus(0)
            Logger2.log(TAG, "fail isEmpty = true")
        } else {
            adapter.setFooterStatus(3)
            Logger2.log(TAG, "fail isEmpty = false")
        }
    }

    /**
     * The spinner shows only for refreshes, while the footer is set to status 2 before every
     * request.
     */
    private fun setRefreshing(isRefresh: Boolean) {
        binding?.refreshLayout?.isRefreshing = isRefresh
        adapter.setFooterStatusAndRefresh(2, true)
    }

    /**
     * Appends rather than replaces, since clearing for a refresh happens in loadPacks. The frame
     * is hidden once the adapter holds any item.
     */
    private fun showPacks(dataList: List<MinePack>) {
        val itemList = toFeedItems(dataList)
        Logger2.log(TAG, "item size = ${itemList.size}")
        adapter.appendAll(itemList)
        adapter.notifyDataSetChangedOnUi()
        binding?.frame?.isInvisible = !adapter.isItemsEmpty()
    }

    private fun showMoreMenu(feedItem: FeedItem) {
        val pack = feedItem.data as MinePack
        // LinkedHashMap keeps insertion order, so a publish or private action is listed before
        // DELETE. Cases: a private online pack gets TURN_PUBLIC; a public online pack gets
        // TURN_PRIVATE; a local-only pack gets TURN_PUBLIC only if it has 3 or more stickers; a
        // local pack with 2 stickers gets DELETE alone.
        val actionMap = LinkedHashMap<PackAction, () -> Unit>()
        // show publish or private menu if pack is published
        val ralmeLor = pack.ralmeLor
        if (ralmeLor != null) {
            if (ralmeLor.isPrivatePack) {
                actionMap[PackAction.TURN_PUBLIC] = {
                    Analytics.logEvent("More_Dlg_Click", hashMapOf("portal" to "TurnPublish"))
                    publishPack(ralmeLor)
                }
            } else {
                actionMap[PackAction.TURN_PRIVATE] = {
                    Analytics.logEvent("More_Dlg_Click", hashMapOf("portal" to "TurnPrivate"))
                    RalmeLorApi.disallowPackSearch(
                        ralmeLor.identifier,
                        object : HttpCallback {
                            override fun onFailure(result: Result) {}
                            // On success the state of the in-memory pack is set to STATE_DENY and
                            // the list is redrawn, with no reload from the loader.
                            override fun onSuccess(result: Result) {
                                (feedItem.data as MinePack).ralmeLor?.state = OnlineStickerPack.STATE_DENY
                                adapter.notifyDataSetChangedOnUi()
                                DebugToast.showLongToastById(
                                    AppContext.get(),
                                    2131887228
                                )
                            }
                        })
                    DebugToast.showLongToastById(
                        AppContext.get(),
                        2131887226
                    )
                }
            }
        } else if (pack.localPack?.stickerPack != null) {
            // show publish menu if local pack has at least 3 stickers
            val localStickerPack = pack.localPack?.stickerPack!!
            // Uses the same threshold of 3 that publishLocalPack checks again before uploading.
            if (localStickerPack.countStickers() >= 3) {
                actionMap[PackAction.TURN_PUBLIC] = {
                    Analytics.logEvent("More_Dlg_Click", hashMapOf("portal" to "TurnPublish"))
                    publishLocalPack(localStickerPack)
                }
            }
        }
        // DELETE is added in every case and runs only after the UnlockTipDialog confirms. An
        // online pack is deleted on the server first; its local copy and repository entry are
        // removed only in onSuccess.
        actionMap[PackAction.DELETE] = {
            Analytics.logEvent("More_Dlg_Click", hashMapOf("portal" to "Delete"))
            UnlockTipDialog.show(parentFragmentManager, 1) {
                // delete online pack
                (feedItem.data as MinePack).ralmeLor?.let { ralmeLor ->
                    RalmeLorApi.deletePack(
                        ralmeLor.identifier,
                        object : HttpCallback {
                            override fun onFailure(result: Result) {}
                            override fun onSuccess(result: Result) {
                                (feedItem.data as MinePack).localPack?.let {
                                    StickerPackLoader.deleteStickerPack(
                                        AppContext.get(),
                                        it.stickerPack
                                    )
                                }
                                // For online packs the repository entry is keyed by the online
                                // identifier, while the local-only branch below uses localPack.id.
                                LocalPackRepository.deleteLocalPack(ralmeLor.identifier)
                                // Launched on Main so the adapter and frame change on the UI
                                // thread, whichever thread delivers the HTTP callback.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    adapter.removeItemAsync(feedItem)
                                    binding?.frame?.isInvisible = !adapter.isItemsEmpty()
                                }
                                Analytics.logEvent(
                                    "More_Item_Delete_Succ",
                                    hashMapOf("portal" to "MinePack")
                                )
                            }
                        })
                }
                // Local deletion runs only when there is no online half, so a pack with both
                // halves is handled only by the server path above.
                if ((feedItem.data as MinePack).ralmeLor == null) {
                    // delete local pack
                    (feedItem.data as MinePack).localPack?.let { localPack ->
                        StickerPackLoader.deleteStickerPack(AppContext.get(), localPack.stickerPack)
                        LocalPackRepository.deleteLocalPack(localPack.id)
                        lifecycleScope.launch(Dispatchers.Main) {
                            adapter.removeItemAsync(feedItem)
                            binding?.frame?.isInvisible = !adapter.isItemsEmpty()
                        }
                        Analytics.logEvent(
                            "More_Item_Delete_Succ",
                            hashMapOf("portal" to "MinePack")
                        )
                    }
                }
            }
        }
        if (actionMap.isNotEmpty()) {
            MoreMenuBottomSheetDialog.newInstance(actionMap, "MinePack")
                .show(parentFragmentManager, "mine_sticker_menu")
        }
    }

    /**
     * Needs at least 3 stickers. A logged-in user's pack is exported on the IO dispatcher, and the
     * toast shows right after the launch without waiting for the upload. Otherwise a login dialog
     * opens; after login, or after onCount with action 2, this method runs again, now takes the
     * logged-in branch, and user info is refetched.
     */
    private fun publishLocalPack(pack: StickerPack) {
        if (pack.countStickers() < 3) {
            DebugToast.showShortToastById(context, 2131887213)
            return
        }
        if (UserCenter.getInstance().loginType != UserCenter.LoginType.NOT_LOGIN) {
            lifecycleScope.launch(Dispatchers.IO) {
                UgcPackHelper.exportPack(
                    pack,
                    true,
                    object : UgcPackHelper.PackUploadCallback {
                        override fun onError(errorCode: Int) {
                        }

                        // A successful upload only logs an event; this method does not reload the
                        // list.
                        override fun onSuccess(uploaded: OnlineStickerPack) {
                            Analytics.logEvent(
                                "Pack_Upload_Succ",
                                hashMapOf("portal" to "MinePack")
                            )
                        }
                    })
            }
            DebugToast.showLongToastById(
                AppContext.get(),
                2131887227
            )
            return
        }
        UserCenter.showLoginDialog(
            requireActivity().supportFragmentManager,
            3,
            "MinePack",
            object : OpenCallback {
                override fun onToggle(isLoggedIn: Boolean) {
                    if (isLoggedIn) {
                        publishLocalPack(pack)
                        viewModel.fetchUserInfo()
                    }
                }

                override fun onCount(action: Int) {
                    if (action == 2) {
                        publishLocalPack(pack)
                        viewModel.fetchUserInfo()
                    }
                }

                override fun onPortal(portal: String?) {}
            })
    }

    /**
     * Same login flow as publishLocalPack, but it counts the online pack's stickers. After
     * allowPackSearch succeeds the whole list reloads, whereas turning a pack private edits its
     * state in place.
     */
    private fun publishPack(pack: OnlineStickerPack) {
        if (pack.stickers.size < 3) {
            DebugToast.showShortToastById(context, 2131887213)
            return
        }
        if (UserCenter.getInstance().loginType != UserCenter.LoginType.NOT_LOGIN) {
            RalmeLorApi.allowPackSearch(
                pack.identifier,
                object : HttpCallback {
                    override fun onFailure(result: Result) {
                    }

                    override fun onSuccess(result: Result) {
                        // loadPacks changes views and the adapter before its own coroutine starts,
                        // so it is launched on Main.
                        lifecycleScope.launch(Dispatchers.Main) {
                            loadPacks(false, true)
                        }
                        DebugToast.showLongToastById(
                            AppContext.get(),
                            2131887228
                        )
                    }
                })
            DebugToast.showLongToastById(
                AppContext.get(),
                2131887227
            )
            return
        }
        UserCenter.showLoginDialog(
            requireActivity().supportFragmentManager,
            3,
            "MinePack",
            object : OpenCallback {
                override fun onToggle(isLoggedIn: Boolean) {
                    if (isLoggedIn) {
                        publishPack(pack)
                        viewModel.fetchUserInfo()
                    }
                }

                override fun onCount(action: Int) {
                    if (action == 2) {
                        publishPack(pack)
                        viewModel.fetchUserInfo()
                    }
                }

                override fun onPortal(portal: String?) {}
            }
        )
    }

    /**
     * Wraps each MinePack in a MinePackItem in the same order; an empty list gives an empty
     * result.
     */
    private fun toFeedItems(packs: List<MinePack>): List<FeedItem> {
        val itemList = arrayListOf<FeedItem>()
        packs.forEach {
            itemList.add(MinePackItem(it))
        }
        return itemList
    }

    /**
     * Runs when the CreatePack event fires and does a full refresh so that changes to the created
     * packs show up.
     */
    override fun onUpdated() {
        loadPacks(false, true)
    }

    companion object {
        private const val TAG = "MinePackCreateFragment"
    }
}
