/*
 * Shows the full tag list screen. onCreate inflates the layout, logs an open event and configures
 * the title bar. It then places one TagListFragment in the fragment container and pads the root
 * view by the bottom system bar inset. The fragment reference is kept so onCleanup can later
 * remove that same instance and clear the reference.
 */
package com.bratelio.sticker.moudle.stickers;

import app.sticker.ui.TagListFragment;
import app.lifecycle.ActivityBase;
import app.analytics2.Analytics;
import titlebar.TitleBar;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratelio.sticker.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

public class StickerTagListActivity extends ActivityBase {

    /**
     * Set when setupFragment commits the fragment and cleared by onCleanup; null means there is
     * nothing left to remove.
     */
    private TagListFragment listFragment;

    private void setupTitleBar()
    {
        CustomTitleBar titleBar = findViewById(R.id.title_bar);
        // The back arrow calls onBackClicked, which only finishes the activity.
        TitleBar.TitleBarConfig style = new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .backgroundColor(getResources().getColor(R.color.activity_bg))
                .titleColor(getResources().getColor(R.color.black))
                .backClickListener(this::onBackClicked)
                .backIcon(R.drawable.ic_back_arrow)
                .showBack(true).build();
        titleBar.setConfig(style);
        titleBar.setTitle(getString(R.string.all));
    }

    private void setupFragment()
    {
        // Runs after setContentView in onCreate, which is required: before the layout is set,
        // findViewById returns null for the title bar and setConfig would throw.
        setupTitleBar();

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // replace keeps at most one fragment in the container. The instance is held so
        // onCleanup can remove exactly it.
        transaction.replace(R.id.fragment_container,listFragment = new TagListFragment());
        transaction.commit();
    }

    private void onBackClicked(View v)
    {
        finish();
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();

        // Covers cleanup before setupFragment ran and a repeated cleanup, since the second call
        // finds the reference already null.
        if (null == listFragment) {
            return;
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.remove(listFragment).commit();

        listFragment = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_tag_list);

        Analytics.logEvent("StickerTagList_Open");

        setupFragment();

        // Pad the root view by the bottom system bar inset
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_view), new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // Only the bottom inset is applied. Left, top and right padding are forced to
                // zero, which replaces any padding the layout set. The insets are returned
                // unchanged so child views still receive them.
                int bottomHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(0,0, 0, bottomHeight);
                return insets;
            }
        });
    }
}
