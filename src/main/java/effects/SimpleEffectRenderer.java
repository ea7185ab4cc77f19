/*
 * Draws text, a bitmap drawable, and path text with simpler effects than the flip: the text
 * appears whole, the bitmap is revealed through a growing circle and then enlarged, and path text
 * follows the same growing-arc scheme as FlipEffectRenderer. Sizes come from ActivityUtils
 * pixel-size lookups.
 */
package effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bratelio.sticker.utils.ActivityUtils;

public class SimpleEffectRenderer implements EffectRenderer {

    /**
     * Per instance, unlike FlipEffectRenderer's static size, so it is read each time a renderer is
     * constructed.
     */
    private int textSize = ActivityUtils.getDimenPixelSize(2131165501);

    /**
     * Draws the full bold, centered text with its baseline textSize below the middle; progress
     * does not change it.
     */
    @Override
    public void drawText(Canvas canvas, float progress, String text, int color, EffectDimensions state) {
        canvas.save();
        int size = state.getWidth();
        int w = size;
        int h = state.getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        Paint paintGuide = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        paintGuide.setColor(color);
        paintGuide.setTextAlign(Paint.Align.CENTER);
        paintGuide.setTextSize(textSize);
        canvas.drawText(text, cx, cy + textSize, paintGuide);
        canvas.restore();
    }

    @Override
    public void drawDrawable(Canvas canvas, float progress, Drawable drawable, int color, EffectDimensions state) {
        canvas.save();
        int size = state.getWidth();
        int w = size;
        int h = state.getHeight();
        Paint mBmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix matrix = new Matrix();
        // Only a BitmapDrawable is accepted; any other drawable type throws ClassCastException at
        // this cast.
        Bitmap image = ((BitmapDrawable) drawable).getBitmap();
        int dw = ActivityUtils.getDimenPixelSize(2131165452);
        int dh = ActivityUtils.getDimenPixelSize(2131165452);
        // One size serves as both width and height, and the reveal circle's full radius is 1.5
        // times it.
        int radius = dw * 3 / 2;
        int mirrorCenterX = w / 2 + dw / 2;
        int mirrorCenterY = h / 2 - ActivityUtils.getDimenPixelSize(2131165421);
        if (progress <= 0.6) {
            Path path = new Path();
            float scale = 1.2f;
            matrix.postScale(scale, scale, mirrorCenterX - dw / 2f, mirrorCenterY - dh / 2f);
            // The circle radius is radius*(progress-0.1)*2: zero at 0.1 and full at 0.6; e.g. dw
            // 40 gives radius 60, and progress 0.35 yields 30.
            path.addCircle(mirrorCenterX, mirrorCenterY, radius * (progress - 0.1f) * 2, Path.Direction.CW);
            canvas.concat(matrix);
            canvas.clipPath(path);
            canvas.drawBitmap(image, mirrorCenterX - dw, mirrorCenterY - dh, mBmPaint);
        } else {
            // Scale continues from 1.2 at 0.6 to 1.7 at 1.0 (0.4*1.25 added), with no clip, so the
            // whole bitmap shows while it grows.
            float scale = (progress - 0.6f) * 0.5f * 2.5f + 1.2f;
            matrix.postScale(scale, scale, mirrorCenterX - dw / 2f, mirrorCenterY - dh / 2f);
            canvas.concat(matrix);
            canvas.drawBitmap(image, mirrorCenterX - dw, mirrorCenterY - dh, mBmPaint);
        }

        canvas.restore();
    }

    /**
     * Same arc and text steps as FlipEffectRenderer.drawTextOnPath, using this class's text size.
     */
    @Override
    public void drawTextOnPath(Canvas canvas, float progress, String text, int color, EffectDimensions state) {
        canvas.save();
        int size = state.getWidth();
        int w = size;
        int h = state.getHeight();

        float cx = w / 4f;
        float cy = h * 7 / 8f;

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(textSize);
        textPaint.setTextSkewX(-0.2f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        RectF rectF = new RectF(cx - text.length(), cy, w * 3, h);
        if (progress <= 0.6f) {
            Path path = new Path();
            path.addArc(rectF, 180 + 13, 40 * progress * 1.67f);
            canvas.drawPath(path, textPaint);
        } else {
            Path path1 = new Path();
            path1.addArc(rectF, 180 + 13, 40);
            canvas.drawPath(path1, textPaint);
            canvas.drawTextOnPath(text, path1, 0, 0, textPaint);
        }

        canvas.restore();
    }
}
