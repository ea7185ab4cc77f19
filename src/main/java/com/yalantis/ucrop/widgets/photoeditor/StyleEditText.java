/*
 * Renders editable styled text as three stacked TextViews inside a ScrollView: a fill layer, a
 * stroke layer drawn with a stroked paint, and a third layer that carries a rounded background
 * span or stays hidden. setText, setGravity, setFontResId and the applyStyles methods update the
 * shared style fields and views, then call refreshAll. refreshAll pushes shadow, fill, stroke and
 * background into the layers, and each of these methods also posts a second refreshAll so sizes
 * measured after layout are used. The static applyRegionTransform, helped by computeOverlapShift,
 * minOf and maxOf, builds a sticker matrix from a Region without needing an instance.
 */
package com.yalantis.ucrop.widgets.photoeditor;

import app.maker.textedit.ColorGradient;
import app.maker.textedit.PlainGradient;
import app.maker.textedit.ShadowColor;
import app.maker.textedit.StrokeGradient;

import core.AppContext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.calrolin.common.utils.DisplayUtils;
import com.yalantis.ucrop.R;
import com.bratelio.sticker.moudle.maker.Region;
import com.bratelio.sticker.moudle.maker.TextStyle;

import java.util.List;

/**
 * Stroke + Fill + background
 */
public class StyleEditText extends RelativeLayout {
    private final String logTag = "StyleEditText";
    private ScrollView scrollView;
    private TextView textView;
    private TextView strokeTextView;
    private TextView shadowTextView;

    /**
     * Passed to RoundedBackgroundSpan on each background refresh, in addition to being set on each
     * layer.
     */
    private int gravity;

    private final List colors;
    /**
     * 12 dp of horizontal padding on the fill and stroke layers; the same value is handed to the
     * background span.
     */
    private final int textPadding = DisplayUtils.dpToPx((float) 12);

    private int fontResId;
    private PlainGradient textColor;//文字填充
    private StrokeGradient textStrokeColor;//文字描边
    private ColorGradient textBgColor;//文字背景
    private ShadowColor textShadow;

    public StyleEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gravity = Gravity.CENTER;
        textColor = new PlainGradient(getResources().getColor(R.color.m));
        textStrokeColor = StrokeGradient.defaultInstance;
        textBgColor = ColorGradient.defaultGradient;
        textShadow = null;
        fontResId = R.font.a;
        colors = TextStyle.getColors();
        // initViews must run last because it ends in setFontResId and refreshAll, which read every
        // style field assigned above; calling it earlier would hit null fields.
        initViews(context);
    }


    /**
     * Apply the full sticker transform of the region directly to the matrix,
     * optionally sliding and shrinking it to stay inside the margins.
     */
    public static void applyRegionTransform(Matrix matrix, Bitmap bitmap,
                                             float destWidth, Region region,
                                             boolean withSlide) {
        // Region coordinates are in a 512-wide space. A destWidth of 1024 gives scale 2, so a
        // region center at (100, 100) maps to (200, 200).
        float scale = destWidth / 512.0f;
        float cx = region.getCx() * scale;
        float cy = region.getCy() * scale;

        // Top-left corner that centers the bitmap on the mapped point: a 100 px wide bitmap at cx
        // 200 gets left 150.
        float left = region.getCx() * scale - bitmap.getWidth() / 2.0f;
        float top = region.getCy() * scale - bitmap.getHeight() / 2.0f;

        matrix.reset();
        matrix.setTranslate(left, top);
        // Rotation and the scale below both pivot on the bitmap center, which equals the mapped
        // region center, so that point stays fixed.
        matrix.postRotate(region.getRotation(), left + bitmap.getWidth() / 2.0f,
                top + bitmap.getHeight() / 2.0f);
        float rs = region.getScale();
        // A zero or negative region scale falls back to 1.
        if (rs <= 0) rs = 1.0f;
        matrix.postScale(rs, rs, region.getCx() * scale, region.getCy() * scale);

        if (withSlide) {
            // The margin is one fifteenth of destWidth on every side, about 68.3 for 1024, which
            // leaves an allowed band up to about 955.7. The same bound is used for both axes, so
            // the destination is treated as square.
            float margin = destWidth / 15.0f;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();

            float[] pts = new float[]{0, 0, w, 0, w, h, 0, h};
            float[] tmp = new float[8];
            // Maps the four bitmap corners to get the bounding box after rotation and scale.
            matrix.mapPoints(tmp, pts);
            float minX = minOf(tmp[0], tmp[2], tmp[4], tmp[6]);
            float minY = minOf(tmp[1], tmp[3], tmp[5], tmp[7]);
            float maxX = maxOf(tmp[0], tmp[2], tmp[4], tmp[6]);
            float maxY = maxOf(tmp[1], tmp[3], tmp[5], tmp[7]);

            float maxAllowed = destWidth - margin;

            float dx = computeOverlapShift(minX, maxX, margin, maxAllowed);
            float dy = computeOverlapShift(minY, maxY, margin, maxAllowed);
            matrix.postTranslate(dx, dy);

            // The shrink pivot below must follow the slide, so the center is moved by the same
            // amount.
            cx += dx;
            cy += dy;

            matrix.mapPoints(tmp, pts);
            minX = minOf(tmp[0], tmp[2], tmp[4], tmp[6]);
            minY = minOf(tmp[1], tmp[3], tmp[5], tmp[7]);
            maxX = maxOf(tmp[0], tmp[2], tmp[4], tmp[6]);
            maxY = maxOf(tmp[1], tmp[3], tmp[5], tmp[7]);

            // Sliding alone did not bring the box inside the band, so it is shrunk next.
            if (minX < margin || minY < margin || maxX > maxAllowed || maxY > maxAllowed) {
                float tmpScale = maxOf(0, margin - minX, maxX - maxAllowed);
                float smScale = maxOf(0, margin - minY, maxY - maxAllowed);
                // Each factor reduces the extent by twice the worst overflow on that axis: an
                // extent of 1000 with 50 overflowing gives 1 - 0.1 = 0.9. The smaller of the two
                // factors is applied to both axes.
                float scaleETa = smScale > 0 ? (1 - (smScale / (maxY - minY)) * 2) : 1;
                float scaleEta2 = tmpScale > 0 ? (1 - (tmpScale / (maxX - minX)) * 2) : 1;
                float finalEta = minOf(scaleEta2, scaleETa);

                matrix.postScale(finalEta, finalEta, cx, cy);

                matrix.mapPoints(tmp, pts);
                minX = minOf(tmp[0], tmp[2], tmp[4], tmp[6]);
                minY = minOf(tmp[1], tmp[3], tmp[5], tmp[7]);
                maxX = maxOf(tmp[0], tmp[2], tmp[4], tmp[6]);
                maxY = maxOf(tmp[1], tmp[3], tmp[5], tmp[7]);

                // Free room between the shrunk box and each margin, clamped at 0.
                float intervalTop = maxOf(0, minY - margin);
                float intervalLeft = maxOf(0, minX - margin);
                float intervalBottom = maxOf(0, maxAllowed - maxY);
                float intervalRight = maxOf(0, maxAllowed - maxX);

                float cdx = 0;
                float cdy = 0;

                // After shrinking, part of the earlier slide is undone, as far as the freed room
                // allows. For example, a 30 px slide to the right with 12 px now free on the left
                // moves the box 12 px back to the left.
                if (dx > 0 && intervalLeft > 0) {
                    cdx = intervalLeft;
                    cdx = -minOf(cdx, dx);
                } else if (dx < 0 && intervalRight > 0) {
                    cdx = intervalRight;
                    cdx = minOf(-dx, cdx);
                }

                if (dy > 0 && intervalTop > 0) {
                    cdy = intervalTop;
                    cdy = -minOf(cdy, dy);
                } else if (dy < 0 && intervalBottom > 0) {
                    cdy = intervalBottom;
                    cdy = minOf(-dy, cdy);
                }

                matrix.postTranslate(cdx, cdy);
            }
        }
    }

    /**
     * Returns how far to move a span [min, max] along one axis toward the band [margin,
     * maxAllowed]. If only one side overflows, the span moves by the full overflow when the gap on
     * the other side is larger; otherwise it moves by that gap plus half the remaining excess. For
     * example, min 40, max 950, margin 68 and maxAllowed 956 give overflow 28, gap 6 and a shift
     * of 6 + 11 = 17. If both sides overflow, the overflow is split evenly: 48 on the left and 44
     * on the right give a shift of 2 right, leaving 46 on each side. In every other case,
     * including an edge lying exactly on its bound, the result is 0.
     */
    private static float computeOverlapShift(float min, float max, float margin, float maxAllowed) {
        if (min < margin && max < maxAllowed) {
            float dx = margin - min;
            float dy = maxAllowed - max;
            return dx < dy ? dx : (dy + (dx - dy) / 2);
        } else if (max > maxAllowed && min > margin) {
            float dx = max - maxAllowed;
            float dy = min - margin;
            return -(dx < dy ? dx : (dy + (dx - dy) / 2));
        } else if (min < margin && max > maxAllowed) {
            float dx = max - maxAllowed;
            float dy = margin - min;
            return dx > dy ? -(dx - dy) / 2 : ((dy - dx) / 2);
        }

        return 0;
    }

    private void initViews(Context context) {
        // The layout style_edit_text_layers must contain ids R, C, X and b.
        LayoutInflater.from(context).inflate(R.layout.style_edit_text_layers, this);
        scrollView = (ScrollView) findViewById(R.id.R);
        textView = (TextView) findViewById(R.id.C);
        strokeTextView = (TextView) findViewById(R.id.X);
        shadowTextView = (TextView) findViewById(R.id.b);
        // The stroke layer draws only glyph outlines, starting at 8 px wide until updateStroke
        // applies the gradient's width.
        Paint paint = strokeTextView.getPaint();
        paint.setStrokeWidth(8.0f);
        paint.setStyle(Paint.Style.STROKE);
        strokeTextView.setPadding(textPadding, 0, textPadding, 0);
        textView.setPadding(textPadding, 0, textPadding, 0);
        // Applies the default font to all three layers and triggers the first refreshAll.
        setFontResId(R.font.a);
    }


    private void refreshText() {
        // Re-applies the fill layer's current text, which resyncs the stroke layer, the hints and
        // all styles.
        setText(textView.getText().toString());
    }

    private static float maxOf(float... ns) {
        // Starts at -Float.MAX_VALUE rather than Float.MIN_VALUE, which is the smallest positive
        // float. With no arguments the result is -Float.MAX_VALUE.
        float r = -Float.MAX_VALUE;
        for (float n : ns) {
            if (n > r) {
                r = n;
            }
        }
        return r;
    }

    private static float minOf(float... ns) {
        float r = Float.MAX_VALUE;
        for (float n : ns) {
            if (n < r) {
                r = n;
            }
        }
        return r;
    }

    private void updateBackgroundSpan() {
        int bgKind = textBgColor.getKind();
        // Only background kinds 1 and 2 draw a span. Any other kind hides the layer and gives it
        // transparent text, while its content still follows the fill layer's text.
        if (bgKind != 1 && bgKind != 2) {
            shadowTextView.setVisibility(INVISIBLE);
            shadowTextView.setTextColor(getResources().getColor(android.R.color.transparent));
            shadowTextView.setText(textView.getText());
            return;
        }
        shadowTextView.setVisibility(VISIBLE);
        // Width and height are read now; before the first layout they are 0, which is why callers
        // run refreshAll again from a posted runnable.
        RoundedBackgroundSpan backgroundSpan = new RoundedBackgroundSpan(
                shadowTextView,
                gravity,
                ViewCompat.getLayoutDirection(strokeTextView),
                textBgColor,
                shadowTextView.getWidth(),
                shadowTextView.getHeight(),
                textPadding
        );
        SpannableString spannableString = new SpannableString(textView.getText());
        // The span covers the whole text.
        spannableString.setSpan(backgroundSpan, 0, textView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shadowTextView.setText(spannableString);
    }

    private void updateTextFill() {
        // A multi-color fill uses a shader sized to the view, and falls back to the screen size
        // while the view has no size yet. A single color clears any shader so the plain text and
        // hint color apply.
        if (textColor.isMulti()) {
            textView.getPaint().setShader(
                    textColor.createShader(
                            textView.getWidth() == 0 ? DisplayUtils.getScreenWidth(AppContext.getContext()) : textView.getWidth(),
                            textView.getHeight() == 0 ? DisplayUtils.getScreenHeight(AppContext.getContext()) : textView.getHeight())
            );
        } else {
            textView.getPaint().setShader(null);
            textView.setTextColor(textColor.getFirstColor());
            textView.setHintTextColor(textColor.getFirstColor());
        }
    }

    //阴影
    private void updateShadow() {
        // With no shadow, or a shadow with no colors, the shadow is cleared from both layers.
        if (textShadow == null || textShadow.getColors().length < 1) {
            textView.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
            strokeTextView.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
            return;
        }
        // Android's setShadowLayer removes the shadow when the radius is 0, so a 0 radius is
        // raised to 1. This change is written into the shared ShadowColor object.
        if (textShadow.getColors().length > 0 && textShadow.radius == 0) textShadow.radius = 1;
        // With no stroke (kind 0) the shadow goes on the fill layer; otherwise it goes on the
        // stroke layer. In both cases the other layer's shadow is cleared, so only one layer casts
        // it.
        if (textStrokeColor.getKind() == 0) {
            textView.setShadowLayer(textShadow.radius, textShadow.offsetX, textShadow.offsetY, textShadow.getFirstColor());
            strokeTextView.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
        } else {
            strokeTextView.setShadowLayer(textShadow.radius, textShadow.offsetX, textShadow.offsetY, textShadow.getFirstColor());
            textView.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
        }
    }

    private void updateStroke() {
        String currentText = textView.getText().toString();
        // Only stroke kind 1 draws a stroke. Any other kind uses width 0 and white, and
        // setStrokeWidth also stores width 0 in the current StrokeGradient.
        if (textStrokeColor.getKind() == 1) {
            setStrokeWidth((int) textStrokeColor.getWidth());
            strokeTextView.setTextColor(textStrokeColor.getFirstColor());
            strokeTextView.setHintTextColor(textStrokeColor.getFirstColor());
            strokeTextView.setText(currentText);
        } else {
            setStrokeWidth(0);
            strokeTextView.setTextColor(Color.parseColor("#FFFFFF"));
            strokeTextView.setHintTextColor(Color.parseColor("#FFFFFF"));
            strokeTextView.setText(currentText);
        }
    }

    private void refreshAll() {
        updateShadow();
        updateTextFill();
        updateStroke();
        // Background runs last because it copies the fill layer's text and reads the layer's
        // current size.
        updateBackgroundSpan();
        invalidate();
        requestLayout();
    }

    public int getFontResId() {
        return fontResId;
    }

    public Bitmap getScrollScreenShot() {
        // Returns null before initViews has run, or when the view has no width or its content has
        // no height.
        if (scrollView == null) return null;
        int height = 0;
        // Sums the child heights so the bitmap covers the full scrollable content, not just the
        // visible part.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }

        if (scrollView.getWidth() > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            scrollView.draw(canvas);
            return bitmap;
        }
        return null;
    }

    public String getText() {
        return textView.getText() != null ? textView.getText().toString() : "";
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

    public Bitmap captureScrollScreenshot() {
        return getScrollScreenShot();
    }

    public void applyStyles(PlainGradient textColor, StrokeGradient textStrokeColor, ColorGradient textBgColor,
                            ShadowColor textShadow) {
        applyStylesAndRefresh(textColor, textStrokeColor, textBgColor, textShadow, false);
    }

    public void applyStylesAndRefresh(PlainGradient textColor, StrokeGradient textStrokeColor, ColorGradient textBgColor, ShadowColor textShadow, boolean delayRefreshText) {
        // The four styles are stored by reference, so later edits to these objects take effect on
        // the next refresh.
        this.textColor = textColor;
        this.textStrokeColor = textStrokeColor;
        this.textBgColor = textBgColor;
        this.textShadow = textShadow;
        refreshAll();
        // setText refreshes again and posts another refresh, so refreshAll runs twice now and once
        // more after layout.
        setText(textView.getText().toString());
        // When requested, one more text refresh is posted, and it runs after the refreshes already
        // queued.
        if (delayRefreshText) {
            post(new Runnable() {
                @Override
                public void run() {
                    StyleEditText.this.refreshText();
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    public void setFontResId(@NonNull int fontId) {
        try {
            // If loading the font throws, the exception is dropped; nothing below runs, and
            // fontResId and the layers keep their previous font.
            Typeface typeface = ResourcesCompat.getFont(AppContext.getContext(), fontId);
            textView.setTypeface(typeface);
            strokeTextView.setTypeface(typeface);
            shadowTextView.setTypeface(typeface);
            fontResId = fontId;
            refreshAll();
            post(new Runnable() {
                @Override
                public void run() {
                    StyleEditText.this.refreshAll();
                }
            });
        } catch (Exception e) {
        }
    }

    public void setFontSize(float sizeSP) {
        // Sets the same sp size on all three layers without calling refreshAll.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSP);
        strokeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSP);
        shadowTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSP);
    }


    @Override
    public void setGravity(int gravity) {
        // Stored for the background span as well as applied to each layer.
        this.gravity = gravity;
        textView.setGravity(gravity);
        strokeTextView.setGravity(gravity);
        shadowTextView.setGravity(gravity);
        refreshAll();
        post(new Runnable() {
            @Override
            public void run() {
                StyleEditText.this.refreshAll();
            }
        });
    }

    public void setStrokeWidth(int w) {
        // Writes the width into the current StrokeGradient as well as into the stroke paint, so
        // getTextStrokeColor reflects it.
        textStrokeColor.setWidth((float) w);
        Paint paint = strokeTextView.getPaint();
        paint.setStrokeWidth((float) w);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setText(String newText) {
        textView.setText(newText);
        // The background layer receives its text through updateBackgroundSpan inside refreshAll,
        // not here.
        strokeTextView.setText(newText);
        if (TextUtils.isEmpty(newText)) {
            // Empty text shows placeholder string a as a hint on every layer; non-empty text
            // clears the hints.
            textView.setHint(R.string.a);
            strokeTextView.setHint(R.string.a);
            shadowTextView.setHint(R.string.a);
        } else {
            textView.setHint("");
            strokeTextView.setHint("");
            shadowTextView.setHint("");
        }
        refreshAll();
        post(new Runnable() {
            @Override
            public void run() {
                StyleEditText.this.refreshAll();
            }
        });
    }
}
