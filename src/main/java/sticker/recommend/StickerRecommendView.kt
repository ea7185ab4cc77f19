/*
 * Shows a two-column staggered grid of recommended stickers under a header, reloading its data
 * each time the view is attached to a window. onAttachedToWindow prepares the list and calls
 * loadRecommendData, which fetches stickers from the view model on Dispatchers.IO and swaps them
 * into the adapter on the main thread. The adapter comes lazily from createAdapter, whose
 * listeners open sticker details, launch a configured link and log analytics events. If viewModel
 * is still null when the load runs, nothing is loaded.
 */
package sticker.recommend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.base.ContentOpener
import app.binding.ListPanelBinding2
import app.config2.RemoteConfigLoader
import app.diversion.DiversionManager
import app.extensions.dpToPx
import app.extensions.launchInScope
import app.sticker.detail.SpacedItemDecoration
import app.sticker.item.BaseStickerItem
import app.sticker.item.OnlineStickerItem
import com.bratelio.sticker.R
import com.bratelio.sticker.feed.FeedFooter
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.DalveRo
import events.EventParamsBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger2
import sticker.list.StickerBaseAdapter
import sticker.recommend2.RecommendViewModel

private const val TAG = "StickerRecommendView2"

class StickerRecommendView : LinearLayout {

    var viewModel: RecommendViewModel? = null

    /**
     * Built on first use; its click listener keeps this view, so viewModel is read at click time,
     * not at creation.
     */
    private val recommendAdapter by lazy { createAdapter(context, this) }
    private val binding: ListPanelBinding2

    /**
     * Delegates with no attributes and default style 0; the three-argument constructor inflates
     * the layout into this view and binds it.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_list_panel2, this)
        binding = ListPanelBinding2.bind(this)
    }

    private fun loadRecommendData() {
        Logger2.i(TAG, "loadRecommendData start")
        launchInScope(context, Dispatchers.IO) {
            // Related stickers are asked for only when the new-sticker call returns null, so an
            // empty new list is used as is; with no view model both calls are skipped and the list
            // is left untouched.
            val list = viewModel?.loadNewStickers() ?: viewModel?.loadRelatedStickers()
            if (list != null) {
                Logger2.i(TAG, "loadRecommendData apply data size = ${list.size}")
                withContext(Dispatchers.Main) {
                    binding.recommendList.visibility = View.VISIBLE
                    // The adapter is set once, and later loads reuse it.
                    if (binding.recommendList.adapter == null) {
                        Logger2.i(TAG, "loadRecommendData adapter = null")
                        binding.recommendList.adapter = recommendAdapter
                    }

                    // Drop the previously inserted online sticker items before inserting the new batch
                    val items2 = recommendAdapter.items2
                    // Only OnlineStickerItem entries are dropped, so repeated attaches do not pile
                    // up duplicate batches, while items of any other kind stay and the new batch
                    // goes in at index 0 ahead of them.
                    val removeItems = items2?.filterIsInstance<OnlineStickerItem>()
                    if (removeItems != null) {
                        Logger2.i(TAG, "loadRecommendData remove items size = ${removeItems.size}")
                    }
                    recommendAdapter.removeItems(removeItems)

                    if (recommendAdapter.isItemsEmpty) {
                        Logger2.i(TAG, "loadRecommendData adapter isEmpty")
                    }

                    recommendAdapter.insertAll(0, list)
                    Logger2.i(TAG, "loadRecommendData insert size = ${list.size}")
                    recommendAdapter.footerStatus = 4
                    recommendAdapter.notifyDataSetChanged()
                }
            }

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        with(binding.recommendList) {
            // A new layout manager is set on every attach, but the spacing decoration is added
            // only when none exists, so re-attaching does not stack extra spacing.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            if (itemDecorationCount == 0) addItemDecoration(SpacedItemDecoration(dpToPx(15f), 2))

            // Inflated with the list as parent but not attached to it; the view is handed to the
            // adapter as its header and replaced on every attach.
            val headerView = LayoutInflater.from(this@StickerRecommendView.context)
                .inflate(R.layout.pack_detail_header2, binding.recommendList, false)
            recommendAdapter.headerView = headerView
        }
        loadRecommendData()
    }

    private fun createAdapter(
        context: Context,
        recommendView: StickerRecommendView,
    ): StickerBaseAdapter {
        val stickerAdapter = StickerBaseAdapter(LayoutInflater.from(context),
            object : StickerBaseAdapter.ItemActionListener {
                override fun onPrimaryAction(view: View?, p: BaseStickerItem?) {
                }

                override fun onSecondaryAction(view: View?, p: BaseStickerItem?) {
                    // The event name is built from the view model's current id; with no view model
                    // the template yields "null_Item_Click".
                    val title = recommendView.viewModel?.currentId
                    Analytics.logEvent(
                        "${title}_Item_Click",
                        EventParamsBuilder.create()
                            .put("lang", RemoteConfigLoader.getInstance().contentLangId.toString())
                            .build()
                    )

                    val payload = p?.payload
                    // Local DalveRo payloads open by path with portal local_list and -1 for both
                    // flags; online payloads open by id with portal relateds and their own HD and
                    // animation values; any other payload only logs the click.
                    if (payload is DalveRo) {
                        ContentOpener.openStickerDetail(
                            context, payload.path, null, null, false, "local_list",
                            null, -1, -1, null, null
                        )
                        return
                    }

                    if (payload is OnlineSticker) {
                        ContentOpener.openStickerDetail(
                            context, payload.id, null, null, false, "relateds",
                            null, payload.isHD, payload.anim, null, null
                        )
                    }
                }
            })
        stickerAdapter.firstSpanType = 2
        stickerAdapter.setListener(object : FeedFooter.FeedCallback {
            override fun onRetry() {

            }

            override fun onFooterAction(action: Int) {
                // Action 1 launches the GP-Link diversion from remote config and logs a click,
                // action 3 only logs that the footer was shown, and other actions are ignored.
                when (action) {
                    1 -> {
                        val result = DiversionManager.fromRemoteConfig("GP-Link")
                        result.launch(context)
                        Analytics.trackEvent(
                            "Footer_GP_Click", AnalyticsParams()
                                .put("portal", "StickerPreview")
                        )
                    }

                    3 -> {
                        Analytics.trackEvent(
                            "Footer_GP_Show", AnalyticsParams()
                                .put("portal", "StickerPreview")
                        )

                    }

                }
            }
        })
        return stickerAdapter
    }
}
