/*
 * Hosts a MakerFragment in the common container under a configured title bar, reports create,
 * resume and destroy to ActivityTracker, and logs an open event. Both the system back key and the
 * title-bar arrow go through onBackPressed. That method gives the fragment the first chance to
 * consume the press before the default handling closes the activity.
 */
package com.bratelio.sticker.moudle.maker.sticker;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import app.analytics2.Analytics;

import titlebar.TitleBar;
import com.bratelio.sticker.base.ActivityTracker;

import maker.MakerFragment;

import app.base.BaseActivity;
public class SubjectMakerActivity extends BaseActivity {

    /**
     * Kept so onBackPressed can ask the fragment whether it consumed the press; it is null until
     * initFragment runs.
     */
    private MakerFragment subjectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        initViews();
        ActivityTracker.onActivityCreated(this);
        Analytics.logEvent("SubjectMaker_Open");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.onActivityDestroyed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }

    private void initFragment() {
        // After recreation the fragment manager has already restored the fragment into the
        // container, so the restored instance is reused instead of stacking a second one.
        subjectFragment = (MakerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (subjectFragment != null) {
            return;
        }
        subjectFragment = new MakerFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever else is already in the container before adding the new
        // fragment.
        transaction.replace(R.id.fragment_content, subjectFragment);
        transaction.commit();
    }

    private void initViews() {
        initTitleBar();
        initFragment();
    }

    private void initTitleBar() {
        CustomTitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .backgroundColor(getResources().getColor(R.color.titlebar_bg))
                .titleColor(getResources().getColor(R.color.titlebar_title_color))
                .onBackClick(v -> {
                    // Routed through onBackPressed so the arrow obeys the same fragment check as
                    // the system back key.
                    onTitleBarBackClicked(v);
                })
                .backIcon(R.drawable.thin_back)
                .backVisible(true)
                .build();
        titleBar.setConfig(config);
        titleBar.setTitle(getString(R.string.edit_image));
    }

    private void onTitleBarBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment handled the press itself and the activity stays open; a
        // null field falls through to the default back behaviour.
        if (subjectFragment != null && subjectFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
