/*
 * Draws its text twice per frame: first a bold stroked outline with a drop shadow, then a fill
 * using a vertical two-color gradient. rebuildLayout, called at the end of loadAttributes, creates
 * the layout and gradient that onDraw requires. When either of them is null, onDraw draws
 * normally.
 */
package com.bratelio.sticker.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dratetia.personal.R;

import palette.ColorPalette;

@SuppressLint("AppCompatCustomView")
public class CoustomTextView extends AppCompatTextView {

    /**
     * Only the first two entries are read, so ColorPalette must supply at least two colors.
     */
    private Integer[] gradientColors;

    StaticLayout textLayout;
    LinearGradient gradient;

    public CoustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    /**
     * Fields are assigned by reference, so both views share one gradient, which is sized to the
     * source view's height.
     */
    public void copyFrom(CoustomTextView targetText) {
        outlineColor = targetText.outlineColor;
        gradientColors = targetText.gradientColors;
        textLayout = targetText.textLayout;
        gradient = targetText.gradient;

        setTypeface(targetText.getTypeface());
        setTag(targetText.getTag());
        setText(targetText.getText());
    }

    public void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, com.dratetia.textsticker.R.styleable.CoustomTextView);
            // Without the attribute at index 1, outlineColor stays null.
            if (a.hasValue(1)) {
                final int outlineColor = a.getColor(1, 0xff000000);
                final float outlineSize = a.getDimensionPixelSize(3, 10);
                final Paint.Join outlineStyle;
                // 0, 1 and 2 map to MITER, BEVEL and ROUND; any other value gives null, and a
                // missing attribute defaults to MITER.
                switch (a.getInt(2, 0)) {
                    case 0:
                        outlineStyle = Paint.Join.MITER;
                        break;

                    case 1:
                        outlineStyle = Paint.Join.BEVEL;
                        break;

                    case 2:
                        outlineStyle = Paint.Join.ROUND;
                        break;

                    default:
                        outlineStyle = null;
                        break;
                }
                setOutlineColor(outlineColor, outlineStyle, outlineSize);
            }
        }

        rebuildLayout();
    }

    public void rebuildLayout() {
        gradientColors = ColorPalette.getGradientColors();
        // onDraw uses this layout only as a null check.
        textLayout = new StaticLayout(getText(), getPaint(), getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        // The gradient runs top to bottom over the current height; for example, a height of 100
        // puts the first color at y 0 and the second at y 100, and CLAMP holds the end colors
        // beyond that range.
        gradient = new LinearGradient(0.0f, 0.0f, 0.0f, (float)this.getHeight(), new int[]{gradientColors[0], gradientColors[1]}, null, Shader.TileMode.CLAMP);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (textLayout == null || gradient == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = this.getPaint();

        // First pass: stroked outline with shadow
        paint.setAntiAlias(true);
        // Clears the gradient left by the previous fill pass so the outline is drawn in a plain
        // color.
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setFakeBoldText(true);
        // For example, 40 px text gives a 4 px outline.
        paint.setStrokeWidth(getTextSize() / 10f);
        paint.setShadowLayer(1, 0, 5, getResources().getColor(R.color.common_black_transparent_50));

        if (outlineColor != null) {
            setTextColor(outlineColor);
        }
        super.onDraw(canvas);

        // Second pass: gradient-filled text
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        // The shader replaces the text color here, so the fill shows the gradient rather than the
        // outline color.
        paint.setShader(gradient);
        paint.clearShadowLayer();

        super.onDraw(canvas);
    }

    //描边颜色
    private Integer outlineColor;

    public void setOutlineColor(int outlineColor, Paint.Join outlineStyle, float outlineSize) {
        this.outlineColor = outlineColor;
    }
}
