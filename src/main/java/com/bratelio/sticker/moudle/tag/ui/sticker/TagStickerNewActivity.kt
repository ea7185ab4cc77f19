/*
 * Shows a paged two-column staggered grid of stickers for one tag or tag list, picked by a data
 * source passed in the launching intent. The companion start method packs the extras, and onCreate
 * reads them back, checks them and closes the screen if they are inconsistent. It then builds the
 * adapter with click, menu and load-state handlers, chooses a view model flow for the data source
 * and feeds each PagingData into the adapter. A banner ad listener is registered at the end of
 * onCreate and unregistered in onDestroy, and each loaded ad replaces the content container's
 * views.
 */
package com.bratelio.sticker.moudle.tag.ui.sticker

import ads.listener.AdListener2
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ai.tagsearch.TagDataSource
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ads2.AdRenderer
import app.ads2.AdConfig2.getAdInfo
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.base.BaseActivity
import app.base.ContentOpener
import app.binding.RecyclerRefreshBinding
import app.config2.RemoteConfigLoader
import core.AppContext
import app.dialog2.MessageDialog
import app.extensions.setOnInsetsApplied
import androidx.paging.LoadState
import app.sticker.ui2.FooterAdapter
import app.sticker.ui2.MultiTagStickerViewModel
import app.sticker.ui2.StickerAdapter
import app.sticker2.LocalStickerHelper
import com.calrolin.common.data.ModelParser
import com.bratelio.sticker.R
import com.bratelio.sticker.opener.OpenStickerDetailParams
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.utils.StaggeredSpacingDecoration
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import log.Logger2

class TagStickerNewActivity : BaseActivity() {

    companion object {

        /**
         * Any exception while building or launching the intent is logged and swallowed, so a
         * failed launch leaves the caller on its current screen.
         */
        fun start(
            context: Context,
            portal: String,
            titleText: String,
            tag: String,
            dataSource: TagDataSource,
            preList: List<OnlineSticker>? = null,
            childTags: List<String>? = null
        ) {
            try {
                val intent = Intent(context, TagStickerNewActivity::class.java)
                intent.putExtra("portal", portal)
                intent.putExtra("tag", tag)
                intent.putExtra("title_text", titleText)
                intent.putExtra("data_source", dataSource)
                if(preList != null) {
                    // Each preloaded sticker is turned into a JSON string so the list fits in a
                    // string-array extra; onCreate parses the strings back with
                    // ModelParser.createModel.
                    intent.putStringArrayListExtra("pre_stickers", ArrayList(preList.map {
                        ModelParser.model2Json(it)
                    }))
                }
                if (childTags != null) {
                    intent.putStringArrayListExtra("child_tags", ArrayList(childTags))
                }
                // Starting an activity from a non-Activity context, such as the application,
                // requires FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                ContextCompat.startActivity(context, intent, Bundle())
            } catch (e: Exception) {
                Logger2.error("TagStickerNewActi", e.message)
            }
        }

        private const val GRID_SPACING = 8
    }

    private val binding by lazy { RecyclerRefreshBinding.inflate(layoutInflater) }

    /**
     * Overwritten from the intent in onCreate, so after that it may be null until the validation
     * check finishes the activity.
     */
    private var portal: String? = ""
    private val viewModel: MultiTagStickerViewModel by viewModels()
    /**
     * The same instance is passed to register and unregister, so onDestroy removes exactly the
     * listener added in onCreate.
     */
    private val adListener = object : AdListener2 {
        override fun onAdLoaded(
            adInfo: AdInfo,
            adWrapper: AdWrapper,
            isPreload: Boolean
        ) {
            // Rendering runs in lifecycleScope, so it is tied to this activity and is cancelled
            // once the activity is destroyed.
            lifecycleScope.launch { showAd(adWrapper) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 允许应用内容延伸到状态栏和导航栏区域
        WindowCompat.setDecorFitsSystemWindows(window, false)
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.root.setOnInsetsApplied { view, windowInsets ->
            val statusBarTopInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.updatePadding(top = statusBarTopInset)

            binding.recyclerView.updatePadding(
                bottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            )
        }
        val dataSource = (intent.getSerializableExtra("data_source") as? TagDataSource)
        val tag = intent.getStringExtra("tag")
        // A missing extra becomes an empty list, which only fails validation when the source is
        // MULTI_AI_TAG.
        val childTags = intent.getStringArrayListExtra("child_tags") ?: ArrayList()
        Logger2.debug("TagStickerNewActi", "onCreate: dataSource $dataSource")
        Logger2.debug("TagStickerNewActi", "onCreate: tag $tag")
        portal = intent.getStringExtra("portal")
        val titleText = intent.getStringExtra("title_text") ?: ""
        // The screen closes when portal or source is missing, or when the chosen source lacks its
        // key: for example MULTI_AI_TAG with no child tags, or AI_TAG_SEARCH with a null tag.
        // Passing this check is what lets the flow selection below use tag!!.
        if ((portal == null || dataSource == null)
            || (dataSource != TagDataSource.MULTI_AI_TAG && tag == null)
            || (dataSource == TagDataSource.MULTI_AI_TAG && childTags.isEmpty())
        ) {
            finish()
            return
        }
        Analytics.logEvent("STag_Open", AnalyticsParams.ofPortal(portal))

        val preStickers = intent.getStringArrayListExtra("pre_stickers")
        viewModel.setPreStickers(ArrayList<OnlineSticker>().also {
            preStickers?.forEach { json ->
                it.add(ModelParser.createModel(json, OnlineSticker::class.java))
            }
        })
        val tagStickerAdapter = StickerAdapter()
        tagStickerAdapter.selectionCallback = selectionCallback@{ sticker, anchorView ->
            Analytics.logEvent(
                "STag_Sticker_Item_Menu_Click",
                AnalyticsParams.of("lang", RemoteConfigLoader.getInstance().getContentLangId().toString())
            )
            // If no popup can be created, the tap is ignored and no menu appears.
            val popup = ActivityUtils.createPopupMenu(this, anchorView as View, R.menu.list_pop_menu) ?: return@selectionCallback
            popup.setOnMenuItemClickListener { menuItem ->
                if (menuItem.itemId == R.id.action_report) {
                    // After the report is submitted, the sticker is marked downloaded in the view
                    // model.
                    showReportDialog(sticker as OnlineSticker) { viewModel.markDownloaded(sticker as OnlineSticker) }
                }
                true
            }
        }
        // A portal of "Other" is sent to the detail screen as "online"; any other portal is passed
        // on unchanged. portal is a mutable property, so it needs !! here even though onCreate
        // already rejected null.
        tagStickerAdapter.onStickerClick = {
            val finalPortal = if (TextUtils.equals("Other", portal)) {
                "online"
            } else {
                portal!!
            }
            ContentOpener.openStickerDetail(
                AppContext.get(), it.id, null, null,
                false,
                finalPortal,
                null,
                it.isHD,
                it.anim,
                null,
                OpenStickerDetailParams(strategy = it.strategy)
            )
            Analytics.logEvent("STag_List_Item_Click", AnalyticsParams.ofPortal(portal))
        }
        tagStickerAdapter.addLoadStateListener {
            // The pull-to-refresh spinner follows only the refresh load state, so appending more
            // pages does not show it.
            binding.swipeRefresh.isRefreshing = it.refresh is LoadState.Loading
        }

        setupRecyclerView(binding, tagStickerAdapter)
        setupHeader(binding, titleText) { finish() }

        ActivityUtils.setRefreshColors(binding.swipeRefresh)
        binding.swipeRefresh.setOnRefreshListener { tagStickerAdapter.refresh() }
        lifecycleScope.launch {
            // Each data source maps to its own view model query; only MULTI_AI_TAG uses the child
            // tag list instead of the single tag.
            val stickersFlow = when (dataSource) {
                TagDataSource.MY_TAG_STICKER -> viewModel.observeAllStickers()
                TagDataSource.AI_TAG_SEARCH -> viewModel.observeTagStickers(tag!!)
                TagDataSource.TABS_STICKERS -> viewModel.observeTagSearchStickers(tag!!)
                TagDataSource.MULTI_AI_TAG -> viewModel.observeTagListStickers(childTags)
                TagDataSource.TAGS_TAB -> viewModel.observeRecentStickers(tag!!)
            }
            // collectLatest cancels handing over an older PagingData when a newer one arrives, so
            // the adapter always gets the latest stream.
            stickersFlow.collectLatest { stickers ->
                binding.recyclerView.visibility = View.VISIBLE
                tagStickerAdapter.submitData(stickers)
            }
        }
        lifecycleScope.launch {
            // The block runs each time the activity reaches RESUMED and is cancelled when it drops
            // below it, so downloaded ids are reset on every return to this screen.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.resetDownloadedIds()
            }
        }
        registerAdListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.getInstance().unregisterLoadListener(adListener)
    }

    private fun setupRecyclerView(
        binding: RecyclerRefreshBinding,
        tagStickerAdapter: StickerAdapter
    ) {
        binding.recyclerView.apply {
            // Two columns laid out vertically.
            layoutManager =
                SafeStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(
                StaggeredSpacingDecoration(GRID_SPACING, GRID_SPACING, 16, 20, 2)
            )

            // The footer adapter shows the loading or error state for pages appended at the end of
            // the list.
            adapter = tagStickerAdapter.withLoadStateFooter(FooterAdapter())
        }
    }

    private fun setupHeader(
        binding: RecyclerRefreshBinding,
        titleText: String,
        backClick: () -> Unit
    ) {
        // Tapping the error icon runs backClick, which onCreate sets to finish(); the title view
        // shows the text from the intent.
        binding.footerLayout.apply {

            binding.errorIcon.setOnClickListener {
                backClick()
            }

            binding.titleView.text = titleText
        }
    }

    private fun registerAdListener() {
        AdManager.getInstance().registerLoadListener(
            getAdInfo("stb1"),
            adListener
        )
    }

    private fun showAd(adWrapper: AdWrapper) {
        // The ad is placed only while the container is enabled and the activity is still alive;
        // old views are removed first, so at most one ad is shown and the error container is
        // hidden.
        if (binding.contentContainer.isEnabled && !ActivityUtils.isActivityGone(this)) {
            binding.contentContainer.removeAllViews()
            binding.contentContainer.visibility = View.VISIBLE
            binding.errorContainer.visibility = View.GONE
            val adView = View.inflate(
                this,
                R.layout.sticker_pack_list_ad_layout, null
            )
            AdRenderer.renderInto(
                this, binding.contentContainer,
                adView, adWrapper, "stb1"
            )
        }
    }

    private fun showReportDialog(sticker: OnlineSticker, onReport: () -> Unit) {
        Analytics.logEvent("STag_Sticker_Report_Show")
        val messageDialog = MessageDialog(this)
        messageDialog.setTitle(getString(R.string.app_report_dialog_title))
        messageDialog.setMessage(getString(R.string.app_report_dialog_msg))
        messageDialog.setCancelable(false)
        // The positive button only dismisses the dialog and logs a cancel event.
        messageDialog.setPositiveClickListener { messageDialog.dismiss();
            Analytics.logEvent("STag_Sticker_Report_Cancel") }
        // The negative button dismisses the dialog, sends the report for this sticker id, runs the
        // onReport callback, then logs the submit event.
        messageDialog.setNegativeClickListener {
            messageDialog.dismiss()
            LocalStickerHelper.reportStickers(sticker.id)
            onReport.invoke()
            Analytics.logEvent("STag_Sticker_Report_Submit")
        }
        messageDialog.show()
    }
}
