/*
 * Shows a paged list of sticker packs in a tab. Pages from the view model's flow go into a
 * StickerPackAdapter wrapped with a load-state footer, and the adapter's refresh state drives the
 * swipe-to-refresh spinner. The flow is collected in onResume only while shouldReload is set; that
 * flag starts true and is set again when the view is destroyed or state is saved, so a rebuilt
 * view gets a fresh collection while plain resumes reuse the running one. Event-bus messages are
 * subscribed in onCreate and disposed in onDestroy, and they act only while setActive has marked
 * the tab selected. Pack callbacks open a detail screen or start a WhatsApp share that first
 * builds a share link on the IO dispatcher when the pack has none.
 */
package velratix

import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.AppContext
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.StringUtils
import app.binding.RefreshOnlyBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import app.event.EventBus
import app.event.MsgEvent
import app.event.NoOpSubscriber
import app.sticker.ui2.FooterAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger
import app.base.ContentOpener
import tenor.RalmeLorApi
import sharelink.PackLinkHelper
import sharelink.PackLinkHelper.ShareLinkType
import sticker.pack.ui.StickerPackAdapter
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import app.sticker2.WhatsAppHelper
import app.sticker.item.SelectableTab
import app.telegram.VelraTixEntity
import events.EventParams

/**
 * Telegram 贴纸包列表。
 */
class VelraTixFragment : SelectableTab() {

    companion object {
        private const val TAG = "VelraTixFragment"
    }

    private val viewModel: VelraTixViewModel by viewModels()
    private lateinit var velraTixAdapter: StickerPackAdapter
    /**
     * True until the first onResume starts collecting; onDestroyView and onSaveInstanceState set
     * it back so the next onResume cancels packJob and collects again.
     */
    private var shouldReload = true
    /**
     * Holds the collection started in onResume; it is cancelled before being replaced so an older
     * collector stops before a new one submits pages.
     */
    private var packJob: Job? = null
    /**
     * Non-null only between onCreateView and onDestroyView; the load-state listener uses safe
     * calls, while requireBinding throws outside that window.
     */
    private var binding: RefreshOnlyBinding? = null

    /**
     * Created in subscribeEvents and nulled by disposeEvents; the bus subscription adds its
     * Disposable here from onSubscribe.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Written by setActive; onNext ignores every bus message while this is false.
     */
    private var selected = false

    override fun setActive(selected: Boolean) {
        this.selected = selected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing here rather than per view keeps one subscription across view re-creation
        // until onDestroy.
        subscribeEvents()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RefreshOnlyBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is created in onViewCreated, so this check covers a fragment destroyed
        // before it ever built a view.
        if (::velraTixAdapter.isInitialized) {
            velraTixAdapter.destroy()
        }
        disposeEvents()
    }

    private fun requireBinding(): RefreshOnlyBinding {
        // Throws a NullPointerException when called outside the onCreateView to onDestroyView
        // window.
        return binding!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the old view; shouldReload makes the next onResume restart
        // collection for the adapter created with the new view.
        binding = null
        shouldReload = true
    }

    override fun onResume() {
        super.onResume()
        if (shouldReload) {
            shouldReload = false
            packJob?.cancel()
            // collectLatest cancels the block for an older PagingData when a newer one arrives,
            // and submitData suspends while its generation is active, so each emission replaces
            // the previous one.
            packJob = lifecycleScope.launch {
                viewModel.getPackFlow().collectLatest {
                    // Two seconds after each emission, logs the isBanner flag and index of every
                    // loaded item; the cast throws ClassCastException if an item is not a
                    // VelraTixEntity.
                    launch {
                        delay(2000)
                        val sb = StringBuilder()
                        for (i in velraTixAdapter.data.items.indices) {
                            val pack = velraTixAdapter.data.items[i] as VelraTixEntity
                            sb.append(" ${pack.isBanner} index  ${pack.index}")
                        }
                        Log.d(TAG, "onViewCreated: $sb")
                    }
                    velraTixAdapter.submitData(it)
                }
            }
        }
        // Redraws every bound row on each resume, whether or not collection was just restarted.
        if (::velraTixAdapter.isInitialized) {
            // todo: 这里为什么要刷新？
            velraTixAdapter.notifyDataSetChanged()
        }

        // The portal-tagged show event is logged only when a portal is set, while the Telegram
        // banner event is logged on every resume.
        if (getPortal() != null) {
            val param = EventParams().withPortal(getPortal())
            Analytics.logEvent("PackList_Show", AnalyticsParams.withEventParams(param))
        }
        Analytics.logEvent("PackList_Telegram_Banner_Show", AnalyticsParams.fromSource("Telegram"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // After state is saved the view may be rebuilt, so the next resume restarts collection.
        shouldReload = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        velraTixAdapter = StickerPackAdapter(object : StickerPackAdapter.OnPackClickListener {

            // Each callback returns early when the pack has no onlineStickerPack; this one opens
            // the detail with the fragment's portal and logs the adapter position as the index
            // parameter.
            override fun onItemClick(pack: VelraTixEntity, position: Int) {
                val onlineStickerPack = pack.onlineStickerPack ?: return
                ContentOpener.openPackDetail(activity, onlineStickerPack, getPortal(), null)
                Analytics.logEvent(
                    "Packs_Online_Item_Click",
                    AnalyticsParams.withEvent("click", "download").put("index", position.toString()).build(getPortal())
                )

            }

            // Logs the share click, starts shareStickerPack, and reports the pack identifier to
            // RalmeLorApi.operatePack with operation code 4.
            override fun onPackDetailClick(pack: VelraTixEntity) {
                val onlineStickerPack = pack.onlineStickerPack ?: return
                Analytics.logEvent("Packs_Online_Share_Click")
                shareStickerPack(pack)
                RalmeLorApi.operatePack(onlineStickerPack.identifier, RalmeLorApi.PackOperation.fromCode(4))
            }

            // Unlike onItemClick, this opens the detail with the fixed portal "Telegram" and the
            // binding's context, so it needs the view to exist.
            override fun onPackClick(pack: VelraTixEntity) {
                val onlineStickerPack = pack.onlineStickerPack ?: return
                Analytics.logEvent(
                    "Packs_Online_Item_Click",
                    AnalyticsParams.fromSource("Telegram")
                )
                ContentOpener.openPackDetail(
                    requireBinding().root.context,
                    onlineStickerPack,
                    "Telegram",
                    null
                )
            }
        })
        // The spinner shows only during a refresh load; append loads show in the footer instead.
        velraTixAdapter.addLoadStateListener { state: CombinedLoadStates ->
            binding?.refreshLayout?.setRefreshing(state.refresh is LoadState.Loading)
        }
        // A swipe triggers a Paging refresh, which reloads the list from the first page.
        requireBinding().refreshLayout.setOnRefreshListener { velraTixAdapter.refresh() }

        val recyclerView = requireBinding().recyclerView
        recyclerView.adapter = velraTixAdapter.withLoadStateFooter(FooterAdapter())
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // With no item animator, rows change in place without animations when new pages are
        // submitted.
        recyclerView.itemAnimator = null
        recyclerView.addOnScrollListener(PacksScrollListener())
    }

    /**
     * 列表滚动监听器：输出调试日志，并在首项仍可见时的无位移滚动回调中回到顶部。
     */
    class PacksScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            Logger.d(TAG, "onScrolled: dx $dx dy $dy")
            // RecyclerView also calls onScrolled with dx and dy both 0 after a layout pass that
            // did not scroll, such as after the data changes. Such a pass sends the list back to
            // the first item only while that item is still shown, so a scrolled list keeps its place.
            if (dx == 0 && dy == 0 && (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 0) {
                recyclerView.scrollToPosition(0)
            }
        }
    }

    private fun subscribeEvents() {
        // Disposes any earlier subscription first, so calling this twice leaves a single live
        // subscriber.
        disposeEvents()
        disposables = CompositeDisposable()
        EventBus.getInstance().observe(MsgEvent::class.java)
            .subscribe(object : NoOpSubscriber<MsgEvent>() {
                override fun onSubscribe(d: Disposable) {
                    // Storing the Disposable lets disposeEvents cancel the bus subscription.
                    disposables?.add(d)
                }

                override fun onNext(msgEvent: MsgEvent) {
                    if (!selected) {
                        return
                    }

                    when (msgEvent.getCode()) {
                        100 -> {
                            // 回到顶部并刷新。
                            requireBinding().recyclerView.scrollToPosition(0)
                            // The load-state listener turns the spinner on while this refresh
                            // runs.
                            velraTixAdapter.refresh()
                        }

                        101 -> {

                            // 仅回到顶部，不刷新。
                            requireBinding().recyclerView.scrollToPosition(0)
                        }

                        else -> {}
                    }
                }
            })
    }

    /**
     * 关闭事件订阅，避免资源泄漏。
     */
    private fun disposeEvents() {
        // Returns early when nothing has been subscribed yet.
        val allSubscriber = disposables ?: return
        if (!allSubscriber.isDisposed) {
            // clear disposes the added subscriptions; dispose also makes the container reject
            // later additions.
            allSubscriber.clear()
            allSubscriber.dispose()
        }
        // Nulling lets a later subscribeEvents create a fresh container.
        disposables = null
    }

    /**
     * 分享贴纸包到WhatsApp；若没有分享链接则先生成。
     */
    private fun shareStickerPack(pack: VelraTixEntity) {
        // Runs in the lifecycle scope, so leaving the lifecycle cancels the pending delays and the
        // share.
        lifecycleScope.launch {
            val onlineStickerPack = pack.onlineStickerPack ?: return@launch
            val fragment = LoadingWithTitleFragment.newInstance(
                LoadingWithTitleStyle.STYLE_WHILE,
                false,
                resources.getString(R.string.online_pack_sharing_loading_title)
            )

            // The dialog is closed by whichever comes first: the share path below, or the
            // five-second timer.
            fragment.showLoading(childFragmentManager)
            launch {
                delay(5 * 1000)
                LoadingWithTitleFragment.dismissLoading(childFragmentManager)
            }
            // Waits half a second after showing the dialog before checking the link.
            delay(500)
            // With a stored link the share happens right away on the main thread; otherwise a link
            // is built on the IO dispatcher first.
            if (PackLinkHelper.hasShareLink(onlineStickerPack.shareLink)) {
                LoadingWithTitleFragment.dismissLoading(childFragmentManager)
                WhatsAppHelper.shareWhatsAppLinkWithTracking(
                    AppContext.get(),
                    onlineStickerPack.shareLink,
                    Pair("pack", onlineStickerPack.shortId)
                )
            } else {
                withContext(Dispatchers.IO) {
                    val shareLinkResult = PackLinkHelper.buildShareLink(
                        ShareLinkType.PACK,
                        onlineStickerPack.identifier,
                        onlineStickerPack.shortId
                    )
                    // Only a successful result with a non-empty string replaces and saves the
                    // link; otherwise the share goes ahead with the pack's previous shareLink
                    // value.
                    if (shareLinkResult.first && !StringUtils.isEmpty(shareLinkResult.second)) {
                        // Update the share link and save it
                        onlineStickerPack.shareLink = shareLinkResult.second
                        RalmeLorApi.updateRalmeLorShareLink(onlineStickerPack)
                    }

                    // Dismiss loading on the main thread
                    this.launch(Dispatchers.Main) {
                        LoadingWithTitleFragment.dismissLoading(childFragmentManager)
                    }
                    // Runs on the IO thread without waiting for the dismissal launched above;
                    // withContext returns only after both finish.
                    WhatsAppHelper.shareWhatsAppLinkWithTracking(
                        AppContext.get(),
                        onlineStickerPack.shareLink,
                        Pair("pack", onlineStickerPack.shortId)
                    )
                }
            }
        }
    }

}
