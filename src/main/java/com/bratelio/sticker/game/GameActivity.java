/*
 * Hosts a bundled 2048 HTML game in a WebView with a banner ad below it. onCreate configures the
 * WebView, restores or loads the page with the device language, and prepares a double-back exit
 * toast. Each onResume reloads the page, fades the loading cover once the page is done, requests
 * banner "gb1" and starts a stopwatch whose reading onPause reports. Loaded ads reach loadBannerAd
 * through adListener. The lifecycle methods return early when webView is null, which happens when
 * setup failed before the view was found.
 */
package com.bratelio.sticker.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ads.model.AdWrapper;
import ads.model.AdInfo;

import com.dratetia.personal.R;

import app.dialog2.MessageDialog;

import java.util.Locale;

import ads.manager.AdManager;

import app.base.BaseActivity;
import events.EventParams;

import app.analytics2.Analytics;

public class GameActivity extends BaseActivity {
    /**
     * Created in each onResume, so onPause reports only the time since the latest resume.
     */
    private tools.Stopwatch stopwatch;
    private WebView webView;
    private Toast exitToast;
    /**
     * Starts at 0, so the first back press always just shows the toast.
     */
    private long lastBackPressTime;
    private ViewGroup adContainer;

    /**
     * Registered by the ad request in onResume and unregistered in onDestroy.
     */
    private ads.listener.AdListener2 adListener = new ads.listener.AdListener2() {
        @Override
        public void onAdLoaded(AdInfo adScene, AdWrapper ad, boolean preload) {
            loadBannerAd(ad);
        }
    };

    private void closeGame(View v) {
        Analytics.track("Game_Close");
        GameActivity.this.finish();
    }


    @Override
    public void onBackPressed() {
        if (webView == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Example: a press at 10,000 ms shows the toast; a press at 12,000 ms (2,000 apart) exits;
        // a press at 14,000 ms instead would show the toast again.
        if (Math.abs(currentTime - lastBackPressTime) > 3500) {
            exitToast.show();
            lastBackPressTime = currentTime;
            return;
        }

        // Cancelled so the hint doesn't linger after the activity exits.
        exitToast.cancel();
        finish();
    }

    @SuppressLint({"SetJavaScriptEnabled", "ShowToast", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any setup exception shows a dialog that only lets the user leave.
        try {
            setContentView(R.layout.activity_game);
            findViewById(R.id.close_btn).setOnClickListener(v -> {
                closeGame(v);
            });
            webView = findViewById(R.id.mainWebView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // The parent of the files directory is the app's data directory, so the databases go
            // in its databases folder.
            String dir = getFilesDir().getParentFile().getPath();
            webSettings.setDatabasePath(dir + "/databases");
            // A failure to color the status bar is ignored.
            try {
                getWindow().setStatusBarColor(getColor(R.color.bg_2048));
            } catch (Throwable e) {
            }

            // Restored state is used only here; onResume still loads the page again afterward.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                String url = "file:///android_asset/game/2048/index.html?lang=" + Locale.getDefault().getLanguage();
                webView.loadUrl(url);
            }
            // Created here and shown later, hence the ShowToast suppression.
            exitToast = Toast.makeText(getApplicationContext(), R.string.press_back_again_to_exit, Toast.LENGTH_SHORT);
            adContainer = findViewById(R.id.adView);
            Analytics.track("Game_Open");
        } catch (Exception e) {
            showErrorDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView == null) {
            return;
        }
        try {
            // Errors during teardown are ignored.
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        } catch (Throwable e) {
        }
        AdManager.getInstance().unregisterLoadListener(adListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView == null) {
            return;
        }
        // Nanoseconds divided by 1,000,000 give milliseconds, e.g. 90,000,000,000 becomes 90,000.
        long time = stopwatch.elapsedNanos() / 1000000;
        Analytics.trackWithParams("Game_Time", EventParams.create().put("time_used", EventParams.valueOf(time)).build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView == null) {
            return;
        }
        // Loads the page on every resume, e.g. with lang=en for an English locale.
        String url = "file:///android_asset/game/2048/index.html?lang=" + Locale.getDefault().getLanguage();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Waits 500 ms after the page finishes before hiding the cover.
                com.calrolin.common.utils.ThreadUtils.postDelayed(this::hideLoadingCover, 500);
            }

            private void hideLoadingCover() {
                View loadingCover = GameActivity.this.findViewById(R.id.loading_cover);
                // Only a visible cover is faded, over 300 ms.
                if (loadingCover != null && loadingCover.getVisibility() == View.VISIBLE) {
                    app.extensions.ViewExtKtKt.fadeOut(loadingCover, 300L, null);
                }
            }
        });

        // Requests a new banner on every resume.
        AdManager.getInstance().loadAdWithCallback(app.ads2.AdConfig2.getAdInfo("gb1"), adListener);
        stopwatch = new tools.Stopwatch();
        stopwatch.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView == null) {
            return;
        }
        // Saves the WebView state into the bundle that onCreate restores from.
        webView.saveState(outState);
    }

    private void loadBannerAd(AdWrapper ad) {
        // Ad callbacks may arrive off the UI thread, so the view work is posted to the main
        // thread.
        com.calrolin.common.utils.ThreadUtils.runOnMain(new com.calrolin.common.utils.ThreadUtils.UiTask() {
            @Override
            public void execute() {
                if (adContainer == null) {
                    return;
                }
                // Clears the previous banner so repeated loads don't stack views.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                View adContentView = View.inflate(GameActivity.this, R.layout.ads_banner_content, null);
                app.ads2.AdRenderer.renderInto(GameActivity.this, adContainer, adContentView, ad, "gb1");
            }
        }, 0, 0);
    }

    private void showErrorDialog() {
        com.calrolin.common.utils.ThreadUtils.runOnMain(new com.calrolin.common.utils.ThreadUtils.UiTask() {
            @Override
            public void execute() {
                MessageDialog dialog = new MessageDialog(GameActivity.this);
                dialog.setTitle(getString(R.string.warning_tip));
                dialog.setMessage("Game Error");
                // With no cancel and no negative button, the positive button is the only way out,
                // and it closes the game.
                dialog.setCancelable(false);
                dialog.hideNegativeButton();
                dialog.setPositiveClickListener(v -> closeDialog(dialog, v));
                dialog.show();
            }

            private void closeDialog(MessageDialog dialog, View v) {
                dialog.dismiss();
                GameActivity.this.finish();
            }
        }, 0, 0);
    }
}
