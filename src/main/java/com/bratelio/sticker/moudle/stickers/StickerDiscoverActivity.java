/*
 * Shows a Discover screen: an accent-colored title bar titled with the discover string, whose back
 * icon finishes the activity, above a DiscoverFragment placed in discover_layout.
 */
package com.bratelio.sticker.moudle.stickers;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import app.base.BaseActivity;
import com.bratelio.sticker.widgets.CustomTitleBar;

import titlebar.TitleBar;
public class StickerDiscoverActivity extends BaseActivity {

    /**
     * Kept as a field, though only setupTitleBar uses it.
     */
    private CustomTitleBar titleBar;

    private void setupFragment() {
        DiscoverFragment fragment = new DiscoverFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace puts a new DiscoverFragment into discover_layout on every onCreate, including
        // after recreation.
        transaction.replace(R.id.discover_layout, fragment);
        transaction.commit();
    }

    private void setupTitleBar() {
        titleBar = (CustomTitleBar) findViewById(R.id.main_title);
        TitleBar.Config.Builder builder = new TitleBar.Config.Builder();
        builder.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        builder.setTitleColor(getResources().getColor(R.color.white));
        builder.setBackListener(this::onBackClicked);
        builder.setBackIcon(R.drawable.back);
        // Unlike a config with no title, this one shows text, which setTitle fills in after the
        // config is applied.
        builder.setShowTitle(true);
        TitleBar.Config config = builder.build();
        titleBar.setConfig(config);
        // Set after setConfig, so the title text applies on top of the configured colors.
        titleBar.setTitle(getString(R.string.discover));
    }

    private void initViews() {
        setupTitleBar();
        setupFragment();
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_discover);
        // Must follow setContentView, since setupTitleBar finds main_title in that layout.
        initViews();
    }

}
