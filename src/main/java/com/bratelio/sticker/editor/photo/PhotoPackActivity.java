/*
 * Shows a PackFragment under a title bar titled for adding to WhatsApp, forwarding the "pack_id"
 * and "from_anim" extras as fragment arguments. onCreate sets the shared activity_common layout,
 * builds the title bar, commits the fragment and logs an open event.
 */
package com.bratelio.sticker.editor.photo;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dratetia.personal.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import titlebar.TitleBar;

import pages.PackFragment;

import app.analytics2.Analytics;

import app.base.BaseActivity;
import core.AppContext;

public class PhotoPackActivity extends BaseActivity {

	private void showPackFragment() {
		Fragment fragment = new PackFragment();
		Bundle args = new Bundle();
		args.putString("pack_id", getIntent().getStringExtra("pack_id"));
		// A missing from_anim extra defaults to false, and a missing pack_id is passed on as null.
		args.putBoolean("from_anim", getIntent().getBooleanExtra("from_anim", false));
		fragment.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
	}

	private void setupTitleBar() {
		CustomTitleBar titleBar = findViewById(R.id.title_bar);
		// There is no right action here, only the back arrow.
		titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
				.backgroundColor(getResources().getColor(R.color.titlebar_bg))
				.titleColor(getResources().getColor(R.color.titlebar_title_color))
				.onBackClick(v -> onBackClick(v))
				.backIcon(R.drawable.thin_back)
				.showBack(true)
				.build());
		titleBar.setTitle(getString(R.string.add_to_whatsapp));
	}

	private void initPage() {
		setupTitleBar();
		showPackFragment();
	}

	/**
	 * Sending the back arrow through onBackPressed makes it act like the system back key.
	 */
	private void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initPage, since it provides title_bar and
		// fragment_content.
		setContentView(R.layout.activity_common);

		initPage();
		Analytics.logEvent(AppContext.getContext(), "PhotoPack", "Open");
	}
}
