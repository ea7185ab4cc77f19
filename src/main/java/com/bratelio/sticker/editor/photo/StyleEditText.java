/*
 * Hosts an EditText with a TextView layered behind it and keeps the two in step so typed text can
 * be drawn plain, outlined in white or black, or over a colourful background span. A text watcher
 * copies every edit into the backing TextView, or rebuilds its span in colourful mode. applyStyle
 * is the central switch: it records the style, configures the backing view and then applies the
 * current ColorStyle through setStyleColor. The style and textColor fields are shared by all
 * paths, so a new colour only shows after applyStyle or setStyleColor runs again.
 * getScrollScreenShot renders the scroll container into a padded, cropped bitmap.
 */
package com.bratelio.sticker.editor.photo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.d0_2;

import com.calrolin.common.utils.DisplayUtils;
import com.dratetia.personal.R;

import textstyle.ColorStyle;
import textstyle.ColorfulSpan;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import resource.DimenUtils;

import textwatcher.TextWatcherAdapter;

import log.Logger;
import core.AppContext;

public class StyleEditText extends RelativeLayout {

    private EditText inputEt;
    private TextView bgTv;
    private ScrollView scrollContainer;
    /**
     * The current style; the watcher, setStyleColor, applyColorfulBackground and captureBitmap all
     * branch on it.
     */
    private TextStyle style = TextStyle.NORMAL;
    private int gravity = Gravity.CENTER;
    /**
     * Holds the chosen colour; both setTextColor overloads only store it, and it takes effect on
     * the next applyStyle or setStyleColor.
     */
    private ColorStyle textColor = new ColorStyle(getResources().getColor(R.color.uikit_white));
    private final List<ColorStyle> colors = new ArrayList<>();
    /**
     * Numeric code of the current style, kept in step with style by applyStyle through
     * TextStyle.toCode.
     */
    private int styleFlag = 0;

    public StyleEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    /**
     * Builds the palette from the resource array, then splices the six multi-colour styles in at
     * index 2, so the array must hold at least two entries or addAll throws
     * IndexOutOfBoundsException. With an array of 10 entries the result has 16, and entries 2
     * through 7 are the extra styles.
     */
    public static List<ColorStyle> loadColors(Context context) {
        List<ColorStyle> colorMarks = new ArrayList<>();
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.text_mark_color_array);
        for (int position = 0; position < context.getResources().getStringArray(R.array.text_mark_color_array).length; position++) {
            String value = typedArray.getString(position);
            colorMarks.add(new ColorStyle(value));
        }
        typedArray.recycle();
        List<ColorStyle> extraColors = new ArrayList<>();
        extraColors.add(new ColorStyle("#5900FF", "#FF006D"));
        extraColors.add(new ColorStyle("#00BEFF", "#00FF2D"));
        extraColors.add(new ColorStyle("#F5FF00", "#FF0000"));
        extraColors.add(new ColorStyle("#FF5B00", "#0042FF"));
        extraColors.add(new ColorStyle("#32C5FF", "#B620E0", "#F7B500"));
        extraColors.add(new ColorStyle("#B620E0", "#6236FF", "#0091FF", "#6DD400", "#F7B500", "#FA6400", "#E02020"));

        colorMarks.addAll(2, extraColors);
        return colorMarks;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.style_edit_text, this);
        inputEt = findViewById(R.id.input);
        bgTv = findViewById(R.id.bg);
        scrollContainer = findViewById(R.id.scroll_container);

        TextPaint bgTvPaint = bgTv.getPaint();
        // The backing TextView paints only strokes, so its text shows as an outline behind the
        // EditText's filled glyphs.
        bgTvPaint.setStrokeWidth(8);
        bgTvPaint.setStyle(Paint.Style.STROKE);
        bgTv.setTextColor(Color.parseColor("#FFFFFF"));
        bgTv.setHintTextColor(Color.parseColor("#FFFFFF"));
        bgTv.setGravity(gravity);

        inputEt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Colourful mode needs a fresh span sized to the new text; every other mode just
                // mirrors the text.
                if (style == TextStyle.COLORFUL_BACKGROUND) {
                    applyColorfulBackground();
                } else {
                    bgTv.setText(s);
                }
            }
        });
    }

    /**
     * applyBlackStroke, applyWhiteStroke and applyDefaultStyle are separate method references so
     * applyStyle can post them.
     */
    private void applyBlackStroke() {
        setStyleColor(textColor);
    }

    private void applyWhiteStroke() {
        setStyleColor(textColor);
    }

    private void applyDefaultStyle() {
        setStyleColor(textColor);
    }

    /**
     * Does nothing outside colourful mode, which lets setGravity call it unconditionally. The span
     * is built over the whole text and uses the EditText's current width, so it is rebuilt
     * whenever width, gravity, colour or text changes.
     */
    private void applyColorfulBackground() {
        if (style == TextStyle.COLORFUL_BACKGROUND && inputEt.getText() != null) {
            ColorfulSpan backgroundSpan = new ColorfulSpan(gravity, d0_2.F(bgTv), textColor,
                    inputEt.getWidth(),
                    0,
                    DimenUtils.getDimension(R.dimen.common_8));
            SpannableString spannableString = new SpannableString(inputEt.getText());
            spannableString.setSpan(backgroundSpan, 0, inputEt.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bgTv.setText(spannableString);
        }
    }

    private void setStyleColor(ColorStyle color) {
        // Clears any earlier gradient shader first, so a solid colour chosen after a gradient is
        // not masked by it.
        inputEt.getPaint().setShader(null);
        textColor = color;
        if (style == TextStyle.COLORFUL_BACKGROUND) {
            inputEt.setTextColor(getResources().getColor(R.color.text_design_black));
            applyColorfulBackground();
        } else {
            if (color.isGradient()) {
                // Before layout the width is 0, so the shader is sized to the screen width
                // instead.
                int w = inputEt.getWidth() == 0 ? DisplayUtils.getScreenWidth(AppContext.getContext()) : inputEt.getWidth();
                inputEt.getPaint().setShader(color.createShader(w));
                // Re-setting the same text makes the EditText redraw with the new shader.
                inputEt.setText(inputEt.getText());
            } else {
                // Pure white is shown as a light grey in the input field.
                if (color.getColor() == Color.parseColor("#FFFFFF")) {
                    inputEt.setTextColor(Color.parseColor("#eeeeee"));
                } else {
                    inputEt.setTextColor(color.getColor());
                }
            }
        }
    }

    public TextView getBgTV() {
        return bgTv;
    }

    public ColorStyle getCurrentStyleColor() {
        return textColor;
    }

    public EditText getInputET() {
        return inputEt;
    }

    public Bitmap getScrollScreenShot() {
        if (null == scrollContainer) {
            return null;
        }
        int h = 0;
        // The bitmap height is the sum of the children's heights, so it covers content that is
        // scrolled out of view.
        for (int i = 0; i < scrollContainer.getChildCount(); i++) {
            h += scrollContainer.getChildAt(i).getHeight();
        }
        if (h > 0) {
            int padding = 8;
            Bitmap bitmap = Bitmap.createBitmap(scrollContainer.getWidth(), h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            scrollContainer.draw(canvas);

            // Padding of 8dp per side is added only when the capture is narrower than the screen
            // minus 16dp; a near full-width capture gets none.
            if (bitmap.getWidth() >= DisplayUtils.getScreenWidth(AppContext.getContext()) - DisplayUtils.dpToPx(16)) {
                padding = 0;
            }
            //add  padding to  screenShot bitmap
            Bitmap bitmapWithPadding = Bitmap.createBitmap(bitmap.getWidth() + DisplayUtils.dpToPx(padding * 2), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasWithPadding = new Canvas(bitmapWithPadding);

            canvasWithPadding.drawBitmap(bitmap, DisplayUtils.dpToPx(padding), 0.0F, new Paint());

            // Crops 12dp from the top and 12dp from the bottom, so the content must be taller than
            // 24dp or createBitmap gets a non-positive height and throws. With 2px per dp and h =
            // 200, the 200px image loses 24px at each edge and comes out 152px high.
            bitmapWithPadding = Bitmap.createBitmap(bitmapWithPadding,
                    0,
                    DisplayUtils.dpToPx(12),
                    canvasWithPadding.getWidth(),
                    canvasWithPadding.getHeight() - DisplayUtils.dpToPx(24));

            return bitmapWithPadding;
        }
        return null;
    }

    public int getStyleFlag() {
        return styleFlag;
    }

    public String getText() {
        return null != inputEt.getText() ? inputEt.getText().toString() : "";
    }

    public ColorStyle getTextColor() {
        return textColor;
    }

    /**
     * Refreshes the backing view before capturing so the bitmap reflects the latest text and span.
     */
    public Bitmap captureBitmap() {
        if (style == TextStyle.COLORFUL_BACKGROUND) {
            applyColorfulBackground();
        } else {
            bgTv.setText(bgTv.getText());
        }
        return getScrollScreenShot();
    }

    /**
     * When afterTextChanged is true the colour step is posted to the EditText's queue and runs
     * after the current message rather than right away.
     */
    public void applyStyle(TextStyle style, boolean afterTextChanged) {
        styleFlag = TextStyle.toCode(style);
        this.style = style;
        // All modes start with 8dp padding; colourful mode then resets it to zero so its span
        // lines up with the EditText's text.
        bgTv.setPadding(DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(8.0F));
        switch (style) {
            case STROKE_BLACK:
                bgTv.setVisibility(VISIBLE);
                bgTv.setTextColor(Color.parseColor("#000000"));
                bgTv.setHintTextColor(Color.parseColor("#000000"));
                bgTv.setText(inputEt.getText());
                if (afterTextChanged) {
                    inputEt.post(this::applyBlackStroke);
                } else {
                    setStyleColor(textColor);
                }
                break;
            case COLORFUL_BACKGROUND:
                bgTv.setVisibility(VISIBLE);
                // The backing text is transparent, so only the background drawn by ColorfulSpan
                // shows; the input text is black on a white choice and white otherwise.
                bgTv.setTextColor(getResources().getColor(android.R.color.transparent));
                bgTv.setPadding(0, 0, 0, 0);
                inputEt.getPaint().setShader(null);
                if (textColor.getColor() == Color.parseColor("#FFFFFF")) {
                    inputEt.setTextColor(getContext().getResources().getColor(android.R.color.black));
                } else {
                    inputEt.setTextColor(getContext().getResources().getColor(android.R.color.white));
                }
                if (afterTextChanged) {
                    inputEt.post(this::applyColorfulBackground);
                } else {
                    applyColorfulBackground();
                }
                break;
            case STROKE_WHITE:
                bgTv.setVisibility(VISIBLE);
                bgTv.setTextColor(Color.parseColor("#FFFFFF"));
                bgTv.setHintTextColor(Color.parseColor("#FFFFFF"));
                bgTv.setText(inputEt.getText());
                if (afterTextChanged) {
                    inputEt.post(this::applyWhiteStroke);
                } else {
                    setStyleColor(textColor);
                }
                break;
            case NORMAL:
            default:
                // NORMAL and any other value hide the backing view but still keep its text in
                // sync.
                bgTv.setVisibility(GONE);
                bgTv.setText(inputEt.getText());
                if (afterTextChanged) {
                    inputEt.post(this::applyDefaultStyle);
                } else {
                    setStyleColor(textColor);
                }
                break;
        }
        invalidate();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Re-sets STROKE style along with the width, so the backing view keeps drawing outlines.
     */
    public void setBgStrokeWidth(int width) {
        TextPaint bgTvPaint = bgTv.getPaint();
        bgTvPaint.setStrokeWidth(width);
        bgTvPaint.setStyle(Paint.Style.STROKE);
    }

    public void setColorData(List<ColorStyle> colorData) {
        colors.clear();
        colors.addAll(colorData);
    }

    public void setCursorDrawable(int drawableId) {
        if (null == inputEt) {
            return;
        }
        //android 版本 >=android 10
        if (Build.VERSION.SDK_INT >= 29) {
            inputEt.setTextCursorDrawable(drawableId);
        } else {
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(inputEt, drawableId);
            } catch (Throwable t) {
                Logger.error("StyleEditText", t);
            }
        }
    }

    public void setFocusEnable(boolean focusEnable) {
        if (focusEnable) {
            inputEt.setFocusableInTouchMode(true);
            inputEt.setFocusable(true);
        } else {
            inputEt.setFocusable(false);
            inputEt.setFocusableInTouchMode(false);
            // Re-setting the text runs the watcher, so the backing view is refreshed when focus is
            // turned off.
            inputEt.setText(inputEt.getText());
        }
    }

    public void setFontSize(float size) {
        inputEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        bgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setGravity(int gravity) {
        this.gravity = gravity;
        inputEt.setGravity(gravity);
        bgTv.setGravity(gravity);
        applyColorfulBackground();
    }

    public void setStyle(TextStyle style) {
        applyStyle(style, false);
    }

    public void setText(String text) {
        inputEt.setText(text);
    }

    /**
     * Indexes the list filled by setColorData, so call that first; an index outside it throws
     * IndexOutOfBoundsException.
     */
    public void setTextColor(int color) {
        textColor = colors.get(color);
    }

    public void setTypeface(Typeface typeface) {
        inputEt.setTypeface(typeface);
        bgTv.setTypeface(typeface);
    }

    public void setTextColor(ColorStyle color) {
        textColor = color;
    }

    public enum TextStyle {
        NORMAL(0),
        STROKE_WHITE(1),
        STROKE_BLACK(2),
        COLORFUL_BACKGROUND(3);

        private final int code;

        TextStyle(int code) {
            this.code = code;
        }

        /**
         * Maps by switch rather than the code field; both give 0 to 3 in declaration order.
         */
        public static int toCode(TextStyle style) {
            switch (style) {
                case NORMAL:
                    return 0;
                case STROKE_WHITE:
                    return 1;
                case STROKE_BLACK:
                    return 2;
                case COLORFUL_BACKGROUND:
                default:
                    return 3;
            }
        }

        /**
         * Any code other than 0, 1 or 2, including negatives, maps to COLORFUL_BACKGROUND.
         */
        public static TextStyle fromCode(int code) {
            switch (code) {
                case 0:
                    return NORMAL;
                case 1:
                    return STROKE_WHITE;
                case 2:
                    return STROKE_BLACK;
                case 3:
                default:
                    return COLORFUL_BACKGROUND;
            }
        }

        public int getCode() {
            return code;
        }
    }
}
