/*
 * Opens a tag-based sticker pager. launch packs the title, tag and portal into the intent extras.
 * onCreate finishes at once when there is no tag, and otherwise setupFragment passes all extras to
 * a TagPagerFragment shown under a styled title bar. The open event is logged only when the page
 * is actually shown.
 */
package com.bratelio.sticker.moudle.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import log.Logger;

import core.AppContext;

import app.base.BaseActivity;
import android.text.TextUtils;

import titlebar.TitleBar;

import app.sticker.ui2.TagPagerFragment;

import app.analytics2.Analytics;

public class TagStickerActivity extends BaseActivity {

    private void setupTitleBar(String title) {
        CustomTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .backgroundColor(getResources().getColor(R.color.titlebar_bg))
                .titleColor(getResources().getColor(R.color.titlebar_title_color))
                .onBackClick(v -> onBackClicked(v))
                .backIcon(R.drawable.thin_back)
                .showBack(true)
                .build());
        // A null or empty title falls back to the app name; for example, launching with title ""
        // shows app_name.
        titleBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
    }

    private void setupFragment(String title) {
        setupTitleBar(title);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new TagPagerFragment();
        // All intent extras, not just the tag, become the fragment's arguments, so the fragment
        // receives the same tag, title and portal keys that launch writes.
        Bundle bundle = new Bundle(getIntent().getExtras());
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();
    }

    public static void launch(Context context, String title, String tag, String portal) {
        try {
            Intent intent = new Intent(context, TagStickerActivity.class);
            intent.putExtra("portal", portal);
            intent.putExtra("title", title);
            intent.putExtra("tag", tag);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, such as the application context.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ContextCompat.startActivity(context, intent, new Bundle());
        } catch (Exception e) {
            Logger.log("TagSticker", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        Intent intent = getIntent();
        // Only the presence of the tag key is checked, so a tag extra whose value is null still
        // passes.
        if (intent == null || !intent.hasExtra("tag")) {
            finish();
        } else {
            setupFragment(intent.getStringExtra("title"));
            Analytics.logEvent(AppContext.getContext(), "STag", "Open");
        }
    }

    private void onBackClicked(View v) {
        finish();
    }
}
