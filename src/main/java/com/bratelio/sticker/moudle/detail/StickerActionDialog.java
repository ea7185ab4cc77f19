/*
 * Shows a bottom-sheet dialog for a pack, sticker or style action, with idle, progress, done and
 * fail states and an ad slot. The constructor picks an ad config and style code from the Type2,
 * and that config's second value chooses a normal or big layout and the window gravity. While the
 * dialog is started, a load listener registered with AdManager renders each loaded ad into the
 * extra container on the main thread. Callers switch states through the post methods, which also
 * run on the main thread. Clicks are reported back through ActionListener, or ButtonClickListener
 * for style choices.
 */
package com.bratelio.sticker.moudle.detail;

import app.sticker2.PackBoxHelper;
import app.sticker2.PackInstallChecker;
import core.AppContext;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads.manager.AdManager;
import app.ads2.AdConfig2;
import app.ads2.AdRenderer;
import ads.listener.AdListener2;
import log.Logger2;
import logging.ViewLogger;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.widgets.CardBtn;

import java.util.HashSet;
import java.util.Set;

public class StickerActionDialog extends AppCompatDialog {
    protected View dialogView;
    private View extraContainer;
    private View idleView;
    private View progressView;
    private View doneView;
    private View resultView;
    private TextView titleView;
    private CardBtn actionButton;
    private View heightAdjustView;
    private Type2 type;
    /**
     * Only the second element is read, cast to int: any value other than 1 selects the big layout
     * and bottom gravity.
     */
    private Pair sizeInfo;
    /**
     * Holds every listener passed to setOnDismissListener. Being a set, it drops a listener added
     * twice and fires the rest in no defined order.
     */
    private Set<OnDismissListener> dismissListeners = new HashSet<>();
    protected boolean cancelable = true;
    private String styleCode;
    private ActionListener actionListener;
    /**
     * onAdShown preloads the next ad for the same style code. onAdLoaded hands the ad to
     * postShowDownload so rendering happens on the main thread.
     */
    private AdListener2 downloadListener = new AdListener2() {
        @Override
        public void onAdShown(AdWrapper ad) {
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(styleCode));
        }

        @Override
        public void onAdLoaded(AdInfo adInfo, AdWrapper ad, boolean showFromPreload) {
            postShowDownload(ad);
        }
    };

    public enum Type2 {
        PACK,
        STICKER,
        STYLE
    }

    public interface ActionListener {
        void onRetryDownload();

        void onAddClick();
    }

    public interface ButtonClickListener extends ActionListener {
        void onShareClick(int resId);
    }

    public StickerActionDialog(Context context, Type2 type, ActionListener listener) {
        super(context, R.style.BottomDialogTheme);
        actionListener = listener;
        this.type = type;
        // PACK and STYLE share the pdd1 ad config and style code; only STICKER uses sdd1.
        if (type == Type2.PACK || type == Type2.STYLE) {
            sizeInfo = AdConfig2.getPdd1Config();
            styleCode = "pdd1";
        } else {
            sizeInfo = AdConfig2.getSdd1Config();
            styleCode = "sdd1";
        }
        Window window = this.getWindow();
        if ((int) sizeInfo.second != 1 && window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        inflateView();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // The single platform dismiss slot is taken by a dispatcher over dismissListeners. Callers
        // reach the set through the overridden setOnDismissListener, so several listeners can
        // coexist.
        super.setOnDismissListener((dialog) -> notifyDismissListeners(dialog));
    }

    private void showDoneState() {
        // If the layout has no result_content view, the state methods return without touching the
        // other views.
        if (this.resultView == null) return;
        this.resultView.setVisibility(View.VISIBLE);
        this.progressView.setVisibility(View.GONE);
        this.doneView.setVisibility(View.VISIBLE);
        this.idleView.setVisibility(View.GONE);
    }

    private void showFailState() {
        if (this.resultView == null) return;
        this.resultView.setVisibility(View.VISIBLE);
        this.progressView.setVisibility(View.GONE);
        this.doneView.setVisibility(View.GONE);
        this.idleView.setVisibility(View.VISIBLE);
    }

    private void bindStyleClicks(View styleRoot) {
        // Style buttons are wired only when the listener also implements ButtonClickListener. Each
        // reports its own view id, so the receiver tells the choices apart by R.id.
        if (!(this.actionListener instanceof ButtonClickListener)) return;
        ButtonClickListener bcl = (ButtonClickListener) this.actionListener;
        styleRoot.findViewById(R.id.cancelBtn2).setOnClickListener((v) -> bcl.onShareClick(v.getId()));
        styleRoot.findViewById(R.id.style_normal).setOnClickListener((v) -> bcl.onShareClick(v.getId()));
        styleRoot.findViewById(R.id.style_transparent).setOnClickListener((v) -> bcl.onShareClick(v.getId()));
        styleRoot.findViewById(R.id.style_invert).setOnClickListener((v) -> bcl.onShareClick(v.getId()));
        styleRoot.findViewById(R.id.style_close).setOnClickListener((v) -> bcl.onShareClick(v.getId()));
    }

    /**
     * Each Type2 has a normal and a big layout; the big one is used when the config's second value
     * is not 1. All of them must contain the views looked up below.
     */
    private void inflateView() {
        if (this.type == Type2.PACK) {
            boolean big = (int) sizeInfo.second != 1;
            int layout = big ? R.layout.layout_pack_download_big : R.layout.layout_pack_download;
            dialogView = View.inflate(getContext(), layout, null);
        } else if (type == Type2.STICKER) {
            boolean big = (int) sizeInfo.second != 1;
            int layout = big ? R.layout.layout_sticker_download_big : R.layout.layout_sticker_download;
            dialogView = View.inflate(getContext(), layout, null);
        } else {
            boolean big = (int) sizeInfo.second != 1;
            int layout = big ? R.layout.layout_setting_style_big : R.layout.layout_setting_style;
            dialogView = View.inflate(getContext(), layout, null);
        }
        resultView = dialogView.findViewById(R.id.result_content);
        extraContainer = dialogView.findViewById(R.id.extra_content);
        dialogView.findViewById(R.id.close_btn).setOnClickListener((view) -> onCloseClicked(view));
        idleView = dialogView.findViewById(R.id.result_idle);
        progressView = dialogView.findViewById(R.id.result_ing);
        doneView = dialogView.findViewById(R.id.result_done);
        titleView = dialogView.findViewById(R.id.result_title);
        heightAdjustView = dialogView.findViewById(R.id.bottom_dialog_placeholder);
        adjustHeight();
        // STYLE layouts have no result_btn, so actionButton stays null for them; their add action
        // comes from option_next instead.
        if (this.type != Type2.STYLE) {
            actionButton = dialogView.findViewById(R.id.result_btn);
            // For stickers, the button text depends on the box pack: install when it exists and is
            // reported installed, otherwise add.
            if (type == Type2.STICKER) {
                StickerPack pack = PackBoxHelper.getBoxPack(true);
                if (pack != null && PackInstallChecker.isInstalled(AppContext.getContext(), pack.getIdentifier()))
                    actionButton.setText(R.string.install);
                else actionButton.setText(R.string.btn_add);
            }
            actionButton.setOnClickListener((view) -> onActionClicked(view));
        } else {
            dialogView.findViewById(R.id.option_next).setOnClickListener(((view) -> onDownloadClicked(view)));
            bindStyleClicks(dialogView.findViewById(R.id.style_3));
        }
        // The cancel button runs onContinueClicked, which shows progress and asks for a retry of
        // the download.
        dialogView.findViewById(R.id.cancelBtn).setOnClickListener((view) -> onContinueClicked(view));
    }

    private void showDone() {
        showDoneState();
    }

    private void showFail() {
        showFailState();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onActionClicked(View view) {
        if (ActivityUtils.isFastClick(view)) return;
        if (actionListener != null) {
            actionListener.onAddClick();
        }
    }

    private void onDownloadClicked(View view) {
        if (ActivityUtils.isFastClick(view)) return;
        if (actionListener != null) {
            actionListener.onAddClick();
        }
    }

    private void onContinueClicked(View view) {
        if (ActivityUtils.isFastClick(view)) return;
        if (actionListener != null) {
            // Progress is posted before onRetryDownload, so the state is queued even if the retry
            // reports done or fail at once. Nothing happens without a listener.
            postShowProgress();
            actionListener.onRetryDownload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The ad listener is only active between onStart and onStop, so ads loading while the
        // dialog is stopped are not rendered.
        AdManager.getInstance().registerLoadListener(AdConfig2.getAdInfo(styleCode), downloadListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.getInstance().unregisterLoadListener(downloadListener);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the dialog is shown.
    }

    private void notifyDismissListeners(DialogInterface dialog) {
        for (OnDismissListener dismissListener : dismissListeners) {
            // A failing listener is swallowed so the remaining listeners still run.
            try {
                dismissListener.onDismiss(dialog);
            } catch (Exception ignored) {
            }
        }
    }

    private void showProgress() {
        applyProgressState();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // The field mirrors the setting because onOutsideClicked reads it for clicks on the dialog
        // view itself.
        this.cancelable = cancelable;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    @Override
    public void show() {
        // The content view is set here rather than in the constructor. The click listener on
        // dialogView lets taps on its background dismiss the dialog when cancelable.
        ViewLogger.log(dialogView);
        dialogView.setOnClickListener(view -> onOutsideClicked(view));
        setContentView(dialogView);
        super.show();
    }

    private void onOutsideClicked(View view) {
        if (cancelable) {
            dismiss();
        }
    }

    private void showDownload(AdWrapper adWrapper) {
        showDownloadView(adWrapper);
    }

    void postShowDownload(AdWrapper adWrapper) {
        ThreadUtils.runOnMainThread(() -> showDownload(adWrapper));
    }

    public void postShowFail() {
        ThreadUtils.runOnMainThread(() -> showFail());
    }

    public void postShowDone() {
        ThreadUtils.runOnMainThread(() -> showDone());
    }

    /**
     * Like the other post methods, this may be called from any thread; the view change runs on the
     * main thread.
     */
    public void postShowProgress() {
        ThreadUtils.runOnMainThread(() -> showProgress());
    }

    private void applyProgressState() {
        if (resultView == null) return;
        // INVISIBLE rather than GONE keeps the result area's space while only the progress view
        // shows.
        this.resultView.setVisibility(View.INVISIBLE);
        this.progressView.setVisibility(View.VISIBLE);
        this.doneView.setVisibility(View.GONE);
        this.idleView.setVisibility(View.GONE);
    }

    private void adjustHeight() {
        if (heightAdjustView != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // For example, 1080x1920 gives about 1.78, below 1.8, so the placeholder is halved;
            // 1080x2400 gives about 2.22 and is left as is.
            float radio = (float) dm.heightPixels / dm.widthPixels;
            Logger2.debug("DownloadDialog", "radio:" + radio);
            if (radio < 1.8) {
                // The change runs in a posted task because getHeight is still 0 before the first
                // layout pass.
                heightAdjustView.post(() -> {
                    heightAdjustView.getLayoutParams().height = heightAdjustView.getHeight() / 2;
                    heightAdjustView.requestLayout();
                });
            }
        }
    }

    /**
     * A new ad_layout_3 view is inflated for every loaded ad and rendered into ad_container. The
     * extra container is then made visible.
     */
    void showDownloadView(AdWrapper adWrapper) {
        FrameLayout adContainer = extraContainer.findViewById(R.id.ad_container);
        View adView = LayoutInflater.from(getContext()).inflate(R.layout.ad_layout_3, null);
        AdRenderer.renderInto(getContext(), adContainer, adView, adWrapper, styleCode);
        extraContainer.setVisibility(View.VISIBLE);
    }
}
