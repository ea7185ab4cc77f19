/*
 * Runs the sticker-creation step for a photo, switching the single fragment_content slot between a
 * StickerFragment and a TagEditorFragment. Callers enter through start or launch, which pack the
 * photo URI, tags, portal and optional template id into intent extras. onCreate reads those extras
 * back into fields and opens the sticker fragment. showSupplyTagFragment swaps in the tag editor
 * and shows Done; Done or Back copies the editor's tags and swaps back, rewriting the sticker
 * fragment's arguments with them. A non-null supplyTagFragment marks the tag editor as the current
 * step.
 */
package com.bratelio.sticker.editor.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import app.analytics2.Analytics;
import app.base.BaseActivity;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.widgets.CustomTitleBar;

import core.AppContext;
import app.maker.textedit.TagEditorFragment;
import titlebar.TitleBar;
import java.util.ArrayList;

public class PhotoSaveActivity extends BaseActivity {
    private String photoUrl;
    /**
     * Created hidden, made visible only while the tag editor is shown; showStickerFragment hides
     * it again.
     */
    private TitleBar.Action doneButton;
    private CustomTitleBar titleBar;
    private StickerFragment stickerFragment;
    private TagEditorFragment supplyTagFragment;
    /**
     * Tags from the launching intent, used only for the first sticker fragment; later swaps pass
     * the tag editor's tags instead.
     */
    private ArrayList<String> photoTags;
    private String portal;
    private String templateId;

    private void setupTitleBar() {
        titleBar = (CustomTitleBar) findViewById(R.id.title_bar);

        doneButton = new TitleBar.Action(this, getString(R.string.done));
        doneButton.setTextColor(getResources().getColor(R.color.colorAccent));
        doneButton.getTextView().getPaint().setFakeBoldText(true);
        doneButton.setOnClickListener(this::onDoneClicked);
        doneButton.getTextView().setVisibility(View.INVISIBLE);

        TitleBar.Config.Builder builder = new TitleBar.Config.Builder();
        builder.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
        builder.setTitleColor(getResources().getColor(R.color.titlebar_title_color));
        builder.setBackListener(this::onBackClicked);
        builder.setBackIcon(R.drawable.thin_back);
        builder.addAction(doneButton);
        builder.setShowBack(true);
        TitleBar.Config config = builder.build();
        titleBar.setConfig(config);
    }

    private void initViews() {
        setupTitleBar();

        showStickerFragment(photoTags);
    }

    /**
     * Copies the editor's tags into a new list; with no editor present the sticker fragment gets
     * an empty list rather than the earlier tags.
     */
    private void onDoneClicked(View view) {
        ArrayList<String> tags;
        if (supplyTagFragment != null) {
            tags = new ArrayList<>(supplyTagFragment.getTags());
        } else {
            tags = new ArrayList<>();
        }
        showStickerFragment(tags);
        Analytics.logEvent(AppContext.getContext(), "PhotoSave", "Tag", "Done", "Click");
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Same as launch with no template id.
     */
    public static void start(Activity activity, Uri photoUrl, ArrayList<String> tags, String portal) {
        launch(activity, photoUrl, tags, null, portal);
    }

    /**
     * Any exception while building or starting the intent, such as photoUri being null at
     * toString, is caught and ignored, so nothing is launched. An empty template id is left out of
     * the extras, so onCreate reads null for it.
     */
    public static void launch(Activity context, Uri photoUri, ArrayList<String> tags, String templateId, String portal) {
        try {
            Intent intent = new Intent(context, PhotoSaveActivity.class);
            intent.putExtra("photo_url", photoUri.toString());
            if (!StringUtils.isEmpty(templateId)) {
                intent.putExtra("template_id", templateId);
            }
            intent.putExtra("portal", portal);
            intent.putStringArrayListExtra("photo_tags", tags);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }


    private void showStickerFragment(ArrayList<String> tags) {
        // One StickerFragment instance is reused across swaps; its arguments are overwritten each
        // time before it is put back in the slot.
        if (stickerFragment == null) {
            stickerFragment = new StickerFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("photo_url", photoUrl);
        bundle.putStringArrayList("photo_tags", tags);
        bundle.putString("portal", portal);
        if (!StringUtils.isEmpty(templateId)) {
            bundle.putString("template_id", templateId);
        }
        stickerFragment.setArguments(bundle);

        titleBar.setTitle(getString(R.string.new_stickers));
        doneButton.getTextView().setVisibility(View.INVISIBLE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, stickerFragment);
        fragmentTransaction.commit();

        // Clearing the reference tells onBackPressed and onDoneClicked that the tag editor is no
        // longer the active step.
        if (supplyTagFragment != null) {
            supplyTagFragment = null;
        }
    }

    /**
     * Each call creates a fresh editor seeded with selectedTags, so nothing is kept from an
     * earlier visit.
     */
    void showSupplyTagFragment(ArrayList<String> selectedTags) {
        supplyTagFragment = new TagEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("photo_url", photoUrl);
        bundle.putStringArrayList("photo_tags", selectedTags);
        supplyTagFragment.setArguments(bundle);

        titleBar.setTitle(getString(R.string.pack_info_supply_tag_tip));
        doneButton.getTextView().setVisibility(View.VISIBLE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, supplyTagFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back from a visible tag editor returns to the sticker step with the edited tags instead
        // of leaving the activity.
        if (supplyTagFragment != null && supplyTagFragment.isVisible()) {
            showStickerFragment(new ArrayList<>(supplyTagFragment.getTags()));
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        photoUrl = getIntent().getStringExtra("photo_url");
        portal = getIntent().getStringExtra("portal");
        templateId = getIntent().getStringExtra("template_id");
        // Null if the extra was absent or null; the value is passed unchanged to the first sticker
        // fragment.
        photoTags = getIntent().getStringArrayListExtra("photo_tags");
        initViews();
        Analytics.logEvent(AppContext.getContext(), "PhotoSave", "Open");
    }
}
