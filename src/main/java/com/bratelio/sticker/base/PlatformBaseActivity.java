/*
 * Base activity that sets up Fresco image loading and a status-bar loading indicator when created,
 * tracks whether the page is resumed, and reports how long pages are shown to Analytics. One
 * ElapsedTimer is started in onCreate, lapped in onResume and lapped again in onPause, where that
 * lap is reported, and read once more in onDestroy for the whole lifetime. Events are logged only
 * after a page name has been set. A nested fragment shows a simple message dialog.
 */
package com.bratelio.sticker.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.analytics2.Analytics;
import app.base.AppActivity;

import core.AppContext;

import log.ElapsedTimer;

import widget.LoadingIndicator;

import com.calrolin.libs.common.R;

import events.EventParamsBuilder;

import ads.manager.ItemSelectionSet;

import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.DisplayUtils;
import com.bratelio.sticker.utils.StringUtils;

public abstract class PlatformBaseActivity extends AppActivity {
    private ElapsedTimer pageTimer = new ElapsedTimer();
    /**
     * Read in onCreate, so a subclass must call setSkipSetup before super.onCreate for it to take
     * effect.
     */
    private boolean skipSetup;
    /**
     * Same ordering rule as skipSetup; when true, loader stays null and setLoadingVisible does
     * nothing.
     */
    private boolean skipStatusBar;
    private String pageName;
    private ItemSelectionSet session = new ItemSelectionSet();

    /**
     * Volatile so that a read of isPageResumed on another thread sees the latest value written by
     * onResume or onPause.
     */
    private volatile boolean resumed;

    protected LoadingIndicator loader;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!skipSetup) {
            ImageLoadUtils.initFresco(AppContext.get());
        }

        if (!skipStatusBar) {
            // Any exception here is swallowed, which can leave loader null; setLoadingVisible
            // checks for that.
            try {
                loader = new LoadingIndicator(this);
                loader.setColor(R.color.status_bar);

                DisplayUtils.setLightStatusBar(this, true);
            } catch (Exception e) {
            }
        }
        pageTimer.start();
    }

    protected void setLoadingVisible(boolean visible) {
        if (loader == null) {
            return;
        }
        loader.setShowing(visible);
    }

    public boolean isPageResumed() {
        return resumed;
    }

    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    protected void setSkipSetup(boolean skipSetup) {
        this.skipSetup = skipSetup;
    }

    protected void setSkipStatusBar(boolean skipStatusBar) {
        this.skipStatusBar = skipStatusBar;
    }

    @Override
    protected void onDestroy() {
        // The session is cleared before the base teardown runs.
        session.clear();
        super.onDestroy();

        // Timer values are in nanoseconds; reported durations are in milliseconds.
        if (!StringUtils.isEmpty(pageName)) {
            // The timer value is divided down to milliseconds before formatting, e.g.
            // 65_000_000_000 ns becomes 65000.
            Analytics.logEvent("Page_" + pageName + "_Active", EventParamsBuilder.builder()
                    .put("time", EventParamsBuilder.formatDuration(pageTimer.elapsed() / 1000000)).build());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        // Only report pages that stayed visible longer than 1.5 seconds.
        long alive = pageTimer.lap();
        if (!StringUtils.isEmpty(pageName) && alive > 1_500_000_000L) {
            Analytics.logEvent("Page_" + pageName + "_Show", EventParamsBuilder.builder()
                    .put("time", EventParamsBuilder.formatDuration(alive / 1000000)).build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        ActivityTracker.onActivityResumed(this);
        // The lap value is discarded here, so the lap read in onPause is the one that gets
        // reported.
        pageTimer.lap();
    }

    public static final class MessageDialogFragment extends DialogFragment {
        /**
         * Title and message are stored in the arguments bundle so the dialog can be rebuilt when
         * the fragment is recreated.
         */
        public static DialogFragment newInstance(int titleId, String message) {
            DialogFragment fragment = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title_id", titleId);
            args.putString("message", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int titleId = getArguments().getInt("title_id");
            String message = getArguments().getString("message");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, this::onOkClicked);
            // A titleId of 0 means no title is set.
            if (titleId != 0) {
                builder.setTitle(titleId);
            }
            return builder.create();
        }

        private void onOkClicked(DialogInterface dialog, int which) {
            dismiss();
        }
    }
}
