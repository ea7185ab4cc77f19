/*
 * Hosts the preset designer fragment in the common container under a title bar, and offers a
 * static openDesigner entry point that any Context can call. Both the system back key and the
 * title-bar arrow go through onBackPressed. That method lets the fragment consume the press first
 * and otherwise falls back to the default behaviour.
 */
package com.bratelio.sticker.moudle.preset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import app.analytics2.Analytics;

import titlebar.TitleBar;
import designer.DesignerBaseFragment;
import designer.PresetFragment;

import log.Logger;

import app.base.BaseActivity;
public class PresetActivity extends BaseActivity {

    /**
     * Typed as DesignerBaseFragment so onBackPressed can call handleBackPressed; it is assigned in
     * initFragment and stays null before that.
     */
    private DesignerBaseFragment presetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        initViews();
        Analytics.logEvent("Preset_Design_Open");
    }

    private void initFragment() {
        // A new fragment is created on every onCreate, and replace swaps out any instance restored
        // after recreation, so the field always points at the fragment actually shown.
        presetFragment = new PresetFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, presetFragment);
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
                    onTitleBarBackClicked(v);
                })
                .backIcon(R.drawable.thin_back)
                .backVisible(true)
                .build();
        titleBar.setConfig(config);
        titleBar.setTitle(getString(R.string.designer_title));

    }


    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed the press and the activity stays open.
        if (presetFragment != null && presetFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void onTitleBarBackClicked(View view) {
        // Sends the arrow through the same fragment check as the system back key.
        onBackPressed();
    }

    public static void openDesigner(Context context, String source) {
        try {
            Intent intent = new Intent(context, PresetActivity.class);
            // A non-Activity context, such as the application context, can only start an activity
            // with FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the new screen in its own
            // task.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("PresetActivity", "openDesigner ", e);
        }
    }
}
