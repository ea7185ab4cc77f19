/*
 * Lets the user decorate a bitmap, looked up in AppContext through an intent key, with either a
 * text template (mode 0, meme) or a mask (mode 1, mask), then saves the result as a local sticker.
 * onCreate reads the mode and the ToolsMakerProcess from the intent, then builds the views, then
 * loads the bitmap, and each step depends on the one before it. A global layout listener keeps the
 * preview square and sized to the space left on screen. An ad for placement "meb1" is loaded,
 * auto-refreshed and rendered into stickerContainer, and that container's layout changes shrink
 * the image frame. On submit the capture view is snapshotted, scaled to a 512 square WebP on a
 * background thread, recorded through LocalStickerHelper and handed to the process's editor.
 */
package com.bratelio.sticker.moudle.maker.sticker;

import core.AppContext;

import events.EventParamsBuilder;

import adapter.MaskAdapter;
import adapter.MemeAdapter;

import ads.manager.AdManager;

import ads.model.AdInfo;
import ads.model.AdWrapper;

import ads2.AdLoadException;

import app.ads2.AdConfig2;
import app.ads2.AdRenderer;

import ads.listener.AdListener2;

import app.analytics2.Analytics;

import app.base.BaseActivity;
import app.base.ContentOpener;

import app.dialog2.MessageDialog;

import app.diversion.DiversionInfo;
import app.diversion.DiversionManager;

import app.lifecycle.StickerConstants;

import app.sticker.ui3.SimpleTextWatcher;

import app.sticker2.LocalStickerHelper;

import app.tools.ToolsAdMaker;

import app.ui.layout.LayoutType;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity;
import com.bratelio.sticker.moudle.maker.sticker.template.TextTemplate;
import com.bratelio.sticker.moudle.maker.sticker.widget.MaskForegroundImageView;
import com.bratelio.sticker.moudle.maker.sticker.widget.MaskImageView;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.GridSpacingItemDecoration;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import log.Logger2;

public class StickerEditorActivity extends BaseActivity {

    private ViewGroup stickerContainer;
    private ViewGroup listContainer;
    FrameLayout extendView;
    private ConstraintLayout rootLayout;
    /**
     * Shows the loaded bitmap and draws the selected mask over it. maskForegroundImage receives
     * the same mask resource, so the two must always be updated together.
     */
    private MaskImageView maskImage;
    private FrameLayout maskFrame;
    private MaskForegroundImageView maskForegroundImage;
    private ConstraintLayout previewLayout;
    private FrameLayout imageFrame;
    private ConstraintLayout editorLayout;
    private ConstraintLayout bottomLayout;
    private FrameLayout canvasFrame;
    /**
     * Custom view holding the chosen LayoutType plus the title and subtitle text. The two EditText
     * watchers push every keystroke into it, and showEditPanel reads its type to decide which
     * input rows to show.
     */
    private TextTemplate textTemplate;
    private RecyclerView maskList;
    private MaskAdapter maskAdapter;
    private RecyclerView memeList;
    private MemeAdapter memeAdapter;
    private TextView jumpText;

    //title subtitle
    private View editPanel;
    private View editToolbar;
    private EditText titleEdit;
    private EditText subTitleEdit;
    private View titleRow;
    private View subTitleRow;
    private View inputButton;
    private View captureView;
    /**
     * Copied from the intent extra "type" in onCreate. 0 selects the meme (text template) flow and
     * 1 selects the mask flow, and nearly every visibility choice and analytics event branches on
     * it.
     */
    private int editorMode = 0;
    private ToolsMakerProcess process;

    /**
     * Latest ad handed to showStickerPreview. Each new ad overwrites it.
     */
    private AdWrapper pendingSticker;

    private boolean isMemeMode() {
        return editorMode == 0;
    }

    /**
     * Leaves text-editing mode. The edit panel and toolbar become INVISIBLE rather than GONE, so
     * they keep their layout space, and the input button comes back only in meme mode.
     */
    private void showStickerList() {
        editPanel.setVisibility(View.INVISIBLE);
        editToolbar.setVisibility(View.INVISIBLE);

        memeList.setVisibility(View.VISIBLE);
        inputButton.setVisibility(isMemeMode() ? View.VISIBLE : View.GONE);
    }

    private void onInputButtonClick(View view) {
        Analytics.logEvent("MEME_Maker_Input_Btn");
        showEditPanel();
    }

    private void onTextOkClick(View view) {
        showStickerList();
        Analytics.logEvent("MEME_Maker_TextOk_Click");
    }

    /**
     * Delegates to onBackPressed, so this button either closes the edit panel or opens the exit
     * dialog, and only then logs the event for the current mode.
     */
    private void onBackButtonClick(View view) {
        onBackPressed();
        if (isMemeMode()) {
            Analytics.logEvent("MEME_Maker_Back_Click");
        } else {
            Analytics.logEvent("Mask_Maker_Back_Click");
        }
    }

    private void onSubmitClick(View view) {
        exportSticker();
    }

    /**
     * Tapping the image opens the text editor only in meme mode. In mask mode the tap does
     * nothing.
     */
    private void onImageClick(View view) {
        if (editorMode == 0) {
            showEditPanel();
            Analytics.logEvent("MEME_Maker_Image_Btn");
        }
    }

    private void initActionButtons() {
        View backBtn = findViewById(R.id.back_button);
        backBtn.setOnClickListener(v -> onBackButtonClick(v));

        View submitBtn = findViewById(R.id.action_finish);
        submitBtn.setOnClickListener(v -> {
            onSubmitClick(v);
        });
    }

    private void logInitViewSize() {
        Logger2.debug("StickerMakerEditor", "initView: after " + imageFrame.getLayoutParams().width + " " + imageFrame.getLayoutParams().height);
    }

    /**
     * Fires when stickerContainer's bounds change, for example when an ad is rendered into it. The
     * image frame gives up the same height the container gained, and its width is set equal to the
     * new height so it stays square. Example: bottom 900 and oldBottom 800 give offset 100, so a
     * 600×600 frame becomes 500×500. A container that shrinks gives a negative offset and the
     * frame grows by that amount.
     */
    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int offset = bottom - oldBottom;
        Logger2.debug("StickerMakerEditor", "onLayoutChange: new " + left + " " + top + " " + right + " " + bottom + " old  " + oldLeft + " " + oldTop + " " + oldRight + " " + oldBottom);
        Logger2.debug("StickerMakerEditor", "onLayoutChange: offset + " + offset + "");
        if (offset != 0) {
            Logger2.debug("StickerMakerEditor", "initView: before " + imageFrame.getLayoutParams().width + " " + imageFrame.getLayoutParams().height);
            imageFrame.getLayoutParams().height = imageFrame.getLayoutParams().height - offset;
            imageFrame.getLayoutParams().width = imageFrame.getLayoutParams().height;
            imageFrame.requestLayout();
            runOnUiThread(() -> logInitViewSize());
        }

    }

    private void initViews() {
        stickerContainer = findViewById(R.id.sticker_ad_content);
        listContainer = findViewById(R.id.sticker_list_content);
        rootLayout = findViewById(R.id.root);


        maskImage = findViewById(R.id.mask_image);
        maskFrame = findViewById(R.id.mask_image_frame);
        maskForegroundImage = findViewById(R.id.mask_image_fore);
        // The mask frame is shown here only for mode 1. editorMode must already be read from the
        // intent, which is why onCreate sets it before calling initViews.
        if (editorMode == 1) {
            maskFrame.setVisibility(View.VISIBLE);
        }

        previewLayout = findViewById(R.id.editor_image_preview_layout);
        imageFrame = findViewById(R.id.editor_image_frame);
        editorLayout = findViewById(R.id.editor_layout);
        bottomLayout = findViewById(R.id.sticker_list_frame);
        canvasFrame = findViewById(R.id.editor_root_layout);
        imageFrame.setOnClickListener(v -> onImageClick(v));
        stickerContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        captureView = findViewById(R.id.capture_view);
        textTemplate = findViewById(R.id.sticker_edit_view);
        textTemplate.setVisibility(View.VISIBLE);

        // These calls must come after the findViewById lookups above. updateViewVisibility touches
        // memeList, maskList and inputButton, which initMemeList and initMaskList assign.
        addLayoutListeners();
        initMemeList();
        initMaskList();
        updateViewVisibility();

        jumpText = findViewById(R.id.jump_anim);
        jumpText.setOnClickListener(v -> onJumpClick(v));

        extendView = findViewById(R.id.layout_extend);
        // The extend entry is considered only outside meme mode. It then appears only when the
        // "maker_choose" remote-config diversion reports true for the first of its install flags.
        if (getIntent().getIntExtra("type", 0) != 0) {
            DiversionInfo diversionInfo = DiversionManager.INSTANCE.fromRemoteConfig("maker_choose");
            View.OnClickListener listener = view -> onExtendClick(diversionInfo, view);
            if (diversionInfo.getInstallFlags().getFirst()) {
                extendView.setVisibility(View.VISIBLE);
                extendView.setOnClickListener(listener);
            } else {
                extendView.setVisibility(View.GONE);
            }
        } else {
            extendView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the preview square. Its side is the smaller of the screen width and the editor height
     * left after subtracting the canvas and root heights. Example: screen width 1080, editor 2000,
     * canvas 600 and root 500 give a limit of 900, so the side is 900. The listener is registered
     * on both rootLayout and canvasFrame, so it runs on either tree's layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Layout callbacks can still arrive while the activity is finishing, so it bails out
            // before touching views.
            if (ActivityUtils.isActivityGone(StickerEditorActivity.this)) {
                return;
            }

            int before = editorLayout.getHeight() - canvasFrame.getHeight() - rootLayout.getHeight();
            int dh = DisplayUtils.getScreenWidth(StickerEditorActivity.this);
            int targetWidth = Math.min(dh, before);


            Logger2.debug("StickerMakerEditor", "max height = " + before);
            Logger2.debug("StickerMakerEditor", "max width  = " + dh);

            // Resizing is skipped only when the preview height already equals the target and the
            // image frame is already target×target. Without this check, every requestLayout below
            // would trigger another global layout pass that resizes again.
            if (previewLayout.getHeight() != targetWidth) {
            } else {
                if (imageFrame.getWidth() != targetWidth
                        || imageFrame.getHeight() != targetWidth) {

                } else {
                    return;
                }
            }

            ViewGroup.LayoutParams params = previewLayout.getLayoutParams();
            params.height = targetWidth;
            previewLayout.setLayoutParams(params);

            params = imageFrame.getLayoutParams();
            params.width = targetWidth;
            params.height = targetWidth;
            imageFrame.setLayoutParams(params);

            // The sticker list gets at least the editor height minus the square preview and the
            // root height. With the numbers above, 2000 − 900 − 500 leaves a 600 px minimum.
            bottomLayout.setMinHeight(editorLayout.getHeight() - targetWidth - rootLayout.getHeight());
            editorLayout.requestLayout();
        }
    };

    /**
     * Leaves this editor for another making flow. If the default category is enabled it opens the
     * sticker gallery, otherwise it opens the make-pack screen tagged "SEditor". Either way this
     * activity finishes.
     */
    private void onJumpClick(View view) {
        if (editorMode == 0) {
            Analytics.logEvent("MEME_Maker_Jump_Click");
        } else {
            Analytics.logEvent("Mask_Maker_Jump_Click");
        }
        if (StickerConstants.defaultCategory.isEnabled()) {
            StickerGalleryActivity.start(asActivity());
        } else {
            ContentOpener.openMakePack(asActivity(), "SEditor", null);
        }
        finish();
    }

    private Activity asActivity() {
        return this;
    }

    private void onExtendClick(DiversionInfo diversionInfo, View v) {
        diversionInfo.launch(StickerEditorActivity.this, getString(R.string.stick_editor_create_sticker), "maker_extend");
        Analytics.logEventWithParams("StickerChoose_Extend_Click", EventParamsBuilder.create().put("portal", "meeditor").build());
    }

    /**
     * Paired with removeLayoutListeners: onResume adds the listener and onPause removes it, so
     * resizing happens only while the activity is in the foreground.
     */
    private void addLayoutListeners() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        canvasFrame.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void removeLayoutListeners() {
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        canvasFrame.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }


    @Override
    public void onBackPressed() {
        // Back first closes the text editor when it is on screen. Otherwise it asks for
        // confirmation before the edit is thrown away.
        if (editPanel.isShown()) {
            showStickerList();
        } else {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setTitle(getString(R.string.sticker_edit_exit_title));
            messageDialog.setMessage(getString(R.string.sticker_edit_exit_text));
            // The dialog cannot be cancelled, so the user must pick a button. The positive button
            // only dismisses it and stays in the editor, while the negative button dismisses it
            // and finishes.
            messageDialog.setCancelable(false);
            messageDialog.setPositiveClickListener(v -> messageDialog.dismiss());
            messageDialog.setNegativeClickListener(v -> onExitConfirmClick(messageDialog, v));
            messageDialog.show();
        }
    }

    private void onExitConfirmClick(MessageDialog messageDialog, View v) {
        messageDialog.dismiss();
        finish();
    }

    private void initMemeList() {
        memeList = findViewById(R.id.sticker_edit_text_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memeList.setLayoutManager(linearLayoutManager);

        memeAdapter = new MemeAdapter();
        // Item clicks choose a text layout type. Clicking the type already applied opens the text
        // editor instead (see applyTextTemplate).
        memeAdapter.setOnItemClickListener((layoutType, pos) -> applyTextTemplate(layoutType, pos));

        memeList.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.asp_0dp3), 1));
        memeList.setAdapter(memeAdapter);

        editPanel = findViewById(R.id.edit_panel);
        editToolbar = findViewById(R.id.edit_toolbar);
        titleEdit = findViewById(R.id.title_edit);
        subTitleEdit = findViewById(R.id.sub_title_edit);
        titleRow = findViewById(R.id.title_row);
        subTitleRow = findViewById(R.id.sub_title_row);

        // Each edit is copied straight into textTemplate, so the preview follows the typing.
        // showEditPanel's setText calls also pass through these watchers.
        titleEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textTemplate.setTitle(titleEdit.getText().toString());
            }
        });

        subTitleEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textTemplate.setSubTitle(subTitleEdit.getText().toString());
            }
        });

        inputButton = findViewById(R.id.input_btn_layout);
        inputButton.setOnClickListener(v -> onInputButtonClick(v));
        // The input button appears only in meme mode. Mask mode has no text to enter.
        inputButton.setVisibility(isMemeMode() ? View.VISIBLE : View.GONE);

        View doneView = findViewById(R.id.edit_ok);
        doneView.setOnClickListener(v -> onTextOkClick(v));
    }


    private void initMaskList() {
        maskList = findViewById(R.id.mask_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        maskList.setLayoutManager(linearLayoutManager);

        maskAdapter = new MaskAdapter();
        maskAdapter.setOnItemClickListener((data, pos) -> applyMaskSelection(data, pos));

        maskList.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.asp_0dp3), 1));
        maskList.setAdapter(maskAdapter);
    }

    /**
     * Switches the bottom area from the sticker list to the ad. Rendering into stickerContainer
     * changes its bounds, which in turn fires onLayoutChanged and shrinks the image frame.
     */
    private void showStickerPreview(AdWrapper adWrapper) {
        pendingSticker = adWrapper;
        View adView = View.inflate(this, R.layout.layout_tools_small_template_v2, null);
        AdRenderer.renderInto(this, stickerContainer, adView, adWrapper, "meb1");

        stickerContainer.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
    }

    /**
     * Scrolls a horizontal list so the clicked item ends up centred. Lists with fewer than 3 items
     * are left alone. The first item scrolls to position 0. The last index, or any index below 0,
     * scrolls to the end.
     */
    private void scrollToCenter(RecyclerView recyclerView, int count, int index) {
        if (count < 3) return;

        try {
            if (index < 1 || index >= count - 1) {
                if (index == 0) {
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(count - 1);
                }
                return;
            }

            // If the holder is not laid out, reading itemView throws. That exception is caught
            // below and only logged, so the list just does not scroll.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(index);
            //移动item到中心
            View view = viewHolder.itemView;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int itemWidth = view.getWidth();

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // Despite its name, this holds half the screen width, which is the horizontal centre
            // line.
            int screenWidth = outMetrics.widthPixels / 2;

            // Scrolls by the item's centre minus the screen centre. Example: an item at x = 700
            // with width 200 on a 1080 px screen scrolls by 700 − 540 + 100 = 260, which puts its
            // centre at 540.
            recyclerView.smoothScrollBy(location[0] - screenWidth + itemWidth / 2, 0);
        } catch (Exception e) {
            Logger2.error("StickerMakerEditor", "moveToCenter: ", e);
        }
    }

    /**
     * Shows the widgets for the current mode. textTemplate becomes INVISIBLE rather than GONE in
     * mask mode, so the capture view keeps its layout. Entering mask mode reapplies the adapter's
     * selected mask, while meme mode clears any mask from the image.
     */
    private void updateViewVisibility() {
        memeList.setVisibility(editorMode == 0 ? View.VISIBLE : View.GONE);
        textTemplate.setVisibility(editorMode == 0 ? View.VISIBLE : View.INVISIBLE);


        maskList.setVisibility(editorMode == 1 ? View.VISIBLE : View.GONE);

        inputButton.setVisibility(editorMode == 0 ? View.VISIBLE : View.GONE);

        if (editorMode == 1) {
            applyMaskSelection(maskAdapter.getSelectedMaskRes(), maskAdapter.getSelectedPosition());
        } else {
            maskImage.clearMask();
        }
    }

    /**
     * Applies a mask resource to both the background and foreground mask views and centres the
     * clicked item.
     */
    private void applyMaskSelection(int data, int pos) {
        scrollToCenter(maskList, maskAdapter.getItemCount(), pos);
        maskImage.setMaskRes(data);
        maskImage.invalidate();

        maskForegroundImage.setMaskRes(data);
        maskForegroundImage.invalidate();

        // maskList's tag holds the last clicked position, starting at 0 when no tag is set. That
        // row is refreshed so it can redraw its selection state, and then the tag moves to pos.
        // Example: click 2 then click 5, and the second click refreshes row 2 and stores 5.
        int lastPosition;
        if (maskList.getTag() == null) {
            lastPosition = 0;
        } else {
            lastPosition = (int) maskList.getTag();
        }
        maskAdapter.notifyItemChanged(lastPosition);
        maskList.setTag(pos);
    }

    private void applyTextTemplate(LayoutType type, int pos) {
        // A second click on the layout type already in use opens the text editor. The comparison
        // must run before setType, or it would always match.
        if (textTemplate.getType() == type) {
            showEditPanel();
        }
        textTemplate.setType(type);
        scrollToCenter(memeList, memeAdapter.getItemCount(), pos);

        // Tracks the last clicked row through memeList's tag, the same way as applyMaskSelection:
        // it defaults to 0, that row is refreshed, and then pos is stored.
        int lastPosition;
        if (memeList.getTag() == null) {
            lastPosition = 0;
        } else {
            lastPosition = (int) memeList.getTag();
        }
        memeAdapter.notifyItemChanged(lastPosition);
        memeList.setTag(pos);
    }

    /**
     * Enters text-editing mode by hiding the template list and input button and showing only the
     * input rows that the current layout type uses.
     */
    private void showEditPanel() {
        editPanel.setVisibility(View.VISIBLE);
        editToolbar.setVisibility(View.VISIBLE);
        memeList.setVisibility(View.INVISIBLE);
        inputButton.setVisibility(View.INVISIBLE);

        // T1_T_B and T1_B_B keep only the subtitle row. T1_T_T and T1_B_T keep only the title row.
        // Every other type shows both rows.
        switch (textTemplate.getType()) {
            default:
                titleRow.setVisibility(View.VISIBLE);
                subTitleRow.setVisibility(View.VISIBLE);
                titleEdit.setVisibility(View.VISIBLE);
                subTitleEdit.setVisibility(View.VISIBLE);
                break;
            case T1_T_B:
            case T1_B_B:
                titleRow.setVisibility(View.INVISIBLE);
                subTitleRow.setVisibility(View.VISIBLE);
                titleEdit.setVisibility(View.INVISIBLE);
                subTitleEdit.setVisibility(View.VISIBLE);
                break;
            case T1_T_T:
            case T1_B_T:
                titleRow.setVisibility(View.VISIBLE);
                subTitleRow.setVisibility(View.INVISIBLE);
                titleEdit.setVisibility(View.VISIBLE);
                subTitleEdit.setVisibility(View.INVISIBLE);
                break;
        }
        // The fields are reloaded from the template each time the panel opens, so they always
        // match what the preview shows.
        titleEdit.setText(textTemplate.getTitle());

        subTitleEdit.setText(textTemplate.getSubTitle());
        // Moves both cursors to the end of the text. Any exception from setSelection is ignored,
        // because the cursor position is cosmetic.
        try {
            titleEdit.setSelection(titleEdit.getText().length());
            subTitleEdit.setSelection(subTitleEdit.getText().length());
        } catch (Exception ex) {
        }
    }

    /**
     * Completion is reported to the process before the snapshot is taken, and it is reported even
     * when the snapshot then fails.
     */
    private void exportSticker() {
        if (captureView == null) {
            return;
        }

        if (editorMode == 0) {
            process.reportFinish("Meme");
        } else {
            process.reportFinish("Mask");
        }

        Bitmap captured;
        try {
            // The view's drawing cache is enabled and built, a bitmap the size of the view is cut
            // out of it with createBitmap, and then the cache is turned off and released. Any
            // failure shows a toast and stops before the background work starts.
            captureView.setDrawingCacheEnabled(true);
            captureView.buildDrawingCache();
            Bitmap drawingCache = captureView.getDrawingCache();
            captured = Bitmap.createBitmap(drawingCache,
                    0,
                    0,
                    captureView.getWidth(),
                    captureView.getHeight());
            captureView.setDrawingCacheEnabled(false);
            captureView.destroyDrawingCache();
        } catch (Throwable e) {
            Logger2.error("StickerMakerEditor", "submitPhoto: ", e);
            ToastUtils.showShortToastById(asActivity(), R.string.something_wrong);
            return;
        }
        // The text is read here on the UI thread, because the background task must not read the
        // EditTexts.
        String title = titleEdit.getText().toString();
        String subTitle = subTitleEdit.getText().toString();

        // The encoding and file writes run off the UI thread. The callback below runs
        // when the task ends.
        ThreadUtils.runInBackground(new ThreadUtils.TaskBase() {
            // Set on the worker thread and read in callback. volatile makes the write visible
            // there.
            private volatile Throwable failure;

            @Override
            public void execute() {
                ByteArrayOutputStream output = null;
                Bitmap bitmap = null;
                try {

                    // The snapshot is fitted into a 512×512 square and encoded as WebP at quality
                    // 100.0.
                    bitmap = BitmapUtils.fitTo512Square(captured);
                    output = new ByteArrayOutputStream();
                    BitmapUtils.compressWebp(bitmap, output, 100.0F);

                    // The name has the form "sticker_mask_<uuid>.webp" or
                    // "sticker_meme_<uuid>.webp", and the random UUID keeps repeated exports from
                    // overwriting each other.
                    String newStickerName = "sticker_" + (editorMode == 1 ? "mask" : "meme") + "_" + UUID.randomUUID() + ".webp";
                    FileUtils.writeBytesToFile(newStickerName, output.toByteArray());

                    // The same file name keys every LocalStickerHelper record. Only meme stickers
                    // also store their title and subtitle pair.
                    LocalStickerHelper.saveEmptyInfo(newStickerName);
                    LocalStickerHelper.insertNewSticker(newStickerName);
                    LocalStickerHelper.recordSticker(newStickerName, editorMode == 0 ? "meme" : "mask", null, null, null);

                    if (editorMode == 0) {
                        LocalStickerHelper.saveTextPair(newStickerName, title, subTitle);
                    }

                    ArrayList<String> stickers = new ArrayList<>();
                    stickers.add(newStickerName);
                    Activity activity = StickerEditorActivity.this;

                    // The preloader either shows an interstitial first or runs the action
                    // directly. The action opens the process's editor with the new sticker.
                    ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun(() -> openEditorAndFinish(activity, stickers));
                } catch (Throwable e) {
                    failure = e;
                    Logger2.error("StickerMakerEditor", "submitPhoto: ", e);
                } finally {
                    DisplayUtils.closeQuietly(output);
                    BitmapUtils.recycleAll(bitmap);
                }
            }

            // Returns without doing anything if the activity has gone away meanwhile. With a null
            // process, nothing is launched and the activity stays open. Otherwise the editor is
            // launched with mode-specific "meme"/"Meme" or "mask"/"Mask" labels, and then this
            // activity finishes.
            private void openEditorAndFinish(Activity activity, ArrayList stickers) {
                if (ActivityUtils.isActivityGone(activity)) {
                    return;
                }

                if (process != null) {
                    if (editorMode == 0) {
                        process.launchEditor(activity,
                                stickers,
                                new ArrayList<String>(),
                                new ArrayList<String>(),
                                "meme",
                                "Meme",
                                null, null, null);
                    } else {
                        process.launchEditor(activity,
                                stickers,
                                new ArrayList<String>(),
                                new ArrayList<String>(),
                                "mask",
                                "Mask",
                                null, null, null);
                    }
                    activity.finish();
                }
            }

            // A non-null exception, or a failure caught in execute, shows a toast. Otherwise the
            // "done" event for the current mode is logged.
            @Override
            public void callback(Exception e) {
                if (e != null || failure != null) {
                    ToastUtils.showShortToastById(asActivity(), R.string.something_wrong);
                } else {
                    if (editorMode == 1) {
                        if (maskList.getTag() != null) {
                            int position = (int) maskList.getTag();
                        }
                    } else if (editorMode == 0) {
                        if (memeList.getTag() != null) {
                            int position = (int) memeList.getTag();
                        }
                    }
                    if (editorMode == 0) {
                        Analytics.logEvent("MEME_Maker_Done_Click");
                    } else {
                        Analytics.logEvent("Mask_Maker_Done_Click");
                    }

                }
            }
        });
    }

    /**
     * Ad callbacks can arrive off the main thread, so the view update is posted to the UI thread.
     */
    public void onStickerUpdate(AdWrapper adWrapper) {
        ThreadUtils.runOnUi(() -> applyStickerUpdate(adWrapper));
    }

    private void applyStickerUpdate(AdWrapper ad) {
        showStickerPreview(ad);
    }

    /**
     * Registers adListener for placement "meb1" and starts auto-refresh with no initial delay. The
     * refresh interval comes from AdConfig2.
     */
    public void loadStickerAd() {
        AdInfo adInfo = AdConfig2.getAdInfo("meb1");
        AdManager.getInstance().registerLoadListener(adInfo, adListener);
        AdManager.getInstance().autoRefresh(adInfo, 0L, AdConfig2.getAdRefreshInterval());
    }

    private final AdListener2 adListener = new AdListener2() {
        @Override
        public void onAdShown(AdWrapper adWrapper) {
        }

        @Override
        public void onAdLoaded(AdInfo adInfo, AdWrapper adWrapper, boolean preload) {
            // Hops to the UI thread, runs the interface's default onAdLoaded, and then calls
            // onStickerUpdate, which posts again before it renders.
            ThreadUtils.runOnUi(() -> loadLater(adInfo, adWrapper, preload));
        }

        private void loadLater(AdInfo adInfo, AdWrapper adWrapper, boolean preload) {
            loadAndUpdate(adInfo, adWrapper, preload);
        }

        private void loadAndUpdate(AdInfo adInfo, AdWrapper adWrapper, boolean preload) {
            AdListener2.super.onAdLoaded(adInfo, adWrapper, preload);
            onStickerUpdate(adWrapper);

        }

        @Override
        public void onAdLoadFailed(AdInfo adInfo, boolean preload, AdLoadException exception) {
            AdListener2.super.onAdLoadFailed(adInfo, preload, exception);
            // Failed preloads are left alone. Other failures retry refresh after
            // 2000 ms.
            if (preload) {
                return;
            }
            Logger2.debug("StickerMakerEditor", "onAdLoadFailed: " + adInfo.getPid());
            AdManager.getInstance().autoRefresh(adInfo, 2000L, AdConfig2.getAdRefreshInterval());
        }
    };

    public void preloadStickerAd() {
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("meb1"));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sticker_editor);
        setLoading(false);

        // The mode and process must be read before initViews, because initViews and the later
        // steps branch on editorMode.
        editorMode = getIntent().getIntExtra("type", 0);
        process = getIntent().getParcelableExtra("process");

        initActionButtons();
        initViews();
        // Must follow initViews, because it writes into maskImage and both adapters.
        // updateViewVisibility then runs again, so mask mode reapplies its selected mask now that
        // the bitmap is set.
        loadBitmapFromIntent();
        if (editorMode == 0) {
            Analytics.logEvent("MEME_Maker_Open");
        } else {
            Analytics.logEvent("Mask_Maker_Open");
        }

        updateViewVisibility();

        // Preloads the "meb1" ad, starts its auto-refreshing load, and warms the interstitial used
        // after export.
        preloadStickerAd();
        loadStickerAd();
        ToolsAdMaker.TOOLS_PRELOADER.preload();
    }

    /**
     * The bitmap is passed by a key into AppContext's object store rather than in the intent
     * itself. A missing key, or a stored value that is not a Bitmap, shows a toast and finishes.
     */
    private void loadBitmapFromIntent() {
        if (getIntent() == null || !getIntent().hasExtra("bitmap_key")) {
            ToastUtils.showShortToastById(this, R.string.something_wrong);
            finish();
        } else {
            Object bitmap = AppContext.getObject(getIntent().getStringExtra("bitmap_key"));
            if (!(bitmap instanceof Bitmap)) {
                ToastUtils.showShortToastById(this, R.string.something_wrong);
                finish();
            } else {
                maskImage.setBitmap((Bitmap) bitmap);
                maskImage.setImageBitmap((Bitmap) bitmap);

                if (memeAdapter != null) {
                    memeAdapter.setBitmap((Bitmap) bitmap);
                    // Meme mode starts on the T1_T_B layout. It is applied through the normal
                    // click path so that the list scrolls and the selection tag is set.
                    applyTextTemplate(LayoutType.T1_T_B, memeAdapter.getPosition(LayoutType.T1_T_B));
                }
                if (maskAdapter != null) {
                    maskAdapter.setBitmap((Bitmap) bitmap);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and stopping auto-refresh keep ad loads from calling back into this
        // activity after it is destroyed.
        AdManager.getInstance().unregisterLoadListener(adListener);
        AdManager.getInstance().stopAutoRefresh(AdConfig2.getAdInfo("meb1"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeLayoutListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addLayoutListeners();
    }
}
