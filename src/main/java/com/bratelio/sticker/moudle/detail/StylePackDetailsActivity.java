/*
 * Shows one sticker pack's detail screen as the view half of an MVP pair: PackDetailPresenter
 * loads, downloads, uploads, shares, reports and deletes the pack, and calls back through the
 * StickerPackDetailView methods. Most of those callbacks post their work to the main thread before
 * touching any view. onCreate builds the grid, title bar and popup menu, then asks the presenter
 * to open the pack, and onResume reloads it each time the screen returns. The presenter's
 * updateBtns result decides which action button, bottom bar and menu items are visible. The
 * downloadBtn reference and the uploading flag link the click handlers to the progress callbacks,
 * so a repeat upload or download click is ignored while one runs.
 */
package com.bratelio.sticker.moudle.detail;

import events.EventParamsBuilder;

import core.AppContext;

import app.dialog2.MessageDialog;
import app.dialog2.ProgressDialog2;

import titlebar.TitleBar;

import viewutils.RecyclerUtils;

import app.sticker2.PageChangeAds;
import app.sticker2.WhatsAppHelper;

import app.analytics2.Analytics;
import mvp.BaseMvpActivity;
import app.config2.RemoteConfigLoader;
import app.ads2.AdConfig2;
import app.ads2.AdRenderer;
import app.sticker.item.BaseStickerItem;
import app.sticker.item.StickerPackHolder;
import app.sticker4.ResourceIdList;

import ads.model.AdWrapper;

import feed.items.FeedItem;

import log.Logger2;

import app.reward.RewardDialog;

import pack.detail.PackDetailPresenter;
import pack.detail.StickerPackDetailView;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.User;
import com.calrolin.uikit.widget.SnackBarUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity;
import com.bratelio.sticker.moudle.user.UserDetailActivity;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.SpaceItemDecoration;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.widgets.CustomTitleBar;
import com.bratelio.sticker.widgets.ProgressBtn;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Range")
public class StylePackDetailsActivity extends BaseMvpActivity<PackDetailPresenter> implements StickerPackDetailView {

    /**
     * Created in initViews and handed to the presenter through getAdapter; it holds the sticker
     * entries, including the tray-icon entry whose URI starts with "res:/".
     */
    private StickerPreviewAdapter adapter;
    private CustomTitleBar titleBar;
    private PopupMenu popupMenu;
    private RecyclerView recyclerView;
    private View hintView;
    /**
     * Not found in the layout; it is assigned only when action 1 or 3 is clicked in
     * onActionBtnClick, so every progress and reset path checks it for null first.
     */
    private ProgressBtn downloadBtn;
    private ProgressBtn actionBtn;
    private View addBtn;
    private View bottomBar;
    private ViewGroup bannerContainer;
    private View overlayView;
    private View contentView;
    /**
     * The StickerActionDialog now on screen, or null. Its dismiss listener resets it to null,
     * which tells onDownloadStart and onDownloadSuccess whether to reuse it or build a new one.
     */
    private StickerActionDialog dialog;
    /**
     * Set true when a download or upload starts and false on reset; while true, actions 1 and 3
     * ignore clicks. Volatile so a write made on any thread is seen by the main-thread click
     * handlers.
     */
    private volatile boolean uploading = false;

    /**
     * Must run after initViews has found addBtn, because it wires addBtn's listener here. The
     * overlay starts INVISIBLE, so it still takes part in layout, and showOverlay brings it in
     * later.
     */
    private void initOverlay() {
        overlayView = findViewById(R.id.overlay);
        overlayView.setOnClickListener(this::onHideOverlayClick);
        contentView = findViewById(R.id.main_layout);

        overlayView.setVisibility(View.INVISIBLE);
        addBtn.setOnClickListener(this::onAddClick);
    }


    /**
     * The menu is inflated from more_menu and anchored on the title bar's more button, which
     * initTitleBar passes in.
     */
    private void initPopupMenu(View anchor) {
        popupMenu = new PopupMenu(this, anchor);
        getMenuInflater().inflate(R.menu.more_menu, popupMenu.getMenu());
        try {
            // force the popup to show menu icons
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper popup = (MenuPopupHelper) field.get(popupMenu);
            popup.setForceShowIcon(true);

        } catch (Exception e) {
            Logger2.e("StylePackDetailsActivity", "initPopMenu: ", e);
        }
        // Item clicks go to onPopupMenuItemSelected, which matches raw item ids.
        // onButtonStateChanged toggles the same ids.
        popupMenu.setOnMenuItemClickListener(this::onPopupMenuItemSelected);
    }

    /**
     * Finds the views, builds the grid and its adapter callbacks, resets the upload state, then
     * wires the overlay and bottom bar. It must run before initTitleBar, which uses titleBar.
     */
    private void initViews() {
        hintView = findViewById(R.id.load_hint);
        actionBtn = (ProgressBtn) findViewById(R.id.apply_btn);
        actionBtn.setText(R.string.btn_apply);
        addBtn =  findViewById(R.id.add_btn);
        bottomBar = findViewById(R.id.bottom_bar);
        titleBar = (CustomTitleBar) findViewById(R.id.title_bar);

        // The column count comes from remote config. Only a count of 3 gets a SpaceItemDecoration
        // with margin_16 spacing; any other count has no spacing added.
        final int spanCount = RemoteConfigLoader.getInstance().getPdColumnCount();
        SafeStaggeredGridLayoutManager lm = new SafeStaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(lm);
        if (spanCount == 3) {
            int space = this.getResources().getDimensionPixelSize(R.dimen.margin_16);
            recyclerView.addItemDecoration(new SpaceItemDecoration(space, spanCount));
        }
        recyclerView.setAdapter(adapter = new StickerPreviewAdapter(getLayoutInflater(), new StickerPreviewAdapter.StickerPreviewListener() {
            @Override
            public void onCommonAdd() {
                Analytics.logEvent("PackDetail_Common_Add");
                getPresenter().downloadPack();
            }

            @Override
            public void onReportClick() {
                // Skips the report if the activity is already gone when the callback fires.
                if (StylePackDetailsActivity.this.getActivity() == null) return;
                getPresenter().reportPack();
            }

            @Override
            public void onCreateClick() {
                Analytics.logEvent("PackDetail_CreateItem_Click");
                StickerGalleryActivity.start(StylePackDetailsActivity.this);
            }

            @Override
            public void onItemClick(View view, FeedItem item) {
                // Sticker items open a preview with their thumbnail URL. Other items fall through
                // to the id check below.
                if (item instanceof BaseStickerItem) {
                    final String thumb = ((BaseStickerItem) item).getThumbUrl();
                    Analytics.logEvent("PackDetail_ImgItem_Click");
                    StylePackDetailsActivity.this.showPreview(view, thumb);
                }

                // A click on the name or info_warm view is treated as a click on a pack row, so
                // the item is cast to StickerPackHolder to reach the author and open that user's
                // page.
                if (view.getId() == R.id.name || view.getId() == R.id.info_warm) {
                    User user = ((StickerPackHolder) item).getRalmeLor().getAuthorInfo().buildUser();
                    UserDetailActivity.start(StylePackDetailsActivity.this, user, "PackList", false);
                    Analytics.logEvent("Packs_Online_Item_User_Click");
                }
            }

            @Override
            public void onShareClick(int id) {
                getPresenter().shareAsync(id);
                // The share target is the id the adapter passes in, and the logged position tells
                // it apart from the action-button share, which logs "share btn".
                Analytics.logEventWithParams("PackDetail_Share_Click", EventParamsBuilder.create().put("pos", "share group btn").build());
            }

            @Override
            public void onItemShown(int position) {

            }

        }));

        // Both calls clear the uploading flag on the main thread. downloadBtn is still null at
        // this point, so no button is reset.
        clearUploadOnMainThread();
        clearProgressOnMainThread();

        bannerContainer = (ViewGroup) findViewById(R.id.banner_container);

        // These two calls use addBtn and bottomBar, both found above, so they must stay after
        // those lookups.
        initOverlay();
        bindMenuButtons();
    }

    /**
     * Builds a title bar with a back arrow that finishes the activity and a single "more" action.
     * That action's view becomes the popup menu anchor, so initPopupMenu must follow setConfig
     * here.
     */
    private void initTitleBar() {
        TitleBar.ActionView moreView = new TitleBar.Impl(this, R.drawable.menu_more);
        moreView.setClickListener(StylePackDetailsActivity.this::onMoreMenuClick);

        TitleBar.TitleBarConfig titleBarConfig = new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
                .setTitleColor(getResources().getColor(R.color.colorTextWhite))
                .setNavigationClickListener(StylePackDetailsActivity.this::onBackClick)
                .addActionView(moreView)
                .setNavigationIcon(2131232222)
                .setShowBack(true)
                .build();
        titleBar.setConfig(titleBarConfig);
        titleBar.setTitle("");

        initPopupMenu(moreView.getView());
    }

    /**
     * Wires the five bottom-bar buttons. Each handler passes its own view id to shareAsync, so the
     * presenter tells the actions apart by that id alone.
     */
    private void bindMenuButtons() {
        View shareBtn = bottomBar.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(StylePackDetailsActivity.this::onShareClick);
        shareBtn = bottomBar.findViewById(R.id.comment_btn);
        shareBtn.setOnClickListener(StylePackDetailsActivity.this::onCommentClick);
        shareBtn = bottomBar.findViewById(R.id.like_btn);
        shareBtn.setOnClickListener(StylePackDetailsActivity.this::onLikeClick);
        shareBtn = bottomBar.findViewById(R.id.report_btn);
        shareBtn.setOnClickListener(StylePackDetailsActivity.this::onReportClick);
        shareBtn = bottomBar.findViewById(R.id.setting_btn);
        shareBtn.setOnClickListener(StylePackDetailsActivity.this::onSettingsClick);
    }


    @Override
    public StickerPreviewAdapter getAdapter() {
        return adapter;
    }

    /**
     * setContentView must come first so initViews can find its views. initViews must also run
     * before initTitleBar. Only after both does the presenter open the pack under the key
     * "trans_pack_data".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_detail_style);

        setPageName("PackDetail");
        com.bratelio.sticker.utils.DisplayUtils.setStatusBarBackground(getWindow(), androidx.core.content.ContextCompat.getColor(this, R.color.sticky_bottom_color));
        initViews();
        initTitleBar();

        getPresenter().openPackAsync("trans_pack_data");

        // A download starts at once only when the intent carries sticker_pack_download set to
        // true. The default is false.
        checkAutoDownload();

        PageChangeAds.controller.preload();
    }

    private void checkAutoDownload() {
        if (!getIntent().getBooleanExtra("sticker_pack_download", false)) {
            return;
        }
        getPresenter().downloadPack();
    }

    /**
     * Runs on first start and on every return to the screen. It passes the trans_pack_portal extra
     * to the presenter, which may be null if the extra is absent, then reloads the pack, its info
     * and any pending ad.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() != null) {
            getPresenter().onStickerChanged(getIntent().getStringExtra("trans_pack_portal"));
        }
        getPresenter().reloadAsync();
        getPresenter().fetchPackInfo();
        getPresenter().loadPendingAd();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        WhatsAppHelper.onActivityResult(this, requestCode, resultCode, intent);
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * The presenter may report progress from any thread, so the button update is posted to the
     * main thread.
     */
    @Override
    public void downloadProgress(final long progress, final long total) {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            updateDownloadProgress(progress, total);
        });
    }

    @Override
    public void uploadProgress(final long progress, final long total) {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            updateUploadProgress(progress, total);
        });
    }

    /**
     * Of all the parameters, only data is read here. The hint shows while the pack has fewer than
     * 3 real stickers; for example, 3 entries whose first URI starts with "res:/" count as 2, so
     * the hint stays visible. data must hold at least one entry, because get(0) is called.
     */
    public void bindPackDataNow(final String name, final String authorName, final Uri tray, final String sizeText, final List data, final String timeAgo, final String authorId, final String packId, final String shortId, final int likeCount, final int downloadCount, final int shareCount, final String[] tags, final Rating rating) {

        {
            int size = data.size();
            // the tray icon entry is not counted as a sticker
            boolean isTrayIcon = StringUtils.startsWithText(((Uri)data.get(0)).toString(), "res:/");
            if (isTrayIcon) {
                size--;
            }
            hintView.setVisibility(size >= 3 ? View.GONE : View.VISIBLE );
        }

        // The adapter gets the full list, tray entry included, and then the presenter refreshes
        // the feed below it.
        adapter.setStickers(data);

        getPresenter().updateFeedAsync();
    }

    /**
     * The remaining view callbacks follow one pattern: post to the main thread, then call the
     * private method that changes the views.
     */
    @Override
    public void bindPackData(final String name, final String authorName, final Uri tray, final String sizeText, final List data, final String timeAgo, final String authorId, final String packId, final String shortId, final int likeCount, final int downloadCount, final int shareCount, final String[] tags, final Rating rating) {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            bindPackDataNow(name, authorName, tray, sizeText, data, timeAgo, authorId, packId, shortId, likeCount, downloadCount, shareCount, tags, rating);
        });
    }
    @Override
    public void delDone(final boolean success) {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            onDeleteResult(success);
        });
    }
    @Override
    public void downloadFailed() {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            onDownloadFailed();
        });
    }
    @Override
    public void downloadSucc() {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            onDownloadSuccess();
        });
    }
    @Override
    public void hideLoading() {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            onHintLoading();
        });
    }
    @Override
    public void uploadStart() {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            onUploadStart();
        });
    }
    @Override
    public void downloadStart() {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            onDownloadStart();
        });
    }
    @Override
    public void uploadSucc() {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            onUploadSuccess();
        });
    }
    @Override
    public void showReward() {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            onRewardRequest();
        });
    }

    private void onRewardRequest() {
        showRewardDialog();
    }

    /**
     * Starts loading the reward video through the presenter, then closes the dialog and logs the
     * choice.
     */
    private void onRewardResult(RewardDialog dialog, View view) {
        getPresenter().loadRewardVideo();
        dialog.dismiss();
        Analytics.logEvent("PackDetail_RewardDlg_Reward");
    }
    /**
     * The posted work is a method with an empty body, so a pack update changes nothing on this
     * screen.
     */
    @Override
    public void onPackUpdated() {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            emptyAction();
        });
    }

    /**
     * Shows the progress dialog; its cancel path is onShareCancel.
     */
    @Override
    public void showLoading(final long totalSize, final String message) {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            showCancelableMessage(totalSize, message);
        });
    }
    @Override
    public void showBannerAd(final AdWrapper ad) {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            showNativeAd(ad);
        });
    }
    @Override
    public void showPopupAd(final AdWrapper ad) {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            renderPopupAd(ad);
        });
    }
    @Override
    public void showDeleteConfirm(final StickerPack pack, final boolean needDelete) {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            showDeleteDialog(pack, needDelete);
        });
    }

    @Override
    public void uploadFailed(final int code) {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            handleUploadFailed(code);
        });
    }

    @Override
    public void onAdReady(AdWrapper ad) {

    }

    /**
     * The flags arrive from the presenter and are applied on the main thread by
     * onButtonStateChanged.
     */
    @Override
    public void updateBtns(final boolean isAdded, final boolean isOnline, final boolean isDownloaded, final boolean isUploaded, final boolean isLiked, final boolean isUGC, final int downloads, final boolean isFromEditor) {
        ThreadUtils.runOnMainThread((Runnable) () -> {
            onButtonStateChanged(isAdded, isOnline, isDownloaded, isUploaded, isLiked, isUGC, downloads, isFromEditor);
        });
    }

    @Override
    public PackDetailPresenter createPresenter() {
        return new PackDetailPresenter(this);
    }

    @Override
    public void onShare() {

    }

    @Override
    public void onClose() {

    }

    /**
     * For an online pack, the action button is hidden, the bottom bar is shown, the first "res:/"
     * tray entry is removed from the grid, and Report shows only if the pack is not uploaded. For
     * a local pack, the bottom bar is hidden and Delete follows isUGC. Example: offline, isUGC
     * true, isUploaded false, downloads 5 gives a visible, enabled Upload button, Delete shown,
     * and Report and Remove Online hidden.
     */
    public void onButtonStateChanged(boolean isAdded, boolean isOnline, boolean isDownloaded, boolean isUploaded, boolean isLiked, boolean isUGC, int downloads, boolean isFromEditor) {
        Logger2.d("StylePackDetailsActivity", "updateBtns isAdded=" + isAdded + "; isOnline=" + isOnline + "; isDownloaded=" + isDownloaded + "; isUploaded=" + isUploaded + "; isLiked=" + isLiked + "; isUGC=" + isUGC + "; isFromEditor" + isFromEditor);
        boolean showReport;
        if (isOnline) {
            actionBtn.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            // online packs do not show the tray icon entry
            for (Object item : adapter.getItems()) {
                if (item instanceof BaseStickerItem && StringUtils.startsWithText(((BaseStickerItem) item).getThumbUrl(), "res:/")) {
                    adapter.removeItemAsync(item);
                    break;
                }
            }
            setButtonState(actionBtn, 1, false);
            showReport = !isUploaded;
        } else {
            // With fewer than 3 downloads, the button keeps whatever visibility it already had.
            if (downloads >= 3) {
                actionBtn.setVisibility(View.VISIBLE);
            }
            bottomBar.setVisibility(View.GONE);
            if (!isUploaded && isUGC) {
                setButtonState(actionBtn, 1, true);
            } else {
                setButtonState(actionBtn, 0, false);
            }
            // The local branch overwrites these locals so the menu code below reuses them. Delete
            // follows isUGC, while Report and Remove Online stay hidden.
            isDownloaded = isUGC;
            showReport = false;
            isUploaded = false;
        }
        // Per onPopupMenuItemSelected, these ids are Edit (always hidden), Delete, Report and
        // Remove Online.
        popupMenu.getMenu().findItem(2131361885).setVisible(false);
        popupMenu.getMenu().findItem(2131361883).setVisible(isDownloaded);
        popupMenu.getMenu().findItem(2131361894).setVisible(showReport);
        popupMenu.getMenu().findItem(2131361893).setVisible(isUploaded);
    }

    /**
     * Both dialog buttons log an event. Close only dismisses the dialog, while Reward also starts
     * loading the reward video through onRewardResult.
     */
    private void showRewardDialog() {
        RewardDialog rewardDialog = new RewardDialog(getActivity());
        rewardDialog.setOnCloseClick(v -> {
            Analytics.logEvent("PackDetail_RewardDlg_Close");
            rewardDialog.dismiss();
        });
        rewardDialog.setOnRewardClick(v -> onRewardResult(rewardDialog, v));
        rewardDialog.show();
        Analytics.logEvent("PackDetail_RewardDlg_Show");
    }

    private void retryDownload(View view) {
        getPresenter().downloadPack();
    }

    /**
     * A disabled banner container blocks the ad. Otherwise any earlier ad view is removed, the
     * empty view is hidden if it exists, and the ad is rendered with placement "pdb1".
     */
    private void showNativeAd(AdWrapper ad) {
        if (!bannerContainer.isEnabled()) return;

        bannerContainer.removeAllViews();
        bannerContainer.setVisibility(View.VISIBLE);
        View emptyView = findViewById(R.id.empty);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        View view = View.inflate(getActivity(), R.layout.native_ad_max_detail_bottom, null);
        AdRenderer.renderInto(getActivity(), bannerContainer, view, ad, "pdb1");
    }

    private void renderPopupAd(AdWrapper ad) {
        AdRenderer.render(getActivity(), ad, "pdr1");
    }

    /**
     * Scales progress to the button's 0..1000 range; for example, 3 of 12 gives 0.25 × 1000 = 250.
     * With a total of 0, the float division gives Infinity or NaN, which the int cast turns into
     * Integer.MAX_VALUE or 0.
     */
    private void updateDownloadProgress(final long progress, final long total) {
        Logger2.d("StylePackDetailsActivity", "downloadProgress: ");
        if (downloadBtn != null) {
            downloadBtn.setProgress((int) (progress * 1.f / total * 1000));
        }
    }

    /**
     * The dialog closes after a 500 ms delay rather than at once.
     */
    private void onHintLoading() {
        ProgressDialog2.dismissDelayed(getActivity(), 500L);
    }

    private void clearProgressOnMainThread() {
        ThreadUtils.runOnMainThread(this::clearUploadProgress);
    }

    private void clearUploadProgress() {
        setUploading(false);
        if (downloadBtn == null) return;
        downloadBtn.reset();
    }

    /**
     * Marks work as running, so repeat upload and download clicks are ignored, and animates the
     * chosen button. If the action dialog is already open, it switches to its progress state;
     * otherwise showDownloadDialog opens either the dialog or the overlay.
     */
    private void onDownloadStart() {
        Logger2.d("StylePackDetailsActivity", "downloadStart: ");
        getPresenter().bindPackView();
        setUploading(true);
        if (downloadBtn != null) {
            downloadBtn.animateProgress(1000, 950, 3500);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.postShowProgress();
        } else {
            showDownloadDialog();
        }
    }

    private void clearUploadOnMainThread() {
        ThreadUtils.runOnMainThread(this::clearUploadState);
    }

    private void clearUploadState() {
        setUploading(false);
        if (downloadBtn == null) return;
        downloadBtn.reset();
    }

    /**
     * Shows the overlay and, over 200 ms, animates the banner's bottom margin from its current
     * value up to the content view's height, lifting the banner above the content. Before layout
     * that height is 0, and the margin then stays put.
     */
    private void showOverlay() {
        RecyclerUtils.show(overlayView, null);
        ValueAnimator animator = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams)bannerContainer.getLayoutParams()).bottomMargin, contentView.getHeight());
        Logger2.v("StylePackDetailsActivity", "showOverlay " + contentView.getHeight());
        animator.addUpdateListener(this::onShowOverlayAnimation);
        animator.setDuration(200).start();
    }

    private void onShowOverlayAnimation(ValueAnimator animator) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bannerContainer.getLayoutParams();
        params.bottomMargin = (int) animator.getAnimatedValue();
        bannerContainer.setLayoutParams(params);
    }

    /**
     * Reverses showOverlay by animating the banner's bottom margin back to 0 over 200 ms.
     */
    private void hideOverlay() {
        RecyclerUtils.hide(overlayView, null);
        ValueAnimator animator = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams)bannerContainer.getLayoutParams()).bottomMargin, 0);
        Logger2.v("StylePackDetailsActivity", "hideOverlay " + contentView.getHeight());
        animator.addUpdateListener(this::onHideOverlayAnimation);
        animator.setDuration(200).start();
    }

    private void onHideOverlayAnimation(ValueAnimator animator) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bannerContainer.getLayoutParams();
        params.bottomMargin = (int) animator.getAnimatedValue();
        bannerContainer.setLayoutParams(params);
    }

    /**
     * When the pdd1 ad config's first value is false, the overlay is shown instead and dialog
     * stays null. Callers such as onDownloadSuccess then take their no-dialog branch.
     */
    private void showDownloadDialog() {
        if (!(boolean)AdConfig2.getPdd1Config().first) {
            showOverlay();
            return;
        }
        dialog = new StickerActionDialog(StylePackDetailsActivity.this, StickerActionDialog.Type2.STYLE, new StickerActionDialog.ButtonClickListener() {
            @Override
            public void onAddClick() {
                Analytics.logEvent("PackDetail_Dlg_Add_Download");
                getPresenter().addPackAsync();
                getPresenter().bindPackView();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetryDownload() {
                Analytics.logEvent("PackDetail_Dlg_Retry_Download");
                getPresenter().downloadPack();
            }

            @Override
            public void onShareClick(int id) {
                getPresenter().shareAsync(id);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Clearing the field on dismiss lets the next download build a fresh dialog. The button
        // handlers check for null because of this.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(dialog1 -> this.dialog = null);
        dialog.show();
    }

    /**
     * Fills the button to 1000, then posts the reset. If no dialog exists, it tries to open one,
     * which may only show the overlay. Either way the pack view is rebound.
     */
    private void onDownloadSuccess() {
        Logger2.d("StylePackDetailsActivity", "downloadSucc: ");
        if (downloadBtn != null)
            downloadBtn.setProgress(1000);
        clearProgressOnMainThread();
        if (dialog == null) {
            showDownloadDialog();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.postShowDone();
            getPresenter().bindPackView();
        } else {
            getPresenter().bindPackView();
        }
    }

    /**
     * An open dialog shows its failure state. Otherwise a snackbar offers Retry, which calls
     * downloadPack again.
     */
    private void onDownloadFailed() {
        Logger2.d("StylePackDetailsActivity", "downloadFailed: ");
        clearProgressOnMainThread();
        if (dialog != null && dialog.isShowing()) {
            dialog.postShowFail();
            getPresenter().bindPackView();
        } else {
            SnackBarUtils.alert(getActivity()).withMessage("Download Failed")
                    .withActionMessage("Retry").withOnClickListener((v) -> {
                        retryDownload(v);
                    }).show();
        }
    }

    /**
     * Action ids: 1 uploads, 2 shares, 3 downloads, and anything else adds the pack. Upload and
     * download store the clicked button as downloadBtn so the later progress callbacks drive it,
     * and they do nothing while uploading is true.
     */
    private void onActionBtnClick(int actionId, ProgressBtn btn, View view) {
        switch (actionId) {
            case 1:
                if (!uploading) {
                    downloadBtn = btn;
                    getPresenter().uploadPack();
                    Analytics.logEvent("PackDetail_Upload_Click");
                }
                break;
            case 2:
                getPresenter().shareAsync(R.id.share_btn);
                Analytics.logEventWithParams("PackDetail_Share_Click", EventParamsBuilder.create().put("pos", "share btn").build());
                break;
            case 3:
                if (!uploading) {
                    downloadBtn = btn;
                    getPresenter().downloadPack();
                }
                break;
            default:
                getPresenter().addPackAsync();
                Analytics.logEvent("PackDetail_Add_Click");
                break;
        }
    }

    private void onUploadStart() {
        Logger2.d("StylePackDetailsActivity", "uploadStart: ");
        setUploading(true);
        if (downloadBtn != null) {
            downloadBtn.animateProgress(1000, 950, 3500);
        }
    }

    private void retryUpload(View view) {
        getPresenter().uploadPack();
    }

    private void handleUploadFailed(int code) {
        Logger2.d("StylePackDetailsActivity", "uploadFailed: ");
        clearUploadOnMainThread();
        SnackBarUtils.alert(getActivity()).withMessage("Upload Failed")
                .withActionMessage("Retry").withOnClickListener((v) -> {
                    retryUpload(v);
                }).show();
    }

    private void setButtonState(ProgressBtn btn, int actionId, boolean enable) {
        applyButtonState(btn, actionId, enable, false);
    }

    /**
     * An actionId outside 0..3 falls back to 0; for example, 5 becomes 0, which is the add action.
     * Action 2 with useIcon shows only the share icon. Otherwise the text comes from
     * ResourceIdList.resourceIds, which must hold at least 4 entries. The listener captures the
     * clamped id.
     */
    private void applyButtonState(ProgressBtn btn, int actionId, boolean enable, boolean useIcon) {
        if (actionId < 0 || actionId > 3) {
            actionId = 0;
        }
        if (actionId == 2 && useIcon) {
            btn.setTextWithIcon("", R.drawable.ic_more_share);
        } else {
            btn.setText(ResourceIdList.resourceIds[actionId]);
        }
        btn.setEnabled(enable);
        final int action = actionId;
        btn.setOnClickListener(v -> onActionBtnClick(action, btn, v));
    }

    /**
     * Uses the same 0..1000 scaling as updateDownloadProgress, on whichever button started the
     * upload.
     */
    private void updateUploadProgress(final long progress, final long total) {
        Logger2.d("StylePackDetailsActivity", "uploadProgress: ");
        if (downloadBtn != null) {
            downloadBtn.setProgress((int) (progress * 1.f / total * 1000));
        }
    }

    /**
     * The button is filled before the posted reset clears the uploading flag and resets the
     * button, and then the pack view is rebound.
     */
    private void onUploadSuccess() {
        Logger2.d("StylePackDetailsActivity", "uploadSucc: ");
        if (downloadBtn != null)
            downloadBtn.setProgress(1000);
        clearUploadOnMainThread();
        getPresenter().bindPackView();
    }

    private void showPopupMenu() {
        popupMenu.show();
    }

    /**
     * Returns true once the item is handled. Unknown ids return false, so the click is left to
     * other handlers.
     */
    private boolean onPopupMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2131361883:
                getPresenter().deletePack();
                return true;
            case 2131361885:
                getPresenter().editPack();
                return true;
            case 2131361893:
                getPresenter().removeOnline();
                return true;
            case 2131361894:
                getPresenter().reportPack();
                return true;
            default:
                return false;
        }
    }

    private void onShareClick(View view) {
        getPresenter().shareAsync(view.getId());
    }

    private void onCommentClick(View view) {
        getPresenter().shareAsync(view.getId());
    }

    private void onLikeClick(View view) {
        getPresenter().shareAsync(view.getId());
    }

    private void onReportClick(View view) {
        getPresenter().shareAsync(view.getId());
    }

    private void onSettingsClick(View view) {
        getPresenter().shareAsync(view.getId());
    }

    /**
     * On success the screen closes, since the pack no longer exists. On failure the user stays
     * here with a toast.
     */
    private void onDeleteResult(boolean success) {
        if (success) {
            ToastUtils.show(AppContext.get(), "Delete Success");
            finish();
            return;
        }
        ToastUtils.show(AppContext.get(), "Delete failed");
    }

    /**
     * The 5000L timeout and the false flag are passed to ProgressDialog2 as given. Cancelling goes
     * to onShareCancel.
     */
    private void showCancelableMessage(long fileSize, String message) {
        ProgressDialog2.showWithListener(getActivity(), message, false, 5000L, this::onShareCancel);
    }

    /**
     * hideLoading posts a dismiss with a 500 ms delay. Any exception here is swallowed, so
     * cancelling never crashes the screen.
     */
    private void onShareCancel() {
        try {
            Analytics.logEvent("PackDetail_Share_Cancel");
            hideLoading();
        }catch (Exception ignored) {

        }
    }

    /**
     * Only a non-empty URL proceeds. The event is logged only if the presenter reports the pack as
     * loaded, and tray entries starting with "res:/" are skipped when the sticker URIs are
     * gathered. Any exception is logged at debug level.
     */
    private void showPreview(View view, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (getPresenter().isLoaded()) {
                    Analytics.logEvent("Noti_Pack_Detail_Sticker_Preview");
                }
                ArrayList<String> stickerUris = new ArrayList<>();
                for (Uri uri : getPresenter().getStickers()) {
                    if (!StringUtils.startsWithText(uri.toString(), "res:/")) {
                        stickerUris.add(uri.toString());
                    }
                }
            } catch (Exception e) {
                Logger2.d("StylePackDetailsActivity", e.getMessage());
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must choose. Both
     * buttons log needDelete as is_added, and confirming starts deletePackAsync, whose result
     * returns through delDone.
     */
    private void showDeleteDialog(StickerPack packInfo, boolean needDelete) {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(R.string.settings_delete_pack));
        dialog.setMessage(getString(R.string.delete_pack_hint));
        dialog.setCancelable(false);
        dialog.setNegativeClickListener(v -> {
            Analytics.logEventWithParams("PackDetail_Del_Cancel", EventParamsBuilder.create().put("is_added", String.valueOf(needDelete)).build());
            dialog.dismiss();
        });
        dialog.setPositiveClickListener(v -> {
            Analytics.logEventWithParams("PackDetail_Del_Submit", EventParamsBuilder.create().put("is_added", String.valueOf(needDelete)).build());
            dialog.dismiss();
            getPresenter().deletePackAsync();
        });
        dialog.show();
    }

    private void emptyAction() {}

    /**
     * Rapid repeat taps are dropped by the fast-click check before the add request reaches the
     * presenter.
     */
    private void onAddClick(View view) {
        if (ActivityUtils.isFastClick(view)) {
            return;
        }
        getPresenter().addPackAsync();
        Analytics.logEvent("PackDetail_Add_Click");
    }

    private void onHideOverlayClick(View view) {
        hideOverlay();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onMoreMenuClick(View view) {
        showPopupMenu();
    }
}
