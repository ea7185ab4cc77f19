/*
 * Opens a screen of tag-based sticker content. The static start method packs title, tag and portal
 * into an intent, and onCreate closes the screen when no tag is present. Otherwise it sets the
 * title bar, hosts a TagPagerFragment in the container and logs analytics. The fragment gets a
 * copy of every intent extra, so extras added in start reach it without further wiring. The root
 * view is padded by the navigation bar height so content stays above it.
 */
package com.bratelio.sticker.moudle.tag.ui.sticker;

import events.EventParamsBuilder;

import app.analytics2.Analytics;
import app.base.BaseActivity;
import app.sticker.ui2.TagPagerFragment;
import titlebar.TitleBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.widgets.CustomTitleBar;

import log.Logger2;

public class TagStickerActivity extends BaseActivity {

    /**
     * Sets up the back button and colors, then shows the given title, or a fallback string
     * resource when StringUtils.isEmpty reports it empty.
     */
    private void setupTitleBar(String title) {
        TitleBar titleBar = (CustomTitleBar) findViewById(R.id.toolbar);
        titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.title_bar_bg))
                .setTitleColor(getResources().getColor(R.color.title_bar_text))
                .setBackClickListener(this::onBackClicked)
                .setBackIcon(R.drawable.ic_left_back)
                .setShowBack(true)
                .build());
        titleBar.setTitle(StringUtils.isEmpty(title) ? getString(R.string.tag_stickers_pack_tag_empty) : title);
    }

    /**
     * Must run after setContentView, because the toolbar lookup and the fragment_container target
     * both need the inflated layout. replace drops any fragment already in the container.
     */
    private void showTagFragment(String title) {
        setupTitleBar(title);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new TagPagerFragment();
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    private void onBackClicked(View v) {
        finish();
    }

    public static void start(Context ctx, String title, String tag, String portal) {
        try {
            Intent intent = new Intent(ctx, TagStickerActivity.class);
            intent.putExtra("portal", portal);
            intent.putExtra("title", title);
            intent.putExtra("tag", tag);
            // Starting an activity from a non-Activity context, such as an application context,
            // needs FLAG_ACTIVITY_NEW_TASK or Android throws.
            if (!(ctx instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ContextCompat.startActivity(ctx, intent, new Bundle());
        } catch (Exception e) {
            Logger2.debug("TagSticker", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        Intent intent = getIntent();
        // With no tag there is nothing to show, so the screen closes at once. The return keeps the
        // rest of onCreate from running on a finishing activity.
        if (intent == null || !intent.hasExtra("tag")) {
            finish();
            return;
        }

        // The second event fires only when the intent carries where equal to list_header, and
        // start never sets that extra.
        String where = intent.getStringExtra("where");
        String tag = intent.getStringExtra("tag");
        String title = intent.getStringExtra("title");
        showTagFragment(title);
        Analytics.logEvent("STag_Open");
        if ("list_header".equals(where)) {
            Analytics.logEventWithParams("TagStickers_Open", EventParamsBuilder.of("tag", tag));
        }
        // Pad the root view at the bottom by the window inset
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // The insets are returned rather than consumed, so child views still receive them.
                v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
                return insets;
            }
        });
    }

}
