package com.bratelio.sticker.editor.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import com.bratelio.sticker.moudle.maker.anim.AnimMakerActivity;
import com.bratelio.sticker.widgets.CustomTitleBar;

import titlebar.TitleBar;

import app.analytics2.Analytics;

import app.base.BaseActivity;
import core.AppContext;

public class PhotoCutActivity extends BaseActivity {
	private PhotoCutFragment cutFragment;
	private String photoUrl;
	private TitleBar.TitleBarAction doneButton;

	private void showCutFragment() {
		cutFragment = new PhotoCutFragment();
		Bundle args = new Bundle();
		args.putString("photo_url", photoUrl);
		cutFragment.setArguments(args);
		// The callback is set before the commit, so it is in place when the fragment is attached.
		cutFragment.setCallback(new PhotoCutFragment.PhotoCutCallback() {
			@Override
			public void onCut(Uri target) {
				if(target == null) {
					AnimMakerActivity.start(PhotoCutActivity.this, "file://" + cutFragment.getOutputUri().toString());
				} else {
					AnimMakerActivity.start(PhotoCutActivity.this, "file://" + target.toString());
				}
			}

			@Override
			public void onLoadStart() {
				if(doneButton != null) doneButton.getTextView().setEnabled(false);
			}

			@Override
			public void onLoadEnd() {
				if(doneButton != null) doneButton.getTextView().setEnabled(true);
			}
		});

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, cutFragment);
		transaction.commit();
	}

	private void setupTitleBar() {
		doneButton = new TitleBar.TitleBarAction(this, getString(R.string.next));
		doneButton.setTextColor(getResources().getColor(R.color.colorAccent));
		doneButton.getTextView().getPaint().setFakeBoldText(true);
		doneButton.setOnClickListener(v -> onSkipClick(v));

		CustomTitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
				.backgroundColor(getResources().getColor(R.color.titlebar_bg))
				.titleColor(getResources().getColor(R.color.titlebar_title_color))
				.onBackClick(v -> onBackClick(v))
				.rightAction(doneButton)
				.backIcon(R.drawable.thin_back)
				.showBack(true)
				.build());
		titleBar.setTitle(getString(R.string.editor_cut_out));
	}

	private void initPage() {
		setupTitleBar();
		showCutFragment();
	}

	/**
	 * The skip is logged even when no fragment exists, in which case nothing is opened.
	 */
	private void onSkipClick(View v) {
		Analytics.logEvent(AppContext.getContext(), "PhotoCut", "Skip");
		if(cutFragment == null) return;
		AnimMakerActivity.start(this, "file://" + cutFragment.getOutputUri().toString());
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	/**
	 * Any failure while building or starting the intent, such as a null uri, is swallowed and
	 * nothing opens.
	 */
	public static void start(Activity context, Uri uri) {
		try {
			Intent intent = new Intent(context, PhotoCutActivity.class);
			intent.putExtra("photo_url", uri.toString());
			context.startActivity(intent);
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		// When interceptBack returns true, the fragment has handled back and the activity stays
		// open.
		if(cutFragment != null && cutFragment.interceptBack()) return;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);

		photoUrl = getIntent().getStringExtra("photo_url");
		initPage();
		Analytics.logEvent(AppContext.getContext(), "PhotoCut", "Open");
	}
}
