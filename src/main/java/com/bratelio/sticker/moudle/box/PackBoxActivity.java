/*
 * Hosts a PackBoxFragment inside the shared common layout, under a title bar with a back icon and
 * one text menu. onCreate sets the layout, builds the title bar, then commits the fragment. A
 * click on the menu flips the fragment's edit mode through the packFragment field and relabels the
 * menu from the boolean the fragment returns.
 */
package com.bratelio.sticker.moudle.box;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import titlebar.TitleBar;
import app.base.BaseActivity;
public class PackBoxActivity extends BaseActivity {

    /**
     * Set only by addContentFragment; while it is null, menu clicks are ignored because
     * updateEditButton returns early.
     */
    private PackBoxFragment packFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        initViews();
    }

    private void initViews() {
        setupTitleBar();
        addContentFragment();
    }

    private void setupTitleBar() {
        // The menu starts with the edit label, and its click handler keeps a reference to it so
        // the same TextView can be relabeled on each click.
        final TitleBar.TitleBarMenu operateMenu = new TitleBar.TitleBarMenu(this, getString(R.string.menu_edit));
        operateMenu.setTextColor(getResources().getColor(R.color.colorAccentDarkMore));
        operateMenu.setOnMenuClickListener(v -> {
            updateEditButton(operateMenu, v);
        });
        CustomTitleBar cBar = findViewById(R.id.title_bar);
        cBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.titlebar_bg))
                .setTitleColor(getResources().getColor(R.color.titlebar_title_color))
                .addMenu(operateMenu)
                .setBackListener(this::onBackClick)
                .setBackIcon(R.drawable.thin_back)
                .setShowBack(true)
                .build());
        cBar.setTitle(getString(R.string.main_box));
    }

    // Toggles the fragment's edit mode and updates the menu label accordingly
    private void updateEditButton(TitleBar.TitleBarMenu operateMenu, View v) {
        if(packFragment == null) {
            return;
        }
        // Shows the cancel label when toggleEditMode reports edit mode on, and the edit label
        // again when it reports off.
        if(packFragment.toggleEditMode()){
            operateMenu.getTextView().setText(R.string.common_operate_cancel);
        }else{
            operateMenu.getTextView().setText(R.string.menu_edit);
        }
    }

    private void addContentFragment() {
        packFragment = new PackBoxFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace is used rather than add, so any fragment already in fragment_content is swapped
        // out instead of stacked.
        fragmentTransaction.replace(R.id.fragment_content, packFragment);
        fragmentTransaction.commit();
    }

    private void onBackClick(View v) {
        finish();
    }
}
