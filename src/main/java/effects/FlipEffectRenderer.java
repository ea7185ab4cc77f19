/*
 * Animates a drawable as a folding flip and reveals text by clipping, each driven by a progress
 * value. drawDrawable turns the drawable into a bitmap and maps progress to a 0–540 step count,
 * and drawFlip picks one of four phase painters by that count. Each phase centers the bitmap at
 * the canvas middle raised by offsetY, scales it 1.7x about that point, and rotates layers with a
 * Camera pivoted on the same point. Most phases draw two clipped layers so one part stays still
 * while another swings.
 */
package effects;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bratelio.sticker.utils.ActivityUtils;

import androidx.core.graphics.drawable.DrawableKt;

public class FlipEffectRenderer implements EffectRenderer {

    /**
     * Both sizes are static, so they are read once when the class loads and shared by all
     * instances.
     */
    private static final int textSize = ActivityUtils.getDimenPixelSize(2131165498);
    private static final int offsetY = ActivityUtils.getDimenPixelSize(2131165320);

    private void drawFlip(Canvas canvas, int anim, Bitmap image, int w, int h) {

        // Phase boundaries: e.g. progress 0.5 gives 270, so drawSideHalf receives 90; 0.75 gives
        // 405 and drawBackHalf receives 45; only a count above 540, meaning progress above 1,
        // reaches drawBackFace.
        if (anim <= 180) {
            // The front phase takes a 0–1 fraction, while the later phases take whole-degree
            // offsets from 1 to 180.
            float percent = anim / 180f;
            drawFrontHalf(canvas, percent, image, w, h);
        }
        if (anim > 180 && anim <= 360) {
            float percent = (anim - 180);
            drawSideHalf(canvas, (int) percent, image, w, h);
        }
        if (anim > 360 && anim <= 360 + 180) {
            float offsetAngle = anim - 360;
            drawBackHalf(canvas, (int) offsetAngle, image, w, h);
        }

        if (anim > 360 + 180) {
            float offsetAngle = anim - 360;
            drawBackFace(canvas, (int) offsetAngle, image, w, h);
        }
    }

    private void drawBackFace(Canvas canvas, int angle, Bitmap image, int w, int h) {
        Camera c = new Camera();
        Paint mBmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int mirrorCenterX = w / 2;
        // Centers the bitmap on a point offsetY above the canvas middle; the start coordinates are
        // its top-left corner there.
        int mirrorCenterY = h / 2 - offsetY;
        int mirrorStartX = mirrorCenterX - image.getWidth() / 2;
        int mirrorStartY = mirrorCenterY - image.getHeight() / 2;
        Matrix mirrorLine = new Matrix();
        float scale = 1.7f;
        mirrorLine.postScale(scale, scale, mirrorCenterX, mirrorCenterY);

        // First layer: the upright top half, unrotated.
        canvas.save();
        canvas.concat(mirrorLine);
        canvas.clipRect(mirrorStartX, mirrorStartY, mirrorStartX + image.getWidth(), mirrorStartY + image.getHeight() / 2);
        canvas.drawBitmap(image, mirrorStartX, mirrorStartY, mBmPaint);
        canvas.restore();

        // Second layer: the whole bitmap through a Camera with no rotation, so the result is the
        // full upright image with the top half painted twice.
        canvas.save();
        canvas.concat(mirrorLine);
        // Translating to the center before applying the Camera and back afterwards makes its
        // transform pivot on the image center instead of the canvas origin.
        canvas.translate(mirrorCenterX, mirrorCenterY);
        c.save();
        c.applyToCanvas(canvas);
        c.restore();
        canvas.translate(-mirrorCenterX, -mirrorCenterY);
        canvas.drawBitmap(image, mirrorStartX, mirrorStartY, mBmPaint);
        canvas.restore();
    }

    /**
     * The clip grows from the image's top-left corner to half its width and height; e.g. a 100x100
     * bitmap at progress 0.5 shows a 25x25 area, 42.5 px on screen after the 1.7 scale.
     */
    private void drawFrontHalf(Canvas canvas, float progress, Bitmap image, int w, int h) {
        Camera c = new Camera();
        Paint mBmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.save();
        int mirrorCenterX = w / 2;
        int mirrorCenterY = h / 2 - offsetY;
        int mirrorStartX = mirrorCenterX - image.getWidth() / 2;
        int mirrorStartY = mirrorCenterY - image.getHeight() / 2;
        Matrix mirrorLine = new Matrix();
        float scale = 1.7f;
        mirrorLine.postScale(scale, scale, mirrorCenterX, mirrorCenterY);
        canvas.concat(mirrorLine);
        canvas.clipRect(mirrorStartX, mirrorStartY, mirrorStartX + image.getWidth() * progress * 0.5f, mirrorStartY + image.getHeight() * progress * 0.5f);
        canvas.translate(mirrorCenterX, mirrorCenterY);
        c.save();
        // Turning 180 degrees about X and then about Y combines into a 180-degree turn in the
        // image plane, so the visible top-left quarter shows the bitmap's bottom-right quarter
        // upside down.
        c.rotateX(180);
        c.rotateY(-180);
        c.applyToCanvas(canvas);
        c.restore();
        canvas.translate(-mirrorCenterX, -mirrorCenterY);
        canvas.drawBitmap(image, mirrorStartX, mirrorStartY, mBmPaint);
        canvas.restore();
    }

    /**
     * Final phase: the upright top half stays fixed while a second copy swings about the
     * horizontal axis from flipped (offset near 0) to upright (offset 180), completing the full
     * image.
     */
    private void drawBackHalf(Canvas canvas, int offsetAngle, Bitmap image, int w, int h) {
        Camera c = new Camera();
        Paint mBmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int mirrorCenterX = w / 2;
        int mirrorCenterY = h / 2 - offsetY;
        int mirrorStartX = mirrorCenterX - image.getWidth() / 2;
        int mirrorStartY = mirrorCenterY - image.getHeight() / 2;
        Matrix mirrorLine = new Matrix();
        float scale = 1.7f;
        mirrorLine.postScale(scale, scale, mirrorCenterX, mirrorCenterY);

        canvas.save();
        canvas.concat(mirrorLine);
        canvas.clipRect(mirrorStartX, mirrorStartY, mirrorStartX + image.getWidth(), mirrorStartY + image.getHeight() / 2);
        canvas.drawBitmap(image, mirrorStartX, mirrorStartY, mBmPaint);
        canvas.restore();

        canvas.save();
        canvas.concat(mirrorLine);
        // Switching the clip at 90 degrees, where the layer is edge-on, shows the top half while
        // it is tilted back and the bottom half once it has turned past.
        if (offsetAngle <= 90) {
            canvas.clipRect(mirrorStartX, mirrorStartY, mirrorStartX + image.getWidth(), mirrorStartY + image.getHeight() / 2);
        } else {
            canvas.clipRect(mirrorStartX, mirrorStartY + image.getHeight() / 2, mirrorStartX + image.getWidth(), mirrorStartY + image.getHeight());
        }
        canvas.translate(mirrorCenterX, mirrorCenterY);
        c.save();
        c.rotateX(180 - offsetAngle);
        c.applyToCanvas(canvas);
        c.restore();
        canvas.translate(-mirrorCenterX, -mirrorCenterY);
        canvas.drawBitmap(image, mirrorStartX, mirrorStartY, mBmPaint);
        canvas.restore();
    }

    /**
     * Middle phase: a fixed, vertically flipped top-left quarter lies under a layer that turns
     * about the vertical axis.
     */
    private void drawSideHalf(Canvas canvas, int offsetAngle, Bitmap image, int w, int h) {
        Camera c = new Camera();
        Paint mBmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int mirrorCenterX = w / 2;
        int mirrorCenterY = h / 2 - offsetY;
        int mirrorStartX = mirrorCenterX - image.getWidth() / 2;
        int mirrorStartY = mirrorCenterY - image.getHeight() / 2;
        Matrix mirrorLine = new Matrix();
        float scale = 1.7f;
        mirrorLine.postScale(scale, scale, mirrorCenterX, mirrorCenterY);

        canvas.save();
        canvas.concat(mirrorLine);
        canvas.clipRect(mirrorStartX, mirrorStartY, mirrorStartX + image.getWidth() / 2, mirrorStartY + image.getHeight() / 2);
        canvas.translate(mirrorCenterX, mirrorCenterY);
        c.save();
        c.rotateX(180);
        c.applyToCanvas(canvas);
        c.restore();
        canvas.translate(-mirrorCenterX, -mirrorCenterY);
        canvas.drawBitmap(image, mirrorStartX, mirrorStartY, mBmPaint);
        canvas.restore();

        canvas.save();
        canvas.concat(mirrorLine);
        if (offsetAngle <= 90) {
            canvas.clipRect(mirrorStartX, mirrorStartY, mirrorStartX + image.getWidth() / 2, mirrorStartY + image.getHeight() / 2);
        } else {
            canvas.clipRect(mirrorStartX + image.getWidth() / 2, mirrorStartY, mirrorStartX + image.getWidth(), mirrorStartY + image.getHeight() / 2);
        }
        canvas.translate(mirrorCenterX, mirrorCenterY);
        c.save();
        c.rotateX(180);
        // At offset 0 this matches the front phase's end state (flipped on both axes); at 180 only
        // the X flip remains, so the layer swings from one to the other while its clip moves from
        // the left quarter to the right at 90.
        c.rotateY(180 - offsetAngle);
        c.applyToCanvas(canvas);
        c.restore();
        canvas.translate(-mirrorCenterX, -mirrorCenterY);
        canvas.drawBitmap(image, mirrorStartX, mirrorStartY, mBmPaint);
        canvas.restore();
    }

    /**
     * Reveals text downward: the clip's top is textSize above the middle and its bottom moves down
     * by the font's line height times progress; e.g. with a line height of 50, progress 0.5 cuts
     * 25 px below the middle. The baseline sits textSize below the middle.
     */
    @Override
    public void drawText(Canvas canvas, float progress, String text, int color, EffectDimensions state) {
        canvas.save();
        int size = state.getWidth();
        int w = size;
        int h = state.getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        Paint paintGuide = new Paint();
        paintGuide.setColor(color);
        paintGuide.setTextAlign(Paint.Align.CENTER);
        paintGuide.setTextSize(textSize);
        Paint.FontMetrics fm = paintGuide.getFontMetrics();
        canvas.clipRect(0, cy - textSize, w, cy + (fm.bottom - fm.top) * progress);
        canvas.drawText(text, cx, cy + textSize, paintGuide);
        canvas.restore();
    }

    @Override
    public void drawDrawable(Canvas canvas, float progress, Drawable drawable, int color, EffectDimensions state) {
        // The bitmap is rebuilt at the drawable's intrinsic size on every call.
        Bitmap image = DrawableKt.toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), null);
        // Progress 0..1 becomes an integer count 0..540, truncated, so e.g. 0.1 gives 54.
        drawFlip(canvas, (int) (progress * 540), image, state.getWidth(), state.getHeight());
    }

    @Override
    public void drawTextOnPath(Canvas canvas, float progress, String text, int color, EffectDimensions state) {
        canvas.save();
        int size = state.getWidth();
        int w = size;
        int h = state.getHeight();

        // Arc bounds start a quarter across and seven-eighths down; the left edge then moves one
        // pixel left per character of text.
        float cx = w / 4f;
        float cy = h * 7 / 8f;

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(textSize);
        textPaint.setTextSkewX(-0.2f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        RectF rectF = new RectF(cx - text.length(), cy, w * 3, h);
        // Up to 0.6 only a stroked arc grows, starting at 193 degrees: the sweep 40*progress*1.67
        // reaches about 40 degrees at 0.6 (e.g. 0.3 gives about 20), matching the fixed 40-degree
        // arc drawn afterwards with the outlined, skewed text along it.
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
