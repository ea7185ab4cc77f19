/*
 * Shows the detail page of one sticker pack and turns the user's taps into calls on
 * PackDetailPresenter, which reports back through the PackDetailView methods. Every view-facing
 * callback wraps its work in TaskExecutor.runOnUiThread, so the presenter may call it from any
 * thread. Upload and download share the `processing` flag and the `progressBtn` field: a tap
 * records the tapped button, and the start, progress, success and failure callbacks then animate
 * and reset it. onCreate must bind views and build the popup menu before the presenter loads the
 * pack, because updateButtons and bindPackInfo write straight into those views and menu items.
 */
package com.bratelio.sticker.moudle.detail;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.internal.FlowLayout;
import com.calrolin.uc.User;
import com.calrolin.uikit.widget.SnackBarUtils;
import com.dratetia.personal.R;
import com.bratelio.sticker.ads.helper.AdDialogConfig;
import app.ads2.AdRenderer;
import ads.model.AdWrapper;
import app.analytics2.Analytics;
import com.bratelio.sticker.data.config.AppConfig;
import com.bratelio.sticker.feed.PackListItem;
import com.bratelio.sticker.helper.ActivityResultHelper;
import com.bratelio.sticker.helper.GboardHelper;
import com.bratelio.sticker.helper.StartupTasks;
import com.bratelio.sticker.helper.dialog.GboardDialog;
import com.bratelio.sticker.local.counter.UsageCounter;
import com.bratelio.sticker.moudle.dialog.RewardDialog;
import com.bratelio.sticker.moudle.items.ImageItem;
import com.bratelio.sticker.moudle.user.UserDetailActivity;
import com.bratelio.sticker.mvp.base.view.BaseActivity;
import com.bratelio.sticker.mvp.detail.PackDetailPresenter;
import com.bratelio.sticker.mvp.detail.PackDetailView;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.rate.RateHelper;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.DisplayUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.widgets.CustomTitleBar;
import com.bratelio.sticker.widgets.ProgressBtn;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import d.x.m_2;
import d.x.o;

import core.AppContext;
import log.Logger;
import lib.shared.core.thread.TaskExecutor;
import lib.shared.core.thread.task.Task;
import lib.shared.ui.dialog.ConfirmDialog;
import lib.shared.ui.dialog.LoadingDialogs;
import lib.shared.ui.titlebar.TitleBarOptions;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PackDetails1Activity extends BaseActivity<PackDetailPresenter> implements PackDetailView {

    /**
     * Button kinds used as indexes into ButtonLabels.labels and as the switch keys in
     * onOperateClick, where 1, 2 and 3 map to upload, share and download and the default branch
     * handles ADD (0).
     */
    private static final int BUTTON_TYPE_ADD = 0;
    private static final int BUTTON_TYPE_UPLOAD = 1;
    private static final int BUTTON_TYPE_SHARE = 2;
    private static final int BUTTON_TYPE_DOWNLOAD = 3;

    private SimpleDraweeView trayImage;
    private RecyclerView stickerList;
    private PackStickerAdapter adapter;
    private PopupMenu popupMenu;
    private ActivityHandler handler;
    private TextView packNameText;
    private TextView authorText;
    private TextView sizeText;
    private TextView splitDot;
    private TextView dateText;
    private FlowLayout tagLayout;
    private CustomTitleBar titleBar;
    private TextView userIdText;
    private TextView packIdText;
    private TextView shortIdText;
    private View superLayout;

    /**
     * The button whose tap started the current upload or download, so the progress callbacks know
     * which one to animate. It stays null until the first such tap, which is why every callback
     * checks it first.
     */
    private ProgressBtn progressBtn;
    private TextView likeCount;
    private TextView rateCount;
    private TextView rateCountTip;
    private TextView downloadCount;
    private TextView shareCount;
    private View onlineInfoLayout;
    private ProgressBtn operateBtn1;
    private ProgressBtn operateBtn2;
    private View addedTips;

    /**
     * True between a start callback and the next reset, and it blocks repeat upload or download
     * taps. It is volatile because onOperateClick reads it in the click handler, while the posted
     * UI tasks write it through setProcessing.
     */
    private volatile boolean processing = false;

    /**
     * Non-null only while a retry dialog from showRetryDialog exists; the dismiss listener clears
     * it. The download callbacks send their events to this dialog instead of their default
     * handling while it is showing.
     */
    private DownloadDialog downloadDialog;
    private ViewGroup adContainer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the shared helper after the framework has had it, so result
        // codes started from this page reach their handlers.
        ActivityResultHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.activity_pack_details_1);

        setPageName("PackDetail");
        Logger.debug("PackDetails1Activity", "open pack by pack detail 1");

        initViews();

        // Has to run after initViews, since it writes into `titleBar` and creates the popupMenu
        // that updateButtons changes later.
        setupTitleBar();

        // The pack is loaded from the "trans_pack_data" extra before handleDownloadIntent, so a
        // requested download starts on an already loaded pack.
        getPresenter().loadFromIntent("trans_pack_data");
        handleDownloadIntent();

        StartupTasks.init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The portal is read again on each resume, then refresh, loadBanner and start run in that
        // order against the current state.
        if (getIntent() != null) {
            getPresenter().setPortal(getIntent().getStringExtra("trans_pack_portal"));
        }

        getPresenter().refresh();
        getPresenter().loadBanner();
        getPresenter().start();
    }

    /**
     * Starts a download at once when the launching intent carries "sticker_pack_download" set to
     * true. When the extra is missing, the default false makes this a no-op.
     */
    private void handleDownloadIntent() {
        final Intent intent = getIntent();
        final boolean needDownload = intent.getBooleanExtra("sticker_pack_download", false);
        if (!needDownload) {
            return;
        }
        getPresenter().download();
    }

    private void bindCountViews() {
        onlineInfoLayout = findViewById(R.id.online_info_layout);
        // Hidden here, and updateButtons sets it GONE again in both of its branches, so this
        // layout never becomes visible.
        onlineInfoLayout.setVisibility(View.GONE);
        likeCount = findViewById(R.id.like_count);
        rateCount = findViewById(R.id.rate_count);
        rateCountTip = findViewById(R.id.rate_count_tip);
        downloadCount = findViewById(R.id.download_count);
        shareCount = findViewById(R.id.share_count);
        likeCount.setOnClickListener(this::onLikeClick);
        shareCount.setOnClickListener(this::onShareClick);
    }

    /**
     * Builds the popup once and stores it in the field without showing it; onMenuButtonClick shows
     * it later. Reflection reads PopupMenu's private "mPopup" field to force item icons. If that
     * field can't be read, the exception is logged and the menu still works, only without icons.
     */
    @SuppressLint("RestrictedApi")
    private void showPopMenu(View anchor) {
        final PopupMenu popupMenu = new PopupMenu(this, anchor);
        getMenuInflater().inflate(R.menu.pack_detail, popupMenu.getMenu());

        // Force the popup menu to show item icons
        try {
            Field mPopup = popupMenu.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            MenuPopupHelper menuPopupHelper = (MenuPopupHelper) mPopup.get(popupMenu);
            menuPopupHelper.setForceShowIcon(true);
        } catch (Exception e) {
            Logger.error("PackDetails1Activity", "initPopMenu: ", e);
        }

        popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);

        this.popupMenu = popupMenu;
    }

    private void bindIdViews() {
        superLayout = findViewById(R.id.super_layout);
        userIdText = findViewById(R.id.user_id);
        packIdText = findViewById(R.id.pack_id);
        shortIdText = findViewById(R.id.short_id);
    }

    private void setupTitleBar() {
        // The icon action's view becomes the popup's anchor, which is why showPopMenu gets called
        // after the config has been applied to the title bar.
        final TitleBarOptions.Action buttonConfig = new TitleBarOptions.IconAction(this, R.drawable.menu_icon);
        buttonConfig.setOnClickListener(this::onMenuButtonClick);

        final TitleBarOptions.Config.Builder builder = new TitleBarOptions.Config.Builder();
        builder.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
        builder.setTitleColor(getResources().getColor(R.color.titlebar_title_color));
        builder.setOnBackClickListener(this::onBackClick);
        builder.addAction(buttonConfig);
        builder.setBackIcon(R.drawable.thin_back);
        builder.setShowBack(true);
        final TitleBarOptions.Config titleConfig = builder.build();

        titleBar.setConfig(titleConfig);
        // Placeholder title; bindPackInfo replaces it with the pack name.
        titleBar.setTitle(getString(R.string.app_name));

        showPopMenu(buttonConfig.getView());
    }

    private void initViews() {
        bindIdViews();
        bindCountViews();
        operateBtn1 = findViewById(R.id.operate_btn_1);
        operateBtn2 = findViewById(R.id.operate_btn_2);
        addedTips = findViewById(R.id.added_tips);
        packNameText = findViewById(R.id.pack_name);
        authorText = findViewById(R.id.author);
        trayImage = findViewById(R.id.tray_image);
        sizeText = findViewById(R.id.pack_size);
        splitDot = findViewById(R.id.split_dot);
        dateText = findViewById(R.id.pack_date);
        tagLayout = findViewById(R.id.tag_layout);
        titleBar = findViewById(R.id.main_title);

        // The sticker grid is vertical with four columns.
        int spanCount = 4;
        final SafeStaggeredGridLayoutManager staggeredLayoutManager = new SafeStaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(staggeredLayoutManager);

        adapter = new PackStickerAdapter(getLayoutInflater(), new PackStickerAdapter.Callback<PackListItem>() {
            @Override
            public void onHeaderClick() {

            }

            @Override
            public void onItemClick(View view, PackListItem item) {
                // Only ImageItem entries open the preview, and the name they carry selects which
                // sticker it starts on. Other item kinds do nothing when clicked.
                if (item instanceof ImageItem) {
                    getActivity();
                    Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "ImgItem", "Click");
                    previewStickers(view, ((ImageItem) item).getStickerName());
                }
            }

            @Override
            public void onShareClick(int shareId) {
                // shareId is passed straight to the presenter; the icon and operate buttons pass
                // R.id.wa_share_btn here.
                getPresenter().share(shareId);
                getActivity();
                final Analytics.AnalyticsEventBuilder b = Analytics.newEventBuilder();
                b.put("pos", "share group btn");
                Analytics.logEventWithParams(PackDetails1Activity.this, "PackDetail", b.build(), "Share", "Click");
            }

            @Override
            public void onReportClick() {
                getActivity();
                final BaseActivity activity = PackDetails1Activity.this;
                if (activity == null) {
                    return;
                }
                getPresenter().report();
            }

            @Override
            public void onFooterClick() {

            }

            @Override
            public void onGboardAddClick(int from) {
                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "Gboard", "Add");
                getPresenter().addToGboard(true);
            }

            @Override
            public void onRateChanged(int from) {
                // The rating is not submitted right away. It goes through delayAutoSubmit, so a
                // quick run of changes produces a single submission.
                TaskExecutor.post(() -> delayAutoSubmit(from));
            }

            // Restarts the one second delay before the rating is submitted
            private void delayAutoSubmit(int from) {
                // The handler is created on first use and then reused, so every rating change
                // clears and reschedules the same message queue.
                if (handler == null) {
                    handler = new ActivityHandler(PackDetails1Activity.this);
                }
                // Dropping every pending message cancels the rating that was still waiting. For
                // example, choosing 3 stars and then 5 stars within a second submits only 5, one
                // second after the last change. The star value travels in msg.what.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(from, 1000);
            }
        });
        stickerList.setAdapter(adapter);

        // `progressBtn` is still null at this point, so both resets only clear the processing
        // flag.
        resetUploadProgress();

        resetDownloadProgress();

        // A banner style of 0 puts ads in R.id.adView; any other style uses R.id.adView1.
        adContainer = findViewById(AppConfig.getInstance().getBannerStyle() == 0 ? R.id.adView : R.id.adView1);
    }

    private void onLikeClick(View view) {
        getPresenter().like();
        getActivity();
        Analytics.logEvent(this, "PackDetail", "Like", "Icon", "Click");
    }

    private void onShareClick(View view) {
        getPresenter().share(R.id.wa_share_btn);
        getActivity();
        Analytics.logEvent(this, "PackDetail", "Share", "Icon", "Click");
    }

    /**
     * Sends each menu id to its presenter action and returns true to mark the click as handled.
     * Unknown ids return false so the menu does not consume them.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                getPresenter().delete();
                break;
            case R.id.action_edit:
                getPresenter().edit();
                break;
            case R.id.action_report:
                getPresenter().report();
                break;
            case R.id.action_recall:
                getPresenter().recall();
                break;
            default:
                return false;
        }
        return true;
    }

    private void onMenuButtonClick(View v) {
        // Despite its name, dismissPopMenu calls show, so this click opens the menu.
        dismissPopMenu();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Upload and download are ignored while `processing` is true. Otherwise they store `btn` as
     * `progressBtn` so the later progress callbacks animate that exact button. Share and add never
     * touch `progressBtn`, and the default branch covers BUTTON_TYPE_ADD along with anything
     * unexpected.
     */
    private void onOperateClick(int type, ProgressBtn btn, View v) {
        switch (type) {
            case 1:
                if (processing) {
                    return;
                }
                progressBtn = btn;
                getPresenter().upload();
                getActivity();
                Analytics.logEvent(this, "PackDetail", "Upload", "Click");
                break;
            case 2:
                getPresenter().share(R.id.wa_share_btn);
                getActivity();
                final Analytics.AnalyticsEventBuilder builder = Analytics.newEventBuilder();
                builder.put("pos", "share btn");
                Analytics.logEventWithParams(this, "PackDetail", builder.build(), "Share", "Click");
                break;
            case 3:
                if (processing) {
                    return;
                }
                progressBtn = btn;
                getPresenter().download();
                getActivity();
                Analytics.logEvent(this, "PackDetail", "Download", "Click");
                break;
            default:
                getPresenter().addToWhatsApp();
                getActivity();
                Analytics.logEvent(this, "PackDetail", "Add", "Click");
                break;
        }
    }

    private void onDownloadDialogDismiss(DialogInterface dialog) {
        // Clearing the field makes the download callbacks fall back to their default handling
        // instead of sending events to a closed dialog.
        downloadDialog = null;
    }

    private void setOperateBtn(ProgressBtn btn, int buttonType, boolean isEnabled) {
        // Shorthand for updateOperateBtn with isFromEditor set to false.
        updateOperateBtn(btn, buttonType, isEnabled, false);
    }

    /**
     * Sets a button's label, icon, enabled state and click handler for one button kind. Share gets
     * the share icon, add and download get the wa icon, and upload gets no icon, so its label is
     * set as plain text. For example, type 1 leaves actionIconId at 0 and calls
     * setText(labels[1]).
     */
    private void updateOperateBtn(ProgressBtn btn, int buttonType, boolean isEnabled, boolean isFromEditor) {
        // Any value outside 0 to 3 falls back to ADD, which keeps the labels index in range.
        if (buttonType < BUTTON_TYPE_ADD || buttonType > BUTTON_TYPE_DOWNLOAD) {
            buttonType = BUTTON_TYPE_ADD;
        }
        int actionIconId = 0;
        if (buttonType == BUTTON_TYPE_SHARE) {
            actionIconId = R.drawable.share_btn_icon_dark;
        } else if (buttonType == BUTTON_TYPE_ADD || buttonType == BUTTON_TYPE_DOWNLOAD) {
            actionIconId = R.drawable.wa_icon;
        }
        final int[] labels = ButtonLabels.labels;
        if (actionIconId == 0) {
            btn.setText(labels[buttonType]);
        } else {
            btn.setTextWithIcon(labels[buttonType], actionIconId);
        }
        btn.setEnabled(isEnabled);

        final int btnType = buttonType;
        // The new listener replaces whatever this button had before, so one view can switch
        // between kinds each time updateButtons runs.
        btn.setOnClickListener(v -> onOperateClick(btnType, btn, v));
    }

    /**
     * Opens the full-screen preview at the named sticker, with every sticker URI of the pack
     * turned into a string. An empty name returns early. Any exception, for example from the
     * presenter's URI list, is only logged at debug level.
     */
    private void previewStickers(View anchor, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            ArrayList<String> list = new ArrayList<>();
            for (Uri uri : getPresenter().getStickerUris()) {
                list.add(uri.toString());
            }
            StickerPreviewActivity.start(this, name, list, "PackDetail");
        } catch (Exception e) {
            Logger.debug("PackDetails1Activity", e.getMessage());
        }
    }

    @Override
    public void onDownloadStart() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                Logger.debug("PackDetails1Activity", "downloadStart: ");
                // updateState runs before `processing` is set, so the presenter has a chance to
                // change the buttons before the progress animation starts.
                getPresenter().updateState();
                processing = true;
                if (progressBtn != null) {
                    // Upload start calls this with the same arguments, so both operations animate
                    // the same way until real progress arrives.
                    progressBtn.startProgress(1000, 950, 3500);
                }
                // A retry dialog that is already showing gets the event. Without one,
                // showRetryDialog may create it, depending on AdDialogConfig.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.onDownloadStart();
                } else {
                    showRetryDialog();
                }
            }
        }, 0, 0);
    }

    @Override
    public void onDownloadProgress(final long progress, final long total) {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                Logger.debug("PackDetails1Activity", "downloadProgress: ");
                if (progressBtn != null) {
                    // Scales the bytes done to the 0 to 1000 range the start call uses; for
                    // example, 3 of 4 gives 750. A total of zero gives Infinity, which the int
                    // cast turns into Integer.MAX_VALUE, or NaN (cast to 0) when progress is also
                    // zero.
                    progressBtn.setProgress((int) (progress * 1.0f / total * 1000));
                }
            }
        }, 0, 0);
    }

    @Override
    public void onDownloadFailed() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                Logger.debug("PackDetails1Activity", "downloadFailed: ");
                // Clears `processing` first, so the snackbar's Retry action, or a fresh tap, can
                // start a new download.
                resetDownloadProgress();
                getActivity();
                SnackBarUtils.alert(PackDetails1Activity.this)
                        .withMessage("Download Failed")
                        .withActionMessage("Retry")
                        .withOnClickListener(this::retryDownload)
                        .show();
            }

            // The Retry action simply asks the presenter to download again, which sends events
            // back through onDownloadStart.
            private void retryDownload(Parcelable v) {
                getPresenter().download();
            }
        }, 0, 0);
    }

    @Override
    public void onDownloadSuccess() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                Logger.debug("PackDetails1Activity", "downloadSucc: ");
                if (progressBtn != null) {
                    // Fills the bar before resetting. The reset is posted as its own UI task, so
                    // it runs after this task has finished.
                    progressBtn.setProgress(1000);
                }
                resetDownloadProgress();
                // With the retry dialog open, the user adds the pack from the dialog. Otherwise
                // the pack is added automatically with addToWhatsApp and the automatic add is
                // logged.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.onDownloadSuccess();
                } else {
                    getPresenter().addToWhatsApp();
                    getActivity();
                    Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "Add", "Download");
                }
                getPresenter().updateState();
            }
        }, 0, 0);
    }

    /**
     * Public so that code holding this activity can set the guard flag directly; the reset and
     * start tasks also use it.
     */
    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    @Override
    public void onUploadStart() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                Logger.debug("PackDetails1Activity", "uploadStart: ");
                // Unlike download start, no updateState call and no dialog here; the flag and the
                // animation are the only changes.
                setProcessing(true);
                if (progressBtn != null) {
                    progressBtn.startProgress(1000, 950, 3500);
                }
            }
        }, 0, 0);
    }

    @Override
    public void onUploadProgress(final long progress, final long total) {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                Logger.debug("PackDetails1Activity", "uploadProgress: ");
                if (progressBtn != null) {
                    // Same scaling as download progress: progress over total times 1000, with the
                    // same result when total is zero.
                    progressBtn.setProgress((int) (progress * 1.0f / total * 1000));
                }
            }
        }, 0, 0);
    }

    @Override
    public void onUploadSuccess() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                Logger.debug("PackDetails1Activity", "uploadSucc: ");
                if (progressBtn != null) {
                    progressBtn.setProgress(1000);
                }
                // updateState follows the reset so the presenter can swap the finished upload
                // button for the next action.
                resetUploadProgress();
                getPresenter().updateState();
            }
        }, 0, 0);
    }

    @Override
    public void onUploadFailed(int errorCode) {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                Logger.debug("PackDetails1Activity", "uploadFailed: ");
                // Clears `processing` so that both Retry and a manual tap can start a new upload.
                resetUploadProgress();
                getActivity();
                SnackBarUtils.alert(PackDetails1Activity.this)
                        .withMessage("Upload Failed")
                        .withActionMessage("Retry")
                        .withOnClickListener(this::retryUpload)
                        .show();
            }

            private void retryUpload(Parcelable v) {
                getPresenter().upload();
            }
        }, 0, 0);
    }

    /**
     * Posted to the UI thread even when called from UI code, so from inside another posted task it
     * runs only after that task ends. It clears the flag always, but resets a button only if one
     * was recorded. resetUploadProgress does exactly the same.
     */
    private void resetDownloadProgress() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                setProcessing(false);
                if (progressBtn == null) {
                    return;
                }
                progressBtn.reset();
            }
        }, 0, 0);
    }

    private void resetUploadProgress() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                setProcessing(false);
                if (progressBtn == null) {
                    return;
                }
                progressBtn.reset();
            }
        }, 0, 0);
    }

    /**
     * Fills the header, counts, debug ids and sticker grid from one pack, all in a single UI task.
     * The parameter stickerList shadows the RecyclerView field, so adapter.setStickers below
     * receives the URI list and not the view.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void bindPackInfo(final String name,
                  final String author,
                  final Uri trayUri,
                  final String packSize,
                  final List<Uri> stickerList,
                  final String lastDate,
                  final String authorId,
                  final String packId,
                  final String shortId,
                  final int liked,
                  final int downloaded,
                  final int shared,
                  final String[] tags,
                  final Rating rating
    ) {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                packNameText.setText(name);
                authorText.setText(author);
                // The author opens the user page only when authorId is non-empty; otherwise the
                // click does nothing.
                authorText.setOnClickListener(view -> openUser(authorId, author, view));
                ImageLoadUtils.loadDraweeImage(trayImage, trayUri);
                sizeText.setText(packSize);
                titleBar.setTitle(name);
                // When there is no date, the separator dot is hidden along with it, so no stray
                // dot stays next to the size.
                if (TextUtils.isEmpty(lastDate)) {
                    splitDot.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                } else {
                    splitDot.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(lastDate);
                }
                likeCount.setText(DisplayUtils.formatDownloadCount(liked));
                if (rating != null) {
                    // Rounds the average to one decimal. For example, 4.26 becomes 42.6, which
                    // rounds to 43 and is divided by 10f to give "4.3".
                    rateCount.setText(String.valueOf(Math.round(rating.getAverageScore() * 10.0) / 10f));
                    rateCountTip.setText(DisplayUtils.formatDownloadCount(rating.getNumRatings()) + " " + getString(R.string.rate_count_tip));
                } else {
                    // Without a rating object the page shows a fixed "5.0" score and a count
                    // formatted from 1.
                    rateCount.setText("5.0");
                    rateCountTip.setText(DisplayUtils.formatDownloadCount(1L) + " " + getString(R.string.rate_count_tip));
                }
                downloadCount.setText(DisplayUtils.formatDownloadCount(downloaded));
                shareCount.setText(DisplayUtils.formatDownloadCount(shared));

                // Pack, user and short ids are shown only in debug builds; in release builds the
                // whole block is hidden.
                if (DebugUtils.isDebug()) {
                    superLayout.setVisibility(View.VISIBLE);
                    packIdText.setText("PackId: " + packId);
                    userIdText.setText("UserId: " + authorId);
                    shortIdText.setText("ShortId: " + shortId);
                } else {
                    superLayout.setVisibility(View.GONE);
                }

                tagLayout.removeAllViews();
                adapter.setStickers(stickerList);

                // Called last, so the presenter reacts only after every view and the adapter hold
                // the new pack.
                getPresenter().onInfoBound();
            }

            private void openUser(String authorId, String author, View view) {
                if (StringUtils.isEmpty(authorId)) {
                    return;
                }
                final User user = new User();
                user.setId(authorId);
                user.setName(author);
                getActivity();
                UserDetailActivity.start(PackDetails1Activity.this, user, "PackDetail", false);
                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "User", "Click");
            }
        }, 0, 0);
    }

    @Override
    public void showBannerAd(AdWrapper adData) {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                // hideBannerAd disables the container, so once a banner has been hidden, later
                // banners for this activity instance are ignored.
                if (!adContainer.isEnabled()) {
                    return;
                }
                // Clears the previous banner before rendering the new one, so banners never pile
                // up in the container.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                getActivity();
                final View adContent = View.inflate(PackDetails1Activity.this, R.layout.ads_banner_content, null);
                getActivity();
                AdRenderer.renderInto(PackDetails1Activity.this, adContainer, adContent, adData, "pdb1");
            }
        }, 0, 0);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return stickerList;
    }

    @Override
    public void showLoading(long packId, String url) {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                getActivity();
                // The cancel callback logs a share cancel and then dismisses the loading dialog;
                // any exception from those steps is swallowed.
                LoadingDialogs.show(PackDetails1Activity.this, url, false, 5000, this::cancelShare);
            }

            private void cancelShare() {
                try {
                    Analytics.logEvent(AppContext.getContext(), "PackDetail", "Share", "Cancel");
                    PackDetails1Activity.this.dismissLoading();
                } catch (Exception ignored) {
                }
            }
        }, 0, 0);
    }

    @Override
    public void performSecondButtonClick() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                if (operateBtn2 == null) {
                    return;
                }
                // Simulates a tap on the second operate button, so it runs whatever action
                // updateOperateBtn last gave that button.
                operateBtn2.performClick();
            }
        }, 0, 0);
    }

    @Override
    public void showDeleteDialog(StickerPack pack, boolean addToWa) {
        // Shows a confirm dialog that cannot be cancelled, so the user has to pick one of its
        // buttons. Both buttons log the is_added flag. Only submit calls confirmDelete, and its
        // result comes back through onDeleteResult.
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                getActivity();
                final ConfirmDialog dialog = new ConfirmDialog(PackDetails1Activity.this);
                dialog.setTitleText(getString(R.string.warning_tip));
                dialog.setMessageText(getString(R.string.del_pack_tip));
                dialog.setCancelable(false);
                dialog.setOnCancelClickListener((view) -> onCancelClick(addToWa, dialog, view));
                dialog.setOnSubmitClickListener((view) -> onSubmitClick(addToWa, dialog, view));
                dialog.show();
            }

            private void onCancelClick(boolean addToWa, ConfirmDialog dialog, View view) {
                getActivity();
                final Analytics.AnalyticsEventBuilder builder = Analytics.newEventBuilder();
                builder.put("is_added", String.valueOf(addToWa));
                Analytics.logEventWithParams(PackDetails1Activity.this, "PackDetail", builder.build(), "Del", "Cancel");
                dialog.dismiss();
            }

            private void onSubmitClick(boolean addToWa, ConfirmDialog dialog, View view) {
                getActivity();
                final Analytics.AnalyticsEventBuilder builder = Analytics.newEventBuilder();
                builder.put("is_added", String.valueOf(addToWa));
                Analytics.logEventWithParams(PackDetails1Activity.this, "PackDetail", builder.build(), "Del", "Submit");
                dialog.dismiss();
                getPresenter().confirmDelete();
            }
        }, 0, 0);
    }

    @Override
    public void onAdLoaded(AdWrapper adData) {
    }

    @Override
    public void hideBannerAd() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                // If the container is on screen and has a ViewGroup parent, the d.x calls run on
                // that parent before the container is hidden. If it is not on screen, it is hidden
                // directly.
                if (adContainer.isShown()) {
                    if (adContainer.getParent() instanceof ViewGroup) {
                        final m_2 transition = new d.x.b();
                        transition.d0(200);
                        o.a((ViewGroup) adContainer.getParent(), transition);
                    }
                }
                // Disabling comes before hiding and is the flag showBannerAd checks, so the banner
                // stays hidden.
                adContainer.setEnabled(false);
                adContainer.setVisibility(View.GONE);
            }
        }, 0, 0);
    }

    @Override
    public PackStickerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public PackDetailPresenter createPresenter() {
        return new PackDetailPresenter(this);
    }

    /**
     * Chooses the two operate buttons and the menu entries from the pack state. Online packs:
     * button 1 shares. When downloaded, button 2 adds and gives way to the added tip once the pack
     * is added; when not downloaded, button 2 downloads and delete is hidden. Recall shows when
     * uploaded, report otherwise. Offline packs: edit and delete appear only for UGC packs.
     */
    @Override
    public void updateButtons(boolean isAdded,
                  boolean isFlashSale,
                  boolean online,
                  boolean downloaded,
                  boolean uploaded,
                  boolean liked,
                  boolean isUGCPack,
                  int price,
                  boolean isFromEditor) {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                Logger.debug("PackDetails1Activity", "updateBtns isAdded=" + isAdded
                        + "; isOnline=" + online
                        + "; isDownloaded=" + downloaded
                        + "; isUploaded=" + uploaded
                        + "; isLiked=" + liked
                        + "; isUGC=" + isUGCPack
                        + "; isFromEditor=" + isFromEditor);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) operateBtn1.getLayoutParams();
                boolean showDeleteBtn = true;
                boolean showEditBtn = false;
                boolean showRecallBtn = false;
                boolean shoeReportBtn = false;

                // The weight is set back to 1 in both branches, so an 8 from an earlier call does
                // not carry over.
                if (online) {
                    params.weight = 1;
                    onlineInfoLayout.setVisibility(View.GONE);
                    updateOperateBtn(operateBtn1, BUTTON_TYPE_SHARE, true, isFromEditor);
                    if (downloaded) {
                        setOperateBtn(operateBtn2, BUTTON_TYPE_ADD, !isAdded);
                        operateBtn2.setVisibility(isAdded ? View.GONE : View.VISIBLE);
                        addedTips.setVisibility(isAdded ? View.VISIBLE : View.GONE);
                    } else {
                        setOperateBtn(operateBtn2, BUTTON_TYPE_DOWNLOAD, true);
                        showDeleteBtn = false;
                    }

                    showRecallBtn = uploaded;
                    shoeReportBtn = !showRecallBtn;
                } else {
                    onlineInfoLayout.setVisibility(View.GONE);
                    params.weight = 1;

                    // An offline UGC pack not yet uploaded offers upload. When already added, the
                    // upload moves to button 2 and button 1 becomes a wide share button with
                    // weight 8; when not added, button 1 uploads and button 2 adds.
                    if (!uploaded && isUGCPack) {
                        if (isAdded) {
                            params.weight = 8;
                            setOperateBtn(operateBtn2, BUTTON_TYPE_UPLOAD, true);
                            updateOperateBtn(operateBtn1, BUTTON_TYPE_SHARE, true, true);
                        } else {
                            setOperateBtn(operateBtn1, BUTTON_TYPE_UPLOAD, true);
                            setOperateBtn(operateBtn2, BUTTON_TYPE_ADD, true);
                        }
                    } else {
                        setOperateBtn(operateBtn1, BUTTON_TYPE_SHARE, true);
                        setOperateBtn(operateBtn2, BUTTON_TYPE_ADD, !isAdded);
                    }

                    showDeleteBtn = isUGCPack;
                    showEditBtn = isUGCPack;
                }
                // Needed so the changed weight in the reused LayoutParams takes effect.
                operateBtn1.requestLayout();

                likeCount.setSelected(liked);

                // Needs the popup built by setupTitleBar in onCreate; if this ran earlier,
                // popupMenu would be null.
                popupMenu.getMenu().findItem(R.id.action_edit).setVisible(showEditBtn);
                popupMenu.getMenu().findItem(R.id.action_delete).setVisible(showDeleteBtn);
                popupMenu.getMenu().findItem(R.id.action_report).setVisible(shoeReportBtn);
                popupMenu.getMenu().findItem(R.id.action_recall).setVisible(showRecallBtn);
            }
        }, 0, 0);
    }

    @Override
    public void showAd(AdWrapper adData) {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                getActivity();
                // Renders a full ad, separate from the banner container, under the tag "pdr1".
                AdRenderer.render(PackDetails1Activity.this, adData, "pdr1");
            }
        }, 0, 0);
    }

    @Override
    public void onGuideRequested() {
    }

    @Override
    public void showGboardDialog() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                // The helper decides whether the dialog may appear at all; when it says no,
                // nothing is shown and nothing is logged.
                if (!GboardHelper.canShowDialog()) {
                    return;
                }
                getActivity();
                final GboardDialog gboardDialog = new GboardDialog(PackDetails1Activity.this);
                gboardDialog.setOnCloseClickListener(view -> onCloseClick(gboardDialog, view));
                gboardDialog.setOnAddClickListener(view -> onAddClick(gboardDialog, view));
                gboardDialog.show();

                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "GboardDlg", "Show");
            }

            private void onCloseClick(GboardDialog dialog, View view) {
                dialog.dismiss();
                GboardHelper.markDialogClosed();

                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "GboardDlg", "Close");
            }

            private void onAddClick(GboardDialog dialog, View view) {
                dialog.dismiss();
                getPresenter().addToGboard(true);

                // Records the option the user chose in the dialog along with the add, just as the
                // close button records a close.
                GboardHelper.markDialogAdded(dialog.getOption());

                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "GboardDlg", "Add");
            }
        }, 0, 0);
    }

    @Override
    public void showRewardDialog() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                getActivity();
                final RewardDialog dialog = new RewardDialog(PackDetails1Activity.this);
                dialog.setOnCloseClickListener((v) -> onCloseClick(dialog, v));
                dialog.setOnRewardClickListener((v) -> onRewardClick(dialog, v));
                dialog.setOnBillingClickListener((v) -> onBillingClick(dialog, v));
                dialog.show();
                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "RewardDlg", "Show");
            }

            // Of the three actions, only the reward button reaches the presenter, through
            // watchReward. Close and billing only dismiss the dialog and log the event.
            private void onCloseClick(RewardDialog dialog, View v) {
                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "RewardDlg", "Close");
                dialog.dismiss();
            }

            private void onRewardClick(RewardDialog dialog, View v) {
                getPresenter().watchReward();
                dialog.dismiss();
                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "RewardDlg", "Reward");
            }

            private void onBillingClick(RewardDialog dialog, View v) {
                dialog.dismiss();
                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "RewardDlg", "Billing");
            }
        }, 0, 0);
    }

    /**
     * Creates the retry dialog only when the first value of AdDialogConfig's pair is true, and
     * passes the second value to the dialog. The dialog cannot be cancelled and is stored in
     * `downloadDialog`, so the download callbacks can reach it.
     */
    private void showRetryDialog() {
        Pair<Boolean, Integer> info = AdDialogConfig.getDownloadDialogState();
        if (!info.first) {
            return;
        }

        downloadDialog = new DownloadDialog(this, DownloadDialog.Type.PACK, info.second, new DownloadDialog.Listener() {
            @Override
            public void onRetry() {
                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "Dlg", "Retry", "Download");
                // Retry downloads again, and the next onDownloadStart finds this dialog showing
                // and notifies it.
                getPresenter().download();
            }

            @Override
            public void onAdd() {
                getActivity();
                Analytics.logEvent(PackDetails1Activity.this, "PackDetail", "Dlg", "Add", "Download");
                getPresenter().addToWhatsApp();
                getPresenter().updateState();
                // Dismissing triggers onDownloadDialogDismiss, which clears the field. The null
                // check covers a dialog that has already been dismissed.
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
            }
        });
        downloadDialog.setCancelable(false);
        downloadDialog.setOnDismissListener(this::onDownloadDialogDismiss);
        downloadDialog.show();
    }

    private void dismissPopMenu() {
        // Shows the popup; onMenuButtonClick is the only caller.
        popupMenu.show();
    }

    @Override
    public void onDeleteResult(boolean success) {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                // A successful delete closes the page. A failed one only shows a toast, so the
                // user stays on the pack.
                if (success) {
                    ToastUtils.show(AppContext.getContext(), "Delete Success");
                    finish();
                } else {
                    ToastUtils.show(AppContext.getContext(), "Delete failed");
                }
            }
        }, 0, 0);
    }

    @Override
    public void dismissLoading() {
        TaskExecutor.runOnUiThread(new Task() {
            @Override
            public void run() {
                getActivity();
                LoadingDialogs.dismiss(PackDetails1Activity.this, 500);
            }
        }, 0, 0);
    }

    // Submits the chosen rating once the delay has passed
    private static class ActivityHandler extends Handler {
        /**
         * A weak reference, so a rating message still waiting on the queue does not keep a closed
         * activity in memory; handleMessage does nothing once it has been collected.
         */
        private WeakReference<PackDetails1Activity> activityRef;

        public ActivityHandler(PackDetails1Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final PackDetails1Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            try {
                Analytics.logEvent(activity, "PackDetail", "Star", "AutoSubmit");
                // msg.what carries the star value that delayAutoSubmit scheduled.
                activity.getPresenter().rate(msg.what);
                // The rating prompt appears only after the usage counter passes 2, which means
                // from the third count onward.
                if (UsageCounter.getCount() > 2) {
                    RateHelper.show(activity);
                }
            } catch (Exception e) {
                // Errors are logged instead of thrown, so a failed rating does not crash the main
                // thread that delivers the message.
                Logger.error("PackDetails1Activity", "handleMessage: ", e);
            }
        }
    }
}
