package viewutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Shows and hides a view (a tab's list, a tab page, an overlay, a tip) with a short fade. The
 * running animator is kept in the view's tag, so a later call (or the caller) can end it first.
 */
public final class RecyclerUtils {

    private static final long DURATION = 200L;

    private RecyclerUtils() {
    }

    /** Fades the view in and leaves it VISIBLE. */
    public static void show(View view, Animator.AnimatorListener listener) {
        animate(view, 1f, listener);
    }

    /** Fades the view out and leaves it INVISIBLE (it keeps its size). */
    public static void hide(View view, Animator.AnimatorListener listener) {
        animate(view, 0f, listener);
    }

    private static void animate(final View view, final float to, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        Object running = view.getTag();
        if (running instanceof ObjectAnimator) {
            ObjectAnimator old = (ObjectAnimator) running;
            // Asked again, with nothing to report, for the end a running animation heads to: it goes on.
            if (listener == null && old.isRunning() && targetOf(old) == to) {
                return;
            }
            old.end();
        }
        if (to > 0f) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
            }
            view.setVisibility(View.VISIBLE);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), to);
        animator.setDuration(DURATION);
        animator.addListener(new End(view, to));
        if (listener != null) {
            animator.addListener(listener);
        }
        view.setTag(animator);
        animator.start();
    }

    private static float targetOf(ObjectAnimator animator) {
        if (animator.getListeners() != null) {
            for (Animator.AnimatorListener l : animator.getListeners()) {
                if (l instanceof End) {
                    return ((End) l).to;
                }
            }
        }
        return -1f;
    }

    private static final class End extends AnimatorListenerAdapter {
        final View view;
        final float to;

        End(View view, float to) {
            this.view = view;
            this.to = to;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (to == 0f) {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
            }
            if (view.getTag() == animation) {
                view.setTag(null);
            }
        }
    }
}
