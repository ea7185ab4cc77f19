/*
 * Hosts an EditorFragment for the photo path received in the "photo_url" intent extra and hands
 * the result on to PhotoSaveActivity. onCreate reads the extra, then builds the title bar and the
 * fragment. The Next action asks the fragment to finish editing, and its callback opens the save
 * screen with the resulting URI and tags. Back presses go to the fragment first, and the activity
 * closes only when the fragment does not consume them.
 */
package com.bratelio.sticker.editor.photo;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import app.analytics2.Analytics;
import app.base.BaseActivity;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.widgets.CustomTitleBar;

import core.AppContext;
import titlebar.TitleBar;
import java.util.ArrayList;

public class PhotoEditorActivity extends BaseActivity {
    /**
     * Path from the launching intent, also used to build the URI passed on when the editor returns
     * none.
     */
    private String photoUrl;
    private EditorFragment editorFragment;

    private void addEditorFragment() {
        editorFragment = new EditorFragment();
        Bundle bundle = new Bundle();
        // The fragment's bundle reuses the same "photo_url" key that the intent used.
        bundle.putString("photo_url", photoUrl);
        editorFragment.w2(bundle);
        FragmentTransaction fragmentTransaction = u0().m();
        fragmentTransaction.p(R.id.fragment_content, editorFragment);
        fragmentTransaction.h();
    }

    private void setupTitleBar() {
        TitleBar.Action nextButton = new TitleBar.Action(this, getString(R.string.next));
        int primaryColor = getResources().getColor(R.color.colorAccent);
        nextButton.setTextColor(primaryColor);
        TextView nextTextView = nextButton.getTextView();
        nextTextView.getPaint().setFakeBoldText(true);
        nextButton.setOnClickListener(this::onNextClicked);

        CustomTitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Config.Builder builder = new TitleBar.Config.Builder();
        builder.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
        builder.setTitleColor(getResources().getColor(R.color.titlebar_title_color));
        builder.setBackListener(this::onBackClicked);
        builder.addAction(nextButton);
        builder.setBackIcon(R.drawable.thin_back);
        builder.setShowBack(true);
        titleBar.setConfig(builder.build());
        titleBar.setTitle("");
    }

    private void initViews() {
        setupTitleBar();
        addEditorFragment();
    }

    private void onNextClicked(View view) {
        // Guard so a tap made while no fragment exists cannot dereference null.
        if (editorFragment == null) {
            return;
        }
        editorFragment.finishEdit(this::onEditFinished);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onEditFinished(Uri photoUri, ArrayList<String> tags) {
        // When the editor reports a null URI, the original path is turned into a URI with
        // FileUtils, so the save screen still gets the unedited photo; "editor" is passed as the
        // portal.
        PhotoSaveActivity.start(this, photoUri == null ? FileUtils.getUriFromPath(photoUrl) : photoUri, tags, "editor");
        Analytics.logEvent(AppContext.getContext(), "PhotoEdit", "Next");
    }

    @Override
    public void onBackPressed() {
        // If handleBackPressed returns true the fragment consumed the press and the activity stays
        // open.
        if (editorFragment != null && editorFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        photoUrl = getIntent().getStringExtra("photo_url");
        // Must run after photoUrl is read, since addEditorFragment copies that value into the
        // fragment's bundle.
        initViews();
        Analytics.logEvent(AppContext.getContext(), "PhotoEdit", "Open");
    }
}
