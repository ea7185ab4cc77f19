/*
 * A one-shot overlay that animates text with an EffectRenderer. The Builder collects the context,
 * renderer, duration and text. show adds a full-size view over the root and drives a progress from
 * 0 to 1 with a ValueAnimator. On each frame the view redraws by handing the renderer that
 * progress, the text in white, and its current size. The view removes itself on the frame where
 * the animation completes.
 */
package effects;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * A toast drawn by an EffectRenderer: a full-size view laid over the given root that animates its
 * text from progress 0 to 1 over the duration and then removes itself.
 */
public class EffectToast {

    private final Context context;
    private final EffectRenderer effect;
    private final long duration;
    private final String text;

    private EffectToast(Builder builder) {
        this.context = builder.context;
        this.effect = builder.effect;
        this.duration = builder.duration;
        this.text = builder.text;
    }

    public void show(final ViewGroup root) {
        // Without a renderer or a root, nothing is shown. Text may be null, and duration is 0 when
        // the builder never set it.
        if (root == null || effect == null) {
            return;
        }
        final EffectView view = new EffectView(context);
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            view.progress = (float) animation.getAnimatedValue();
            view.invalidate();
            // Removal keys on the animated fraction reaching 1, which is the last frame. With
            // duration 0 the animation ends at once, so the view is removed right after it is
            // added.
            if (animation.getAnimatedFraction() >= 1f) {
                root.removeView(view);
            }
        });
        animator.start();
    }

    private class EffectView extends View {
        private final EffectDimensions dimensions = new EffectDimensions();
        float progress;

        EffectView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The size is read on every draw, so the renderer always sees the view's size after
            // layout.
            dimensions.setWidth(getWidth());
            dimensions.setHeight(getHeight());
            effect.drawText(canvas, progress, text, Color.WHITE, dimensions);
        }
    }

    public static class Builder {
        private final Context context;
        private EffectRenderer effect;
        private long duration;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEffect(EffectRenderer effect) {
            this.effect = effect;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public EffectToast build() {
            return new EffectToast(this);
        }
    }
}
