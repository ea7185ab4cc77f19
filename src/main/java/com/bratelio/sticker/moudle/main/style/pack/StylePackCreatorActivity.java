/*
 * Creates a new local sticker pack from a name and creator entered by the user. A submit tap runs
 * a task through ThreadUtils.runDelayed, which checks that both trimmed fields are at least 3
 * characters long. On bad input it shows an error tip and hides it 3000 ms later. On good input it
 * shows a loading dialog, builds the pack with PackHelper, and 1000 ms later finishes the screen,
 * opening the new pack if the "need_2_detail" extra allows. A failed creation dismisses the dialog
 * and shows a retry message, and onDestroy dismisses any dialog still showing.
 */
package com.bratelio.sticker.moudle.main.style.pack;

import com.bratelio.sticker.utils.KeyboardUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.base.BaseActivity;
import app.base.ContentOpener;

import app.analytics2.Analytics;

import core.AppContext;

import app.config2.RemoteConfigLoader;

import com.calrolin.common.utils.ThreadUtils;
import com.dratetia.personal.R;
import com.bratelio.sticker.pojo.StickerPack;

import app.dialog2.LoadingDialog;

import java.util.Arrays;

import app.sticker2.PackHelper;

import com.calrolin.common.utils.ThreadUtils.Task;
import com.calrolin.common.utils.ThreadUtils.UiTask;

import tips.TipUtil;

public class StylePackCreatorActivity extends BaseActivity {

    private EditText nameInput;
    private EditText creatorInput;
    private SwitchCompat animSwitch;

    /**
     * Read from the "need_2_detail" intent extra and true when the extra is missing; it decides
     * whether the new pack is opened after creation.
     */
    private boolean needDetail = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_pack_creator);

        needDetail = getIntent().getBooleanExtra("need_2_detail", true);
        initViews();

        Analytics.logEvent("StylePackCreator_Open");
    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops the loading dialog from outliving the activity when the activity
        // is destroyed after a successful submit.
        LoadingDialog.dismissCurrent();
        super.onDestroy();
    }

    private void initViews() {
        View submitBtn = findViewById(R.id.submit_btn);
        nameInput = findViewById(R.id.name_input);
        creatorInput = findViewById(R.id.creator_input);
        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClick);
        submitBtn.setOnClickListener(this::onSubmitClick);

        KeyboardUtils.showSoftKeyboard(this, nameInput);
        animSwitch = findViewById(R.id.anim_switch);
        // The animation toggle is visible only when remote config reports animation support, but
        // submitPack still reads its checked state either way.
        animSwitch.setVisibility(RemoteConfigLoader.getInstance().isAnimationSupported() ? View.VISIBLE : View.GONE);
    }

    private void onCloseClick(View view) {
        // Hides the keyboard for both inputs before leaving, because the keyboard is forced open
        // in initViews.
        KeyboardUtils.hideKeyboardForViews(this, Arrays.asList(creatorInput, nameInput));
        onBackPressed();

        Analytics.logEvent("StylePackCreator_Btn_Close_Click");
    }

    private void onSubmitClick(View v) {
        submitPack();
    }

    /**
     * Called from the delayed creation task, so the finish, the navigation and the analytics are
     * posted to the UI thread.
     */
    private void onAddSucceeded(String identifier) {
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                StylePackCreatorActivity.this.finish();
                if (needDetail) {
                    // The application context is used because this activity has just been
                    // finished.
                    ContentOpener.openPack(AppContext.getContext(), identifier, "StyleCreator");
                }

                Analytics.logEvent("StylePackCreator_Btn_Submit_Click");
            }
        }, 0, 0);
    }

    private void onAddFailed() {
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                LoadingDialog.dismissCurrent();
                ToastUtils.showMessage(StylePackCreatorActivity.this, "Add Failed, Please try again!");
            }
        }, 0, 0);
    }

    private void submitPack() {
        ThreadUtils.runDelayed(new Task() {
            @Override
            public void run() {
                String name = nameInput.getText().toString().trim();
                String creator = creatorInput.getText().toString().trim();

                // Both fields are trimmed first, so "  abc " passes as "abc", while a name of "ab"
                // (length 2) is rejected.
                if (StringUtils.isEmpty(creator) || creator.length() < 3 || StringUtils.isEmpty(name) || name.length() < 3) {
                    TipUtil.show(findViewById(R.id.input_error_tip), 3, null);
                    // The tip hides itself after 3000 ms, and no pack is created on this path.
                    ThreadUtils.runDelayed(() -> showInputError(), 3000);
                    return;
                }

                LoadingDialog.showLoadingDialogWith(StylePackCreatorActivity.this, false);
                StickerPack pack = PackHelper.createLocalPack(name, creator, animSwitch.isChecked());

                // A null pack means creation failed, and onAddFailed closes the loading dialog
                // shown just above.
                if (pack == null) {
                    onAddFailed();
                    return;
                }

                // Success is reported after a 1000 ms delay, with the loading dialog still showing
                // until the activity is destroyed.
                ThreadUtils.runDelayed(() -> onPackCreated(pack), 1000);
            }

            private void showInputError() {
                TipUtil.hide(findViewById(R.id.input_error_tip), 1, null);
            }

            private void onPackCreated(StickerPack pack) {
                onAddSucceeded(pack.getIdentifier());
            }

        }, 0);
    }

}
