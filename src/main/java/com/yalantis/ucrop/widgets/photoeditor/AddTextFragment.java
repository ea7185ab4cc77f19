/*
 * Lets the user type a text label and style it, with a live preview, before adding it as a new
 * text or updating an existing one. Start-up values come from the argument bundle built by
 * newInstance: text, colors, stroke, background, shadow, font, size and alignment. Style state
 * lives in shared fields; the color and stroke handlers reapply all four style objects to the
 * preview after each change. Confirming hides the keyboard and captures the preview as a bitmap on
 * a posted task, then reports onAdd or onUpdate depending on textIndex. setListener must be called
 * first, because every report is skipped while listener is null.
 */
package com.yalantis.ucrop.widgets.photoeditor;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import core.AppContext;
import base.BaseFragment;
import app.maker.textedit.ColorGradient;
import app.maker.textedit.GradientColors;
import app.maker.textedit.PlainGradient;
import app.maker.textedit.ShadowColor;
import app.maker.textedit.StrokeGradient;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolin.common.utils.DisplayUtils;
import com.yalantis.ucrop.R;
import com.bratelio.sticker.moudle.maker.TextStyle;

import com.google.android.material.internal.TextWatcherAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddTextFragment extends BaseFragment {

    /**
     * Entry i here pairs with fontNames[i] when the font list is built, so fontNames must have at
     * least as many entries as this array.
     */
    private static final int[] fontResIds = TextStyle.getFontResIdArray();

    private StyleEditText previewText;
    private EditText inputText;

    private ImageView alignButton;

    private TextView confirmButton;
    private View cancelButton;
    private View clearButton;

    private FontListAdapter fontAdapter;
    private TextEditCallback listener;

    private final List<FontListAdapter.FontItem> fontItems = new ArrayList<>();
    private final List<String> extraItems = new ArrayList<>();

    private final String[] fontNames = TextStyle.getFontNameArray();
    /**
     * gravities and alignIconResIds are parallel arrays and alignIndex indexes both, so their
     * order must match: start, center, end.
     */
    private final int[] gravities = new int[]{Gravity.START, Gravity.CENTER, Gravity.END};
    private final int[] alignIconResIds = new int[]{R.drawable.ic_align_start, R.drawable.ic_align_center, R.drawable.ic_align_end};
    private int fontFamily = fontResIds[0];

    /**
     * -1 means a new text is being added; a value of 0 or more is the position of an existing text
     * being edited, and it is passed back in onUpdate, onDelete and onCancel.
     */
    private int textIndex = -1;
    private int alignIndex = 0;

    private int alignment = Gravity.CENTER;

    /**
     * Holds the palette colors of the last pick, so the stroke toggle can move them between text
     * and background without losing them.
     */
    private int[] currentColors;
    private PlainGradient textColor = null;
    private StrokeGradient strokeStyle = null;
    private ColorGradient bgColor = null;
    private ShadowColor shadowStyle = null;


    /**
     * 52 matches the default used when the bundle has no font size.
     */
    private float fontSize = 52;

    private void onConfirmClick(View v) {
        finishEditing();
    }

    /**
     * Returning false leaves the editor's default handling of the action in place, even after Done
     * has submitted the text.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            finishEditing();
        }
        return false;
    }

    /**
     * Palette positions 0 and 1 are fixed presets that replace text, stroke and background
     * together. Any other position only recolors, and the colors go to the background when one is
     * shown or to the text otherwise. In every case currentColors records the pick for the stroke
     * toggle.
     */
    private void onColorSelected(GradientColors colorBundle, int index) {
        if (index == 0) {
            textColor = PlainGradient.blackGradient;
            // An existing stroke width is kept; a width of 0 becomes 8, so the preset stroke is
            // always visible.
            float width = strokeStyle.getWidth() != 0 ? strokeStyle.getWidth() : 8;
            strokeStyle = new StrokeGradient(GradientColors.BLACK, width);
            bgColor = ColorGradient.defaultGradient;
            currentColors = new int[]{GradientColors.WHITE};
        } else if (index == 1) {
            textColor = new PlainGradient(GradientColors.BLACK);
            float width = strokeStyle.getWidth() != 0 ? strokeStyle.getWidth() : 8;
            strokeStyle = new StrokeGradient(GradientColors.WHITE, width);
            bgColor = ColorGradient.defaultGradient;
            currentColors = new int[]{GradientColors.BLACK};
        } else {
            // A nonzero background kind is treated as a visible background, the same test
            // initViews uses to seed currentColors.
            if (bgColor.getKind() != 0) {
                bgColor = new ColorGradient(colorBundle.getColors());
                currentColors = colorBundle.getColors();
            } else {
                textColor = new PlainGradient(colorBundle.getColors());
                currentColors = colorBundle.getColors();
            }
        }
        previewText.applyStyles(textColor, strokeStyle, bgColor, shadowStyle);
        trackEvent("Color");
    }

    /**
     * Each tap moves the style to the next stroke/background combination. With a background, the
     * palette goes back to the text and both stroke and background are cleared. With a stroke, the
     * next state depends on the stroke color. With neither, a contrasting stroke is added: black
     * on single-color white text, white in every other case.
     */
    private void onStrokeSelected(View view) {
        if (bgColor.getKind() != 0) {
            textColor = new PlainGradient(currentColors);
            strokeStyle = StrokeGradient.defaultInstance;
            bgColor = ColorGradient.defaultGradient;
        } else if (strokeStyle.getKind() != 0) {
            // A black stroke becomes a palette background with no stroke. The text turns white
            // only when the palette is exactly white, and black otherwise.
            if (strokeStyle.getFirstColor() == GradientColors.BLACK) {
                strokeStyle = StrokeGradient.defaultInstance;
                bgColor = new ColorGradient(currentColors);

                if (currentColors.length == 1 && currentColors[0] == GradientColors.WHITE) {
                    textColor = PlainGradient.whiteGradient;
                } else if (currentColors.length == 1 && currentColors[0] == GradientColors.BLACK) {
                    textColor = PlainGradient.blackGradient;
                } else {
                    textColor = PlainGradient.blackGradient;
                }

            } else if (strokeStyle.getFirstColor() == GradientColors.WHITE && textColor.getColors().length == 1 && textColor.getFirstColor() == GradientColors.BLACK) {
                // White stroke on plain black text becomes black text on a black background with
                // no stroke.
                textColor = PlainGradient.blackGradient;
                strokeStyle = StrokeGradient.defaultInstance;
                bgColor = ColorGradient.blackGradient;
            } else if (strokeStyle.getFirstColor() == GradientColors.WHITE) {
                // White stroke on any other text switches to a black stroke.
                strokeStyle = StrokeGradient.blackInstance;
            } else if (strokeStyle.getFirstColor() == GradientColors.BLACK && textColor.getColors().length == 1 && textColor.getFirstColor() == GradientColors.WHITE) {
                textColor = PlainGradient.whiteGradient;
                strokeStyle = StrokeGradient.defaultInstance;
                bgColor = ColorGradient.whiteGradient;
            } else if (strokeStyle.getFirstColor() == GradientColors.BLACK) {
                textColor = PlainGradient.blackGradient;
                bgColor = new ColorGradient(currentColors);
            } else {
                // A stroke of any color other than black or white is reset to white.
                strokeStyle = StrokeGradient.whiteInstance;
            }

        } else {
            if (textColor.getColors().length == 1 && textColor.getFirstColor() == GradientColors.WHITE) {
                strokeStyle = StrokeGradient.blackInstance;
            } else if (textColor.getColors().length == 1 && textColor.getFirstColor() == GradientColors.BLACK) {
                strokeStyle = StrokeGradient.whiteInstance;
            } else {
                strokeStyle = StrokeGradient.whiteInstance;
            }
        }
        this.previewText.applyStyles(textColor, strokeStyle, bgColor, shadowStyle);
        trackEvent("Stroke");
    }

    /**
     * The font resource id, not a list position, is what gets passed to the adapter as the
     * selected value.
     */
    private void onFontSelected(int fontResId) {
        fontFamily = fontResId;
        fontAdapter.setSelectedIndex(fontResId);
        previewText.setFontResId(fontFamily);
        trackEvent("Font");
    }

    /**
     * Only a new text carries the style id; onUpdate has no style id parameter.
     */
    private void submitText(String styleId) {
        if (textIndex == -1) { //Add a new text
            listener.onAdd(getPreviewBitmap(),
                    previewText.getText(),
                    textColor, strokeStyle, bgColor, shadowStyle,
                    fontSize, fontFamily, alignment, styleId);
        } else { //Update a text
            listener.onUpdate(getPreviewBitmap(), textIndex,
                    previewText.getText(),
                    textColor, strokeStyle, bgColor, shadowStyle,
                    fontSize, fontFamily, alignment);
        }
    }

    /**
     * Style objects travel through the bundle as JSON strings from toJson and are rebuilt with
     * parse in initViews. The keys here must match the ones read there and in finishEditing and
     * onResume.
     */
    public static AddTextFragment newInstance(int textIndex, String text,
                                              PlainGradient defaultColor, StrokeGradient strokeStyle,
                                              ColorGradient bgColor, ShadowColor shadowStyle,
                                              float fontSize, int fontFamily, int alignment, String portal, String styleId) {
        AddTextFragment fragment = new AddTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_text_index", textIndex);
        bundle.putString("param_text", text);
        bundle.putString("param_style_id", styleId);
        bundle.putString("param_color", PlainGradient.toJson(defaultColor));
        bundle.putString("param_stroke", StrokeGradient.toJson(strokeStyle));
        bundle.putString("param_bg_color", ColorGradient.toJson(bgColor));
        bundle.putString("param_text_shadow", ShadowColor.toJson(shadowStyle));
        bundle.putInt("param_font_family", fontFamily);
        bundle.putFloat("param_font_size", fontSize);
        bundle.putInt("param_alignment", alignment);
        bundle.putString("portal", portal);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The keyboard is hidden even when no listener is set, so a confirm without a listener still
     * dismisses input.
     */
    private void finishEditing() {

        DisplayUtils.hideKeyboard(inputText, inputText.getContext());

        if (listener == null) {
            return;
        }

        Bundle args = getArguments();
        // The style id is read here, before posting, so the posted task does not read the
        // arguments itself.
        final String bundleStyleId = args == null ? null : args.getString("param_style_id");

        // Taking focus off the input stops editing before the preview is captured.
        inputText.setFocusable(false);
        inputText.clearFocus();

        // Posting runs submitText on a later pass of the UI message queue, after work already
        // queued for the preview, such as the layout requested by the focus change.
        previewText.post(() -> submitText(bundleStyleId));

    }

    /**
     * Alignment sets both the text gravity inside the preview and the preview's place in its
     * RelativeLayout parent. START and END center it vertically against that side, and any other
     * value, CENTER included, centers it in the parent.
     */
    private void applyAlignment(int alignment) {

        previewText.setGravity(alignment);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (alignment) {
            case Gravity.END:
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;
            case Gravity.START:
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;
            default:
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
        }
        previewText.setLayoutParams(lp);
        // The icon follows alignIndex, not the argument, so callers must update alignIndex first,
        // as onAlignClick and initViews do.
        alignButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), alignIconResIds[alignIndex]));

    }

    /**
     * Empty text yields a null bitmap, so callback receivers get null for an empty preview.
     */
    private Bitmap getPreviewBitmap() {
        if (TextUtils.isEmpty(previewText.getText())) {
            return null;
        }
        DisplayUtils.hideKeyboard(inputText, inputText.getContext());
        return previewText.captureScrollScreenshot();
    }

    private void initViews(View rootView) {
        for (int i = 0; i < fontResIds.length; i++) {
            fontItems.add(new FontListAdapter.FontItem(fontNames[i], fontResIds[i]));
        }
        // Requires the arguments set by newInstance; each style below falls back to a default when
        // its JSON is missing or does not parse.
        String text = getArguments().getString("param_text");
        textColor = PlainGradient.parse(getArguments().getString("param_color"));
        if (textColor == null) {
            textColor = new PlainGradient("#000000");
        }
        strokeStyle = StrokeGradient.parse(getArguments().getString("param_stroke"));
        if (strokeStyle == null) {
            strokeStyle = StrokeGradient.defaultInstance;
        }
        bgColor = ColorGradient.parse(getArguments().getString("param_bg_color"));
        if (bgColor == null) {
            bgColor = ColorGradient.defaultGradient;
        }
        // currentColors is seeded from the background when one is shown and from the text
        // otherwise, mirroring where onColorSelected sends a pick.
        if (bgColor.getKind() != 0) {
            currentColors = bgColor.getColors();
        } else {
            currentColors = textColor.getColors();
        }
        shadowStyle = ShadowColor.parse(getArguments().getString("param_text_shadow"));
        fontSize = getArguments().getFloat("param_font_size", 52);
        textIndex = getArguments().getInt("param_text_index", -1);
        alignment = getArguments().getInt("param_alignment", Gravity.CENTER);

        fontFamily = getArguments().getInt("param_font_family", fontResIds[0]);
        // A font id of -1 in the bundle means no font was chosen, and it becomes the first font.
        if (fontFamily == -1) {
            fontFamily = fontResIds[0];
        }

        previewText = rootView.findViewById(R.id.text_preview);
        rootView.findViewById(R.id.extra_panel).setVisibility(View.GONE);

        inputText = rootView.findViewById(R.id.text_input);
        previewText.setOnClickListener(this::onInputClick);

        List<GradientColors> colors = TextStyle.getColors();

        if (textColor == null) {
            textColor = new PlainGradient(TextStyle.getColors().get(0).getColors());
        }

        previewText.setFontResId(fontFamily);
        previewText.setFontSize(fontSize);

        // Finds the icon position for the incoming alignment. If no entry matches, alignIndex
        // keeps its current value, which is 0 on a fresh fragment.
        for (int i = 0; i < gravities.length; i++) {
            if (gravities[i] == alignment) {
                alignIndex = i;
                break;
            }
        }

        if (!TextUtils.isEmpty(text)) {
            previewText.setText(text);
            // These setText calls run before the text watcher is attached below, so they do not go
            // through it; the caret is placed after the last character.
            inputText.setText(text);
            inputText.setSelection(text.length());
        } else {
            inputText.setText("");
            previewText.setText("");
        }

        clearButton = rootView.findViewById(R.id.clear_text);
        // INVISIBLE rather than GONE keeps the clear button's space in the layout, so the row does
        // not shift when text appears.
        clearButton.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        clearButton.setOnClickListener(this::clearText);

        cancelButton = rootView.findViewById(R.id.text_done);
        cancelButton.setOnClickListener(this::onCancelClick);

        previewText.applyStylesAndRefresh(textColor, strokeStyle, bgColor, shadowStyle, true);

        alignButton = rootView.findViewById(R.id.text_align);
        alignButton.setOnClickListener(this::onAlignClick);

        confirmButton = rootView.findViewById(R.id.text_confirm);
        confirmButton.setOnClickListener(this::onConfirmClick);

        applyAlignment(alignment);

        inputText.setOnEditorActionListener(this::onEditorAction);

        // Confirm starts disabled for empty text, and the watcher enables it once text is typed.
        if (TextUtils.isEmpty(inputText.getText())) {
            confirmButton.setTextColor(getResources().getColor(R.color.text_disabled));
            confirmButton.setEnabled(false);
        }

        inputText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Until setListener is called, typing does not update the preview, the clear
                // button or the confirm state.
                if (listener == null || previewText == null) {
                    return;
                }
                boolean isEmpty = TextUtils.isEmpty(text);

                clearButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
                if (isEmpty) {
                    confirmButton.setTextColor(getResources().getColor(R.color.text_disabled));
                    confirmButton.setEnabled(false);
                    previewText.setText("");
                } else {
                    previewText.setText(text.toString());
                    confirmButton.setTextColor(getResources().getColor(R.color.text_enabled));
                    confirmButton.setEnabled(true);
                }
            }
        });

        //fonts
        RecyclerView fontList = rootView.findViewById(R.id.font_list);
        fontList.setLayoutManager(new LinearLayoutManager(AppContext.getContext(), RecyclerView.HORIZONTAL, false));
        fontAdapter = new FontListAdapter(fontItems, LayoutInflater.from(requireContext()), fontSelectListener);
        fontAdapter.setSelectedIndex(fontFamily);
        fontList.setAdapter(fontAdapter);

        // Arrays.binarySearch gives a correct position only when fontResIds is in ascending order,
        // and it returns a negative value when fontFamily is absent.
        fontList.scrollToPosition(Arrays.binarySearch(fontResIds, fontFamily));

        //colors
        RecyclerView colorList = rootView.findViewById(R.id.color_list);
        colorList.setLayoutManager(new LinearLayoutManager(AppContext.getContext(), RecyclerView.HORIZONTAL, false));
        ColorPickerAdapter colorAdapter = new ColorPickerAdapter(ColorPickerAdapter.LayoutMode.ANIM);
        colorAdapter.setItems(colors);
        // The adapter reports both the picked colors and their position; positions 0 and 1 trigger
        // the presets in onColorSelected.
        colorAdapter.setListener(this::onColorSelected);
        colorList.setAdapter(colorAdapter);

        View strokeButton = rootView.findViewById(R.id.text_stroke);
        strokeButton.setOnClickListener(this::onStrokeSelected);

        // Focusing the input here means the keyboard shown in onResume targets it.
        inputText.requestFocus();
    }

    private void trackEvent(String tab) {
        // The tab name, such as Color, Stroke, Font or Align, is sent as the event parameter.
        Analytics.logEventWithParams("NGallery_Cut_AddText_Item_Click", AnalyticsParams.of(tab));
    }

    // region Callbacks
    private final FontListAdapter.OnFontClickListener fontSelectListener = this::onFontSelected;

    private void onInputClick(View v) {
        DisplayUtils.showKeyboard(inputText, inputText.getContext());
    }

    private void clearText(View v) {
        inputText.setText("");
        previewText.setText("");
    }

    /**
     * With empty text, the done button removes an existing text, or cancels when the text is new.
     * With any text, it behaves like confirm and goes through the confirm click handler.
     */
    private void onCancelClick(View v) {
        Analytics.logEvent("NGallery_Cut_AddText_Done_Click");
        final String text = inputText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            DisplayUtils.hideKeyboard(inputText, inputText.getContext());
            if (textIndex >= 0) { // Editing an existed text
                notifyDelete();
            } else {
                notifyCancel();
            }
        } else {
            confirmButton.performClick();
        }
    }

    /**
     * Cycles 0, 1, 2, 0 through start, center and end, wrapping after the last gravity.
     */
    private void onAlignClick(View v) {
        alignIndex++;
        if (alignIndex > gravities.length - 1) {
            alignIndex = 0;
        }
        alignment = gravities[alignIndex];
        applyAlignment(alignment);
        trackEvent("Align");
    }
    // endregion

    // region Tool
    public void notifyCancel() {
        if (listener == null) {
            return;
        }
        listener.onCancel(textIndex);
    }

    public void notifyDelete() {
        if (listener == null) {
            return;
        }
        listener.onDelete(textIndex);
    }

    public void setListener(TextEditCallback listener) {
        this.listener = listener;
    }
    // endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_text, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the index that onStop reset to -1, so a submit after the fragment returns still
        // updates the right text.
        textIndex = getArguments().getInt("param_text_index", -1);
        // The keyboard is shown again on every resume, not only on first display.
        DisplayUtils.showKeyboard(inputText, inputText.getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reset to -1 here. onResume restores it from the arguments before any later submit.
        textIndex = -1;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews needs the inflated layout, so it runs here rather than in onCreateView.
        initViews(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("portal", "DIYMaker");
        }
    }

    /**
     * onAdd and onUpdate receive the preview bitmap, which is null when the text is empty. Only
     * onAdd gets the style id, and only onUpdate gets the text index.
     */
    public interface TextEditCallback {

        void onCancel(int textIndex);

        void onDelete(int textIndex);

        void onAdd(Bitmap captureBitmap, String text,
                   PlainGradient color, StrokeGradient strokeStyle, ColorGradient bgColor, ShadowColor shadowStyle,
                   float fontSize, int fontFamily, int alignment, String styleId);

        void onUpdate(Bitmap captureBitmap, int textIndex, String text,
                      PlainGradient color, StrokeGradient strokeStyle, ColorGradient bgColor, ShadowColor shadowStyle,
                      float fontSize, int fontFamily, int alignment);
    }

}
