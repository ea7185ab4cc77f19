/*
 * Shows a screen of stickers gathered from a list of child tags under one parent tag, with a
 * collapsing header that holds a badge image, a title and a follow toggle. The companion start
 * method packs the tags, title, parent tag, badge URL and source labels into an intent, and
 * onCreate reads them back and wires the header, the two-column list and three coroutines. Paged
 * sticker data flows from the view model's observeTagListStickers into a StickerAdapter, and the
 * view model's readyState drives the loading view. Follow state lives in the "followed_tags"
 * preference list, which both the click handler and updateFollowButton read. Report actions pass
 * through a dialog and end in the view model's markDownloaded.
 */
package com.bratelio.sticker.moudle.tag.ui.sticker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.base.BaseActivity
import app.base.ContentOpener
import app.binding.MainScreenBinding2
import app.config2.RemoteConfigLoader
import core.AppContext
import app.dialog2.MessageDialog
import app.extensions.dpToPx
import app.sticker.ui2.FooterAdapter
import app.sticker.ui2.MultiTagStickerViewModel
import app.sticker.ui2.StickerAdapter
import app.sticker.ui3.AppBarStateListener
import app.sticker.ui3.AppBarStateListener.AppBarState
import app.storage.PreferenceStore
import app.sticker2.LocalStickerHelper
import com.google.android.material.appbar.AppBarLayout
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StaggeredSpacingDecoration
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import log.Logger2

class MultiTagSticker1Activity : BaseActivity() {
    /**
     * The binding is inflated on first access, and setContentView in onCreate is that first
     * access, so the views exist before any listener below is wired.
     */
    private val bindingLazy = lazy { MainScreenBinding2.inflate(this.layoutInflater) }
    private val binding get() = bindingLazy.value

    private val viewModel: MultiTagStickerViewModel by viewModels()

    /**
     * Source label taken from the intent in onCreate and reused for analytics and for opening
     * detail pages.
     */
    private var where = ""

    companion object {
        /**
         * Base spacing unit for setupRecycler: with 8 the decoration gets 8, 8, 16 and 20 (8 * 2 +
         * 8 / 2).
         */
        const val SPACING = 8

        /**
         * Stores every argument as a string extra under the keys onCreate reads, except portal,
         * which onCreate never reads. Any exception is logged and swallowed, so a failed launch
         * leaves the caller on its current screen.
         */
        fun start(context: Context, where: String, portal: String,titleText: String,superTag:String,bigPicUrl:String, childTags: ArrayList<String>) {
            try {
                val i = Intent(context, MultiTagSticker1Activity::class.java)
                i.putExtra("portal", portal)
                i.putExtra("where", where)
                i.putStringArrayListExtra("childTags", childTags)
                i.putExtra("title_text",titleText)
                i.putExtra("super_tag",superTag)
                i.putExtra("big_pic_url",bigPicUrl)
                // A non-Activity context, such as the application context, needs a new task to
                // start an activity.
                if (context !is Activity) {
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                ContextCompat.startActivity(context, i, Bundle())
            } catch (e: Exception) {
                Logger2.d("MultiTagSticker1",e.message)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge drawing is turned on before super.onCreate, and the insets listener below
        // then applies the padding by hand.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The root gets side and bottom inset padding but no top padding, and the top system-bar
        // inset goes to the coordinator instead. The insets are returned unconsumed so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val paddingLeft = systemBars.left
            val paddingTop = 0  // 不需要状态栏高度
            val paddingRight = systemBars.right
            val paddingBottom = systemBars.bottom  // 保留导航栏底部高度
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            binding.coordinator.setPadding(0, systemBars.top, 0, 0)
            insets
        }
        val childTags = intent.getStringArrayListExtra("childTags")
        val superTag = intent.getStringExtra("super_tag")
        where = intent.getStringExtra("where")!!
        val textTitle = intent.getStringExtra("title_text") ?: ""
        val bigPicUrl = intent.getStringExtra("big_pic_url") ?: ""
        // A missing source label or child tag list closes the screen before any analytics are
        // logged or views are bound.
        if (intent.getStringExtra("where") == null || childTags == null) {
            finish()
            return
        }
        Analytics.logEvent("STag_Open", AnalyticsParams.ofValue(where))

        // The title text is passed as the third argument, which bindFollowButtons sends as the
        // analytics value on follow clicks.
        bindFollowButtons(binding,superTag,textTitle)
        bindBackClicks(binding)
        bindTitle(binding,textTitle)

        // Each header state swaps title1 and title2 and picks one of two list backgrounds. Every
        // branch, including a null state, re-reads the follow state so both cards match the stored
        // list.
        binding.appBar.addOnOffsetChangedListener(object: AppBarStateListener(){
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?) {
                val binding = binding
                when (state) {
                    AppBarState.COLLAPSED -> {
                        binding.title2.visibility = View.VISIBLE
                        binding.title1.visibility= View.INVISIBLE
                        binding.recyclerView.background = ContextCompat.getDrawable(this@MultiTagSticker1Activity,R.drawable.scroll_background_multi_tag_sticker_1)
                        updateFollowButton(binding,superTag)
                    }

                    AppBarState.EXPANDED -> {
                        binding.title2.visibility = View.GONE
                        binding.title1.visibility = View.VISIBLE
                        binding.recyclerView.background = ContextCompat.getDrawable(this@MultiTagSticker1Activity,R.drawable.scroll_background_multi_tag_sticker_2)
                        updateFollowButton(binding,superTag)
                    }

                    AppBarState.IDLE -> {
                        binding.title2.visibility = View.GONE
                        binding.title1.visibility = View.VISIBLE
                        binding.recyclerView.background = ContextCompat.getDrawable(this@MultiTagSticker1Activity,R.drawable.scroll_background_multi_tag_sticker_2)
                        updateFollowButton(binding,superTag)
                    }
                    else -> {
                        updateFollowButton(binding,superTag)
                    }
                }
            }
        })
        // Menu callbacks arrive untyped and are cast to OnlineSticker and View, so any other
        // argument type throws here. Plain taps go to openStickerItem.
        val tagStickerAdapter = StickerAdapter().apply {
            selectionCallback = { onlineSticker, view ->
                this@MultiTagSticker1Activity.showStickerMenu(
                    onlineSticker as OnlineSticker,
                    view as View
                )
            }
            onStickerClick = { this@MultiTagSticker1Activity.openStickerItem(it) }
        }
        setupRecycler(binding, tagStickerAdapter)
        // An empty URL, which is also what a missing extra becomes, shows the bundled logo instead
        // of a remote image.
        if (bigPicUrl.isEmpty()){
            ImageLoadUtils.loadImageResource(binding.badge,R.drawable.logo_apng)
        }else{
            ImageLoadUtils.loadCenterCropUrl(binding.badge,bigPicUrl)
        }

        // collectLatest cancels a pending submitData when a newer paging snapshot arrives, so the
        // adapter only works on the latest one.
        lifecycleScope.launch {
            viewModel.observeTagListStickers(childTags)
                .collectLatest {
                    tagStickerAdapter.submitData(it)
                }
        }

        lifecycleScope.launch {
            // The loading view is visible while readyState is true and hidden otherwise.
            viewModel.readyState.collectLatest {
                binding.defaultLoading.visibility = if (it) View.VISIBLE else View.GONE
            }
        }

        lifecycleScope.launch {
            // resetDownloadedIds runs each time the activity reaches RESUMED, for example when
            // returning from a detail page, not just once.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.resetDownloadedIds()
            }
        }
    }

    private fun bindBackClicks(binding: MainScreenBinding2) {
        // The avatar and the logo both act as back buttons.
        binding.avatar.setOnClickListener { finish() }
        binding.logo.setOnClickListener { finish() }
    }


    private fun bindFollowButtons(binding: MainScreenBinding2, tag: String?, portal: String) {
        // Toggles membership: if the tag is in the stored list it is removed, otherwise it is
        // added, and then both cards are restyled. A null tag is passed to the store as it is.
        // This read runs on the main thread, while updateFollowButton reads on the IO dispatcher.
        val followClick = {
            val tags = PreferenceStore.getInstance().getStringArray("followed_tags")
            if (tags.contains(tag)) {
                PreferenceStore.getInstance().removeFromList("followed_tags", tag)
                Analytics.logEvent("STag_unFollow_Click", AnalyticsParams.ofValue(portal))
            } else {
                PreferenceStore.getInstance().addToList("followed_tags", tag)
                Analytics.logEvent("STag_Follow_Click", AnalyticsParams.ofValue(portal))
            }
            updateFollowButton(binding, tag)
        }

        binding.card.setOnClickListener {
            followClick()
        }
        binding.profileCard.setOnClickListener {
            followClick()
        }
    }

    /**
     * Reads the followed list on the IO dispatcher, then styles both cards on the main thread. For
     * example, a followed tag gets the followed label, a neutral background and a 1dp neutral
     * stroke, and an unfollowed tag gets the follow label, the primary color and a zero stroke.
     */
    private fun updateFollowButton(binding: MainScreenBinding2, tag: String?) {
        lifecycleScope.launch {
            val isFollowed = withContext(Dispatchers.IO) {
                PreferenceStore.getInstance().getStringArray("followed_tags").contains(tag)
            }
            if (isFollowed) {
                // 已关注: 显示为已关注文本
                binding.title.text = getString(R.string.follow_tag_followed)
                binding.name.text = getString(R.string.follow_tag_followed)
                binding.card.setCardBackgroundColor(getColor(R.color.ui_neutral_100))
                binding.profileCard.setCardBackgroundColor(getColor(R.color.ui_neutral_100))
                binding.card.strokeWidth = dpToPx(1f)
                binding.profileCard.strokeWidth = dpToPx(1f)
                binding.card.setStrokeColor(getColor(R.color.ui_neutral_300))
                binding.profileCard.setStrokeColor(getColor(R.color.ui_neutral_300))
            } else {
                // 未关注: 显示为关注按钮
                binding.title.text = getString(R.string.follow_tag_follow)
                binding.name.text = getString(R.string.follow_tag_follow)
                binding.card.setCardBackgroundColor(getColor(R.color.ui_primary))
                binding.profileCard.setCardBackgroundColor(getColor(R.color.ui_primary))
                binding.card.strokeWidth = dpToPx(0f)
                binding.profileCard.strokeWidth = dpToPx(0f)
            }
        }
    }


    private fun bindTitle(binding: MainScreenBinding2, s: String) {
        // One title feeds two views, for example "cats" becomes "#cats" in the subtitle and "cats"
        // in the status view.
        binding.subtitle.text = "#$s"
        binding.status.text = s
    }

    private fun setupRecycler(
        binding: MainScreenBinding2,
        tagStickerAdapter: StickerAdapter
    ) {
        val recyclerView = binding.recyclerView
        // Two vertical columns with staggered heights.
        recyclerView.setLayoutManager(SafeStaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL))
        val dp = SPACING
        recyclerView.addItemDecoration(
            StaggeredSpacingDecoration(
                dp * 1,
                dp * 1,
                dp * 2,
                dp * 2 + dp / 2,
                2
            )
        )
        // The footer adapter shows the paging load state, such as loading or error, below the last
        // item.
        recyclerView.setAdapter(tagStickerAdapter.withLoadStateFooter(FooterAdapter()))
    }

    /**
     * Logs the click with the content language id, then builds the popup. A null popup means no
     * listener is attached.
     */
    private fun showStickerMenu(onlineSticker: OnlineSticker, view: View) {
        //记录菜单点击:
        Analytics.logEvent(
            "STag_Sticker_Item_Menu_Click",
            AnalyticsParams.of("lang", RemoteConfigLoader.getInstance().getContentLangId().toString())
        )
        val popMenu = ActivityUtils.createPopupMenu(this, view, R.menu.menu_sticker_item_pop)
        if (popMenu != null) {
            popMenu.setOnMenuItemClickListener { item: MenuItem -> this.onMenuItemClick(onlineSticker, item) }
        }
    }

    /**
     * Only the report item does anything, yet every item returns true and counts as handled.
     */
    private fun onMenuItemClick(sticker: OnlineSticker, menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.menu_action_report) {
            showReportDialog(
                sticker
            ) { this.deleteSticker(sticker) }
        }
        return true
    }

    /**
     * The reported sticker is handed to the view model's markDownloaded.
     */
    private fun deleteSticker(onlineSticker: OnlineSticker) {
        viewModel.markDownloaded(onlineSticker)
    }

    private fun openStickerItem(onlineSticker: OnlineSticker) {
        // This local value shadows the field: "Other" becomes "online" for the detail page, while
        // the analytics call below logs the field as it is. For example, "Other" opens the detail
        // page with "online" but logs "Other".
        val where =
            if (TextUtils.equals("Other", where)) "online" else where
        ContentOpener.openStickerDetail(
            AppContext.getContext(),
            onlineSticker.id, null, null,
            false,
            where, null, onlineSticker.isHD, onlineSticker.anim, null, null
        )
        Analytics.logEvent("STag_List_Item_Click", AnalyticsParams.ofValue(this.where))
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must pick a button. The
     * positive button only dismisses and logs a cancel. The negative button reports the sticker id
     * through LocalStickerHelper, runs the callback that passes the sticker to markDownloaded, and
     * logs the submit.
     */
    private fun showReportDialog(sticker: OnlineSticker, callback: () -> Unit) {
        Analytics.logSimpleEvent("STag_Sticker_Report_Show")
        val dialog = MessageDialog(this)
        dialog.setTitle(getString(2131888078))
        dialog.setMessage(getString(R.string.sticker_report_detail))
        dialog.setCancelable(false)
        dialog.setPositiveClickListener { view: View? ->
            dialog.dismiss()
            Analytics.logSimpleEvent("STag_Sticker_Report_Cancel")
        }
        dialog.setNegativeClickListener { view: View? ->
            dialog.dismiss()
            LocalStickerHelper.reportStickers(sticker.id)
            callback()
            Analytics.logSimpleEvent("STag_Sticker_Report_Submit")
        }
        dialog.show()
    }
}
