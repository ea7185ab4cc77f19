/*
 * Shows the result of a saved meme and lets the user edit its tags, switching one fragment
 * container between a StickerResultFragment and a TagEditorFragment. The photo URL, template id
 * and starting tags come from intent extras read in onCreate. showTagFragment swaps in the tag
 * editor and reveals the Done action. Done or back copies the edited tags and rebuilds the result
 * screen with them, hiding Done again.
 */
package com.bratelio.sticker.editor.meme;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import titlebar.TitleBar;

import app.maker.textedit.TagEditorFragment;

import app.analytics2.Analytics;

import app.base.BaseActivity;
import core.AppContext;

import java.util.ArrayList;

public class MemeSaveActivity extends BaseActivity {

	private TagEditorFragment tagFragment;
	/**
	 * Reused across swaps; only its arguments are replaced each time.
	 */
	private StickerResultFragment resultFragment;
	private String photoUrl;
	private ArrayList<String> tags;
	private String templateId;
	private TitleBar.TitleBarAction doneButton;
	private CustomTitleBar titleBar;

	private void setupViews() {
		titleBar = findViewById(R.id.title_bar);

		doneButton = new TitleBar.TitleBarAction(this, getString(R.string.done));
		doneButton.setTextColor(getResources().getColor(R.color.colorAccent));
		doneButton.getTextView().getPaint().setFakeBoldText(true);
		doneButton.setOnClickListener(v ->onDoneClick(v));
		doneButton.getTextView().setVisibility(View.INVISIBLE);

		TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
				.backgroundColor(getResources().getColor(R.color.titlebar_bg))
				.titleColor(getResources().getColor(R.color.titlebar_title_color))
				.onBackClick(v -> onBackClick(v))
				.backIcon(R.drawable.thin_back)
				.rightAction(doneButton)
				.showBack(true)
				.build();
		titleBar.setConfig(config);
	}

	private void initPage(){
		setupViews();
		showResultFragment(tags);
	}

	private void onDoneClick(View view) {
		// The tags are copied into a new list so the result fragment does not share the editor's
		// list; with no editor, an empty list is sent.
		ArrayList<String> tags = tagFragment != null ? new ArrayList<>(tagFragment.getTags()) : new ArrayList<>();
		showResultFragment(tags);
		Analytics.logEvent(AppContext.getContext(), "MemeSave", "Tag", "Done", "Click");
	}

	private void onBackClick(View view) {
		onBackPressed();
	}

	/**
	 * Rebuilds the arguments on every call, so the result screen always shows the latest tags with
	 * the same URL and template id.
	 */
	private void showResultFragment(ArrayList<String> tags) {
		if(resultFragment == null) {
			resultFragment = new StickerResultFragment();
		}
		Bundle args = new Bundle();
		args.putString("photo_url", photoUrl);
		args.putString("photo_template_id", templateId);
		args.putStringArrayList("photo_tags", tags);
		resultFragment.setArguments(args);

		titleBar.setTitle(getString(R.string.new_stickers));
		doneButton.getTextView().setVisibility(View.INVISIBLE);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, resultFragment);
		transaction.commit();

		// Clearing tagFragment marks the editor as gone, so back closes the activity and Done
		// would send an empty list.
		if(tagFragment == null) return;
		tagFragment = null;
	}

	/**
	 * Always creates a fresh editor, seeded with the tags passed in rather than any earlier edits.
	 */
	void showTagFragment(ArrayList<String> tags) {
		tagFragment = new TagEditorFragment();
		Bundle args = new Bundle();
		args.putString("photo_url", photoUrl);
		args.putStringArrayList("photo_tags", tags);
		tagFragment.setArguments(args);

		titleBar.setTitle(getString(R.string.pack_info_supply_tag_tip));
		doneButton.getTextView().setVisibility(View.VISIBLE);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, tagFragment);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// While the tag editor is visible, back returns to the result screen with the edited tags
		// instead of closing the activity.
		if(tagFragment != null && tagFragment.isVisible()) {
			showResultFragment(new ArrayList<>(tagFragment.getTags()));
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);

		photoUrl = getIntent().getStringExtra("photo_url");
		templateId = getIntent().getStringExtra("photo_template_id");
		// Null when the extra is absent, and passed on to the result fragment as is.
		tags = getIntent().getStringArrayListExtra("photo_tags");

		initPage();
		Analytics.logEvent(AppContext.getContext(), "MemeSave", "Open");
	}
}
