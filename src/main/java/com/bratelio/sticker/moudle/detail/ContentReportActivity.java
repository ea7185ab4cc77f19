/*
 * Lets the user report a sticker pack or a single sticker by toggling category chips and typing
 * optional text. initViews builds one chip per entry in reportTagResIds and wires the submit
 * button, and each chip toggles its tag code in selectedTags. On submit the target object is read
 * from AppContext, and the tags and text go through the matching API call plus a local helper
 * update. The activity then shows a success toast and closes.
 */
package com.bratelio.sticker.moudle.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.internal.FlowLayout;
import com.dratetia.personal.R;
import app.analytics2.Analytics;
import app.base.BaseActivity;
import app.sticker.cloud.UgcPackHelper;
import app.sticker2.LocalStickerHelper;
import tenor.OnlineStickerApi;
import tenor.RalmeLorApi;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.widgets.CustomTitleBar;

import core.AppContext;
import titlebar.TitleBar;
import java.util.ArrayList;
import java.util.List;

public class ContentReportActivity extends BaseActivity {
	/**
	 * Display order of the chip labels; index i pairs with getReportTag(i), so reordering either
	 * one changes which code a label sends. For example the first chip shows report_tag_2 and
	 * sends "minors".
	 */
	private static final int[] reportTagResIds = new int[]{
			R.string.report_tag_2,
			R.string.report_tag_4,
			R.string.report_tag_1,
			R.string.report_tag_3
	};
	private List<String> selectedTags = new ArrayList<>();

	/**
	 * Any index outside 0–3 yields "no"; the loop in initViews only passes 0 to 3.
	 */
	private String getReportTag(int index) {
		switch (index) {
			case 0:
				return "minors";
			case 1:
				return "porn";
			case 2:
				return "drugs";
			case 3:
				return "violence";
			default:
				return "no";
		}
	}

	private void setupTitleBar() {
		CustomTitleBar titleBar = findViewById(R.id.title_bar);

		TitleBar.Config.Builder builder = new TitleBar.Config.Builder();
		builder.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
		builder.setTitleColor(getResources().getColor(R.color.titlebar_title_color));
		builder.setBackListener(this::onBackClicked);
		builder.setBackIcon(R.drawable.thin_back);
		builder.setShowBack(true);
		titleBar.setConfig(builder.build());
		titleBar.setTitle(getString(R.string.report_pack_tip));
	}

	private void initViews() {
		EditText reportContent = findViewById(R.id.report_content);
		FlowLayout tagContainer = findViewById(R.id.tag_container);
		tagContainer.removeAllViews();
		for (int i = 0; i < reportTagResIds.length; ++i) {
			View tagView = LayoutInflater.from(this).inflate(R.layout.pack_report_tag_item_view, null);
			TextView tagTextView = tagView.findViewById(R.id.tag_tv);
			// Taken per iteration so that each chip's listener toggles its own tag.
			String tag = getReportTag(i);
			tagTextView.setText(getString(reportTagResIds[i]));
			tagTextView.setOnClickListener(view -> toggleTag(tag, tagTextView, view));
			tagContainer.addView(tagView);
		}

		findViewById(R.id.report_btn).setOnClickListener(view -> onSubmitClicked(reportContent, view));

		// Showing the keyboard is best effort; any exception here is ignored.
		try {
			reportContent.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(reportContent, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception ignored) {
		}
	}

	private void onBackClicked(View view) {
		onBackPressed();
	}

	private void toggleTag(String tag, TextView v, View view) {
		// Add happens only when the tag is absent, so toggling never creates duplicates;
		// setSelected then mirrors list membership so the chip highlight tracks it.
		if (selectedTags.contains(tag)) {
			selectedTags.remove(tag);
		} else {
			selectedTags.add(tag);
		}
		v.setSelected(selectedTags.contains(tag));
	}

	private void onSubmitClicked(EditText reportContent, View view) {
		submitReport(reportContent.getText().toString());
	}

	private void submitReport(String content) {
		// The target comes from AppContext. A pack under "report_online_pack" takes precedence
		// over a sticker under "report_online_sticker".
		if (AppContext.getObject("report_online_pack") instanceof OnlineStickerPack) {
			reportPack(content);
		} else if (AppContext.getObject("report_online_sticker") instanceof OnlineSticker) {
			reportSticker(content);
		}
		// The toast and finish run even when neither key holds a matching object, so submitting
		// with no target still closes the screen.
		ToastUtils.show(this, "Report Success!");
		this.finish();
	}

	private void reportPack(String content) {
		Analytics.logEvent(AppContext.getContext(), "Pack", "Report", "Submit");

		OnlineStickerPack pack = (OnlineStickerPack) AppContext.getObject("report_online_pack");
		if (!StringUtils.isEmpty(content)) {
			// Appended whenever text was entered, before the null check below, so the tag list
			// records that free text accompanies the report.
			selectedTags.add("user_input");
		}
		if (pack == null) {
			return;
		}

		// The same pack identifier drives both the remote operation and the local UgcPackHelper
		// update.
		RalmeLorApi.operatePackWithTags(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(3), selectedTags, content, 0);
		UgcPackHelper.togglePackType(pack.getIdentifier(), 3);
	}

	private void reportSticker(String content) {
		Analytics.logEvent(AppContext.getContext(), "Sticker", "Report", "Submit");

		OnlineSticker sticker = (OnlineSticker) AppContext.getObject("report_online_sticker");
		if (!StringUtils.isEmpty(content)) {
			selectedTags.add("user_input");
		}
		// Reached only after submitReport's instanceof check on the same AppContext key, which a
		// null value cannot pass.
		OnlineStickerApi.recordOperationWithTags(sticker, OnlineStickerApi.StickerOperation.REPORT, selectedTags, content);
		LocalStickerHelper.reportStickers(sticker.getId());
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pack_report);
		setupTitleBar();
		initViews();
	}
}
