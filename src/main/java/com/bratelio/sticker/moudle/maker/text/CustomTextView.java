/*
 * Draws text in two passes so a styled caption can have an outline. When the material's text style
 * gives a stroke other than the default, onDraw first paints a bold, round-joined stroke in the
 * stroke's first color with an optional shadow, then paints the fill on top. setMaterial loads the
 * font, the fill color and, for multi-color fills, a gradient shader; onDraw only reads these
 * cached fields.
 */
package com.bratelio.sticker.moudle.maker.text;

import app.maker.textedit.GradientColors;
import app.maker.textedit.PlainGradient;
import app.maker.textedit.ShadowColor;
import app.maker.textedit.StrokeGradient;

import core.AppContext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.moudle.maker.Material;
import com.bratelio.sticker.moudle.maker.TextStyle;

@SuppressLint("AppCompatCustomView")
public class CustomTextView extends AppCompatTextView {
    /**
     * Fill color from the style; only its first color is used, and only when no gradient shader is
     * set.
     */
    private PlainGradient textColor;
    /**
     * Shader for multi-color fills; when non-null it takes the place of the text color in the fill
     * pass.
     */
    private LinearGradient gradient;
    private Material material;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public void initAttrs(AttributeSet attrs) {
    }

    /**
     * Returns the shared default instance rather than null when there is no material or style, so
     * onDraw can skip the stroke pass by identity comparison.
     */
    private StrokeGradient getMaterialStroke() {
        if (material == null) {
            return StrokeGradient.defaultInstance;
        }
        TextStyle textStyle = material.getTextStyle();
        if (textStyle == null) {
            return StrokeGradient.defaultInstance;
        }
        return textStyle.getStyleTextStrokeColor();
    }

    /**
     * Null here makes onDraw clear any shadow layer on the view's paint.
     */
    private ShadowColor getMaterialShadow() {
        if (material == null) {
            return null;
        }
        TextStyle textStyle = material.getTextStyle();
        if (textStyle == null) {
            return null;
        }
        return textStyle.getStyleTextShadow();
    }

    /**
     * Shares the other view's material object and re-runs setMaterial, so font and gradient are
     * rebuilt for this view's size.
     */
    public void copyFrom(CustomTextView textView) {
        setMaterial(textView.material);
        setTag(textView.getTag());
        setText(textView.getText());
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setAntiAlias(true);
        GradientColors stroke = getMaterialStroke();
        if (stroke != null && stroke != StrokeGradient.defaultInstance) {
            // Drops any fill gradient so the outline is drawn in the plain stroke color.
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setFakeBoldText(true);
            // Outline thickness scales with the text size, e.g. a 40 px text size gives a 4 px
            // stroke.
            paint.setStrokeWidth(getTextSize() / 10.0f);
            ShadowColor shadowColor = getMaterialShadow();
            if (shadowColor != null) {
                // A zero radius would draw no shadow, so a shadow that has colors gets a radius of
                // 1; this writes into the style's own ShadowColor object.
                if (shadowColor.getColors().length > 0 && shadowColor.radius == 0) {
                    shadowColor.radius = 1f;
                }
                paint.setShadowLayer(shadowColor.radius, shadowColor.offsetX, shadowColor.offsetY, shadowColor.getFirstColor());
            } else {
                paint.clearShadowLayer();
            }
            setTextColor(stroke.getFirstColor());
            super.onDraw(canvas);
        }
        // Stroke settings are reset so the second pass fills the glyphs over the outline.
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        if (gradient != null) {
            paint.setShader(gradient);
        } else {
            paint.setShader(null);
            if (textColor != null) {
                setTextColor(textColor.getFirstColor());
            }
        }
        super.onDraw(canvas);
    }

    public void setMaterial(Material material) {
        this.material = material;
        if (material != null) {
            TextStyle style = material.getTextStyle();
            if (style != null) {
                try {
                    setTypeface(ResourcesCompat.getFont(AppContext.getContext(), style.getFontResId(getContext())));
                } catch (Exception ignored) {
                }
                PlainGradient stGradient = style.getStyleTextColor();
                this.textColor = stGradient;
                if (stGradient.isMulti()) {
                    // Before layout the view size is 0, so the gradient spans the screen width or
                    // height instead.
                    int w = getWidth() == 0 ? DisplayUtils.getScreenWidth(AppContext.getContext()) : getWidth();
                    int h = getHeight() == 0 ? DisplayUtils.getScreenHeight(AppContext.getContext()) : getHeight();
                    gradient = stGradient.createShader(w, h);
                } else {
                    gradient = null;
                }
            }
        }
    }
}
