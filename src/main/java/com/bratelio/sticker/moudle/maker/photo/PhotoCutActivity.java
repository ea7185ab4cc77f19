/*
 * Lets the user cut out a photo before moving on to the sticker maker. onCreate reads the
 * photo_url extra, builds a title bar with a skip button, and hosts a CutoutFragment given that
 * url. The fragment's callback drives the outcome. On completion it opens the maker with the cut
 * result, or with the original photo when no result is given, then closes this screen. onFinish
 * disables the skip text and onAbort re-enables it. Skip opens the original photo directly. Back
 * is first offered to the fragment.
 */
package com.bratelio.sticker.moudle.maker.photo;

import titlebar.TitleBar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics2.Analytics;
import app.base.BaseActivity;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.widgets.CustomTitleBar;

public class PhotoCutActivity extends BaseActivity {
    private CutoutFragment photoFragment;

    private String photoUrl;

    private TitleBar.TitleButton titleButton;

    private void addPhotoFragment() {
        // A new fragment is created each time, with the url passed through its arguments. The
        // callback is set on the instance rather than saved in the bundle.
        photoFragment = new CutoutFragment();

        Bundle args = new Bundle();
        args.putString("photo_url", photoUrl);
        photoFragment.setArguments(args);
        photoFragment.setCallback(new CutoutFragment.CutoutCallback() {
            @Override
            public void onComplete(Uri filePath) {
                if (filePath == null) {
                    ToolsMakerProcess.create().openPath(PhotoCutActivity.this, null, "file://" + photoFragment.getPhotoUri().toString(), "gallery", "Gallery", null);
                } else {
                    ToolsMakerProcess.create().openPath(PhotoCutActivity.this, null, "file://" + filePath.toString(), "gallery", "Gallery", null);
                }
                // Finishing removes this screen, so back from the maker does not return to the
                // cutout.
                finish();
            }

            @Override
            public void onFinish() {
                if (titleButton != null) {
                    // The skip text stays disabled until onAbort re-enables it, so skip cannot
                    // start a second openPath in the meantime.
                    titleButton.getTextView().setEnabled(false);
                }
            }

            @Override
            public void onAbort() {
                if (titleButton != null) {
                    titleButton.getTextView().setEnabled(true);
                }
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.anim_cut_container, photoFragment);
        transaction.commit();
    }

    private void setupTitleBar() {
        titleButton = new TitleBar.TitleButton(this, getString(R.string.string_skip));
        titleButton.setTextColor(getResources().getColor(R.color.colorGray2));
        titleButton.getTextView().getPaint().setFakeBoldText(true);
        titleButton.setOnClickListener(this::onSkipClick);

        // The view is cast to CustomTitleBar and used through the TitleBar type, so the layout
        // must declare that class for this id.
        TitleBar titleBar = (CustomTitleBar) findViewById(R.id.anim_cut_title);
        titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .backgroundColor(getResources().getColor(R.color.windowBackgroundWhite))
                .titleColor(getResources().getColor(R.color.windowBackgroundDark))
                .backClickListener(this::onBackClick)
                .leftButton(titleButton)
                .leftIcon(R.drawable.ic_title_bar_back)
                .showBackIcon(true)
                .build());
        titleBar.setTitle(getString(R.string.edit_cutout));
    }

    private void initViews() {
        setupTitleBar();
        addPhotoFragment();
    }

    private void onSkipClick(View view) {
        Analytics.logEvent("PhotoCut_Skip");
        // Skip does nothing until addPhotoFragment has created the fragment.
        if (photoFragment == null) {
            return;
        }
        // Skipping uses the fragment's original photo uri, the same fallback that onComplete uses
        // when it gets no result.
        ToolsMakerProcess.create().openPath(this, null, "file://" + photoFragment.getPhotoUri().toString(), "gallery", "Gallery", null);
        finish();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Any exception is swallowed, so a null photoUrl, which fails in toString, ends the call
     * without starting anything.
     */
    public static void start(Activity activity, Uri photoUrl) {
        try {
            Intent intent = new Intent(activity, PhotoCutActivity.class);
            intent.putExtra("photo_url", photoUrl.toString());
            activity.startActivity(intent);
        }catch (Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        if (photoFragment != null) {
            // True means the fragment consumed the press itself, so the activity stays open.
            if(photoFragment.handleBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anim_cut);
        // This must be read before initViews, because addPhotoFragment copies it into the fragment
        // arguments. It is null if the extra is absent.
        photoUrl = getIntent().getStringExtra("photo_url");
        initViews();
        Analytics.logEvent("PhotoCut_Open");
    }
}
