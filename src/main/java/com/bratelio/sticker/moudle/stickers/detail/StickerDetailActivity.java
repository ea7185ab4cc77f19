/*
 * Shows a sticker detail fragment built from the launch intent, under a title-bar menu that offers
 * either a back button or a close button. A static counter tracks how many instances are alive.
 * Once that count reaches a remote-config limit, a new instance shows close, which goes to
 * MainActivity with CLEAR_TOP, instead of back, which only finishes. The floating sticker helper
 * is added and removed with the activity's lifecycle. Report pages are launched through an
 * activity-result launcher, and this page closes when a report returns code 222. Old-style
 * activity results are forwarded to every fragment, and the fragment is removed shortly after
 * cleanup.
 */
package com.bratelio.sticker.moudle.stickers.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config2.RemoteConfigLoader;

import app.sticker.detail.StickerDetailFragment;
import app.sticker.detail.StickerCallback;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.report.ReportPageActivity;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.widgets.CustomTitleBar;

import java.util.List;

import app.analytics2.Analytics;

import titlebar.TitleBar;
import app.lifecycle.ActivityBase;

import log.Logger;

import app.sticker2.StickerFloatHelper;
import com.bratelio.sticker.helper.StartupTasks;

import events.EventParams;

import app.base.ContentOpener;

public class StickerDetailActivity extends ActivityBase implements StickerCallback {

    /**
     * Static, so it is shared by every instance: onCreate increments it and onDestroy decrements
     * it, so it counts live instances in the process rather than total opens. For example, with a
     * limit of 3 the third stacked detail page sees 3 and shows close.
     */
    private static int openCount;
    /**
     * Read once per instance at construction; isCloseMode compares openCount against it.
     */
    private final long openLimit = RemoteConfigLoader.getInstance().getSdOpenTimes();

    /**
     * Sticker id from the launch intent, kept so onNewIntent can skip reopening the same sticker.
     */
    private String stickerId;

    private AppCompatImageView closeButton;
    private AppCompatImageView backButton;
    private StickerDetailFragment stickerFragment;

    /**
     * Registered in a field initializer because a launcher must be registered before the activity
     * is started; results arrive in onReportResult.
     */
    ActivityResultLauncher<Intent> reportLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onReportResult);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_detail);
        setPageName("StickerDetail");
        // Incremented before initViews, so setupTitleBarMenu already counts this instance when it
        // chooses between back and close.
        openCount++;
        initViews();
        StickerFloatHelper.addFloat(this);
        StartupTasks.init();
        Analytics.logEvent("StickerDetail_Open", EventParams.fromContext(this).build());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        openCount--;
        StickerFloatHelper.removeFloat(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StickerFloatHelper.onPageResume(this, "StickerDetail");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("StickerDetailActivity", "onNewIntent: " + intent.toString());

        // A new intent carries its sticker id in the "CongratPushId" extra, not in "sticker" as
        // read by addStickerFragment.
        String stickerId = intent.getStringExtra("CongratPushId");
        // TextUtils.equals treats two nulls as equal, so only a different id opens another detail
        // page; the same id leaves the current page as it is.
        if (!TextUtils.equals(this.stickerId, stickerId)) {

            ContentOpener.openStickerDetail(this, stickerId, null, null, true, intent.getStringExtra("portal"), null, -1, -1, null, null);
        }

    }

    private void initViews() {
        setupTitleBar();
        addStickerFragment();
    }

    private void setupTitleBar() {
        CustomTitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .backgroundColor(getResources().getColor(R.color.titlebar_bg))
                .titleColor(getResources().getColor(R.color.titlebar_title_color))
                .onBackClick(v -> {
                    onTitleBarBackClicked(v);
                })
                .backIcon(R.drawable.thin_back)
                .backVisible(true)
                .build();
        titleBar.setConfig(config);
        titleBar.setTitle(getString(R.string.main_stickers));
        setupTitleBarMenu(titleBar);
    }

    private void setupTitleBarMenu(CustomTitleBar titleBar) {
        LinearLayout menu = titleBar.findViewById(R.id.left_menu_pannel);
        // Clears the panel so the inflated layout becomes its only content.
        menu.removeAllViews();
        View leftMenu = LayoutInflater.from(this).inflate(R.layout.sticker_detail_titlebar_left, menu, false);

        backButton = leftMenu.findViewById(R.id.back);
        // Exactly one of back and close is visible, chosen once here; the choice is not recomputed
        // later as openCount changes.
        backButton.setVisibility(isCloseMode() ? View.GONE : View.VISIBLE);
        backButton.setOnClickListener(this::onBackButtonClicked);
        closeButton = leftMenu.findViewById(R.id.close);
        closeButton.setVisibility(isCloseMode() ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(this::onCloseButtonClicked);
        TextView title = leftMenu.findViewById(androidx.media.R.id.title);
        title.setText(R.string.main_stickers);
        menu.addView(leftMenu);
    }

    private void addStickerFragment() {
        stickerFragment = new StickerDetailFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // Stored for the comparison in onNewIntent.
        stickerId = getIntent().getStringExtra("sticker");
        bundle.putString("sticker", getIntent().getStringExtra("sticker"));
        bundle.putString("source", getIntent().getStringExtra("portal"));
        bundle.putString("templateId", getIntent().getStringExtra("templateId"));
        // Serializable extras are passed through as they are; missing ones become null entries in
        // the bundle.
        bundle.putSerializable("virtualSticker", getIntent().getSerializableExtra("virtualSticker"));
        bundle.putSerializable("mixToolSticker", getIntent().getSerializableExtra("mixToolSticker"));
        // docName is put only when the intent carries it, while the other keys are always set,
        // possibly to null.
        if (getIntent().hasExtra("docName")) {
            bundle.putString("docName", getIntent().getStringExtra("docName"));
        }
        stickerFragment.setArguments(bundle);
        transaction.replace(R.id.fragment_content, stickerFragment);
        transaction.commit();
    }

    private boolean isCloseMode() {
        // With a limit of 0 or below, every instance is in close mode, because openCount is at
        // least 1 once onCreate has run.
        return openCount >= openLimit;
    }

    private void onTitleBarBackClicked(View view) {
        finish();
    }


    private void onBackButtonClicked(View v) {
        finish();
    }

    private void onCloseButtonClicked(View v) {
        navigateToMain();
        // open_times records the number of live instances at the moment of closing.
        Analytics.logEvent("StickerDetail_Close", EventParams.builder().put("open_times", openCount + "").build());

    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // If a MainActivity is already in the task, CLEAR_TOP finishes everything above it,
        // including this page, instead of stacking another main page on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void onReportResult(ActivityResult result) {
        // Only result code 222 closes this page; any other result, including a cancel, keeps it
        // open.
        if (result.getResultCode() == 222) {
            finish();
        }
    }

    @Override
    public void reportSticker(OnlineSticker sticker) {
        reportLauncher.launch(ReportPageActivity.Factory.createStickerIntent(this, sticker));
    }

    @Override
    public void reportContent(String contentId, String contentType) {
        reportLauncher.launch(ReportPageActivity.Factory.createTenorIntent(this, contentId, contentType));
    }


    public ViewGroup getGestureParent() {
        // Looked up on every call; findViewById returns null if the current layout has no such
        // view.
        return findViewById(R.id.gesture_parent);
    }


    @Override
    protected void onCleanup() {
        super.onCleanup();
        // Removal waits 500 ms on ThreadUtils; removeStickerFragment tolerates repeated calls
        // because it clears the field after committing.
        ThreadUtils.runDelayed(this::removeStickerFragment, 500);
    }

    private void removeStickerFragment() {
        if (stickerFragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(stickerFragment).commit();

        // Clearing the field makes later calls no-ops and makes onBackPressed skip the guide
        // check.
        stickerFragment = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> list = fragmentManager.getFragments();
            // Each fragment currently added to this manager gets the result; if one throws, the
            // rest of the loop is skipped and the error is only logged.
            for (Fragment fragment : list) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable t) {
            Logger.error("StickerDetailActivity", "onActivityResult error : ", t);
        }
    }


    @Override
    public void onBackPressed() {
        // While the fragment's guide is showing, back only hides the guide.
        if (stickerFragment != null && stickerFragment.isGuideShowing()) {
            stickerFragment.setGuideShowing(false);
        } else {
            // Otherwise the press is replayed as a click on whichever button is visible, so back
            // follows the same path as tapping it: close goes to main and logs the event, while
            // back finishes. super.onBackPressed is not called on any path.
            if (isCloseMode()) {
                if (closeButton != null) {
                    closeButton.performClick();
                }
            } else if (backButton != null) {
                backButton.performClick();
            }
        }
    }


}
