/*
 * Collects extra details for an online sticker pack (a name of at least 5 characters, up to 5 tags
 * and Facebook/Instagram handles) and sends them with RalmeLorApi.supplyPackInfo. The pack arrives
 * through AppContext under the key given in the "supply_pack_key" extra, and the screen closes at
 * once if no OnlineStickerPack is found there. Text watchers keep the submit and add-tag buttons
 * in step with the typed input. The `tags` list is the shared state: addTag and the delete popup
 * change it, and refreshTags rebuilds the flow layout from it after each change.
 */
package com.bratelio.sticker.moudle.detail;

import app.base.BaseActivity;
import app.analytics2.Analytics;
import app.dialog2.ProgressDialog2;
import app.sticker.CustomTagStore;
import app.sticker.ui3.SimpleTextWatcher;
import tenor.RalmeLorApi;
import core.AppContext;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.internal.FlowLayout;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.User;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.R;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import java.util.ArrayList;
import java.util.List;

public class PackInfoSupplyActivity extends BaseActivity {
    private TextView tagCountHint;
    private View tipView;
    private EditText tagInput;
    private View addTagButton;
    private FlowLayout tagsLayout;
    private ImageView contactArrow;
    private View contactContainer;
    private EditText facebookInput;
    private TextView facebookPreview;
    private EditText instagramInput;
    private TextView instagramPreview;
    /**
     * Tags shown and submitted, in the order added; addTag keeps at most 5, each trimmed and at
     * least 3 characters long, and does not reject duplicates.
     */
    private List tags = new ArrayList<>();
    private EditText packNameInput;
    private TextView nameErrorText;
    private View submitButton;
    private OnlineStickerPack stickerPack;
    /**
     * Posted by refreshTags 2 seconds after the limit tip appears; the catch covers tipView still
     * being null.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override public void run() {
            try {
                tipView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }
    };

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pack_supply_layout);
        Intent dataIntent = getIntent();
        String stickerPackKey = dataIntent.getStringExtra("supply_pack_key");
        // The pack is read from AppContext and then its entry is removed, so the key serves this
        // one hand-off; with no key or a non-pack value, initViews never runs.
        if (!StringUtils.isEmpty(stickerPackKey)
            && AppContext.get(stickerPackKey) instanceof OnlineStickerPack) {
            stickerPack =
                (OnlineStickerPack) AppContext.get(stickerPackKey);
            AppContext.remove(stickerPackKey);
            initViews();
            Analytics.logEvent("PackInfoSupply_Open");
        } else {
            finish();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        try {
            // tipView is null when onCreate finished early without initViews, so the catch absorbs
            // that case while still cancelling any pending hide.
            tipView.removeCallbacks(hideTipRunnable);
        } catch (Exception e) {
        }
    }

    private void initViews() {
        submitButton = findViewById(R.id.submit);
        packNameInput = findViewById(R.id.pack_name_input);
        nameErrorText = findViewById(R.id.pack_name_empty_err);
        packNameInput.setOnFocusChangeListener((v, hasFocus) -> onPackNameFocusChanged(v, hasFocus));
        packNameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                String name = packNameInput.getText().toString().trim();
                // The trimmed name must have at least 5 characters, the same rule that
                // onPackNameFocusChanged and submit check.
                if (StringUtils.isEmpty(name) || name.length() < 5) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });

        tagsLayout = findViewById(R.id.tags_container);
        tagInput = findViewById(R.id.tag_input);
        addTagButton = findViewById(R.id.add_tag_button);
        tagCountHint = findViewById(R.id.tag_type_count_hint);
        tipView = findViewById(R.id.error_tip);
        tagInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                String inputString = tagInput.getText().toString().trim();
                // The button's state depends on both the text and the current tag count, so a
                // 3-character tag is still refused once 5 tags exist.
                if (!StringUtils.isEmpty(inputString)
                    && inputString.length() >= 3
                    && tags.size() < 5) {
                    addTagButton.setEnabled(true);
                } else {
                    addTagButton.setEnabled(false);
                }
                // The hint appears once the trimmed tag reaches 18 characters; nothing here stops
                // longer input.
                if (inputString.length() >= 18) {
                    tagCountHint.setVisibility(View.VISIBLE);
                } else {
                    tagCountHint.setVisibility(View.INVISIBLE);
                }
            }
        });


        tagInput.setOnEditorActionListener((v, actionId, event) -> onTagEditorAction(v, actionId, event));
        addTagButton.setOnClickListener(v -> onAddTagClick(v));

        contactArrow = findViewById(R.id.snsContactArrow);
        contactContainer = findViewById(R.id.contact_container);
        facebookInput = findViewById(R.id.snsFacebookInput);
        facebookPreview = findViewById(R.id.snsFacebookLink);
        facebookInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(facebookInput.getText().toString())) {
                    facebookPreview.setVisibility(View.INVISIBLE);
                } else {
                    facebookPreview.setVisibility(View.VISIBLE);
                    facebookPreview.setText("https://www.facebook.com/" + facebookInput.getText().toString());
                }
            }
        });
        if (stickerPack != null && !StringUtils.isEmpty(stickerPack.getName())) {
            packNameInput.setText(stickerPack.getName());
        }
        instagramInput = findViewById(R.id.snsInstInput);
        instagramPreview = findViewById(R.id.snsInstLink);
        instagramInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(instagramInput.getText().toString())) {
                    instagramPreview.setVisibility(View.INVISIBLE);
                } else {
                    instagramPreview.setVisibility(View.VISIBLE);
                    instagramPreview.setText("http://instagram.com/_u/" + instagramInput.getText().toString());
                }
            }
        });

        User.SNSInfo snsInfo = UserCenter.getInstance().getSnsInfo();
        facebookInput.setText(snsInfo.getFbName());
        instagramInput.setText(snsInfo.getInsName());
        // The contact section counts as expanded if either stored handle is non-empty.
        boolean expanded = !StringUtils.isEmpty(snsInfo.getFbName())
            || !StringUtils.isEmpty(snsInfo.getInsName());

        contactContainer.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
        contactArrow.setRotation(expanded ? 180.0f : 0.0f);
        contactArrow.setOnClickListener(v -> onContactToggleClick(v));

        findViewById(R.id.close).setOnClickListener(v -> onCloseClick(v));
        submitButton.setOnClickListener(v -> onSubmitClick(v));

        // Focus and the keyboard go to the name field at start; any failure is ignored so the
        // screen still opens.
        try {
            packNameInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(packNameInput, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }

        // Existing pack tags seed the list, so submitting without edits sends them back unchanged.
        if (!CollectionUtils.isEmptyCollection(stickerPack.getTags())) {
            this.tags.addAll(stickerPack.getTags());
            refreshTags();
        }
    }

    private void onPackNameFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            nameErrorText.setVisibility(View.INVISIBLE);
        } else {
            String packName = packNameInput.getText().toString().trim();
            // Leaving the field shows the error only for a too-short name; the error is hidden
            // again on the next focus, not as the user types.
            if (StringUtils.isEmpty(packName) || packName.length() < 5) {
                nameErrorText.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean onTagEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            addTag();
        }
        // Returning true consumes every editor action, not only Done, so other IME actions do
        // nothing in this field.
        return true;
    }

    private void onAddTagClick(View v) {
        addTag();
    }

    private void onContactToggleClick(View v) {
        // The state is read from the current visibility, so a click flips it: a visible container
        // is hidden and the arrow turned to 180 degrees, and the event says "Open" when it was
        // hidden before.
        boolean expanded = contactContainer.getVisibility() == View.VISIBLE;
        contactContainer.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
        contactArrow.setRotation(expanded ? 180.0f : 0.0f);
        Analytics.logEvent("PackInfoSupply_Contact_" + (!expanded ? "Open" : "Close"));
    }

    private void onCloseClick(View v) {
        onBackPressed();
        Analytics.logEvent("PackInfoSupply_Btn_Close_Click");
    }

    private void onSubmitClick(View v) {
        // Rapid repeat taps are dropped so submit cannot run twice for one gesture.
        if (ActivityUtils.isFastClick(v)) {
            return;
        }
        submit();
    }

    private void onTagViewClick(TextView tagItemView, String tag, View v) {
        showTagMenu(tagItemView, tag);
    }
    private void onTagDeleteClick(String tag, PopupWindow popupWindow, View v) {
        try {
            // remove(Object) drops only the first equal string, so with duplicates such as ["cat",
            // "cat"] one entry stays and is redrawn.
            tags.remove(tag);
            refreshTags();
            popupWindow.dismiss();
        } catch (Exception e) {
        }
    }

    private void refreshTags() {
        // Reaching the limit shows the tip; removing the pending hide before posting restarts the
        // 2-second timer on each refresh.
        if (this.tags.size() >= 5) {
            this.tipView.setVisibility(View.VISIBLE);
            this.tipView.removeCallbacks(hideTipRunnable);
            this.tipView.postDelayed(hideTipRunnable, 2000);
        } else {
            this.tipView.setVisibility(View.INVISIBLE);
        }

        this.addTagButton.setEnabled(this.tags.size() < 5);
        // All tag views are rebuilt from the list each time, and each click listener captures its
        // own tag string for the delete popup.
        this.tagsLayout.removeAllViews();
        for (String tag : (List<String>) this.tags) {
            View tagItemView = LayoutInflater.from(this).inflate(R.layout.tag_item_layout, null);
            TextView tagTextView = tagItemView.findViewById(R.id.tag_text);
            tagTextView.setText("#" + tag);
            tagTextView.setOnClickListener(
                v -> onTagViewClick(tagTextView, tag, v)
            );
            this.tagsLayout.addView(tagItemView);
        }
    }

    private void addTag() {
        String inputString = this.tagInput.getText().toString().trim();
        if (!StringUtils.isEmpty(inputString)
            && inputString.length() >= 3
            && tags.size() < 5) {
            // Clearing the input fires the text watcher, which disables the button; the explicit
            // disable below keeps it off whatever that watcher decided.
            this.tagInput.setText("");
            // The tag is stored in CustomTagStore before it is added to this pack's list.
            CustomTagStore.saveCustomTags(inputString);
            this.tags.add(inputString);
            refreshTags();
            addTagButton.setEnabled(false);
        }
    }

    private void showTagMenu(View tagView, String tag) {
        // The popup is focusable and outside-touchable, so a tap elsewhere dismisses it; tapping
        // its content deletes the tag.
        PopupWindow popupWindow = new PopupWindow(tagView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        View contentView = LayoutInflater.from(this).inflate(R.layout.tag_item_menu_layout, null);
        contentView.setOnClickListener(v -> onTagDeleteClick(tag, popupWindow, v));
        popupWindow.setContentView(contentView);
        // The negative y offset of padding_4 pulls the menu up by that amount, so it overlaps the
        // tag it was opened from.
        popupWindow.showAsDropDown(tagView, 0, -ActivityUtils.getDimenPixelSize(R.dimen.padding_4),
            Gravity.TOP|Gravity.CENTER_HORIZONTAL);
    }

    private void submit() {
        String packName = packNameInput.getText().toString().trim();
        // Same 5-character rule as the focus check; a short name only shows the error and sends
        // nothing.
        if (StringUtils.isEmpty(packName) || packName.length() < 5) {
            nameErrorText.setVisibility(View.VISIBLE);
            return;
        }
        ProgressDialog2.showWithMessage(this, getString(R.string.loading), false);

        // With an empty list the pack's own tags are left as they are, but the empty list is still
        // passed to supplyPackInfo.
        if (!CollectionUtils.isEmptyCollection(this.tags)) {
            if (stickerPack.getTags() == null) {
                stickerPack.setTags(new ArrayList<>(this.tags));
            } else {
                stickerPack.setTags(new ArrayList<>(this.tags));
            }
        }
        // A new SNSInfo is built from the stored one with the edited handles, saved to UserCenter
        // and sent with the pack.
        User.SNSInfo snsInfo = new User.SNSInfo(UserCenter.getInstance().getSnsInfo());
        snsInfo.setFbName(this.facebookInput.getText().toString());
        snsInfo.setInsName(this.instagramInput.getText().toString());
        UserCenter.getInstance().updateSnsInfo(snsInfo);
        RalmeLorApi.supplyPackInfo(stickerPack, packName, this.tags, snsInfo);
        // The dialog is dismissed as soon as supplyPackInfo returns, and the screen closes one
        // second later through onBackPressed.
        ProgressDialog2.dismissCurrent(this);
        ThreadUtils.runOnUiThreadDelayed(() -> onBackPressed(), 1000);
        Analytics.logEvent("PackInfoSupply_Btn_Submit_Click");
    }
}
