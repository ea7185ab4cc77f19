/*
 * Drives the fold that hideBar starts. When the width and ring animation starts, it removes the
 * group's padding and hides all buttons unless a vote collapse has completed. When it ends, it
 * marks the bar folded and chains a 500 ms shrink to half size, a left shift by shiftOffset and a
 * fade, passing showAfter on through FoldEndListener.
 */
package com.bratelio.sticker.moudle.stickers.detail;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import log.Logger;

class HideAnimatorListener implements Animator.AnimatorListener {
    final StickerExpandInteractiveBar bar;
    final boolean showAfter;

    HideAnimatorListener(StickerExpandInteractiveBar bar, boolean showAfter) {
        this.bar = bar;
        this.showAfter = showAfter;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Logger.log("StickerExpandInteractiveBar", "fullHide");
        bar.buttonGroup.setPadding(0, 0, 0, 0);
        if (!bar.foldComplete) {
            for (View button : bar.buttons) {
                button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Set before the second stage starts, because showBar returns at once while folded is
        // false, and FoldEndListener may post it.
        bar.folded = true;
        final ViewPropertyAnimator propertyAnimator = bar.buttonGroup.animate();
        propertyAnimator.scaleX(0.5f)
                .scaleY(0.5f)
                .translationXBy(-bar.shiftOffset)
                .alpha(0f)
                .setDuration(500)
                .setListener(new FoldEndListener(this, propertyAnimator))
                .start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
