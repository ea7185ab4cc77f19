package com.bratelio.sticker.moudle.maker.sticker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the outline of the chosen mask above the masked photo, a white border as on a sticker.
 */
public class MaskForegroundImageView extends ImageView {

    private int maskRes = MaskImageView.MASK_NONE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskForegroundImageView(Context context) {
        super(context);
        init();
    }

    public MaskForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setMaskRes(int maskRes) {
        this.maskRes = maskRes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = MaskImageView.buildMaskPath(maskRes, getWidth(), getHeight());
        if (path != null) {
            paint.setStrokeWidth(Math.max(2f, Math.min(getWidth(), getHeight()) / 40f));
            canvas.drawPath(path, paint);
        }
    }
}
