/*
 * Opens the meme editor once a template sticker is available, passing it through the shared
 * AppContext store rather than intent extras. start and startWithSticker clear any old
 * "meme_template" entry, then store either the full template or only its templateId before
 * launching. onCreate builds the title bar, then initTemplate either shows the EditorFragment at
 * once or fetches the template by id on a background thread. That fetch falls back to the
 * repository's default template, and if there is none, to an error dialog that closes the screen.
 * The Done action forwards to the fragment's submit.
 */
package com.bratelio.sticker.editor.meme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import dialog.LoadingDialogs;
import dialog.WarningDialog;

import com.calrolin.common.utils.ThreadUtils;
import com.dratetia.personal.R;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.widgets.CustomTitleBar;

import titlebar.TitleBar;

import app.analytics2.Analytics;

import util.ClickGuard;
import util.EmptyChecks;

import app.base.BaseActivity;
import log.Logger;

import core.AppContext;

import repository.StickerRepository;

import tasks.BackgroundTask;
import com.calrolin.common.utils.ThreadUtils.UiTask;

public class MemeEditorActivity extends BaseActivity {
	/**
	 * Created only once a template is known; Done clicks call submit on it.
	 */
	private EditorFragment editorFragment;
	private TitleBar.TitleBarAction doneButton;

	/**
	 * Posts the fragment swap to the UI thread so it can also be called from the background fetch;
	 * each call replaces whatever sits in fragment_content with a new EditorFragment.
	 */
	private void loadEditorFragment() {
		ThreadUtils.runOnUi(new UiTask() {
			@Override
			public void execute() {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				editorFragment = new EditorFragment();
				transaction.replace(R.id.fragment_content, editorFragment);
				transaction.commit();
			}
		}, 0L, 0L);
	}
	private void setupTitleBar() {
		doneButton = new TitleBar.TitleBarAction(this, getResources().getString(R.string.done));
		doneButton.setTextColor(getResources().getColor(R.color.progress_btn_green));
		doneButton.getTextView().getPaint().setFakeBoldText(true);
		doneButton.getTextView().setTextSize(18);
		doneButton.setOnClickListener(v -> onDoneClick(v));

		CustomTitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
				.backgroundColor(getResources().getColor(R.color.titlebar_bg))
				.titleColor(getResources().getColor(R.color.titlebar_title_color))
				.rightAction(doneButton)
				.onBackClick(v -> onBackClick(v))
				.backIcon(R.drawable.thin_back)
				.showBack(true)
				.build());
		titleBar.setTitle(getString(R.string.edit_image));
	}

	/**
	 * A full OnlineSticker already stored opens the editor directly; otherwise the stored id is
	 * fetched, and with no id the default template's id is stored first. If there is no default
	 * either, the error dialog is shown and nothing is fetched.
	 */
	private void initTemplate() {
		Object template = AppContext.get("meme_template");
		if(template instanceof OnlineSticker) {
			loadEditorFragment();
		} else {
			if(EmptyChecks.isEmpty(AppContext.get("meme_template_id"))) {
				OnlineSticker defaultTemplate = StickerRepository.getDefaultTemplate();
				if(defaultTemplate == null) {
					showLoadError();
					return;
				}
				AppContext.put("meme_template_id", defaultTemplate.getTemplateId());
			}
			// The loading dialog stays up until fetchTemplate's background task hides it.
			LoadingDialogs.show(this);
			fetchTemplate((String) AppContext.get("meme_template_id"));
		}
	}

	private void onDoneClick(final View view) {
		// Taps that ClickGuard judges too fast are dropped, so submit is not run twice.
		if(ClickGuard.isFastClick(view)) return;
		editorFragment.submit();
	}

	private void onBackClick(View v) {
		finish();
	}

	private void fetchTemplate(final String templateId) {
		// The repository lookups run off the UI thread; the dialog is hidden before either
		// outcome, so it never outlives the attempt.
		ThreadUtils.runBackground(new BackgroundTask() {
			@Override
			public void run() {
				OnlineSticker temp = StickerRepository.getTemplate(templateId, 5000);
				LoadingDialogs.hide();
				//使用默认模板
				if(temp == null) {
					temp = StickerRepository.getDefaultTemplate();
					if(temp == null) {
						showLoadError();
						return;
					} else {
						// The stored id is replaced with the default's so it matches the template
						// actually stored below.
						AppContext.put("meme_template_id", temp.getTemplateId());
					}
				}
				// The template is stored before the fragment is created, the same order start uses
				// when it stores a full template.
				AppContext.put("meme_template", temp);
				loadEditorFragment();
			}
		}, 0L);
	}

	private void showLoadError() {
		// Built on the UI thread because the background fetch also calls this. The dialog cannot
		// be cancelled, so its single button is the only way out, and it dismisses the dialog and
		// finishes the activity.
		ThreadUtils.runOnUi(new UiTask() {
			@Override
			public void execute() {
				final WarningDialog dialog = new WarningDialog(MemeEditorActivity.this);
				dialog.setTitle(getString(R.string.warning_tip));
				dialog.setMessage(getString(R.string.editor_cut_error_msg));
				dialog.setCancelable(false);

				dialog.setOneButton();
				dialog.setPositiveListener(v -> onOk(dialog, v));
				dialog.show();
			}

			private void onOk(WarningDialog dialog, View v) {
				dialog.dismiss();
				MemeEditorActivity.this.finish();
			}
		}, 0L, 0L);
	}

	/**
	 * A null context falls back to the application context, which is not an Activity and so gets
	 * FLAG_ACTIVITY_NEW_TASK. Removing the old "meme_template" first makes initTemplate take the
	 * id path when only an id is passed. Any exception, such as the NullPointerException from a
	 * null data, is logged and nothing is launched.
	 */
	public static void start(Context context, String portal, OnlineSticker data) {
		try {
			if(context == null) {
				context = AppContext.getContext();
			}
			Intent intent = new Intent(context, MemeEditorActivity.class);
			if(!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("portal", portal);
			AppContext.remove("meme_template");

			// A flag of 1 means data is itself the template. Otherwise only a non-empty flag
			// stores its templateId and launches; an empty flag starts nothing.
			if(data.getIsTemplate() == 1) {
				AppContext.put("meme_template", data);
				context.startActivity(intent);
			} else {
				if(!EmptyChecks.isEmpty(data.getIsTemplate())) {
					AppContext.put("meme_template_id", data.getTemplateId());
					ContextCompat.startActivity(context, intent, null);
				}
			}
		} catch (Exception e) {
			Logger.e("Editor.Meme", "start: ", e);
		}
	}

	/**
	 * Same handoff as start, but without the null-context fallback, the portal extra or the
	 * exception guard.
	 */
	public static void startWithSticker(Context context, OnlineSticker data) {
		Intent intent = new Intent(context, MemeEditorActivity.class);
		if(!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		AppContext.remove("meme_template");
		if(data.getIsTemplate() == 1) {
			AppContext.put("meme_template", data);
			context.startActivity(intent);
		} else {
			if(!EmptyChecks.isEmpty(data.getIsTemplate())) {
				AppContext.put("meme_template_id", data.getTemplateId());
				context.startActivity(intent);
			}
		}
	}

	protected void setDoneEnabled(boolean enable) {
		doneButton.getTextView().setEnabled(enable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so setupTitleBar can find title_bar and fragment_content exists
		// before initTemplate may replace into it.
		setContentView(R.layout.activity_common);

		setupTitleBar();
		initTemplate();
		Analytics.logEvent(AppContext.getContext(), "MemeEditor", "Open");
	}
}
