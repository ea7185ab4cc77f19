/*
 * Base activity that times how long each page is visible and how long it lives, and logs both as
 * analytics events named after the page. It can also set up image loading and a loading indicator
 * when it is created. Subclasses must call setPageName, setSkipStartup and setSkipLoading before
 * super.onCreate, because onCreate reads the two skip flags once and pageName is checked in
 * onPause and onDestroy. onResume registers the activity with DeepLinkRouter as the current page.
 * A nested dialog fragment shows a message with a single OK button.
 */
package app.base;

import widget.LoadingIndicator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calrolin.libs.common.R;
import com.bratelio.sticker.utils.DisplayUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.StringUtils;

import ads.manager.ItemSelectionSet;
import log.ElapsedTimer;
import app.analytics2.Analytics;
import events.EventParamsBuilder;
import core.AppContext;

/**
 * Base activity that reports page show and active times and can show a loading indicator.
 */
public abstract class BaseActivity extends AppActivity {

    /**
     * Started once in onCreate. elapsed() feeds the lifetime event and lap() the per-visit event;
     * both values are divided by 1,000,000 before formatting, so they are treated as nanoseconds.
     */
    private ElapsedTimer pageTimer = new ElapsedTimer();

    protected LoadingIndicator progressIndicator;
    private boolean skipLoading;
    private boolean skipStartup;
    private String pageName;

    private ItemSelectionSet viewTracker = new ItemSelectionSet();

    /**
     * Volatile so isPageResumed reads the latest lifecycle state from any thread.
     */
    private volatile boolean resumed;

    /**
     * Does nothing when no indicator exists, which is the case when skipLoading was set before
     * onCreate.
     */
    protected void setLoading(boolean loading) {
        if(progressIndicator==null){
            return;
        }
        progressIndicator.setShowing(loading);
    }

    public boolean isPageResumed(){
        return resumed;
    }

    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Takes effect only if called before super.onCreate, since the flag is read only there.
     */
    protected void setSkipStartup(boolean skipFresco) {
        this.skipStartup = skipFresco;
    }

    protected void setSkipLoading(boolean skipLoading) {
        this.skipLoading = skipLoading;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!skipStartup){
            ImageLoadUtils.initFresco(AppContext.get());
        }
        if (!skipLoading) {
            // Any exception from building the indicator or switching to a light status bar is
            // ignored, so creation continues either way.
            try{
                progressIndicator = new LoadingIndicator(this);
                progressIndicator.setColor(R.color.b);

                DisplayUtils.setLightStatusBar(this,true);
            }catch (Exception e){
            }
        }

        pageTimer.start();
    }

    @Override
    protected void onDestroy() {
        // The tracker is cleared before the superclass teardown runs.
        viewTracker.clear();
        super.onDestroy();

        // Logged only for named pages and measured from pageTimer.start() in onCreate; for
        // example, 90 s of life gives 90,000,000,000 / 1,000,000 = 90,000 before formatting.
        if(!StringUtils.isEmpty(pageName)){
            Analytics.logEvent("Page_" + pageName + "_Active", EventParamsBuilder.newBuilder().put("time", EventParamsBuilder.formatTime(pageTimer.elapsed() / 1000000)).build());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared before timing so isPageResumed reports false as soon as the pause begins.
        resumed = false;
        long durationNs = pageTimer.lap();
        // Short visits are dropped: the threshold is 1,500,000,000 ns, so a 1.2 s visit is not
        // logged and a 3 s visit is logged as 3000.
        if (!StringUtils.isEmpty(pageName) && durationNs > 1500 * 1000000L) {
            Analytics.logEvent("Page_" + pageName + "_Show", EventParamsBuilder.newBuilder().put("time", EventParamsBuilder.formatTime(durationNs / 1000000)).build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // The router keeps only a weak reference, so registering here does not keep a finished
        // activity alive.
        DeepLinkRouter.setCurrentPage(this);
        // The return value is ignored; the lap only marks where the span that the next onPause
        // lap() reads begins.
        pageTimer.lap();
    }

    /**
     * A simple {@link DialogFragment} that can display a given message with a single "Ok" button.
     */
    public static final class MessageDialogFragment extends DialogFragment {

        private void onOkClicked(DialogInterface dialog, int which) {
            dismiss();
        }

        /**
         * Title and message travel in the arguments bundle, which the framework keeps when it
         * recreates the fragment.
         */
        public static DialogFragment newInstance(int titleId, String message) {
            final MessageDialogFragment fragment = new MessageDialogFragment();
            final Bundle args = new Bundle();
            args.putInt("title_id", titleId);
            args.putString("message", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int titleId = getArguments().getInt("title_id");
            final String message = getArguments().getString("message");
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> onOkClicked(dialog, which));
            // A title id of 0 means no title is set.
            if (titleId != 0) {
                builder.setTitle(titleId);
            }
            return builder.create();
        }
    }
}
