/*
 * Shows a status detail screen. onCreate inflates the layout, tints the status bar black, then
 * builds a transparent immersive title bar whose close button finishes the activity. It hosts a
 * StatusFragment that receives the launching intent's extras as arguments, then runs
 * StartupTasks.init and logs an open event.
 */
package com.bratelio.sticker.moudle.main.status;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import app.analytics2.Analytics;
import app.base.BaseActivity;
import com.bratelio.sticker.helper.StartupTasks;
import com.bratelio.sticker.utils.DisplayUtils;
import com.bratelio.sticker.widgets.CustomTitleBar;

import core.AppContext;
import common.core.widget.statusbar.StatusBarTint;
import titlebar.TitleBar;
public class StatusDetailActivity extends BaseActivity {

    private void setupFragment() {
        Fragment fragment = new StatusFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        // The "status" extra keeps its key, while the "portal" extra is stored under "source"; a
        // missing extra puts null into the arguments.
        args.putString("status", getIntent().getStringExtra("status"));
        args.putString("source", getIntent().getStringExtra("portal"));
        fragment.setArguments(args);
        // replace swaps out whatever occupies fragment_content, so a re-run of onCreate after
        // recreation puts a fresh fragment in place of the restored one.
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();
    }

    private void setupTitleBar() {
        // The view must really be a CustomTitleBar, or the cast throws ClassCastException; after
        // the cast it is only used through the TitleBar API.
        TitleBar titleBar = (CustomTitleBar) findViewById(R.id.title_bar);
        TitleBar.Config.Builder builder = new TitleBar.Config.Builder();
        builder.setBackgroundColor(getResources().getColor(R.color.transparent));
        builder.setTitleColor(getResources().getColor(R.color.white2));
        // The back/close icon does nothing but finish the activity.
        builder.setBackListener(this::onBackClicked);
        builder.setBackIcon(R.drawable.activity_close);
        builder.setImmersive(true);
        titleBar.setConfig(builder.build());
    }

    private void initViews() {
        setupTitleBar();
        setupFragment();
        // Runs only after the title bar and fragment transaction are set up, still inside
        // onCreate.
        StartupTasks.init();
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_detail);
        // Status bar styling is cosmetic, so any exception it throws is swallowed and the screen
        // is still built.
        try {
            StatusBarTint systemBarCompat = new StatusBarTint(this);
            systemBarCompat.setTintColorRes(R.color.black);
            DisplayUtils.setLightStatusBar(this, false);
        } catch (Exception ignored) {
        }
        // Must follow setContentView, because setupTitleBar looks up views in that layout.
        initViews();
        Analytics.logEvent(AppContext.getContext(), "StatusDetail", "Open");
    }

}
