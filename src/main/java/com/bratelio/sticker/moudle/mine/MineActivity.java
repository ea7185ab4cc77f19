/*
 * Hosts a MineFragment under a styled title bar: onCreate sets the layout, setupFragment
 * configures the title bar and puts the fragment into the mine_layout container, and then an open
 * event is logged. The back arrow finishes the activity.
 */
package com.bratelio.sticker.moudle.mine;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import app.mine.MineFragment;
import com.bratelio.sticker.widgets.CustomTitleBar;

import core.AppContext;

import app.analytics2.Analytics;

import titlebar.TitleBar;

import app.base.BaseActivity;
public class MineActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupFragment, because the title bar lookup and the
        // mine_layout container both come from it.
        setContentView(R.layout.activity_mine);
        setupFragment();
        Analytics.logEvent(AppContext.getContext(), "Mine", "Open");
    }

    private void setupTitleBar() {
        CustomTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .backgroundColor(getResources().getColor(R.color.titlebar_bg))
                .titleColor(getResources().getColor(R.color.titlebar_title_color))
                .onBackClick(v -> onBackClicked(v))
                .backIcon(R.drawable.thin_back)
                .showBack(true)
                .build());
        titleBar.setTitle(getString(R.string.main_mine));
    }

    private void setupFragment() {
        setupTitleBar();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in mine_layout before adding the new one.
        transaction.replace(R.id.mine_layout, new MineFragment());
        transaction.commit();
    }

    private void onBackClicked(View v) {
        finish();
    }
}
