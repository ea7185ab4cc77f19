/*
 * Shows a single page holding a MinePacksFragment beneath a custom title bar, with a
 * join-community popup over it. onCreate inflates the layout first and then builds the launch
 * helper, the title bar, the popup and the fragment, since those steps look up views; it then
 * starts LittleBoyService. onResume hands the current intent, kept fresh by onNewIntent, to the
 * launch helper. Closing the page takes a second back press within two seconds.
 */
package com.bratelio.sticker.moudle.main;

import popup.BaseDialogFragment;
import popup.SearchResultFragment;
import titlebar.TitleBar;
import core.AppContext;
import viewutils.ScreenUtils;
import app.mine.ad.MinePacksFragment;
import base.BaseFragment;
import app.sticker2.ToastHelper;
import app.sticker2.WhatsAppHelper;
import app.analytics2.Analytics;
import app.lifecycle.ActivityBase;
import launch.LaunchHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewStub;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.R;
import com.bratelio.sticker.littleboy.LittleBoyService;
import com.bratelio.sticker.utils.DebugToast;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.widgets.CustomTitleBar;

public class MarketActivity extends ActivityBase {
    /**
     * Created in initJoinPopup and used by its own confirm callback to dismiss itself.
     */
    private BaseDialogFragment joinPopup;
    /**
     * Back presses inside the current two-second window; a delayed callback sets it back to 0.
     */
    private int backPressCount;
    private LaunchHelper launchHelper;

    private void initTitleBar() {
        CustomTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.page_bg_f5f5f5))
                .setIconColor(getResources().getColor(R.color.text_primary))
                .setShowBack(false)
                .build());

        titleBar.setTitle(getString(R.string.packs_my));

    }

    private void initJoinPopup() {
        // The popup is inflated from a ViewStub, and both callbacks record the outcome through
        // ToastHelper.recordToastShown and log an analytics event.
        joinPopup = new BaseDialogFragment((ViewStub) findViewById(R.id.join_popup), new SearchResultFragment() {
            @Override
            public void onCancel(int id) {
                ToastHelper.recordToastShown(0, 0);
                Analytics.logEvent("Market_Pop_Join_Close");
            }

            @Override
            public void onConfirm(int id) {
                ToastHelper.recordToastShown(0, 1);
                // The popup is dismissed before the group link is opened.
                joinPopup.dismiss(true);
                WhatsAppHelper.joinWhatsAppGroup(AppContext.getContext(), UserCenter.getInstance().getSupportLink());
                Analytics.logEvent("Market_Pop_Join_Click");
            }
        });
        // Whether the popup actually appears is decided by the last argument, taken from
        // ToastHelper.canShowToast.
        joinPopup.show(0, R.drawable.ic_market_join_icon, R.string.join_whatsapp_community_title, R.string.join_whatsapp_community_content, ToastHelper.canShowToast(0));
    }

    private void initContent() {
        // In immersive mode the container would sit under the status bar, so it is pushed down by
        // the bar's height.
        if (ScreenUtils.isImmersive()) {
            findViewById(R.id.page_fragment_container).setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        }
        initTitleBar();
        initJoinPopup();

        BaseFragment fragment = new MinePacksFragment();

        fragment.setTitle(getString(R.string.text_tab_home));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes any fragment already in the container, such as one restored after
        // recreation, so only one MinePacksFragment remains.
        transaction.replace(R.id.page_fragment_container, fragment);
        transaction.commit();
    }

    private void resetBackPressCount() {
        backPressCount = 0;
    }

    @Override
    public void onBackPressed() {
        // The first press sets the count to 1 and posts a reset for 2000 ms later; a second press
        // before that reset finishes the activity.
        if (backPressCount > 0) {
            finish();
            return;
        }
        backPressCount++;
        DebugToast.showShortToast(this, "Press once again to exit");
        ThreadUtils.postDelayed(this::resetBackPressCount, 2000L);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_market);

        // Must exist before onResume, which calls handleIntent on it.
        launchHelper = new LaunchHelper(this);

        initContent();

        LittleBoyService.start(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DebugUtils.setupDebugTap(this, findViewById(R.id.debug_entry));
        launchHelper.handleIntent(getIntent());
        Intent intent = getIntent();
        // An absent "enable_ad" extra counts as true; only an explicit false gets past here, and
        // it is set back to true so it affects just one resume.
        if (intent == null || intent.getBooleanExtra("enable_ad", true)) {
            return;
        }
        intent.putExtra("enable_ad", true);
    }
}
