package com.bratelio.sticker.moudle.maker.sticker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo of the mask editor, cut to the chosen mask shape (MASK_* ids); with no mask the whole
 * photo shows.
 */
public class MaskImageView extends ImageView {

    public static final int MASK_NONE = 0;
    public static final int MASK_CIRCLE = 1;
    public static final int MASK_ROUNDED = 2;
    public static final int MASK_HEART = 3;
    public static final int MASK_STAR = 4;

    private Bitmap bitmap;
    private int maskRes = MASK_NONE;

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setMaskRes(int maskRes) {
        this.maskRes = maskRes;
    }

    public void clearMask() {
        maskRes = MASK_NONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = buildMaskPath(maskRes, getWidth(), getHeight());
        if (path == null) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /** The mask outline centred in a w x h box, or null for MASK_NONE. */
    public static Path buildMaskPath(int mask, float w, float h) {
        float size = Math.min(w, h) * 0.9f;
        float cx = w / 2f;
        float cy = h / 2f;
        float r = size / 2f;
        Path path = new Path();
        switch (mask) {
            case MASK_CIRCLE:
                path.addCircle(cx, cy, r, Path.Direction.CW);
                return path;
            case MASK_ROUNDED:
                path.addRoundRect(new RectF(cx - r, cy - r, cx + r, cy + r), r / 3f, r / 3f, Path.Direction.CW);
                return path;
            case MASK_HEART:
                path.moveTo(cx, cy + r);
                path.cubicTo(cx - r * 1.6f, cy - r * 0.1f, cx - r * 0.8f, cy - r * 1.3f, cx, cy - r * 0.45f);
                path.cubicTo(cx + r * 0.8f, cy - r * 1.3f, cx + r * 1.6f, cy - r * 0.1f, cx, cy + r);
                path.close();
                return path;
            case MASK_STAR:
                for (int i = 0; i < 10; i++) {
                    double angle = Math.PI / 5 * i - Math.PI / 2;
                    float radius = i % 2 == 0 ? r : r * 0.45f;
                    float x = cx + (float) (radius * Math.cos(angle));
                    float y = cy + (float) (radius * Math.sin(angle));
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                return path;
            default:
                return null;
        }
    }
}
