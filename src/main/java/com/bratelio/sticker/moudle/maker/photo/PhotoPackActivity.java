/*
 * Hosts PhotoPackFragment under a title bar inside the shared activity_common layout and logs an
 * open event. The "pack_id" and "from_anim" intent extras are copied into the fragment's arguments
 * before the fragment is placed in the content container.
 */
package com.bratelio.sticker.moudle.maker.photo;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import app.analytics2.Analytics;

import com.dratetia.personal.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import titlebar.TitleBar;

import photopack.PhotoPackFragment;

public class PhotoPackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        initContent();

        Analytics.logEvent("PhotoPack_Open");
    }

    private void initContent() {
        initTitleBar();
        initFragment();
    }

    private void initFragment() {
        Fragment fragment = new PhotoPackFragment();
        Bundle bundle = new Bundle();
        // A missing "pack_id" extra yields null, which is passed on unchanged, and a missing
        // "from_anim" defaults to false.
        bundle.putString("pack_id", getIntent().getStringExtra("pack_id"));
        bundle.putBoolean("from_anim", getIntent().getBooleanExtra("from_anim", false));
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Using replace means the content container holds only this fragment, even if something
        // was already placed there.
        fragmentTransaction.replace(R.id.fragment_content, fragment);
        fragmentTransaction.commit();
    }

    private void initTitleBar() {
        TitleBar titleBar = (CustomTitleBar) findViewById(R.id.title_bar);
        titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .backgroundColor(getResources().getColor(R.color.titlebar_bg))
                .titleColor(getResources().getColor(R.color.titlebar_title_color))
                .backClickListener(this::onBackClick)
                .backIcon(R.drawable.thin_back)
                .showBack(true)
                .build());
        titleBar.setTitle(getString(R.string.add_to_whatsapp));
    }

    /**
     * The title bar back arrow behaves the same as the system back action.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

}
