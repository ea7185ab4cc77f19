package com.bratelio.sticker.moudle.maker.sticker.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Square photo preview that shows the whole image (scale 1) or zooms it about its centre; the crop
 * scale is the zoom at which the image fills the square.
 */
public class CustomPhotoDraweeView extends SimpleDraweeView {
    private float scale = 1f;
    private float cropScale = 1f;
    private ValueAnimator animator;

    public CustomPhotoDraweeView(Context context) {
        super(context);
    }

    public CustomPhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getScale() {
        return scale;
    }

    public float getCropScale() {
        return cropScale;
    }

    public void zoomTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            scale = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(scale, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            scale = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Loads the photo at scale 1; the crop scale follows from its size once it is known. */
    public void setPhotoUri(Uri uri) {
        scale = 1f;
        cropScale = 1f;
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        if (info != null && info.getWidth() > 0 && info.getHeight() > 0) {
                            int longSide = Math.max(info.getWidth(), info.getHeight());
                            int shortSide = Math.min(info.getWidth(), info.getHeight());
                            cropScale = longSide / (float) shortSide;
                        }
                    }
                })
                .build());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
