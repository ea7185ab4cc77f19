/*
 * A fragment for entering and styling one text item. It reads its starting text, colors, stroke,
 * background, shadow, font, size, alignment and index from the arguments built by newInstance, and
 * shows a live preview in a StyleEditText. The input field, the color and font lists, and the
 * align and style buttons all change shared style fields and then restyle the preview. On commit
 * the preview is captured as a bitmap and handed to the registered TextEditListener, via addText
 * when textIndex is -1 and updateText otherwise. A random-text button draws from a fetched list, a
 * cached remote-config list, or freshly parsed presets, in that order.
 */
package app.maker.textedit;

import tenor.EmotionTextApi;

import base.BaseFragment;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ColorAdapter;
import com.yalantis.ucrop.widgets.photoeditor.FontListAdapter;
import app.sticker.ui3.SimpleTextWatcher;
import app.config2.RemoteConfigLoader;
import app.analytics2.Analytics;
import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.TextStyle;
import com.bratelio.sticker.moudle.maker.photo.StyleEditText;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import core.AppContext;
import events.EventParamsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import kotlin.Unit;

import org.json.JSONArray;

public class TextEditFragment extends BaseFragment {

    /**
     * Filled in setupViews by pairing fontNames[i] with FONT_RES_IDS[i], so fontNames needs at
     * least as many entries as FONT_RES_IDS.
     */
    private final List<FontListAdapter.FontItem> fontItems = new ArrayList<>();

    private StyleEditText previewText;
    private EditText inputEdit;
    private View clearButton;
    private View doneButton;
    private ImageView alignIcon;
    private FrameLayout clearContainer;

    private FontListAdapter fontAdapter;
    private TextEditListener listener;

    /**
     * Filled only by onTextsLoaded, and only with non-empty results, so once set it is never
     * emptied.
     */
    private final List<String> textList = new ArrayList<>();

    /**
     * Remote-config presets, appended after each fully successful parse in loadTexts; later
     * loadTexts calls return this list instead of parsing again.
     */
    private final List<String> cachedTexts = new ArrayList<>();

    private final String[] fontNames = TextStyle.getFontNameArray();
    private final static int[] FONT_RES_IDS = TextStyle.getFontResIdArray();

    /**
     * Parallel to alignIconIds: alignIndex selects both the gravity and its icon.
     */
    private final int[] alignGravities = new int[]{Gravity.START, Gravity.CENTER, Gravity.END};
    private final int[] alignIconIds = new int[]{R.drawable.text_align_left, R.drawable.text_align_center, R.drawable.text_align_right};

    private int fontResId = FONT_RES_IDS[0];
    /**
     * -1 marks a new text; 0 or more is the index of an existing text. submitEdit uses it to
     * choose between addText and updateText.
     */
    private int textIndex = -1;
    private int alignIndex = 0;
    private int alignment = Gravity.CENTER;

    /**
     * These four styles are replaced with new objects rather than changed in place. A bgColor
     * whose getKind() is not 0 means the background style is active.
     */
    private PlainGradient textColor = null;
    private StrokeGradient strokeStyle = null;
    private ColorGradient bgColor = null;
    private ShadowColor shadowStyle = null;

    private float fontSize = 52f;

    private String randomText;
    /**
     * Colors of the last chosen palette. onStyleClick uses them to rebuild the text or background
     * color when it moves the color between them.
     */
    private int[] colorIds;

    /**
     * The font adapter reports the chosen font's resource id, not a list position.
     */
    private final FontListAdapter.OnFontClickListener colorCallback = TextEditFragment.this::onFontSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_edit, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume because onStop clears it.
        textIndex = getArguments().getInt("param_text_index", -1);
        DisplayUtils.showKeyboard(inputEdit, inputEdit.getContext());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reset to -1 here. onResume restores it from the arguments before any later submit.
        textIndex = -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);

        // Falls back to "DIYMaker" when there are no arguments or no "portal" key.
        String portal = getArguments() != null ? getArguments().getString("portal", "DIYMaker") : "DIYMaker";
        Analytics.logEventWithParams("DIYMaker_TextEdit_Open", EventParamsBuilder.create()
                .put("portal", portal)
                .build());
    }

    private void setupViews(View rootView) {
        for (int i = 0; i < FONT_RES_IDS.length; i++) {
            fontItems.add(new FontListAdapter.FontItem(fontNames[i], FONT_RES_IDS[i]));
        }
        String text = getArguments().getString("param_text");
        // Each style is parsed from the JSON written by newInstance. A null parse result, such as
        // from a missing key, is replaced by a default. The shadow has no default and may stay
        // null.
        textColor = PlainGradient.parse(getArguments().getString("param_color"));
        if (textColor == null) {
            textColor = new PlainGradient("#000000");
        }
        strokeStyle = StrokeGradient.parse(getArguments().getString("param_stroke"));
        if (strokeStyle == null) {
            strokeStyle = StrokeGradient.blackInstance;
        }
        bgColor = ColorGradient.parse(getArguments().getString("param_bg_color"));
        if (bgColor == null) {
            bgColor = ColorGradient.defaultGradient;
        }
        // Palette memory starts from the background colors when a background is active, otherwise
        // from the text colors.
        if (bgColor.getKind() != 0) {
            colorIds = bgColor.getColors();
        } else {
            colorIds = textColor.getColors();
        }
        shadowStyle = ShadowColor.parse(getArguments().getString("param_text_shadow"));
        fontSize = getArguments().getFloat("param_font_size", 52f);
        textIndex = getArguments().getInt("param_text_index", -1);
        alignment = getArguments().getInt("param_alignment", Gravity.CENTER);
        fontResId = getArguments().getInt("param_font_family", FONT_RES_IDS[0]);
        // A stored -1 means no font was given, so the first font is used.
        if (fontResId == -1) {
            fontResId = FONT_RES_IDS[0];
        }
        previewText = rootView.findViewById(R.id.preview_text);
        inputEdit = rootView.findViewById(R.id.text_edit);
        previewText.setOnClickListener(TextEditFragment.this::showKeyboard);

        final List<GradientColors> colors = TextStyle.getColors();
        if (textColor == null) {
            textColor = new PlainGradient(TextStyle.getColors().get(0).getColors());
        }
        previewText.setFontResId(fontResId);
        previewText.setFontSize(fontSize);

        // Finds the position of the incoming gravity so the align button cycles on from it. With
        // no match, alignIndex keeps its value of 0.
        for (int i = 0; i < alignGravities.length; i++) {
            if (alignGravities[i] == alignment) {
                alignIndex = i;
                break;
            }
        }

        // A null or empty text clears both fields. Otherwise the cursor is placed at the end of
        // the text.
        if (!TextUtils.isEmpty(text)) {
            previewText.setText(text);
            inputEdit.setText(text);
            inputEdit.setSelection(text.length());
        } else {
            inputEdit.setText("");
            previewText.setText("");
        }

        clearButton = rootView.findViewById(R.id.clear);
        clearButton.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        clearButton.setOnClickListener(TextEditFragment.this::onClearClick);
        doneButton = rootView.findViewById(R.id.done);
        doneButton.setOnClickListener(TextEditFragment.this::onDoneClick);
        previewText.applyStyle(textColor, strokeStyle, bgColor, shadowStyle, true);

        alignIcon = rootView.findViewById(R.id.align);
        alignIcon.setOnClickListener(TextEditFragment.this::onAlignClick);
        applyAlignment(alignment);
        inputEdit.setOnEditorActionListener(TextEditFragment.this::onEditorAction);
        // Mirrors each edit into the preview. Nothing is mirrored until setListener has been
        // called, because the watcher returns early while listener is null.
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener == null || previewText == null) {
                    return;
                }
                boolean empty = StringUtils.isNullOrEmptyObject(s);
                clearButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
                if (empty) {
                    // Empty input brings back the random-text button.
                    clearContainer.setVisibility(View.VISIBLE);
                    previewText.setText("");
                    return;
                }
                previewText.setText(s.toString());
                // The random button stays visible only while the input still equals the last
                // random text. For example, with randomText "hi", typing "hi!" hides it.
                clearContainer.setVisibility(!StringUtils.equalsText(randomText, s.toString()) ? View.GONE : View.VISIBLE);
            }
        });
        RecyclerView fontList = rootView.findViewById(R.id.font_list);
        fontList.setLayoutManager(new LinearLayoutManager(AppContext.getContext(), RecyclerView.HORIZONTAL, false));
        fontAdapter = new FontListAdapter(fontItems, LayoutInflater.from(requireContext()), colorCallback);
        fontAdapter.setSelectedIndex(fontResId);
        fontList.setAdapter(fontAdapter);
        // Arrays.binarySearch gives the right position only if FONT_RES_IDS is in ascending order.
        // For an id it does not find, it returns a negative value.
        int fontIndex = Arrays.binarySearch(FONT_RES_IDS, fontResId);
        fontList.scrollToPosition(fontIndex);

        RecyclerView colorList = rootView.findViewById(R.id.color_list);
        colorList.setLayoutManager(new LinearLayoutManager(AppContext.getContext(), RecyclerView.HORIZONTAL, false));
        ColorAdapter colorAdapter = new ColorAdapter(ColorAdapter.Mode.ANIM);
        colorAdapter.setColors(colors);
        colorAdapter.setOnColorSelectListener(TextEditFragment.this::onColorSelected);
        colorList.setAdapter(colorAdapter);

        rootView.findViewById(R.id.style).setOnClickListener(TextEditFragment.this::onStyleClick);

        // Shown here only when the preview starts empty. Otherwise it keeps the visibility set in
        // the layout until the watcher changes it.
        clearContainer = rootView.findViewById(R.id.clear_container);
        clearContainer.setOnClickListener(TextEditFragment.this::onRandomClick);
        if (StringUtils.isEmpty(previewText.getText())) {
            clearContainer.setVisibility(View.VISIBLE);
        }

        // Starts the async fetch when textList is still empty. The return value is ignored here.
        loadTexts(true);
        inputEdit.requestFocus();
    }

    private void onAlignClick(View view) {
        // Cycles 0, 1, 2, 0, which is START, CENTER, END, START.
        if (++alignIndex > alignGravities.length - 1) {
            alignIndex = 0;
        }
        alignment = alignGravities[alignIndex];
        applyAlignment(alignment);
    }

    /**
     * Sets both the text gravity and the preview's placement in its RelativeLayout. The icon comes
     * from alignIndex, not from the parameter, so alignIndex must already match.
     */
    private void applyAlignment(int alignment) {
        previewText.setGravity(alignment);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // START and END hug that edge and are centered vertically. Any other gravity, CENTER
        // included, centers in both directions.
        switch (alignment) {
            case Gravity.START:
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;
            case Gravity.END:
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;
            default:
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        previewText.setLayoutParams(params);
        alignIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), alignIconIds[alignIndex]));
    }

    private void showKeyboard(View view) {
        DisplayUtils.showKeyboard(inputEdit, inputEdit.getContext());
    }

    private void onClearClick(View view) {
        // Setting the text fires the watcher, which hides the clear button and shows the random
        // button once a listener is set.
        inputEdit.setText("");
        previewText.setText("");
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            commitText();
        }
        // Returning false lets the editor's default handling still run after the commit.
        return false;
    }

    private void onDoneClick(View view) {
        Analytics.logEvent("DIYMaker_TextEdit_Done_Click");

        // Non-empty input is rendered and submitted. Empty input only hides the keyboard and tells
        // the listener the index, with no bitmap.
        if (!StringUtils.isEmpty(inputEdit.getText().toString())) {
            commitText();
        } else {
            DisplayUtils.hideKeyboard(inputEdit, inputEdit.getContext());
            if (textIndex >= 0) { //编辑的文字
                notifyUpdate();
            } else {//新增的文字
                notifyAdd();
            }
        }
    }

    public void notifyAdd() {
        if (listener == null) {
            return;
        }
        listener.onAdd(textIndex);
    }

    public void notifyUpdate() {
        if (listener == null) {
            return;
        }
        listener.onUpdate(textIndex);
    }

    private void onColorSelected(GradientColors colors, int categoryPosition) {
        if (categoryPosition == 0) { //前两项为固定的预设样式
            textColor = PlainGradient.blackGradient;
            // Keeps the current stroke width and uses 8 only when it is 0. For example, width 5
            // stays 5 and width 0 becomes 8.
            float strokeWidth = strokeStyle.getWidth() != 0 ? strokeStyle.getWidth() : 8f;
            strokeStyle = new StrokeGradient(GradientColors.BLACK, strokeWidth);
            bgColor = ColorGradient.defaultGradient;
            colorIds = new int[]{GradientColors.WHITE};
        } else if (categoryPosition == 1) {
            textColor = new PlainGradient(GradientColors.BLACK);
            float strokeWidth = strokeStyle.getWidth() != 0 ? strokeStyle.getWidth() : 8f;
            strokeStyle = new StrokeGradient(GradientColors.WHITE, strokeWidth);
            bgColor = ColorGradient.defaultGradient;
            colorIds = new int[]{GradientColors.BLACK};
        } else {
            // Other palettes recolor the background when it is active, otherwise the text. In both
            // cases colorIds records the palette.
            if (bgColor.getKind() != 0) {
                bgColor = new ColorGradient(colors.getColors());
                colorIds = colors.getColors();
            } else {
                textColor = new PlainGradient(colors.getColors());
                colorIds = colors.getColors();
            }
        }
        previewText.setStyle(textColor, strokeStyle, bgColor, shadowStyle);
        Analytics.logEvent("DIYMaker_TextEdit_Color_Click");
    }

    private void onStyleClick(View v) {
        //在无、描边、背景样式之间循环切换
        if (bgColor.getKind() != 0) {
            // With a background active, the palette moves back to the text color and the
            // background is removed.
            textColor = new PlainGradient(colorIds);
            strokeStyle = StrokeGradient.blackInstance;
            bgColor = ColorGradient.defaultGradient;
        } else if (strokeStyle.getKind() != 0) {
            // With a black stroke active, the palette moves to a background. The text turns white
            // only for a single white palette and is black otherwise.
            if (strokeStyle.getFirstColor() == GradientColors.BLACK) {
                strokeStyle = StrokeGradient.blackInstance;
                bgColor = new ColorGradient(colorIds);
                if (colorIds.length == 1 && colorIds[0] == GradientColors.WHITE) {
                    textColor = PlainGradient.whiteGradient;
                } else if (colorIds.length == 1 && colorIds[0] == GradientColors.BLACK) {
                    textColor = PlainGradient.blackGradient;
                } else {
                    textColor = PlainGradient.blackGradient;
                }
            } else if (strokeStyle.getFirstColor() == GradientColors.WHITE && textColor.getColors().length == 1 && textColor.getFirstColor() == GradientColors.BLACK) {
                // White stroke on single black text switches to a black background with black
                // text.
                textColor = PlainGradient.blackGradient;
                strokeStyle = StrokeGradient.blackInstance;
                bgColor = ColorGradient.blackGradient;
            } else if (strokeStyle.getFirstColor() == GradientColors.WHITE) {
                strokeStyle = StrokeGradient.blackInstance;
            } else if (strokeStyle.getFirstColor() == GradientColors.BLACK && textColor.getColors().length == 1 && textColor.getFirstColor() == GradientColors.WHITE) {
                textColor = PlainGradient.whiteGradient;
                strokeStyle = StrokeGradient.blackInstance;
                bgColor = ColorGradient.whiteGradient;
            } else if (strokeStyle.getFirstColor() == GradientColors.BLACK) {
                textColor = PlainGradient.blackGradient;
                bgColor = new ColorGradient(colorIds);
            } else {
                strokeStyle = StrokeGradient.defaultInstance;
            }
        }
        else {
            // With neither stroke nor background, single white text gets a white stroke. Every
            // other text color gets the default stroke.
            if (textColor.getColors().length == 1 && textColor.getFirstColor() == GradientColors.WHITE) {
                strokeStyle = StrokeGradient.whiteInstance;
            } else if (textColor.getColors().length == 1 && textColor.getFirstColor() == GradientColors.BLACK) {
                strokeStyle = StrokeGradient.defaultInstance;
            } else {
                strokeStyle = StrokeGradient.defaultInstance;
            }
        }

        // Only the preview changes here. The styles reach the listener at submit time.
        previewText.setStyle(textColor, strokeStyle, bgColor, shadowStyle);
    }

    private void onRandomClick(View v) {
        // Passing false reads the current sources without starting a new fetch.
        final List<String> textList = loadTexts(false);
        // Does nothing if every source returned an empty list, since nextInt needs a positive bound.
        if (CollectionUtils.isEmptyCollection(textList)) {
            return;
        }
        // nextInt(size) gives an index from 0 to size - 1. Setting the text fires the watcher,
        // which keeps the random button visible because the input now equals randomText.
        randomText = textList.get(new Random().nextInt(textList.size()));
        inputEdit.setText(randomText);
        // The cursor is moved to the end only when the field already has focus.
        if (inputEdit.hasFocus()) {
            inputEdit.setSelection(randomText.length());
            inputEdit.requestFocus();
        }
    }

    /**
     * Kotlin callback for the async fetch. Null or empty results are ignored, so an earlier list
     * is kept. It returns null where Kotlin expects Unit.
     */
    private Unit onTextsLoaded(List<String> texts) {
        if (texts != null && !texts.isEmpty()) {
            textList.clear();
            textList.addAll(texts);
        }
        return null;
    }

    public void setListener(TextEditListener listener) {
        this.listener = listener;
    }

    public interface TextEditListener {
        void addText(Bitmap bitmap, String text, PlainGradient textColor, StrokeGradient strokeStyle, ColorGradient bgColor, ShadowColor shadowStyle, float fontSize, int fontResId, int textAlign, String styleId);

        void updateText(Bitmap bitmap, int index, String text, PlainGradient textColor, StrokeGradient strokeStyle, ColorGradient bgColor, ShadowColor shadowStyle, float fontSize, int fontResId, int textAlign);

        void onAdd(int index);

        void onUpdate(int index);
    }

    private void onFontSelected(int fontResId) {
        this.fontResId = fontResId;
        fontAdapter.setSelectedIndex(fontResId);
        previewText.setFontResId(fontResId);
    }


    /**
     * Source order: the fetched textList, then cachedTexts, then a fresh parse of the
     * remote-config JSON array. With forceUpdate and an empty list, a fetch starts, but its result
     * arrives later, so this call still falls through to the other sources. Any parse exception is
     * swallowed. Items parsed before the failure are still returned but are not cached, so the
     * next call parses again. For example, ["a","b"] returns [a, b] and caches both.
     */
    private List<String> loadTexts(boolean forceUpdate) {
        if (forceUpdate && CollectionUtils.isEmptyCollection(textList)) {
            EmotionTextApi.INSTANCE.fetchEmotionTextsAsync(TextEditFragment.this::onTextsLoaded);
        }
        if (!CollectionUtils.isEmptyCollection(textList)) {
            return textList;
        }
        if (!CollectionUtils.isEmptyCollection(cachedTexts)) {
            return cachedTexts;
        }
        List<String> texts = new ArrayList<>();
        try {
            String textString = RemoteConfigLoader.getInstance().getMemeTextPresets();
            JSONArray array = new JSONArray(textString);
            for (int i = 0; i < array.length(); i++) {
                texts.add(array.optString(i));
            }
            cachedTexts.addAll(texts);
        } catch (Exception e) {
        }

        return texts;
    }

    /**
     * Styles are stored as JSON strings that setupViews parses back. The index decides whether a
     * later submit adds or updates a text.
     */
    public static TextEditFragment newInstance(int index, String text,
                                               PlainGradient textColor,
                                               StrokeGradient strokeStyle,
                                               ColorGradient bgColor,
                                               ShadowColor shadowStyle,
                                               float fontSize,
                                               int fontResId,
                                               int textAlign,
                                               String portal,
                                               String styleId) {
        TextEditFragment fragment = new TextEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_text_index", index);
        bundle.putString("param_text", text);
        bundle.putString("param_style_id", styleId);
        bundle.putString("param_color", PlainGradient.toJson(textColor));
        bundle.putString("param_stroke", StrokeGradient.toJson(strokeStyle));
        bundle.putString("param_bg_color", ColorGradient.toJson(bgColor));
        bundle.putString("param_text_shadow", ShadowColor.toJson(shadowStyle));
        bundle.putInt("param_font_family", fontResId);
        bundle.putFloat("param_font_size", fontSize);
        bundle.putInt("param_alignment", textAlign);
        bundle.putString("portal", portal);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The keyboard is hidden even when no listener is set. Focus is dropped before capture.
     * Posting runs submitEdit on a later turn of the main thread, after these view changes.
     */
    private void commitText() {
        DisplayUtils.hideKeyboard(inputEdit, inputEdit.getContext());
        if (listener == null) {
            return;
        }

        // Read here on the main thread and captured by the posted runnable.
        final String styleId = getArguments() == null ? null : getArguments().getString("param_style_id");
        inputEdit.setFocusable(false);
        inputEdit.clearFocus();
        previewText.post(() -> submitEdit(styleId));
    }

    private void submitEdit(String styleId) {
        // Only new texts carry the style id. Updates pass the stored index instead.
        if (textIndex == -1) {
            listener.addText(renderBitmap(), previewText.getText(), textColor, strokeStyle, bgColor, shadowStyle, fontSize, fontResId, alignment, styleId);
        } else {
            listener.updateText(renderBitmap(), textIndex, previewText.getText(), textColor, strokeStyle, bgColor, shadowStyle, fontSize, fontResId, alignment);
        }
    }

    /**
     * Returns null for empty text, so listeners must accept a null bitmap. Otherwise it returns
     * the preview's screenshot.
     */
    private Bitmap renderBitmap() {
        if (StringUtils.isEmpty(previewText.getText())) {
            return null;
        }
        DisplayUtils.hideKeyboard(inputEdit, inputEdit.getContext());
        return previewText.getScreenshot();
    }

    public void setCursorVisible(boolean visible) {
        // Guarded because a host may call this before onViewCreated has assigned inputEdit.
        if (inputEdit != null) {
            inputEdit.setCursorVisible(visible);
        }
    }
}
