/*
 * Shows one sticker pack's details and turns the user's taps into calls on a PackDetailsPresenter,
 * which reports back through the PackDetailsView methods implemented here. onCreate binds the
 * views and the title bar, asks the presenter to load the pack named by an intent extra key, and
 * may start a download at once. onResume then re-sends the portal and refreshes state, ads, reward
 * and Gboard checks. Each presenter callback posts its view work through
 * TaskExecutor.runOnUiThread, so it can be called from any thread. Upload and download share the
 * progressBtn field and the busy flag: a click stores the button, start callbacks set busy, and
 * the reset helpers clear it.
 */
package com.bratelio.sticker.moudle.detail;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.bratelio.sticker.ads.helper.AdConfigs;
import app.ads2.AdRenderer;
import ads.model.AdWrapper;
import app.analytics2.Analytics;
import com.bratelio.sticker.data.config.AppConfig;
import com.bratelio.sticker.feed.PackListItem;
import com.bratelio.sticker.helper.GboardHelper;
import com.bratelio.sticker.helper.PackOpener;
import com.bratelio.sticker.helper.StartupTasks;
import com.bratelio.sticker.helper.dialog.GboardDialog;
import com.bratelio.sticker.moudle.items.StickerItem;
import com.bratelio.sticker.moudle.reward.RewardDialog;
import com.bratelio.sticker.moudle.user.UserDetailActivity;
import com.bratelio.sticker.mvp.base.ui.MvpActivity;
import com.bratelio.sticker.mvp.pack.PackDetailsPresenter;
import com.bratelio.sticker.mvp.pack.PackDetailsView;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.rate.RateGuide;
import com.bratelio.sticker.store.rate.RateCounter;
import com.bratelio.sticker.utils.EnvUtils;
import com.bratelio.sticker.utils.GridSpacingDecoration;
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
import app.storage.PreferenceStore;
import lib.common.core.task.TaskExecutor;
import lib.common.core.task.model.SimpleTask;
import lib.common.ui.anim.ViewAnimations;
import lib.common.ui.dialog.ConfirmDialog;
import lib.common.ui.dialog.LoadingDialogs;
import lib.common.ui.titlebar.TitleBarKit;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PackDetailsActivity extends MvpActivity<PackDetailsPresenter>
        implements PackDetailsView {
    private CustomTitleBar titleBar;
    private ProgressBtn operateBtn1;
    private ProgressBtn operateBtn2;
    private ViewGroup bannerAdView;
    private ViewGroup popAdCard;
    private RecyclerView stickerList;
    private PackStickerAdapter adapter;
    /**
     * Button whose click started the current upload or download; the progress callbacks drive it.
     * It is never cleared back to null, so a transfer started without a click (auto-download,
     * snackbar retry) animates the last clicked button, or nothing if none was clicked.
     */
    private ProgressBtn progressBtn;
    /**
     * Set only by showDownloadDialog and nulled by the dialog's dismiss listener; the download
     * callbacks test it together with isShowing to choose between dialog feedback and the snackbar
     * or auto-add paths.
     */
    private DownloadDialog downloadDialog;
    /**
     * Created lazily on the first star change and reused, so one queue holds at most one pending
     * rating submit.
     */
    private AutoSubmitHandler autoSubmitHandler;

    private TextView packNameView;
    private TextView authorView;
    private TextView packSizeView;
    private TextView packDateView;
    private TextView splitDotView;
    private SimpleDraweeView trayImage;
    private View onlineInfoLayout;
    private TextView likeCountView;
    private TextView rateCountView;
    private TextView rateCountTipView;
    private TextView downloadCountView;
    private TextView shareCountView;
    private FlowLayout tagLayout;
    private PopupMenu popupMenu;
    private View superLayout;
    private TextView userIdView;
    private TextView shortIdView;
    private TextView packIdView;
    /**
     * Volatile because it is written from posted UI tasks and read in click handling; only the
     * upload and download actions check it, while share and add run even during a transfer.
     */
    private volatile boolean busy = false;

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    // Submits the rating a short while after the last star change.
    private static class AutoSubmitHandler extends Handler {

        /**
         * Held weakly so a delayed message does not keep a finished activity alive; once the
         * activity is collected, handleMessage returns without submitting.
         */
        private WeakReference<PackDetailsActivity> activityRef;

        AutoSubmitHandler(PackDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final PackDetailsActivity activity = activityRef.get();
            if (activity == null) return;
            try {
                Analytics.logEvent(activity, "PackDetail", "Star", "AutoSubmit");
                ((PackDetailsPresenter) activity.getPresenter()).submitRating(msg.what);
                // The rate guide appears only when the counter is 3 or more.
                if (RateCounter.getCount() > 2) {
                    RateGuide.show(activity);
                }
            } catch (Exception ex) {
                Logger.error("PackDetailsActivity", "handleMessage: ", ex);
            }
        }
    }

    /**
     * Must run after setContentView and before initTitleBar, because it binds titleBar and the
     * other views that every later callback writes to.
     */
    private void initViews() {
        bindIdViews();
        bindOnlineInfoViews();
        operateBtn1 = findViewById(R.id.operate_btn_1);
        operateBtn2 = findViewById(R.id.operate_btn_2);
        packNameView = findViewById(R.id.pack_name);
        authorView = findViewById(R.id.author);
        trayImage = findViewById(R.id.tray_image);
        packSizeView = findViewById(R.id.pack_size);
        splitDotView = findViewById(R.id.split_dot);
        packDateView = findViewById(R.id.pack_date);

        tagLayout = findViewById(R.id.tag_layout);
        titleBar = findViewById(R.id.main_title);
        // The column count comes from remote config; spacing decoration is added only for exactly
        // 3 columns, so any other count lays stickers out without gaps.
        int dividerNumber = AppConfig.getInstance().getDetailSpanCount();
        SafeStaggeredGridLayoutManager layoutManager = new SafeStaggeredGridLayoutManager(dividerNumber, StaggeredGridLayoutManager.VERTICAL);
        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(layoutManager);
        if (dividerNumber == 3) {
            int px = getResources().getDimensionPixelSize(R.dimen.common_3);
            GridSpacingDecoration itemDecoration = new GridSpacingDecoration(px, dividerNumber);
            stickerList.addItemDecoration(itemDecoration);
        }
        // The adapter reports taps back here; each handler logs an analytics event and delegates
        // the real work to the presenter.
        adapter = new PackStickerAdapter(getLayoutInflater(), new PackStickerAdapter.OnActionListener<PackListItem>() {
            @Override
            public void onHeaderClick() {
            }

            @Override
            public void onItemClick(View view, PackListItem item) {
                // Only StickerItem entries open the preview; any other PackListItem kind is
                // ignored.
                if (item instanceof StickerItem) {
                    getActivity();
                    Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "ImgItem", "Click");
                    previewStickers(((StickerItem) item).getTitle());
                }
            }

            @Override
            public void onGroupShareClick(int what) {
                // The int is a view id handed straight to the presenter, the same kind of value
                // onShareClick passes as R.id.wa_share_btn.
                PackDetailsActivity.this.getPresenter().share(what);
                getActivity();
                Analytics.Params params = Analytics.newParams();
                params.put("pos", "share group btn");
                Analytics.logEventWithParams(PackDetailsActivity.this, "PackDetail", params.build(), "Share", "Click");
            }

            @Override
            public void onReportClick() {
                getActivity();
                if (PackDetailsActivity.this == null) {
                    return;
                }
                PackDetailsActivity.this.getPresenter().report();
            }

            @Override
            public void onFooterClick() {
            }

            @Override
            public void onGboardAddClick(int position) {
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "Gboard", "Add");
                getPresenter().addToGboard(true);
            }

            @Override
            public void onRatingChanged(int position) {
                // Scheduling is posted through TaskExecutor rather than run inside the adapter
                // callback.
                TaskExecutor.post(() -> {
                    scheduleAutoSubmit(position);
                });
            }

            // Debounces rating changes: clearing pending messages before sending a new delayed one
            // means only the last value within 1000 ms is submitted. Example: stars set to 3 and
            // then to 5 half a second later submit only 5, one second after the second change.
            private void scheduleAutoSubmit(int position) {
                if (autoSubmitHandler == null) {
                    autoSubmitHandler = new AutoSubmitHandler(PackDetailsActivity.this);
                }
                autoSubmitHandler.removeCallbacksAndMessages(null);
                autoSubmitHandler.sendEmptyMessageDelayed(position, 1000);
            }
        });
        stickerList.setAdapter(adapter);
        // At this point progressBtn is still null, so these resets only clear busy.
        resetUploadProgress();
        resetDownloadProgress();
        // Detail ad style 0 uses the adView container and any other value uses adView1; the
        // container not chosen is left untouched.
        bannerAdView = findViewById(AppConfig.getInstance().getDetailAdStyle() == 0 ? R.id.adView : R.id.adView1);
        popAdCard = findViewById(R.id.pop_ad_card);
    }

    /**
     * These views form a debug block that showPackInfo makes visible only when EnvUtils.isDebug is
     * true.
     */
    private void bindIdViews() {
        superLayout = findViewById(R.id.super_layout);
        userIdView = findViewById(R.id.user_id);
        packIdView = findViewById(R.id.pack_id);
        shortIdView = findViewById(R.id.short_id);
    }

    private void bindOnlineInfoViews() {
        onlineInfoLayout = findViewById(R.id.online_info_layout);
        likeCountView = findViewById(R.id.like_count);
        rateCountView = findViewById(R.id.rate_count);
        rateCountTipView = findViewById(R.id.rate_count_tip);
        downloadCountView = findViewById(R.id.download_count);
        shareCountView = findViewById(R.id.share_count);
        // The like and share counters double as buttons, routing to toggleLike and a share with
        // the WhatsApp share id.
        likeCountView.setOnClickListener(v -> onLikeClick(v));
        shareCountView.setOnClickListener(v -> onShareClick(v));
    }

    /**
     * Builds a fresh PopupMenu anchored on the given view; its items keep the visibility from the
     * menu resource until updateButtons sets them.
     */
    @SuppressLint("RestrictedApi")
    private void initPopMenu(View target) {
        popupMenu = new PopupMenu(this, target);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pack_detail, popupMenu.getMenu());
        // Makes the popup show the menu item icons.
        try {
            // PopupMenu has no public switch for item icons, so its private mPopup field is read
            // to reach MenuPopupHelper; if the field lookup or cast fails, the error is logged and
            // the menu still works without icons.
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper popup = (MenuPopupHelper) field.get(popupMenu);
            popup.setForceShowIcon(true);
        } catch (Exception e) {
            Logger.error("PackDetailsActivity", "initPopMenu: ", e);
        }
        popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to PackOpener, after the superclass has seen it, so request codes
        // started through PackOpener get their outcome.
        PackOpener.onActivityResult(PackDetailsActivity.this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_details);
        setPageName("PackDetail");
        Logger.debug("PackDetailsActivity", "open pack by pack detail 0");
        initViews();
        // Called with null first so the title bar exists before data arrives; the short id item
        // stays hidden until showPackInfo calls this again with the real id.
        initTitleBar(null);

        // Loaded after initViews because the presenter's callbacks write into the bound views; the
        // string is the extra key holding the pack data.
        getPresenter().loadPack("trans_pack_data");
        // Runs before any button is clicked, so progressBtn is null and the download shows
        // progress only through the download dialog, if config allows one.
        autoDownloadIfRequested();
        StartupTasks.init();
    }

    private void autoDownloadIfRequested() {
        // The download starts only when the intent carries sticker_pack_download set to true; a
        // missing extra counts as false.
        if (!getIntent().getBooleanExtra("sticker_pack_download", false)) return;
        getPresenter().download();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() != null) {
            // Read on every resume, so the presenter always sees the current intent's portal; the
            // value is null when the extra is absent.
            getPresenter().setPortal(getIntent().getStringExtra("trans_pack_portal"));
        }
        getPresenter().updateState();
        getPresenter().loadAds();
        getPresenter().checkReward();
        getPresenter().checkGboard();
    }

    private void onLikeClick(View v) {
        getPresenter().toggleLike();
        getActivity();
        Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "Like", "Icon", "Click");
    }

    private void onShareClick(View v) {
        getPresenter().share(R.id.wa_share_btn);
        getActivity();
        Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "Share", "Icon", "Click");
    }

    /**
     * Rebuilds the whole title bar config and the popup menu on each call. Because the popup is
     * recreated, menu item visibility reverts to the menu resource until the next updateButtons
     * call.
     */
    private void initTitleBar(String shortId) {
        // Null becomes an empty string so getView hides the copy item instead of showing the text
        // null.
        if (StringUtils.isEmpty(shortId)) shortId = "";
        final String shortIdText = shortId;
        TitleBarKit.Item menuButton = new TitleBarKit.IconItem(this, R.drawable.menu_icon);
        menuButton.setOnClickListener(this::onMoreClick);
        TitleBarKit.Item shortIdCopy = new TitleBarKit.Item() {
            @Override
            public View getView() {
                View itemView = LayoutInflater.from(PackDetailsActivity.this)
                        .inflate(R.layout.sticker_id_copy_view, null);
                TextView idView = itemView.findViewById(R.id.id);
                idView.setText(shortIdText);
                // The copy action is bound here on the inflated view, which is why
                // setOnClickListener below has an empty body.
                itemView.setOnClickListener(v -> copyText(shortIdText, v));
                itemView.setVisibility(TextUtils.isEmpty(shortIdText) ? View.GONE : View.VISIBLE);
                return itemView;
            }

            private void copyText(String text, View v) {
                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText("shortId", text));
                ToastUtils.showRes(getApplicationContext(), R.string.copied);
            }

            @Override
            public void setOnClickListener(View.OnClickListener listener) {

            }
        };
        TitleBarKit.Config.Builder builder = new TitleBarKit.Config.Builder();
        builder.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
        builder.setTitleColor(getResources().getColor(R.color.titlebar_title_color));
        builder.setOnBackClickListener(this::onBackClick);
        builder.addItem(shortIdCopy);
        builder.addItem(menuButton);
        builder.setBackIcon(R.drawable.thin_back);
        builder.setShowBack(true);
        TitleBarKit.Config config = builder.build();
        titleBar.setConfig(config);
        titleBar.setTitle(getString(R.string.app_name));
        // The popup is anchored on the menu icon's view, so it opens beside that icon.
        initPopMenu(menuButton.getView());
    }

    /**
     * Returning true for the four known ids marks the click as consumed; any other id returns
     * false.
     */
    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                getPresenter().edit();
                return true;
            case R.id.action_delete:
                getPresenter().delete();
                return true;
            case R.id.action_report:
                getPresenter().report();
                return true;
            case R.id.action_recall:
                getPresenter().recall();
                return true;
        }
        return false;
    }

    private void onMoreClick(View view) {
        showPopMenu();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Action codes: 1 uploads, 2 shares, 3 downloads, and anything else adds the pack. The clicked
     * button is stored before the presenter call so the start and progress callbacks animate it. A
     * second upload or download tap while busy is dropped.
     */
    private void onOperateClick(int operateAction, ProgressBtn btn, View view) {
        switch (operateAction) {
            case 1:
                if (busy) return;
                progressBtn = btn;
                getPresenter().upload();
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "Upload", "Click");
                break;
            case 2:
                getPresenter().share(R.id.wa_share_btn);
                getActivity();
                Analytics.Params params = Analytics.newParams();
                params.put("pos", "share btn");
                Analytics.logEventWithParams(PackDetailsActivity.this, "PackDetail", params.build(), "Share", "Click");
                break;
            case 3:
                if (busy) return;
                progressBtn = btn;
                getPresenter().download();
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "Download", "Click");
                break;
            default:
                getPresenter().addPack();
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "Add", "Click");
                break;
        }
    }

    private void onDownloadDialogDismiss(DialogInterface dialog) {
        downloadDialog = null;
    }

    private void setButtonState(ProgressBtn btn, int operateAction, boolean enable) {
        setButtonStateWithShare(btn, operateAction, enable, false);
    }

    private void setButtonStateWithShare(ProgressBtn btn, int operateAction, boolean enable, boolean showShare) {
        // Out-of-range codes fall back to 0, the add action, which also keeps the TEXTS index
        // within 0 to 3.
        if (operateAction < 0 || operateAction > 3) operateAction = 0;
        // Only the share action with showShare set shows an icon with empty text; every other case
        // shows the action's text label.
        if (operateAction == 2 && showShare) {
            btn.setTextAndIcon("", R.drawable.share_btn_icon_dark);
        } else {
            btn.setText(OperateButtons.TEXTS[operateAction]);
        }
        btn.setEnabled(enable);
        final int action = operateAction;
        // The listener is rebound on every call with the captured action, so a button's behaviour
        // always follows the most recent state.
        btn.setOnClickListener(v -> onOperateClick(action, btn, v));
    }

    /**
     * Maps pack state to the two operate buttons and the menu items. Online packs show share plus
     * either add (enabled only if not yet added) or download, and offer recall when uploaded,
     * otherwise report. Offline user-made packs that are not uploaded show upload. Example:
     * offline, isUGC true, isUploaded false, isAdded true gives an icon-only share on button 1
     * with weight 1 and upload on button 2 with weight 8, so upload takes 8/9 of the row; edit and
     * delete become visible.
     */
    @Override
    public void updateButtons(final boolean isAdded, final boolean isInStickerApp, final boolean isOnline, final boolean isDownloaded, final boolean isUploaded, final boolean isLiked, final boolean isUGC, final int state, final boolean isFromEditor) {
        TaskExecutor.runOnUiThread(new SimpleTask() {

            @Override
            public void run() {
                Logger.debug("PackDetailsActivity", "updateBtns isAdded=" + isAdded + "; isOnline=" + isOnline + "; isDownloaded=" + isDownloaded + "; isUploaded=" + isUploaded + "; isLiked=" + isLiked + "; isUGC=" + isUGC + "; isFromEditor=" + isFromEditor);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) operateBtn1.getLayoutParams();
                boolean canEdit = false;
                boolean canRecall = false;
                boolean canReport = false;
                boolean canDelete = false;
                // Button 1 always becomes share here; with isFromEditor it shows only the share
                // icon.
                if (isOnline) {
                    params1.weight = 1.0f;
                    ((LinearLayout.LayoutParams) operateBtn2.getLayoutParams()).weight = 1.0f;
                    onlineInfoLayout.setVisibility(View.VISIBLE);
                    setButtonStateWithShare(operateBtn1, 2, true, isFromEditor);
                    if (isDownloaded) {
                        // A downloaded online pack can also be deleted from the menu.
                        setButtonState(operateBtn2, 0, !isAdded);
                        canDelete = true;
                    } else {
                        setButtonState(operateBtn2, 3, true);
                    }
                    // Recall and report exclude each other: an uploaded pack offers recall, any
                    // other online pack offers report.
                    canRecall = isUploaded;
                    canReport = !canRecall;
                } else {
                    onlineInfoLayout.setVisibility(View.GONE);
                    params1.weight = 1.f;

                    if (!isUploaded && isUGC) {
                        if (isAdded) {
                            ((LinearLayout.LayoutParams) operateBtn2.getLayoutParams()).weight = 8.0f;
                            setButtonStateWithShare(operateBtn1, 2, true, true);
                            setButtonState(operateBtn2, 1, true);
                        } else {
                            ((LinearLayout.LayoutParams) operateBtn2.getLayoutParams()).weight = 1.0f;
                            setButtonState(operateBtn1, 1, true);
                            setButtonState(operateBtn2, 0, true);
                        }
                    } else {
                        ((LinearLayout.LayoutParams) operateBtn2.getLayoutParams()).weight = 1.0f;
                        setButtonState(operateBtn1, 2, true);
                        setButtonState(operateBtn2, 0, !isAdded);
                    }
                    // Any offline user-made pack can be edited and deleted, whatever its upload
                    // state.
                    if (isUGC) {
                        canEdit = true;
                        canDelete = true;
                    }
                }
                // Weights were changed on the existing layout params in place, so a layout pass
                // must be requested for the new split to show.
                operateBtn1.requestLayout();
                likeCountView.setSelected(isLiked);

                // Relies on popupMenu already existing, which initTitleBar guarantees from
                // onCreate on.
                popupMenu.getMenu().findItem(R.id.action_edit).setVisible(canEdit);
                popupMenu.getMenu().findItem(R.id.action_delete).setVisible(canDelete);
                popupMenu.getMenu().findItem(R.id.action_report).setVisible(canReport);
                popupMenu.getMenu().findItem(R.id.action_recall).setVisible(canRecall);
            }
        }, 0L, 0L);
    }

    @Override
    public void getEmptyState() {

    }

    @Override
    public void onUploadStart() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                Logger.debug("PackDetailsActivity", "uploadStart: ");
                setBusy(true);
                if (progressBtn != null) {
                    // Starts the button's progress animation; the progress callbacks and the
                    // success handler use a scale where 1000 means complete.
                    progressBtn.startProgress(1000, (int) (950), 3500);
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onUploadSuccess() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                Logger.debug("PackDetailsActivity", "uploadSucc: ");
                if (progressBtn != null) {
                    // Fills the bar before the reset, which is posted as a separate UI task and so
                    // runs after this one.
                    progressBtn.setProgress(1000);
                }
                resetUploadProgress();
                // Re-derives the button layout now that the pack is uploaded.
                getPresenter().refreshState();
            }
        }, 0L, 0L);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showPackInfo(String title, String author, Uri trayIconUri, String size, List<Uri> stickerUris, String date, String userId, String packId, String shortId, final int likes, final int downloads, final int shares, String[] tags, final Rating rating) {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            private void showUserDetail(String finalUserId, String finalAuthor, View v) {
                if (StringUtils.isEmpty(finalUserId)) return;

                User user = new User();
                user.setId(finalUserId);
                user.setName(finalAuthor);
                getActivity();
                UserDetailActivity.start(PackDetailsActivity.this, user, "PackDetail", false);
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "User", "Click");
            }

            @Override
            public void run() {
                // Rebuilds the title bar with the real short id, which shows the copy item when
                // the id is non-empty.
                initTitleBar(shortId);
                packNameView.setText(title);
                authorView.setText(author);
                authorView.setOnClickListener(v -> showUserDetail(userId, author, v));
                ImageLoadUtils.loadDraweeImage(trayImage, trayIconUri);
                packSizeView.setText(size);
                titleBar.setTitle(title);

                // With no date, the separator dot is hidden along with the date so no stray dot
                // remains.
                if (TextUtils.isEmpty(date)) {
                    splitDotView.setVisibility(View.GONE);
                    packDateView.setVisibility(View.GONE);
                } else {
                    splitDotView.setVisibility(View.VISIBLE);
                    packDateView.setVisibility(View.VISIBLE);
                    packDateView.setText(date);
                }

                likeCountView.setText(DisplayUtils.formatDownloadCount(likes));
                if (rating != null) {
                    // Rounds the average to one decimal: 4.26 becomes 42.6, rounds to 43, and
                    // divides to 4.3.
                    rateCountView.setText(String.valueOf((float) Math.round(rating.getAverageScore() * 10) / 10));
                    rateCountTipView.setText(DisplayUtils.formatDownloadCount(rating.getNumRatings()) + " " + getString(R.string.rate_count_tip));
                } else {
                    // Without rating data the display falls back to 5.0 from one rating.
                    rateCountView.setText("5.0");
                    rateCountTipView.setText(DisplayUtils.formatDownloadCount(1) + " " + getString(R.string.rate_count_tip));
                }
                downloadCountView.setText(DisplayUtils.formatDownloadCount(downloads));
                shareCountView.setText(DisplayUtils.formatDownloadCount(shares));
                // Raw ids are shown only in debug builds.
                if (EnvUtils.isDebug()) {
                    superLayout.setVisibility(View.VISIBLE);
                    packIdView.setText("PackId: " + packId);
                    userIdView.setText("UserId: " + userId);
                    shortIdView.setText("ShortId: " + shortId);
                } else {
                    superLayout.setVisibility(View.GONE);
                }
                tagLayout.removeAllViews();
                adapter.setData(stickerUris);
                // Notifies the presenter only after every view is filled.
                getPresenter().onPackInfoShown();
            }
        }, 0L, 0L);
    }

    /**
     * Clears busy before the null check, so the flag is released even when no button was clicked.
     */
    private void resetUploadProgress() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                setBusy(false);
                if (progressBtn == null) return;
                progressBtn.resetProgress();
            }
        }, 0L, 0L);
    }

    /**
     * Same steps as resetUploadProgress; kept separate so the download path can change on its own.
     */
    private void resetDownloadProgress() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                setBusy(false);
                if (progressBtn == null) return;
                progressBtn.resetProgress();
            }
        }, 0L, 0L);
    }

    @Override
    public void onUploadProgress(long current, long total) {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                Logger.debug("PackDetailsActivity", "uploadProgress: ");
                if (progressBtn != null) {
                    // Converts the byte fraction to the 0 to 1000 scale: 300 of 1200 gives 0.25
                    // and then 250. With total 0, a nonzero current yields Integer.MAX_VALUE after
                    // the cast and 0 of 0 yields 0.
                    progressBtn.setProgress((int) ((current * 1.f / total) * 1000));
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onDownloadProgress(final long current, final long total) {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                Logger.debug("PackDetailsActivity", "downloadProgress: ");
                if (progressBtn != null) {
                    // Same conversion as the upload progress, on the same shared button.
                    progressBtn.setProgress((int) ((current * 1.f / total) * 1000));
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onDownloadSuccess() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                Logger.debug("PackDetailsActivity", "downloadSucc: ");
                if (progressBtn != null) {
                    progressBtn.setProgress(1000);
                }
                resetDownloadProgress();
                // When the download dialog is up, success is shown there and the user adds from
                // the dialog; otherwise the pack is added at once and the new_pack preference is
                // set.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.showSuccess();
                    getPresenter().refreshState();
                } else {
                    getPresenter().addPack();
                    getActivity();
                    Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "Add", "Download");
                    getPresenter().refreshState();
                    PreferenceStore.getInstance().put("new_pack", true);
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onUploadFailed(int code) {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                Logger.debug("PackDetailsActivity", "uploadFailed: ");
                resetUploadProgress();
                getActivity();
                SnackBarUtils
                        .alert(PackDetailsActivity.this)
                        .withMessage("Upload Failed")
                        .withActionMessage("Retry")
                        .withOnClickListener(parcelable -> getPresenter().upload())
                        .show();
            }
        }, 0L, 0L);
    }

    @Override
    public void onDownloadFailed() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                Logger.debug("PackDetailsActivity", "downloadFailed: ");
                resetDownloadProgress();
                // Failure goes to the dialog when it is visible, otherwise to a snackbar whose
                // Retry restarts the download.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.showFailed();
                    getPresenter().refreshState();
                } else {
                    getActivity();
                    SnackBarUtils
                            .alert(PackDetailsActivity.this)
                            .withMessage("Download Failed")
                            .withActionMessage("Retry")
                            .withOnClickListener(parcelable -> getPresenter().download())
                            .show();
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onDeleteResult(final boolean succ) {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                // A successful delete closes the screen, since the pack it shows no longer exists.
                if (succ) {
                    ToastUtils.showText(AppContext.getContext(), "Delete Success");
                    finish();
                } else {
                    ToastUtils.showText(AppContext.getContext(), "Delete failed");
                }
            }
        }, 0L, 0L);
    }

    /**
     * Performs whatever action setButtonState last bound to button 2, so it depends on
     * updateButtons having run; a null button is ignored.
     */
    @Override
    public void triggerOperateBtn2() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                if (operateBtn2 == null) return;
                operateBtn2.performClick();
            }
        }, 0L, 0L);
    }

    private void showDownloadDialog() {
        // The pair's first value switches the dialog on and the second is passed to the dialog;
        // when switched off, downloadDialog stays null and the callbacks use the snackbar and
        // auto-add paths.
        Pair<Boolean, Integer> pair = AdConfigs.getDownloadDialogConfig();
        if (!pair.first) return;
        downloadDialog = new DownloadDialog(this, DownloadDialog.Type.PACK, pair.second, new DownloadDialog.Callback() {
            @Override
            public void onRetry() {
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "Dlg", "Retry", "Download");
                getPresenter().download();
            }

            @Override
            public void onAdd() {
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "Dlg", "Add", "Download");
                getPresenter().addPack();
                // State is refreshed after adding so the buttons reflect the added pack before the
                // dialog closes.
                getPresenter().refreshState();
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
            }
        });

        // Not cancelable, so the dialog closes only through its own actions; the dismiss listener
        // then nulls the field.
        downloadDialog.setCancelable(false);
        downloadDialog.setOnDismissListener(this::onDownloadDialogDismiss);
        downloadDialog.show();
    }

    private void showPopMenu() {
        popupMenu.show();
    }

    @Override
    public void onDownloadStart() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                Logger.debug("PackDetailsActivity", "downloadStart: ");
                // Refreshes state first, then marks busy and starts the button animation.
                getPresenter().refreshState();
                setBusy(true);
                if (progressBtn != null) {
                    progressBtn.startProgress(1000, (int) (950), 3500);
                }


                // A visible dialog, such as after a retry from it, is switched back to its
                // downloading view instead of opening a second one.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.showDownloading();
                } else {
                    showDownloadDialog();
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void showTip() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                getActivity();
                // Closes the loading dialog after a 500 ms delay; showLoading's cancel path also
                // ends here.
                LoadingDialogs.dismiss(PackDetailsActivity.this, 500L);
            }
        }, 0L, 0L);
    }

    @Override
    public void showLoading(long delay, String message) {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            private void onShareCancel() {
                // Cancelling the loading dialog logs a share cancel and dismisses it through
                // showTip; any exception is ignored so cancelling cannot crash.
                try {
                    Analytics.logEvent(AppContext.getContext(), "PackDetail", "Share", "Cancel");
                    PackDetailsActivity.this.showTip();
                } catch (Exception e) {
                }
            }

            @Override
            public void run() {
                getActivity();
                LoadingDialogs.show(PackDetailsActivity.this, message, false, 5000L, () -> onShareCancel());
            }
        }, 0L, 0L);
    }

    @Override
    public void showRightAd(AdWrapper data) {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                getActivity();
                // Rendering is handed to AdRenderer under the placement tag pdr1.
                AdRenderer.render(PackDetailsActivity.this, data, "pdr1");
            }
        }, 0L, 0L);
    }

    @Override
    public void showBottomAd(final AdWrapper data) {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                // The enabled flag acts as a latch: once hideBannerAd disables the container,
                // every later bottom ad is ignored for this activity.
                if (!bannerAdView.isEnabled()) {
                    return;
                }
                // Old ad views are cleared first so a refreshed ad replaces the previous one.
                bannerAdView.removeAllViews();
                bannerAdView.setVisibility(View.VISIBLE);
                getActivity();
                View contentView = View.inflate(PackDetailsActivity.this, R.layout.ads_banner_content, null);
                getActivity();
                AdRenderer.renderInto(PackDetailsActivity.this, bannerAdView, contentView, data, "pdb1");
            }
        }, 0L, 0L);
    }

    @Override
    public void hideBannerAd() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                // The transition on the parent runs only while the banner is on screen and its
                // parent is a ViewGroup.
                if (bannerAdView.isShown() && bannerAdView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) bannerAdView.getParent();
                    m_2 translation = new d.x.b();
                    translation.d0(200L);
                    o.a(parent, translation);
                }
                // Disabling sets the latch that showBottomAd checks, so hiding is permanent for
                // this screen.
                bannerAdView.setEnabled(false);
                bannerAdView.setVisibility(View.GONE);
            }
        }, 0L, 0L);
    }

    @Override
    public void showPopAd(final AdWrapper data) {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            @Override
            public void run() {
                // Skips rendering when the pop ad card is disabled; otherwise old content is
                // removed before the new ad animates in.
                if (!popAdCard.isEnabled()) {
                    return;
                }
                popAdCard.removeAllViews();
                getActivity();
                View contentView = View.inflate(PackDetailsActivity.this, R.layout.ads_banner_content_pop, null);
                getActivity();
                AdRenderer.renderInto(PackDetailsActivity.this, popAdCard, contentView, data, "pdn2");
                ViewAnimations.animateIn(popAdCard, 1, null);
            }
        }, 0L, 0L);
    }

    @Override
    public void showRewardDialog() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            // All three dialog actions dismiss the dialog; only the reward action calls the
            // presenter, while close and billing only log.
            private void onRewardClose(RewardDialog dialog, View v) {
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "RewardDlg", "Close");
                dialog.dismiss();
            }

            private void onReward(RewardDialog dialog, View view) {
                getPresenter().startReward();
                dialog.dismiss();
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "RewardDlg", "Reward");
            }

            private void onBilling(RewardDialog dialog, View view) {
                dialog.dismiss();
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "RewardDlg", "Billing");
            }

            @Override
            public void run() {
                getActivity();
                RewardDialog dialog = new RewardDialog(PackDetailsActivity.this);
                dialog.setOnCloseListener(view -> onRewardClose(dialog, view));
                dialog.setOnRewardListener(view -> onReward(dialog, view));
                dialog.setOnBillingListener(view -> onBilling(dialog, view));
                dialog.show();
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "RewardDlg", "Show");
            }
        }, 0L, 0L);
    }

    @Override
    public PackStickerAdapter getAdapter() {
        return adapter;
    }

    /**
     * An empty title means there is no item to preview, so nothing opens. The presenter's sticker
     * uris are passed as strings; any error while collecting them or starting the preview is
     * logged at debug level.
     */
    private void previewStickers(final String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        try {
            List<Uri> uris = getPresenter().getStickerUris();
            ArrayList<String> stickers = new ArrayList<>();
            for (Uri uri : uris) {
                stickers.add(uri.toString());
            }
            StickerPreviewActivity.start(PackDetailsActivity.this, title, stickers, "PackDetail");
        } catch (Exception e) {
            Logger.debug("PackDetailsActivity", e.getMessage());
        }
    }

    @Override
    public RecyclerView getStickerList() {
        return stickerList;
    }

    @Override
    public PackDetailsPresenter createPresenter() {
        // Returns the presenter instance that the MvpActivity base hands out through getPresenter.
        return new PackDetailsPresenter(this);
    }

    @Override
    public void showGboardDialog() {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            private void onClose(GboardDialog dialog, View v) {
                dialog.dismiss();
                GboardHelper.onGuideClosed();
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "GboardDlg", "Close");
            }

            private void onAdd(GboardDialog dialog, View view) {
                dialog.dismiss();
                getPresenter().addToGboard(true);
                // Stores the dialog's do-not-remind checkbox only on the add path; closing records
                // the close through onGuideClosed instead.
                GboardHelper.setNotRemind(dialog.isNotRemindChecked());
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "GboardDlg", "Add");
            }

            @Override
            public void run() {
                // GboardHelper decides whether the guide may appear at all; when it says no,
                // nothing is shown or logged.
                if (!GboardHelper.shouldShowGuide()) {
                    return;
                }
                getActivity();
                GboardDialog dialog = new GboardDialog(PackDetailsActivity.this);
                dialog.setOnCloseListener(view -> onClose(dialog, view));
                dialog.setOnAddListener(view -> onAdd(dialog, view));
                dialog.show();
                getActivity();
                Analytics.logEvent(PackDetailsActivity.this, "PackDetail", "GboardDlg", "Show");
            }
        }, 0L, 0L);
    }

    @Override
    public void showDeleteDialog(StickerPack pack, final boolean isAdded) {
        TaskExecutor.runOnUiThread(new SimpleTask() {
            // isAdded is used only as an analytics parameter in both handlers.
            private void onCancel(boolean isAdded, ConfirmDialog dialog, View view) {
                getActivity();
                Analytics.Params params = Analytics.newParams();
                params.put("is_added", String.valueOf(isAdded));
                Analytics.logEventWithParams(PackDetailsActivity.this, "PackDetail", params.build(), "Del", "Cancel");
                dialog.dismiss();
            }

            private void onSubmit(boolean isAdded, ConfirmDialog dialog, View view) {
                getActivity();
                Analytics.Params params = Analytics.newParams();
                params.put("is_added", String.valueOf(isAdded));
                Analytics.logEventWithParams(PackDetailsActivity.this, "PackDetail", params.build(), "Del", "Submit");
                dialog.dismiss();
                // The dialog is dismissed before confirmDelete runs; the view learns the result
                // through onDeleteResult.
                getPresenter().confirmDelete();
            }

            @Override
            public void run() {
                getActivity();
                ConfirmDialog dialog = new ConfirmDialog(PackDetailsActivity.this);
                dialog.setTitleText(getString(R.string.warning_tip));
                dialog.setContentText(getString(R.string.del_pack_tip));
                // Not cancelable, so the user must choose cancel or confirm.
                dialog.setCancelable(false);
                dialog.setOnCancelClick((v) -> onCancel(isAdded, dialog, v));
                dialog.setOnConfirmClick((v) -> onSubmit(isAdded, dialog, v));
                dialog.show();
            }
        }, 0L, 0L);
    }
}
