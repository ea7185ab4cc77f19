/*
 * Shows a MsgListFragment in the common container under a title bar, and logs an open event on
 * create. Unlike the other screens here, the title-bar arrow finishes the activity directly
 * instead of going through onBackPressed.
 */
package com.bratelio.sticker.moudle.msgs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import app.analytics2.Analytics;

import messages.MsgListFragment;

import titlebar.TitleBar;
import app.base.BaseActivity;
public class MsgDetailActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        initFragment();
        Analytics.logEvent("MsgDetail_Open");
    }

    private void initFragment() {
        // The title bar is configured first, then the fragment is committed.
        initTitleBar();
        // There is no check for an existing fragment: each onCreate, including one after
        // recreation, commits a fresh MsgListFragment, and replace swaps out any restored
        // instance.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, new MsgListFragment());
        transaction.commit();
    }

    private void initTitleBar() {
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
        titleBar.setTitle(getString(R.string.main_msg));
    }

    private void onTitleBarBackClicked(View view) {
        // Finishes directly, so neither the fragment nor onBackPressed gets a chance to intercept
        // the arrow.
        finish();
    }
}
