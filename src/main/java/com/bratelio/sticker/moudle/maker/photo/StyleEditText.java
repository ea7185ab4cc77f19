/*
 * Draws styled text as three stacked TextViews that share one string and typeface: mainText draws
 * the fill colour or gradient shader, strokeText draws the outline and, when there is one, the
 * shadow, and gradientText carries a rounded background span. Style setters store the gradient,
 * stroke, background and shadow objects and call refreshAll, which pushes them onto the layers.
 * Most setters also post a second refreshAll, so that widths and heights read after layout are
 * used. getScrollScreenShot renders the whole scroll content into a bitmap. The static
 * applyRegionTransform builds a matrix that places a bitmap by a Region defined on a 512-unit
 * square, optionally pushing and shrinking it to stay inside a margin.
 */
package com.bratelio.sticker.moudle.maker.photo;

import core.AppContext;

import app.maker.textedit.ColorGradient;
import app.maker.textedit.GradientColors;
import app.maker.textedit.PlainGradient;
import app.maker.textedit.RoundedBackgroundSpan;
import app.maker.textedit.ShadowColor;
import app.maker.textedit.StrokeGradient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.FontRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.RandomUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.Region;
import com.bratelio.sticker.moudle.maker.TextStyle;

import java.util.List;

public class StyleEditText extends RelativeLayout {
    private final String tag = "StyleEditText";

    private TextView mainText, strokeText, gradientText;
    private ScrollView scrollView;

    /**
     * Field initializers run after the RelativeLayout constructor and before initViews, so
     * getResources works here and padding and fontResId are already set when initViews uses them.
     */
    private PlainGradient textColor = new PlainGradient(getResources().getColor(R.color.black));
    private StrokeGradient textStrokeColor = StrokeGradient.defaultInstance;
    private ColorGradient textBgColor = ColorGradient.defaultGradient;
    private ShadowColor textShadow = null;
    private int fontResId = R.font.filson_soft_bold;
    private int gravity = Gravity.CENTER;
    private final List<GradientColors> colors = TextStyle.getColors();
    /**
     * 12 dp of horizontal padding, applied to the main and stroke layers and passed to the
     * background span so that all three line up.
     */
    private final int padding = DisplayUtils.dpToPx(12f);

    public StyleEditText(Context context) {
        super(context);
        initViews(context);
    }

    public StyleEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_style_edit_text, this);

        scrollView = findViewById(R.id.scroll_view);
        mainText = (TextView) findViewById(R.id.tvMainText);
        strokeText = (TextView) findViewById(R.id.tvStroke);
        gradientText = (TextView) findViewById(R.id.tvGradient);

        // The stroke layer draws outlines only; the initial width of 8 is replaced by updateStroke
        // through setStrokeWidth.
        Paint strokePaint = strokeText.getPaint();
        strokePaint.setStrokeWidth(8);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokeText.setPadding(padding, 0, padding, 0);
        mainText.setPadding(padding, 0, padding, 0);
        setFontResId(fontResId);
    }


    /**
     * Setting the current text again rebuilds every layer, because setText ends in refreshAll.
     */
    private void refreshText() {
        setText(mainText.getText().toString());
    }

    private static float maxOf(float ... args) {
        // Starts from -Float.MAX_VALUE so that all-negative inputs are found; with no arguments
        // that value is returned, and minOf mirrors this with Float.MAX_VALUE.
        float max = -Float.MAX_VALUE;
        for (float v : args) {
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    private static float minOf(float ... args) {
        float min = Float.MAX_VALUE;
        for (float v : args) {
            if (v < min) {
                min = v;
            }
        }
        return min;
    }

    /**
     * Returns how far to shift a span [min, max] along one axis to fit between half (the lower
     * limit) and finalSize (the upper limit). Overflow only at the low end shifts by the full
     * overflow, or, when the room above is smaller, by that room plus half the rest: min 0, max
     * 95, half 20, finalSize 100 gives 5 + 7.5 = 12.5. The high-end case mirrors this with a
     * negative shift. A span overflowing both ends is moved so the two overflows become equal: min
     * 0, max 110 gives (20 − 10) / 2 = 5.
     */
    private static float computeOffset(float min, float max, float half, float finalSize) {
        if (min < half && max < finalSize) {
            float fix1 = half - min;
            float fix2 = finalSize - max;
            if (fix1 < fix2) {
                return fix1;
            }

            return fix2 + (fix1 - fix2) / 2;
        }

        if (max > finalSize && min > half) {
            float fix1 = max - finalSize;
            float fix2 = min - half;
            if (fix1 < fix2) {
                return -fix1;
            }

            return -(fix2 + (fix1 - fix2) / 2);
        }

        if (min < half && max > finalSize) {
            float fix1 = max - finalSize;
            float fix2 = half - min;
            if (fix1 > fix2) {
                return -(fix1 - fix2) / 2;
            }

            return (fix2 - fix1) / 2;
        }

        return 0;
    }

    /**
     * Region values are on a 512-unit square and are scaled by finalSize / 512, so with finalSize
     * 1024 a centre x of 256 becomes 512. The bitmap is translated so its centre lands on that
     * point, rotated about its own centre, then scaled about the same point; a non-positive scale
     * counts as 1.
     */
    public static void applyRegionTransform(Matrix m, Bitmap bmp, float finalSize, Region region, boolean clip) {
        float finalSizeF = finalSize;
        float sizeRatio = finalSizeF / 512;

        float cx = region.getCx() * sizeRatio;
        float cy = region.getCy() * sizeRatio;

        float left = cx - bmp.getWidth() / 2f;
        float top = cy - bmp.getHeight() / 2f;

        m.reset();
        m.setTranslate(left, top);
        m.postRotate(region.getRotation(), left + bmp.getWidth() / 2f, top + bmp.getHeight() / 2f);
        float scale = region.getScale();
        scale = scale <= 0 ? 1f : scale;
        m.postScale(scale, scale, region.getCx() * sizeRatio, region.getCy() * sizeRatio);

        if (clip) {
            // The margin is finalSize / 15 on each side; for 1024 that is about 68.3, which puts
            // the inner limit at about 955.7.
            float offset = finalSizeF / 15f;
            float imgW = bmp.getWidth(), imgH = bmp.getHeight();
            float[] src = new float[]{0, 0, imgW, 0, imgW, imgH, 0, imgH};
            float[] dst = new float[src.length];
            final float maxInnerSize = finalSize - offset;
            m.mapPoints(dst, src);

            float minX = minOf(dst[0], dst[2], dst[4], dst[6]);
            float minY = minOf(dst[1], dst[3], dst[5], dst[7]);
            float maxX = maxOf(dst[0], dst[2], dst[4], dst[6]);
            float maxY = maxOf(dst[1], dst[3], dst[5], dst[7]);

            float fixX = computeOffset(minX, maxX, offset, maxInnerSize);
            float fixY = computeOffset(minY, maxY, offset, maxInnerSize);
            // cx and cy follow the shift, so the later shrink happens about the moved centre,
            // which is still the centre of the rotated bounding box.
            m.postTranslate(fixX, fixY);
            cx += fixX;
            cy += fixY;

            m.mapPoints(dst, src);

            minX = minOf(dst[0], dst[2], dst[4], dst[6]);
            minY = minOf(dst[1], dst[3], dst[5], dst[7]);
            maxX = maxOf(dst[0], dst[2], dst[4], dst[6]);
            maxY = maxOf(dst[1], dst[3], dst[5], dst[7]);

            // If the box fits after the shift, no shrink is needed.
            if (!(minX < offset || minY < offset || maxX > maxInnerSize || maxY > maxInnerSize)) {
                return;
            }

            // The overflow on each axis is the larger of the two side overflows. Scaling about the
            // centre trims half of the lost extent from each side, hence the factor 2: extent 600
            // with overflow 60 gives 1 − 60 / 600 × 2 = 0.8. The smaller factor of the two axes is
            // applied to both, which keeps the aspect ratio.
            float sharedOffsetX = maxOf(0f, offset - minX, maxX - maxInnerSize);
            float sharedOffsetY = maxOf(0f, offset - minY, maxY - maxInnerSize);

            float newScale = minOf(sharedOffsetX > 0 ? 1f - sharedOffsetX / (maxX - minX) * 2 : 1f,
                    sharedOffsetY > 0 ? 1f - sharedOffsetY / (maxY - minY) * 2 : 1f);
            m.postScale(newScale, newScale, cx, cy);
            m.mapPoints(dst, src);

            minX = minOf(dst[0], dst[2], dst[4], dst[6]);
            minY = minOf(dst[1], dst[3], dst[5], dst[7]);
            maxX = maxOf(dst[0], dst[2], dst[4], dst[6]);
            maxY = maxOf(dst[1], dst[3], dst[5], dst[7]);

            // Free room on each side after shrinking; the earlier shift is partly undone, by no
            // more than it was and no more than the room on the side moved toward, so the bitmap
            // drifts back toward the region's position without crossing the margin.
            float sharedOffsetX1 = maxOf(0f, minX - offset);
            float sharedOffsetY1 = maxOf(0f, minY - offset);
            float sharedOffsetX2 = maxOf(0f, maxInnerSize - maxX);
            float sharedOffsetY2 = maxOf(0f, maxInnerSize - maxY);

            float xFix = 0;
            if (fixX > 0 && sharedOffsetX1 > 0) {
                xFix = -minOf(sharedOffsetX1, fixX);
            } else if (fixX < 0 && sharedOffsetX2 > 0) {
                xFix = minOf(-fixX, sharedOffsetX2);
            }

            float yFix = 0;
            if (fixY > 0 && sharedOffsetY1 > 0) {
                yFix = -minOf(sharedOffsetY1, fixY);
            } else if (fixY < 0 && sharedOffsetY2 > 0) {
                yFix = minOf(-fixY, sharedOffsetY2);
            }

            m.postTranslate(xFix, yFix);
        }
    }

    /**
     * Background kinds 1 and 2 show gradientText with a RoundedBackgroundSpan over the whole text,
     * sized from gradientText's current width and height. Any other kind hides the layer and makes
     * its text transparent, but the text is still set on it.
     */
    private void updateSpan() {
        if (textBgColor.getKind() == 1 || textBgColor.getKind() == 2) {
            this.gradientText.setVisibility(VISIBLE);
            RoundedBackgroundSpan span = new RoundedBackgroundSpan(gradientText, gravity,
                    ViewCompat.getLayoutDirection(strokeText), textBgColor, gradientText.getWidth(), gradientText.getHeight(), padding);
            SpannableString spannableString = new SpannableString(mainText.getText());
            spannableString.setSpan(span, 0, mainText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.gradientText.setText(spannableString);
        } else {
            this.gradientText.setVisibility(INVISIBLE);
            this.gradientText.setTextColor(getResources().getColor(android.R.color.transparent));
            this.gradientText.setText(mainText.getText());
        }
    }

    private void updatePaint() {
        if (textColor.isMulti()) {
            // Before layout, width and height are 0, so the shader is sized to the screen instead;
            // once laid out, a later refresh sizes it to mainText.
            int width = mainText.getWidth() == 0 ? DisplayUtils.getScreenWidth(AppContext.getContext()) : mainText.getWidth();
            int height = mainText.getHeight() == 0 ? DisplayUtils.getScreenHeight(AppContext.getContext()) : mainText.getHeight();
            Shader shader = textColor.createShader(width, height);
            mainText.getPaint().setShader(shader);
        } else {
            // The shader must be cleared, because a paint's shader takes precedence over its
            // colour.
            mainText.getPaint().setShader(null);
            mainText.setTextColor(textColor.getFirstColor());
            mainText.setHintTextColor(textColor.getFirstColor());
        }
    }

    private void updateShadow() {
        // With no shadow, or a shadow with no colours, the shadow is cleared on both the text and
        // stroke layers.
        if (textShadow == null || textShadow.getColors().length < 1) {
            mainText.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
            strokeText.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
            return;
        }

        // Android's setShadowLayer removes the shadow when the radius is 0, so 0 is raised to 1;
        // this writes into the stored ShadowColor, and getTextShadow returns 1 afterwards.
        if (textShadow.getColors().length > 0 && textShadow.radius == 0) {
            textShadow.radius = 1;
        }
        // Without an outline the text layer draws the shadow; with one, the outline layer does.
        if (textStrokeColor.getKind() == 0) {
            mainText.setShadowLayer(textShadow.radius, textShadow.offsetX, textShadow.offsetY, textShadow.getFirstColor());
            strokeText.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
        } else {
            strokeText.setShadowLayer(textShadow.radius, textShadow.offsetX, textShadow.offsetY, textShadow.getFirstColor());
            mainText.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
        }
    }

    /**
     * Only stroke kind 1 draws an outline. Its width is truncated to int, so 4.7 becomes 4. Other
     * kinds set the width to 0 and the colour to white.
     */
    private void updateStroke() {
        String text = this.mainText.getText().toString();

        if (textStrokeColor.getKind() != 1) {
            setStrokeWidth(0);
            strokeText.setTextColor(Color.parseColor("#FFFFFF"));
            strokeText.setHintTextColor(Color.parseColor("#FFFFFF"));
            strokeText.setText(text);
        } else {
            int strokeWidth = (int) textStrokeColor.getWidth();
            setStrokeWidth(strokeWidth);
            strokeText.setTextColor(textStrokeColor.getFirstColor());
            strokeText.setHintTextColor(textStrokeColor.getFirstColor());
            strokeText.setText(text);
        }
    }

    /**
     * Shadow is handled first and reads the stroke kind; after all layers are updated, the view is
     * redrawn and laid out again.
     */
    private void refreshAll() {
        updateShadow();
        updatePaint();
        updateStroke();
        updateSpan();
        this.invalidate();
        this.requestLayout();
    }

    public int getFontResId() {
        return fontResId;
    }

    /**
     * Returns null without a scroll view or when the width or summed height is 0. Because the
     * children's heights are summed, the part scrolled out of view is captured too.
     */
    public Bitmap getScrollScreenShot() {
        if (this.scrollView == null) {
            return null;
        }

        int h = 0;
        // The full content height is the sum of the ScrollView's children heights.
        for (int i = 0; i < this.scrollView.getChildCount(); i++) {
            h += this.scrollView.getChildAt(i).getHeight();
        }

        if (this.scrollView.getWidth() > 0 && h > 0) {
            // Create a new ARGB_8888 bitmap the size of the ScrollView content.
            Bitmap bitmap = Bitmap.createBitmap(this.scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);

            // Create a canvas that wraps the bitmap.
            Canvas canvas = new Canvas(bitmap);

            // Draw the ScrollView on the canvas.
            this.scrollView.draw(canvas);
            return bitmap;
        }
        return null;
    }

    public String getText() {
        if (mainText.getText() != null) {
            return mainText.getText().toString();
        }
        return "";
    }

    public ColorGradient getTextBgColor() {
        return textBgColor;
    }

    public PlainGradient getTextColor() {
        return textColor;
    }

    public ShadowColor getTextShadow() {
        return textShadow;
    }

    public StrokeGradient getTextStrokeColor() {
        return textStrokeColor;
    }

    public Bitmap getScreenshot() {
        return getScrollScreenShot();
    }

    public GradientColors randomColor() {
        return colors.get(RandomUtils.nextInt(0, colors.size()));
    }

    public void setStyle(PlainGradient textColor, StrokeGradient textStrokeColor, ColorGradient textBgColor, ShadowColor textShadow) {
        applyStyle(textColor, textStrokeColor, textBgColor, textShadow, false);
    }

    /**
     * The four style objects are stored as given and shared with the caller. After refreshing, the
     * text is set again, which refreshes once more now and once after posting; delay adds a
     * further posted refreshText.
     */
    public void applyStyle(PlainGradient textColor, StrokeGradient textStrokeColor, ColorGradient textBgColor, ShadowColor textShadow, boolean delay) {
        this.textColor = textColor;
        this.textStrokeColor = textStrokeColor;
        this.textBgColor = textBgColor;
        this.textShadow = textShadow;
        refreshAll();
        setText(mainText.getText().toString());
        if (delay) {
            post(this::refreshText);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The typeface is applied to all three layers, and fontResId changes only after that succeeds;
     * any exception keeps the previous font and id.
     */
    public void setFontResId(@NonNull @FontRes int fontResId) {
        try {
            Typeface typeface = ResourcesCompat.getFont(AppContext.getContext(), fontResId);
            mainText.setTypeface(typeface);
            strokeText.setTypeface(typeface);
            gradientText.setTypeface(typeface);
            this.fontResId = fontResId;
            refreshAll();
            post(this::refreshAll);
        } catch (Exception ignore) {
        }
    }

    /**
     * Applied in sp to all three layers so they stay aligned; no refresh follows, so shader and
     * span sizes update on the next refresh.
     */
    public void setFontSize(float size) {
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        strokeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        gradientText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setGravity(int gravity) {
        // Stored so that updateSpan can pass the current gravity to the background span.
        this.gravity = gravity;
        mainText.setGravity(gravity);
        strokeText.setGravity(gravity);
        gradientText.setGravity(gravity);
        refreshAll();
        post(this::refreshAll);
    }

    /**
     * Writes the width into textStrokeColor as well as the paint; until a style is set, that
     * object is StrokeGradient.defaultInstance.
     */
    public void setStrokeWidth(int width) {
        this.textStrokeColor.setWidth(width);
        Paint strokePaint = strokeText.getPaint();
        strokePaint.setStrokeWidth(width);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Empty text shows the click_to_edit hint on all three layers, and non-empty text clears the
     * hints; the layers are then refreshed at once and again after a posted layout pass.
     */
    public void setText(String text) {
        mainText.setText(text);
        strokeText.setText(text);
        if (TextUtils.isEmpty(text)) {
            mainText.setHint(R.string.click_to_edit);
            strokeText.setHint(R.string.click_to_edit);
            gradientText.setHint(R.string.click_to_edit);
        } else {
            mainText.setHint("");
            strokeText.setHint("");
            gradientText.setHint("");
        }
        refreshAll();
        post(this::refreshAll);
    }
}
