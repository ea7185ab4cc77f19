/*
 * Screen that edits a sticker pack: it reads an optional StickerPack from the launch intent, sets
 * up a title bar and content padding, and places an EditPackFragment in the edit layout. With a
 * pack, the fragment gets edit-mode arguments carrying the pack id; without one it runs as a new
 * pack. Back presses go to the fragment while it exists, and opening the screen logs an analytics
 * event for the mode.
 */
package com.bratelio.sticker.moudle.maker.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentTransaction;

import com.calrolin.common.utils.DisplayUtils;
import com.dratetia.personal.R;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.widgets.CustomTitleBar;

import titlebar.TitleBar;

import viewutils.ScreenUtils;

import io.EditPackFragment;

import java.util.Map;

import app.analytics2.Analytics;

import app.base.BaseActivity;
import core.AppContext;

public class PackEditActivity extends BaseActivity {
    private EditPackFragment editFragment;

    private void showEditFragment(StickerPack pack) {
        editFragment = new EditPackFragment();
        Bundle args = new Bundle();
        // The arguments bundle is attached only in edit mode, so a new pack's fragment has no
        // arguments at all.
        if (pack != null) {
            args.putBoolean("edit_mode", true);
            args.putString("edit_pack_id", pack.getIdentifier());
            editFragment.setArguments(args);
        }
        FragmentTransaction transaction  = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edit_layout, editFragment);
        transaction.commit();
    }

    private void setupTitleBar(){
        CustomTitleBar titleBar = findViewById(R.id.main_title);
        titleBar.setConfig(
                new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                        .setBackgroundColor(getResources().getColor(R.color.titlebar_bg))
                        .setTitleColor(getResources().getColor(R.color.titlebar_title_color))
                        .setBackEnabled(false)
                        .build()
        );
        titleBar.setTitle(getString(R.string.app_name));
    }

    private void setupContent(StickerPack pack) {
        // In immersive mode the content is pushed down by the status bar height so it is not drawn
        // under the bar.
        if (ScreenUtils.isImmersive()) {
            findViewById(R.id.edit_layout).setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        }
        setupTitleBar();
        showEditFragment(pack);
    }

    /**
     * Passes no extras, so onCreate finds no "sticker_pack" and the screen opens in new mode.
     */
    public static void launch(Context activity) {
        launchWithExtras(activity, null);
    }

    public static void launchWithExtras(Context activity, Map<String, Parcelable> extra) {
        Intent intent = new Intent(activity, PackEditActivity.class);
        // A non-Activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK.
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extra != null) {
            for (String key : extra.keySet()) {
                intent.putExtra(key, extra.get(key));
            }
        }
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment's handler replaces the default back action, so it decides whether the
        // screen closes.
        if (editFragment != null) {
            editFragment.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_edit);
        // A null pack means create-new mode; the same null check picks the "new" or "edit"
        // analytics value below.
        StickerPack sp = getIntent().getParcelableExtra("sticker_pack");
        setupContent(sp);
        Analytics.logEvent(AppContext.getContext(), "PackEdit",
                Analytics.newParams().put("mode", sp == null ? "new" : "edit").build(), "Open");
    }
}
