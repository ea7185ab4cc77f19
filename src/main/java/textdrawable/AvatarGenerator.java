/*
 * Builder gathers font, size and bold settings. build and buildRound pass them, with the text and
 * colour, to the private constructor, which copies them into two Paints. draw fills the bounds
 * with the shape, picks a text size, and centres the text horizontally and vertically. setAlpha
 * and setColorFilter apply to both paints, so shape and text fade and filter together.
 */
package textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A badge drawable: a filled circle (buildRound) or rectangle (build) in the given colour with
 * the text centred on it in white.
 */
public class AvatarGenerator extends Drawable {

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final boolean round;
    private final int fontSize;

    private AvatarGenerator(Builder builder, String text, int color, boolean round) {
        // Null text becomes an empty string, so drawText is never passed null.
        this.text = text == null ? "" : text;
        this.round = round;
        // Settings are copied when the drawable is built, so later changes to the Builder do not
        // alter drawables already made.
        this.fontSize = builder.fontSize;
        shapePaint.setColor(color);
        shapePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = builder.font != null ? builder.font : Typeface.DEFAULT;
        // Bold asks for a bold typeface and also turns on fake bold, which thickens the strokes
        // even when the font has no bold face.
        textPaint.setTypeface(builder.bold ? Typeface.create(typeface, Typeface.BOLD) : typeface);
        textPaint.setFakeBoldText(builder.bold);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (round) {
            canvas.drawOval(new RectF(bounds), shapePaint);
        } else {
            canvas.drawRect(bounds, shapePaint);
        }
        // With no size set (the default is -1), the text is half the shorter side. For bounds of
        // 100 by 60, that gives 30 px.
        int size = fontSize > 0 ? fontSize : Math.min(bounds.width(), bounds.height()) / 2;
        textPaint.setTextSize(size);
        // The ascent is negative and the descent positive, so this moves the baseline until the
        // glyph box is centred. For example, ascent -28 and descent 8 give a sum of -20, so y is
        // centreY + 10.
        float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the round shape leaves the corners of the bounds undrawn
        // and alpha may be lowered.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private Typeface font;
        /**
         * Any value of zero or less makes draw size the text from the bounds.
         */
        private int fontSize = -1;
        private boolean bold;

        /**
         * Returns the builder unchanged; it only lets the call chain read in sections.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder bold() {
            this.bold = true;
            return this;
        }

        public AvatarGenerator build(String text, int color) {
            return new AvatarGenerator(this, text, color, false);
        }

        /**
         * The oval fills the bounds, so the badge is a true circle only when the bounds are
         * square.
         */
        public AvatarGenerator buildRound(String text, int color) {
            return new AvatarGenerator(this, text, color, true);
        }
    }
}
