/*
 * Finishes the second stage of a fold started by HideAnimatorListener. It detaches itself from the
 * button group's animator, hides every button once a vote collapse has completed, and makes the
 * inner round tappable again. When showAfter is set, it posts showBar to run 200 ms later.
 */
package com.bratelio.sticker.moudle.stickers.detail;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

class FoldEndListener implements Animator.AnimatorListener {
    final HideAnimatorListener parent;
    final ViewPropertyAnimator propertyAnimator;

    FoldEndListener(HideAnimatorListener parent, ViewPropertyAnimator propertyAnimator) {
        this.parent = parent;
        this.propertyAnimator = propertyAnimator;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // view.animate() hands back the same animator on later calls, so the listener is cleared
        // here or it would fire again at the end of the next animation.
        propertyAnimator.setListener(null);
        if (parent.bar.foldComplete) {
            for (View button : parent.bar.buttons) {
                button.setVisibility(View.GONE);
            }
        }
        if (parent.showAfter) {
            parent.bar.postDelayed(parent.bar::showBar, 200L);
        }
        parent.bar.internalRound.setClickable(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
